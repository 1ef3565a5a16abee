/*
 * Gathers device, telephony, CPU and screen facts through static methods that read Build fields,
 * system properties, system services, sysfs files and APK contents. Many lookups catch their
 * exceptions and fall back to an empty string, null, zero, -1 or false instead of throwing. A
 * device identifier is built by generateUid from the Android ID or a random UUID, a serial and
 * getBuildSignature, hashed with MD5, then kept by getUid in shared preferences and in cachedUid.
 * Per-slot phone numbers flow getPhoneNumbers → getSubId → getSubIds and getLine1NumberForSlot,
 * both of which use reflection; display names flow joinBrandModel → translateBrand.
 */
package app.util2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import app.location.DeviceSerial;
import app.permission.PermissionChecker;
import app.util.AppContext;
import app.util.CryptoUtils;
import app.util.SystemProperty;
import app.log.Logger;
import app.prefs.SharedPrefs;

import com.talrobex.gallara.application.SuperBoostApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("DefaultLocale")
public class DeviceInfo {

    /**
     * Tag passed to Logger.error by isCpu64Bit and isX86Cpu when reading a system property throws.
     */
    public static final String LOG_TAG = DeviceInfo.class.getSimpleName() + ":alger";

    /**
     * Decides only from the prefix of Build.CPU_ABI: a value starting with "armeabi" gives "32",
     * and every other ABI string gives "64".
     */
    public static String getCpuBits() {
        if (Build.CPU_ABI.startsWith("armeabi")) {
            return "32";
        }
        return "64";
    }

    /**
     * Builds a display name from Build.BRAND and Build.MODEL, with joinBrandModel avoiding a
     * repeated brand and translateBrand applying the localized name.
     */
    public static String getDeviceName() {
        return joinBrandModel(Build.BRAND, Build.MODEL);
    }

    /**
     * Looks up the telephony service through the application instance. Any exception leaves the
     * result as "", but a value returned by getSubscriberId is passed on unchanged, so this does
     * not map null to "" as getImei does.
     */
    static public String getImsi() {
        TelephonyManager telephonyManager = (TelephonyManager) SuperBoostApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * Returns "" without touching the telephony service when READ_PHONE_STATE is not granted; a
     * missing service, a null device ID or any exception also gives "".
     */
    static public String getImei() {
        if (!PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) SuperBoostApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imei = tm.getDeviceId();
                if (imei != null) {
                    return imei;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shared-preferences key under which getUid persists the generated identifier.
     */
    public static final String PREF_KEY_UID = "pre_uid";

    /**
     * In-memory copy of the identifier; both null and "" count as not yet loaded, so the next
     * getUid call reads preferences again.
     */
    public static String cachedUid = null;

    /**
     * Lookup order is memory, then preferences, then generation. The value must be stored once
     * generated, because on API 28 and above generateUid can include a random UUID and would give
     * a different identifier on each call.
     */
    public static String getUid() {
        if (TextUtils.isEmpty(cachedUid)) {
            cachedUid = SharedPrefs.getString(PREF_KEY_UID, "");
            // Reached on the first run or after the preference is cleared; the new value is
            // written back right away so later calls and later process starts reuse it.
            if (TextUtils.isEmpty(cachedUid)) {
                cachedUid = generateUid();
                SharedPrefs.putString(PREF_KEY_UID, cachedUid);
            }
        }
        return cachedUid;
    }

    /**
     * Catches only SecurityException (mapped to ""); any other exception propagates, and whatever
     * getLine1Number returns, null included, is passed on as is.
     */
    @SuppressLint("HardwareIds")
    public static String getPhoneNumber() {
        TelephonyManager manager = getTelephonyManager();
        String line1Number;
        try {
            line1Number = manager.getLine1Number();
        } catch (SecurityException e) {
            line1Number = "";
        }
        return line1Number;
    }

    /**
     * 可以获取双卡手机的卡号
     * 单卡手机和无卡手机，返回当前卡号
     */
    public static String[] getPhoneNumbers() {
        // Two numbers are returned only when both slots yield a non-empty number; if either is
        // empty or null, the result is a one-element array from getPhoneNumber. Below API 22 the
        // subscription APIs used by getSubId are not called at all.
        String[] line1Numbers;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            line1Numbers = new String[]{getPhoneNumber()};
        } else {
            String line1Number1 = getLine1NumberForSlot(getSubId(0));
            String line1Number2 = getLine1NumberForSlot(getSubId(1));

            // An unusable slot gives subId -1 from getSubId, and that -1 is still passed to
            // getLine1NumberForSlot; a null or empty result there sends this method to the
            // single-number fallback.
            if (TextUtils.isEmpty(line1Number1) || TextUtils.isEmpty(line1Number2)) {
                line1Numbers = new String[]{getPhoneNumber()};
            } else {
                line1Numbers = new String[]{line1Number1, line1Number2};
            }
        }
        return line1Numbers;
    }

    /**
     * 尽可能地使用不同的方法生成唯一id，取不到时用BUILD中的字段替换。
     */
    public static String generateUid() {
        // Every branch appends the 13-digit getBuildSignature, so uid is never empty by the time
        // it is hashed, and the result is always a 32-character MD5 string as produced by
        // CryptoUtils.md5.
        String uid = "";
        String serialNumber = "";
        String androidId = getAndroidId(SuperBoostApplication.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // When the Android ID is empty a fresh random UUID is used, which makes the identifier
            // differ between calls; only getUid's persistence keeps it stable.
            uid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
            uid += getBuildSignature();
        } else {
            // Below API 28 four parts are concatenated: the DeviceSerial value or the build
            // signature, the Android ID or the build signature, Build.SERIAL, and the build
            // signature again.
            uid = DeviceSerial.getSerial();
            serialNumber = TextUtils.isEmpty(uid) ? getBuildSignature() : uid;
            String system_id = TextUtils.isEmpty(androidId) ? getBuildSignature() : androidId;
            uid = serialNumber + system_id + Build.SERIAL + getBuildSignature();
        }

        // MD5 turns inputs of any length into a fixed-length hex string, so callers see the same
        // format from both version branches.
        if (!TextUtils.isEmpty(uid)) {
            uid = CryptoUtils.md5(uid);
        }
        return uid;
    }

    public static String getBuildSignature() {
        // Produces exactly 13 decimal digits, one per field, each being that field's string length
        // modulo 10. For example a BOARD of 12 characters contributes "2" and a BRAND of 7
        // contributes "7". Devices whose fields have equal lengths give equal signatures.
        StringBuilder buildSignature = new StringBuilder();
        String abi = Build.CPU_ABI;
        // Any ABI not starting with "armeabi" is replaced by "armeabi_v7a" (11 characters, digit
        // 1), so all such ABIs contribute the same digit; "armeabi" values keep their own length,
        // e.g. "armeabi-v7a" also gives 1.
        if (!TextUtils.isEmpty(abi) && !abi.startsWith("armeabi")) {
            abi = "armeabi_v7a";
        }

        buildSignature.append(Build.BOARD.length() % 10);
        buildSignature.append(Build.BRAND.length() % 10);
        buildSignature.append(abi.length() % 10);

        buildSignature.append(Build.DEVICE.length() % 10);
        buildSignature.append(Build.DISPLAY.length() % 10);
        buildSignature.append(Build.HOST.length() % 10);
        buildSignature.append(Build.ID.length() % 10);
        buildSignature.append(Build.MANUFACTURER.length() % 10);
        buildSignature.append(Build.MODEL.length() % 10);
        buildSignature.append(Build.PRODUCT.length() % 10);
        buildSignature.append(Build.TAGS.length() % 10);
        buildSignature.append(Build.TYPE.length() % 10);
        buildSignature.append(Build.USER.length() % 10);
        return buildSignature.toString();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Uses AppContext rather than the application instance used by getImsi and getImei;
     * hasTelephony, isSimReady, getPhoneNumber and getLine1NumberForSlot all go through this
     * method.
     */
    static public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) AppContext.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 返回CPU或电池的温度
     */
    public static int getCpuTemperature() {
        // Three sysfs paths are tried in order, and a later one is read only when the earlier
        // result is blank after trimming.
        String result = FileUtil.readFileToString("/sys/class/hwmon/hwmon0/device/temp1_input");

        if (result.trim().equals("")) {
            result = FileUtil.readFileToString("/sys/class/power_supply/battery/temp");
        }

        if (result.trim().equals("")) {
            result = FileUtil.readFileToString("/sys/class/power_supply/battery/batt_temp");
        }

        int temperature = 0;

        if (!result.trim().equals("")) {
            try {
                temperature = Integer.parseInt(result.trim());
                // Raw readings in tenths or thousandths of a degree are divided by 10 until they
                // are at most 100. For example 35000 → 3500 → 350 → 35, and 450 → 45. A blank
                // reading or one that does not parse as an int leaves 0.
                while (temperature > 100) {
                    temperature = temperature / 10;
                }
            } catch (Exception ignored) {
            }
        }

        return temperature;
    }

    public static int isLargeScreen() {
        // Returns 1 or 0 rather than a boolean; the diagonal is computed in inches from pixel
        // counts and the physical dpi on each axis.
        int result = 0;
        WindowManager wm = (WindowManager) SuperBoostApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        // Worked example: 1080 px wide at xdpi 440 is about 2.45 in and 1920 px tall at ydpi 440
        // is about 4.36 in, giving a diagonal of about 5.0 in, below the threshold, so the result
        // is 0.
        double screenInches = Math.sqrt(x + y);

        if (screenInches >= 6.8) { //屏幕尺寸不小于6.8英寸视为大屏
            result = 1;
        }
        return result;
    }

    /**
     * Tri-state cache for isCpu64Bit: -1 means not yet checked, 0 means not 64-bit, 1 means
     * 64-bit.
     */
    public static int cpuIs64Bit = -1;

    public static boolean isCpu64Bit() {
        if (cpuIs64Bit == -1) {
            // Setting 0 before the lookup means a Throwable during the property reads is cached as
            // "not 64-bit" and is not retried on later calls.
            cpuIs64Bit = 0;
            try {
                String cpuAbiList = SystemProperty.get("ro.product.cpu.abilist");
                // The ABI list is checked first, and the single ABI property only when the list is
                // empty or contains no "64"; any value containing "64", such as "arm64-v8a", gives
                // 1.
                if (!TextUtils.isEmpty(cpuAbiList) && cpuAbiList.contains("64")) {
                    cpuIs64Bit = 1;
                } else {
                    String cpuAbi = SystemProperty.get("ro.product.cpu.abi");
                    if (!TextUtils.isEmpty(cpuAbi) && cpuAbi.contains("64")) {
                        cpuIs64Bit = 1;
                    }
                }
            } catch (Throwable e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
        }
        return cpuIs64Bit == 1;
    }

    public static boolean hasTelephony() {
        // True for any phone type other than PHONE_TYPE_NONE; unlike most lookups here it catches
        // nothing, so failures from the service propagate.
        TelephonyManager tm = getTelephonyManager();
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * SIM卡是否处于就绪状态
     */
    public static boolean isSimReady() {
        // True only for SIM_STATE_READY; absent, locked or unknown states all give false.
        return getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 设备是否支持多点触控
     */
    static public boolean hasMultitouch() {
        // Starts as false, so an exception while querying the package manager is reported as no
        // multitouch support.
        boolean multiTouch = false;
        try {
            multiTouch = SuperBoostApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return multiTouch;
    }

    public static boolean isX86Cpu() {
        try {
            // Matches "x86" or "x32" anywhere in the ABI property; any Throwable, including one
            // from the property value itself, gives false.
            String abi = SystemProperty.get("ro.product.cpu.abi");
            if (abi.contains("x86") || abi.contains("x32")) {
                return true;
            }
        } catch (Throwable e) {
            Logger.error(LOG_TAG, e.getMessage());
        }
        return false;
    }

    public static String translateBrand(String name) {
        // lowerCase is taken once, before any stripping, so every branch below tests the original
        // text even after "unknown" has been removed from name.
        String lowerCase = name.toLowerCase().trim();
        // Removes "unknown" in any letter case; "unknow " (with the space) is checked only when
        // "unknown" is absent, and then "unknow" is removed without its space, which the final
        // trim handles at the ends. For example "Foo Unknown" becomes "Foo ", returned as "Foo".
        if (lowerCase.contains("unknown")) {
            name = name.replaceAll("(?i)unknown", "");
        } else if (lowerCase.contains("unknow ")) {
            name = name.replaceAll("(?i)unknow", "");
        }

        // At most one branch applies. Exact-name checks replace the whole name, while contains
        // checks rewrite only the matched brand text using a case-insensitive regex, keeping the
        // rest of the model string.
        if (lowerCase.equalsIgnoreCase("huawei h30-t10")) {
            name = "华为 荣耀3C";
        } else if (lowerCase.equalsIgnoreCase("huawei b199")) {
            name = "华为 麦芒B199";
        } else if (lowerCase.equalsIgnoreCase("huawei g750-t00")) {
            name = "华为 荣耀3X";
        } else if (lowerCase.equalsIgnoreCase("coolpad 9976a")) {
            name = "酷派大神";
        } else if (lowerCase.contains("rockchip")) {
            name = name.replaceAll("(?i)rockchip", "瑞芯微");
        } else if (lowerCase.contains("sony ericsson")) {
            name = name.replaceAll("(?i)sony ericsson", "索爱");
        } else if (lowerCase.contains("sony")) {
            name = name.replaceAll("(?i)sony", "索尼");
        } else if (lowerCase.contains("yulong")) {
            name = name.replaceAll("(?i)yulong", "宇龙酷派");
        } else if (lowerCase.contains("xiaomi mi-one plus")) {
            name = name.replaceAll("(?i)xiaomi mi-one plus", "小米 M1");
        } else if (lowerCase.contains("xiaomi mi-one c1")) {
            name = name.replaceAll("(?i)xiaomi mi-one c1", "小米 M1电信版");
        } else if (lowerCase.contains("xiaomi mi-one")) {
            name = name.replaceAll("(?i)xiaomi mi-one", "小米青春版");
        } else if (lowerCase.equalsIgnoreCase("xiaomi 2013022")) {
            name = "红米";
        } else if (lowerCase.equalsIgnoreCase("xiaomi 2013023")) {
            name = "红米联通版";
        } else if (lowerCase.equalsIgnoreCase("xiaomi hm 1sc")) {
            name = "红米电信版";
        } else if (lowerCase.equalsIgnoreCase("xiaomi mi 3")) {
            name = "小米3";
        } else if (lowerCase.contains("xiaomi")) {
            name = name.replaceAll("(?i)xiaomi", "小米");
        } else if (lowerCase.equalsIgnoreCase("samsung gt-i9300")) {
            name = "三星 Galaxy S3";
        } else if (lowerCase.contains("samsung sch-i959")) {
            name = name.replaceAll("(?i)samsung sch-i959", "三星 Galaxy S4 电信版");
        } else if (lowerCase.contains("samsung gt-i9508")) {
            name = name.replaceAll("(?i)samsung gt-i9508", "三星 Galaxy S4 移动版");
        } else if (lowerCase.contains("samsung gt-i9500")) {
            name = name.replaceAll("(?i)samsung gt-i9500", "三星 Galaxy S4");
        } else if (lowerCase.contains("samsung")) {
            name = name.replaceAll("(?i)samsung", "三星");
        } else if (lowerCase.contains("zte")) {
            name = name.replaceAll("(?i)zte", "中兴");
        } else if (lowerCase.contains("motorola")) {
            name = name.replaceAll("(?i)motorola", "摩托罗拉");
        } else if (lowerCase.equalsIgnoreCase("lenovo s960")) {
            name = "联想 VIBE X";
        } else if (lowerCase.contains("lenovo ")) {
            name = name.replaceAll("(?i)lenovo ", "联想");
        } else if (lowerCase.contains("meizu m032")) {
            name = name.replaceAll("(?i)meizu m032", "魅族 MX");
        } else if (lowerCase.contains("meizu m040")) {
            name = name.replaceAll("(?i)meizu m040", "魅族 MX2");
        } else if (lowerCase.contains("meizu m351")) {
            name = name.replaceAll("(?i)meizu m351", "魅族 MX3");
        } else if (lowerCase.contains("meizu m353")) {
            name = name.replaceAll("(?i)meizu m353", "魅族 MX3");
        } else if (lowerCase.contains("meizu")) {
            name = name.replaceAll("(?i)meizu", "魅族");
        } else if (lowerCase.contains("alps")) {
            name = name.replaceAll("(?i)alps", "ALPS");
        } else if (lowerCase.contains("bbk")) {
            name = name.replaceAll("(?i)bbk", "步步高");
        } else if (lowerCase.contains("pantech")) {
            name = name.replaceAll("(?i)pantech", "泛泰");
        } else if (lowerCase.contains("huawei")) {
            name = name.replaceAll("(?i)huawei", "华为");
        } else if (lowerCase.contains("koobee")) {
            name = name.replaceAll("(?i)koobee", "酷比");
        } else if (lowerCase.contains("tianyu")) {
            name = name.replaceAll("(?i)tianyu", "天语");
        } else if (lowerCase.contains("smartdevices")) {
            name = name.replaceAll("(?i)smartdevices", "智器");
        } else if (lowerCase.contains("hisense")) {
            name = name.replaceAll("(?i)hisense", "海信");
        } else if (lowerCase.equalsIgnoreCase("haier w718")) {
            name = "海尔 超级战舰";
        } else if (lowerCase.contains("haier")) {
            name = name.replaceAll("(?i)haier", "海尔");
        } else if (lowerCase.contains("dell inc.")) {
            name = name.replaceAll("(?i)dell inc.", "戴尔");
        } else if (lowerCase.contains("dell")) {
            name = name.replaceAll("(?i)dell", "戴尔");
        } else if (lowerCase.contains("apanda")) {
            name = name.replaceAll("(?i)apanda", "首派");
        } else if (lowerCase.contains("tct")) {
            name = name.replaceAll("(?i)tct", "TCL");
        } else if (lowerCase.contains("bird")) {
            name = name.replaceAll("(?i)bird", "波导");
        } else if (lowerCase.contains("telechips")) {
            name = name.replaceAll("(?i)telechips", "Telechips");
        } else if (lowerCase.contains("k-touch")) {
            name = name.replaceAll("(?i)k-touch", "天语");
        } else if (lowerCase.contains("amoi")) {
            name = name.replaceAll("(?i)amoi", "夏新");
        } else if (lowerCase.contains("gionee")) {
            name = name.replaceAll("(?i)gionee", "金立");
        } else if (lowerCase.contains("styleflying_inc")) {
            name = name.replaceAll("(?i)styleflying_inc", "时代飞腾");
        } else if (lowerCase.contains("asus")) {
            name = name.replaceAll("(?i)asus", "华硕");
        } else if (lowerCase.contains("sict")) {
            name = name.replaceAll("(?i)sict", "国信通");
        } else if (lowerCase.contains("acer")) {
            name = name.replaceAll("(?i)acer", "宏碁");
        } else if (lowerCase.contains("fih")) {
            name = name.replaceAll("(?i)fih", "富士康");
        } else if (lowerCase.contains("onda")) {
            name = name.replaceAll("(?i)onda", "昂达");
        } else if (lowerCase.contains("coolpad")) {
            name = name.replaceAll("(?i)coolpad", "酷派");
        } else if (lowerCase.contains("ainol")) {
            name = name.replaceAll("(?i)ainol", "艾诺");
        } else if (lowerCase.contains("sharp")) {
            name = name.replaceAll("(?i)sharp", "夏普");
        } else if (lowerCase.contains("htc adr6425lvw")) {
            name = name.replaceAll("(?i)htc adr6425lvw", "HTC Rezound");
        } else if (lowerCase.contains("mastone")) {
            name = name.replaceAll("(?i)mastone", "万事通");
        } else if (lowerCase.contains("cube")) {
            name = name.replaceAll("(?i)cube", "酷比魔方");
        } else if (lowerCase.contains("3gnet")) {
            name = name.replaceAll("(?i)3gnet", "三巨网");
        } else if (lowerCase.contains("afti")) {
            name = name.replaceAll("(?i)afti", "阿凡提");
        } else if (lowerCase.contains("alcatel")) {
            name = name.replaceAll("(?i)alcatel", "阿尔卡特");
        } else if (lowerCase.contains("atl ")) {
            name = name.replaceAll("(?i)atl ", "新能源 ");
        } else if (lowerCase.contains("allview ")) {
            name = name.replaceAll("(?i)allview ", "J-COM");
        } else if (lowerCase.contains("allwinner ")) {
            name = name.replaceAll("(?i)allwinner ", "全志");
        } else if (lowerCase.contains("amazon ")) {
            name = name.replaceAll("(?i)amazon ", "亚马逊");
        } else if (lowerCase.contains("amlogic ")) {
            name = name.replaceAll("(?i)amlogic ", "晶晨");
        } else if (lowerCase.contains("anmer ")) {
            name = name.replaceAll("(?i)anmer ", "宇达电通");
        } else if (lowerCase.contains("arimacomm ")) {
            name = name.replaceAll("(?i)arimacomm ", "华冠");
        } else if (lowerCase.contains("bestsonny ")) {
            name = name.replaceAll("(?i)bestsonny ", "至尊宝");
        } else if (lowerCase.contains("bfb ")) {
            name = name.replaceAll("(?i)bfb ", "百分百");
        } else if (lowerCase.contains("blephone ")) {
            name = name.replaceAll("(?i)blephone ", "乐丰");
        } else if (lowerCase.contains("boway ")) {
            name = name.replaceAll("(?i)boway ", "邦华");
        } else if (lowerCase.contains("bror ")) {
            name = name.replaceAll("(?i)bror ", "铂锐");
        } else if (lowerCase.contains("basewin ")) {
            name = name.replaceAll("(?i)basewin ", "盛本");
        } else if (lowerCase.contains("benwee")) {
            name = name.replaceAll("(?i)benwee", "本为");
        } else if (lowerCase.contains("besta")) {
            name = name.replaceAll("(?i)besta", "无敌");
        } else if (lowerCase.contains("broncho")) {
            name = name.replaceAll("(?i)broncho", "博望");
        } else if (lowerCase.contains("ciyo")) {
            name = name.replaceAll("(?i)ciyo", "星宇");
        } else if (lowerCase.contains("comio")) {
            name = name.replaceAll("(?i)comio", "卡美欧");
        } else if (lowerCase.contains("conor")) {
            name = name.replaceAll("(?i)conor", "酷诺");
        } else if (lowerCase.contains("changhong")) {
            name = name.replaceAll("(?i)changhong", "长虹");
        } else if (lowerCase.contains("changjiang")) {
            name = name.replaceAll("(?i)changjiang", "长江");
        } else if (lowerCase.contains("commtiva")) {
            name = name.replaceAll("(?i)commtiva", "远传");
        } else if (lowerCase.contains("doov")) {
            name = name.replaceAll("(?i)doov", "朵唯");
        } else if (lowerCase.contains("digittalk")) {
            name = name.replaceAll("(?i)digittalk", "星火");
        } else if (lowerCase.contains("dorado")) {
            name = name.replaceAll("(?i)dorado", "多拉多");
        } else if (lowerCase.contains("ebest")) {
            name = name.replaceAll("(?i)ebest", "E派");
        } else if (lowerCase.contains("emdoor")) {
            name = name.replaceAll("(?i)emdoor", "亿道");
        } else if (lowerCase.contains("eton")) {
            name = name.replaceAll("(?i)eton", "亿通");
        } else if (lowerCase.contains("eavoo")) {
            name = name.replaceAll("(?i)eavoo", "奕虎");
        } else if (lowerCase.contains("fujitsu")) {
            name = name.replaceAll("(?i)fujitsu", "富士通");
        } else if (lowerCase.contains("fujitsu toshiba mobile communications limited")) {
            name = name.replaceAll("(?i)fujitsu toshiba mobile communications limited", "富士通");
        } else if (lowerCase.contains("fason")) {
            name = name.replaceAll("(?i)fason", "梵尚");
        } else if (lowerCase.contains("feixun")) {
            name = name.replaceAll("(?i)feixun", "斐讯");
        } else if (lowerCase.contains("foxconn oem")) {
            name = name.replaceAll("(?i)foxconn oem", "富士康");
        } else if (lowerCase.contains("foxconn")) {
            name = name.replaceAll("(?i)foxconn", "富士康");
        } else if (lowerCase.contains("gfive")) {
            name = name.replaceAll("(?i)gfive", "基伍");
        } else if (lowerCase.contains("goophone")) {
            name = name.replaceAll("(?i)goophone", "谷蜂");
        } else if (lowerCase.contains("gadmei")) {
            name = name.replaceAll("(?i)gadmei", "佳的美");
        } else if (lowerCase.contains("haipad")) {
            name = name.replaceAll("(?i)haipad", "海尔");
        } else if (lowerCase.contains("heg-n700")) {
            name = name.replaceAll("(?i)heg-n700", "和信");
        } else if (lowerCase.contains("hesens")) {
            name = name.replaceAll("(?i)hesens", "和信");
        } else if (lowerCase.contains("hlmobile")) {
            name = name.replaceAll("(?i)hlmobile", "衡虑");
        } else if (lowerCase.contains("hp ")) {
            name = name.replaceAll("(?i)hp ", "惠普");
        } else if (lowerCase.contains("huaqin")) {
            name = name.replaceAll("(?i)huaqin", "华勤");
        } else if (lowerCase.contains("hyundai")) {
            name = name.replaceAll("(?i)hyundai", "现代");
        } else if (lowerCase.contains("hosin")) {
            name = name.replaceAll("(?i)hosin", "欧新");
        } else if (lowerCase.contains("hualu")) {
            name = name.replaceAll("(?i)hualu", "华录");
        } else if (lowerCase.contains("infotmic")) {
            name = name.replaceAll("(?i)infotmic", "盈方微");
        } else if (lowerCase.contains("ingenic")) {
            name = name.replaceAll("(?i)ingenic", "君正");
        } else if (lowerCase.contains("intki")) {
            name = name.replaceAll("(?i)intki", "英特奇");
        } else if (lowerCase.contains("zwc")) {
            name = name.replaceAll("(?i)zwc", "卓普");
        } else if (lowerCase.equalsIgnoreCase("nvidia taishan")) {
            name = "Deovo Neptune V5";
        } else if (lowerCase.equalsIgnoreCase("uniscope_u1203")) {
            name = "优思 小C";
        } else if (lowerCase.equalsIgnoreCase("go m3")) {
            name = "青橙 绽放";
        } else if (lowerCase.equalsIgnoreCase("go n1")) {
            name = "青橙 GO N1";
        } else if (lowerCase.equalsIgnoreCase("uala03")) {
            name = "果冻G1";
        } else if (lowerCase.equalsIgnoreCase("yusun la3-w")) {
            name = "小辣椒3";
        } else if (lowerCase.equalsIgnoreCase("dakele mc002")) {
            name = "大可乐2S";
        } else if (lowerCase.contains("dakele")) {
            name = name.replaceAll("(?i)dakele", "大可乐");
        } else if (lowerCase.contains("bovo")) {
            name = name.replaceAll("(?i)bovo", "博沃");
        } else if (lowerCase.contains("unknown v812 core4")) {
            name = "昂达 V812 四核";
        } else if (lowerCase.contains("oppo x909t")) {
            name = "Oppo Find5";
        } else if (lowerCase.equalsIgnoreCase("yusun la2-t")) {
            name = "红辣椒移动版";
        } else if (lowerCase.equalsIgnoreCase("360 1501_m01")
                || lowerCase.equalsIgnoreCase("360 1501_m02")
                || lowerCase.equalsIgnoreCase("360 1503_m02")
                || lowerCase.equalsIgnoreCase("360 1503_m03")) {
            name = "360手机f4";
        }
        // The trim removes spaces left by the stripping and by replacements that keep surrounding
        // text.
        return name.trim();
    }

    public static String joinBrandModel(String vendor, String model) {
        // When the model already contains the vendor in any letter case, only the model is
        // translated, so the brand does not appear twice. For example vendor "foo" with model "Foo
        // 7" gives "Foo 7", while model "7" gives "foo 7".
        if (model.toLowerCase().contains(vendor.toLowerCase())) {
            return translateBrand(model);
        }
        return translateBrand(vendor + " " + model);
    }


    @RequiresApi(api = 22)
    public static int getSubId(int slotId) {
        // getSubIds can return null, an empty array or negative IDs; only a non-negative first
        // entry is returned, and every other case gives -1.
        int[] subIds = getSubIds(slotId);
        //仅返回有效(非负)的subId，否则返回-1
        if (subIds != null && subIds.length >= 1 && subIds[0] >= 0) {
            return subIds[0];
        }
        return -1;
    }


    /*
     * 获取应用安装包的架构类型
     * 位标识，二进制从右往左数，第一个填为1：表是支持x86系统架构，第二个位填为1：表示支持arm系统架构
     */
    public static int getAppAbiType(String path) {
        // Returns bit flags: bit 0 (value 1) when some entry looks like an x86 native library, bit
        // 1 (value 2) for ARM. For example "lib/arm64-v8a/libfoo.so" sets 2 and
        // "lib/x86/libfoo.so" sets 1, giving 3 with both.
        int abiType = 0;
        try {
            ZipFile zipFile = new ZipFile(path);
            ArrayList entries = Collections
                    .list(zipFile.entries());
            // Walks the entry list from the last entry to the first; the loop has no condition and
            // ends only through the j < 0 branch, which closes the archive and returns.
            for (int j = entries.size() - 1; ; --j) {
                if (j < 0) {
                    zipFile.close();
                    return abiType;
                }
                String entryName = ((ZipEntry) entries.get(j)).getName();
                // Matching is plain substring matching on the entry name, so the three markers may
                // appear anywhere in the path; one entry can set both bits.
                if ((entryName.contains(".so")) && (entryName.contains("lib"))
                        && (entryName.contains("x86")))
                    abiType = abiType | 0x1;
                if ((entryName.contains(".so")) && (entryName.contains("lib"))
                        && (entryName.contains("arm")))
                    abiType = abiType | 0x2;
            }
        } catch (Exception e) {
            Logger.info("getAppSysType  Exception:" + e.toString());
            e.printStackTrace();
        }
        return abiType;
    }

    public static boolean hasSensor(int type) {
        // Any exception leaves false, while a missing sensor only gives false when the special
        // case below does not apply.
        Boolean flag = false;

        try {
            SensorManager sm = (SensorManager) SuperBoostApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(type);
            flag = sensor != null;

            // The light-sensor override applies only when the default-sensor lookup found nothing
            // and the brand and model both equal the listed strings, ignoring case.
            String brandName = Build.BRAND;
            String deviceName = Build.MODEL;
            //索爱 LT26i 视为有光线传感器
            if (!flag && type == Sensor.TYPE_LIGHT && (brandName.equalsIgnoreCase("semc") || brandName.equalsIgnoreCase("sony ericsson")) && deviceName.equalsIgnoreCase("lt26i")) {
                flag = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    public static String getAndroidId(Context context) {
        // Reads ANDROID_ID through Settings.System; any Throwable gives "", which generateUid
        // treats as no Android ID and replaces.
        try {
            return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Throwable th) {
            return "";
        }
    }

    public static String getLine1NumberForSlot(int slot) {
        // Starts as null, so a missing method, an invocation failure or any other exception
        // returns null rather than "".
        String result = null;
        TelephonyManager telephony = getTelephonyManager();
        try {
            // Looks up a public getLine1Number(int) overload on the runtime class of the telephony
            // service; the int argument is autoboxed into the argument array for invoke.
            Class<?> params[] = new Class[1];
            params[0] = int.class;
            Method getMethod = telephony.getClass().getMethod("getLine1Number", params);
            getMethod.setAccessible(true);

            Object arglist[] = new Object[1];
            arglist[0] = slot;

            Object line1Number = getMethod.invoke(telephony, arglist);

            // The reflective result is returned as it is, null when the slot has no number.
            result = (String) line1Number;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context getContext
     * @return 分辨率(w/h)
     */
    public static int[] getScreenSize(Context context) {
        // Reads the metrics of the given context's resources and returns width first, then height,
        // in pixels.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }


    /**
     * 获取SubIDs (from @hide api getSubId).
     * 注意：返回null是SubIDs不可获取，返回的SubId可能小于0必须要进行判断！！！
     */
    @RequiresApi(api = 22)
    public static int[] getSubIds(int slotId) {
        // Stays null when the reflective lookup or call fails; callers must handle both null and
        // negative entries, as getSubId does.
        int[] ret = null;
        SubscriptionManager subscriptionManager = SubscriptionManager.from(AppContext.getAppContext());
        try {
            //该API为@hide API，需通过反射调用
            Method method = Class.forName("android.telephony.SubscriptionManager").getDeclaredMethod("getSubId", int.class);
            method.setAccessible(true);
            // The hidden method is called on the SubscriptionManager instance and its result is
            // cast to int[]; a failing cast lands in the catch and leaves null.
            ret = (int[]) method.invoke(subscriptionManager, slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
