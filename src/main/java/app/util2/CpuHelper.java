/*
 * Builds descriptions of the device CPU from /proc/cpuinfo, the cpuN directories under
 * /sys/devices/system/cpu, /system/build.prop and system properties. Field lookups go through
 * readCpuInfoField, which keeps the text after the colon of the line FileUtil finds for a key.
 * Core counts take the larger of the processor-line count and the cpuN directory count.
 * getCpuSignature turns the per-core implementer, architecture, variant, part and revision lines
 * into one dotted string and keeps it in a static cache. Frequencies flow from collectCpuFreqs,
 * which reads each core's maximum, through getMaxCpuFreq's reduction to getMaxFrequency's MHz
 * value.
 */
package app.util2;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import app.log.Logger;
import app.util.SystemProperty;
import app.util.collection.CollectionUtils;
import app.util.Callback;
import app.util.collection.Reducer;

import com.talrobex.gallara.util.CpuInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuHelper {
    public static final String TAG = "CPUHelper";

    /**
     * Public and not final, so callers can repoint them; the three frequency paths are suffixes
     * appended to a core directory, e.g. /sys/devices/system/cpu/cpu0 plus MAX_FREQ_PATH.
     */
    public static String CPU_INFO_PATH = "/proc/cpuinfo";
    public static String MAX_FREQ_PATH = "/cpufreq/cpuinfo_max_freq";
    public static String MIN_FREQ_PATH = "/cpufreq/cpuinfo_min_freq";
    public static String CUR_FREQ_PATH = "/cpufreq/scaling_cur_freq";
    
    /**
     * Holds getCpuSignature's result; an empty value counts as not yet computed, so the next call
     * rebuilds it.
     */
    public static String cachedCpuInfo;
    public static int cachedCount;

    /**
     * Returns the first case-insensitive match of ARM, any one character and digits, e.g. "ARMv7
     * Processor rev 3" gives "ARMv7"; with no match the whole input comes back, and null or empty
     * input gives "".
     */
    public static String extractArmVersion(String modelName) {
        String arm = "";
        if (!TextUtils.isEmpty(modelName)) {
            arm = modelName;
            Pattern p = Pattern.compile("(ARM.\\d+)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(modelName);
            if (matcher.find()) {
                arm = matcher.group(1);
            }
        }
        return arm;
    }
    
	/**
	 * On x86 the name comes from CpuInfo alone; otherwise the cpuinfo Hardware value and the SoC
	 * platform are combined.
	 */
	public static String getHardwareInfo() {
        if (DeviceInfo.isX86Cpu()) {
            return CpuInfo.getCpuName();
        }
        StringBuilder sb = new StringBuilder();
        String hardware = readCpuInfoField("Hardware");
        // readCpuInfoField returns "" rather than null, so contains is safe here; the value is
        // dropped when it only repeats the device model.
        if (Build.MODEL != null && hardware.contains(Build.MODEL)) {
            hardware = null;
        }
        if (hardware != null) {
            sb.append(hardware);
        }
        String platformInfo = getSocPlatform();
        if (Build.MODEL != null && platformInfo.contains(Build.MODEL)) {
            platformInfo = null;
        }
        if (!TextUtils.isEmpty(platformInfo)) {
            // Parentheses are used only when hardware text is already present: hardware "Qualcomm"
            // and platform "msm8998" give "Qualcomm(msm8998)", an empty hardware value gives just
            // "msm8998".
            if (TextUtils.isEmpty(sb)) {
                sb.append(platformInfo);
            } else {
                sb.append("(");
                sb.append(platformInfo);
                sb.append(")");
            }
        }
        return sb.toString();
	}

    // trim & lower case & remove 0x prefix
    public static String normalizeHex(String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim().toLowerCase();
            if (s.startsWith("0x")) {
                s = s.substring(2);
            }
        }
        return s;
    }

    public static String getCpuDescription() {
        // Core count is the larger of two independent counts and is raised to at least 1; e.g. 8
        // cores and model "ARMv8 Processor" give "(8)ARMv8".
        long core = Math.max(getProcessorCount(), getCpuDirCount());
        String part = getCpuModelName();
        part = extractArmVersion(part);
        if (core == 0) {
            core = 1;
        }
        return String.format("(%d)%s", core, part);
    }

    public static int getProcessorCount() {
        String cpuInfo = FileUtil.readFileToString(CPU_INFO_PATH);
        int processors = 0;
        if (!TextUtils.isEmpty(cpuInfo)) {
            // Multiline mode makes ^ and $ match per line, so each line holding lowercase
            // "processor" and ending in a digit counts once, e.g. "processor\t: 3"; the match is
            // case-sensitive, so a "Processor : ..." model line is not counted.
            Pattern p = Pattern.compile("^.*processor.*\\d$", Pattern.MULTILINE);
            Matcher m = p.matcher(cpuInfo);
            while (m.find()) {
                processors++;
            }
        }
        return processors;
    }

    // 由 /proc/cpuinfo 中各核的 implementer/architecture/variant/part/revision 拼成标识，结果缓存
    public static String getCpuSignature() {
        if (!TextUtils.isEmpty(cachedCpuInfo)) {
            return cachedCpuInfo;
        }
        // Computed before the x86 check and the try block so the catch fallback can still use it.
        int coreCount = Math.max(getProcessorCount(), getCpuDirCount());
        if (DeviceInfo.isX86Cpu()) {
            cachedCpuInfo = coreCount + "";
            return cachedCpuInfo;
        }
        try {
            // Five lists in a fixed order, each holding one entry per matching cpuinfo line;
            // get(0) to get(4) below depend on this order.
            List<List<String>> cpuInfoList = Arrays.asList(
                    FileUtil.readLinesWithPrefix(CPU_INFO_PATH, "CPU implementer"),
                    FileUtil.readLinesWithPrefix(CPU_INFO_PATH, "CPU architecture"),
                    FileUtil.readLinesWithPrefix(CPU_INFO_PATH, "CPU variant"),
                    FileUtil.readLinesWithPrefix(CPU_INFO_PATH, "CPU part"),
                    FileUtil.readLinesWithPrefix(CPU_INFO_PATH, "CPU revision"));
            List<List<String>> newCpuInfoList = new ArrayList<>();
            for (List<String> oneCpuInfoList : cpuInfoList) {
                List<String> fieldList = new ArrayList<>();
                for (String line : oneCpuInfoList) {
                    if (!TextUtils.isEmpty(line)) {
                        // Keeps the text after the first colon, hex-normalized, e.g. "CPU part\t:
                        // 0xD03" gives "d03"; a line without a value still adds "" so each list
                        // keeps one entry per line.
                        String[] fieldAry = line.split(":");
                        if (fieldAry.length > 1) {
                            fieldList.add(normalizeHex(fieldAry[1]));
                        } else {
                            fieldList.add("");
                        }
                    } else {
                        fieldList.add("");
                    }
                }
                newCpuInfoList.add(fieldList);
            }
            // Becomes false when a field appears on a different number of lines than the previous
            // field, e.g. one "CPU architecture" line but eight "CPU part" lines.
            boolean sameSize = true;
            for (int i = 1; i < newCpuInfoList.size(); i++) {
                if (newCpuInfoList.get(i).size() != newCpuInfoList.get(i - 1).size()) {
                    sameSize = false;
                    break;
                }
            }
            List<String> implList = newCpuInfoList.get(0);
            List<String> archList = newCpuInfoList.get(1);
            List<String> variantList = newCpuInfoList.get(2);
            List<String> partList = newCpuInfoList.get(3);
            List<String> revList = newCpuInfoList.get(4);
            // With mismatched lists or a single implementer line, only the first entry of each
            // field is used.
            if (!sameSize || implList.size() == 1) {
                String impl = implList.get(0);
                String arch = archList.get(0);
                // A part holding "&" names two core types on one line; normalizeHex above only
                // stripped the leading 0x, so "0xd03 & 0xd09" arrives as "d03 & 0xd09" and splits
                // into "d03" and "d09".
                if (partList.get(0).contains("&")) {
                    String[] partAry = partList.get(0).split("&");
                    String part_f = partAry[0].trim();
                    String part_s = normalizeHex(partAry[1]);
                    
                    String var_f = "";
                    String var_s = "";
                    String[] varAry = variantList.get(0).split("&");
                    // A variant without "&" is used for both halves, e.g. "0" yields "0&0";
                    // revisions are handled the same way below.
                    if (varAry.length > 1) {
                        var_f = varAry[0].trim();
                        var_s = normalizeHex(varAry[1]);
                    } else {
                        var_f = varAry[0].trim();
                        var_s = var_f;
                    }
                    
                    String rev_f = "";
                    String rev_s = "";
                    String[] revAry = revList.get(0).split("&");
                    if (revAry.length > 1) {
                        rev_f = revAry[0].trim();
                        rev_s = normalizeHex(revAry[1]);
                    } else {
                        rev_f = revAry[0].trim();
                        rev_s = rev_f;
                    }

                    // The larger part string goes first and its variant and revision follow it;
                    // for "d03" and "d09" the else branch gives e.g. "8.41.d09&d03.0&0.4&4.8".
                    if (part_f.compareTo(part_s) > 0) {
                        cachedCpuInfo = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", coreCount,
                                impl, part_f, part_s, var_f, var_s, rev_f, rev_s, arch);
                    } else {
                        cachedCpuInfo = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", coreCount,
                                impl, part_s, part_f, var_s, var_f, rev_s, rev_f, arch);
                    }
                    return cachedCpuInfo;
                } else {
                    String part = partList.get(0).trim();
                    String variant = variantList.get(0).trim();
                    String revision = revList.get(0).trim();
                    cachedCpuInfo = String.format("%d.%s.%s.%s.%s.%s", coreCount, impl, part,
                            variant, revision, arch);
                    return cachedCpuInfo;
                }
            } else {
                List<CpuCoreSignature> coreSignatureList = new ArrayList<>();
                // All lists have the same size here, so index i lines up the five fields of the
                // i-th core; the HashSet then merges identical cores.
                for (int i = 0; i < partList.size(); i++) {
                    CpuCoreSignature info = new CpuCoreSignature();
                    info.architecture = archList.get(i);
                    info.implementer = implList.get(i);
                    info.part = partList.get(i);
                    info.variant = variantList.get(i);
                    info.revision = revList.get(i);
                    coreSignatureList.add(info);
                }
                HashSet<CpuCoreSignature> set = new HashSet<CpuCoreSignature>(coreSignatureList);
                List<CpuCoreSignature> onlyOneCoreList = new ArrayList<CpuCoreSignature>(set);
                // Sorting parts in descending string order fixes the join order, e.g. parts d03
                // and d09 give "d09&d03"; distinct signatures that share a part string keep no
                // fixed relative order.
                Collections.sort(onlyOneCoreList, new Comparator<CpuCoreSignature>() {
                    @Override
                    public int compare(CpuCoreSignature o1, CpuCoreSignature o2) {
                        return o2.part.compareTo(o1.part);
                    }
                });
                String var = "";
                String part = "";
                String rev = "";
                for (int i = 0; i < onlyOneCoreList.size(); i++) {
                    if (i == 0) {
                        var = onlyOneCoreList.get(i).variant;
                        part = onlyOneCoreList.get(i).part;
                        rev = onlyOneCoreList.get(i).revision;
                    } else {
                        var += "&" + onlyOneCoreList.get(i).variant;
                        part += "&" + onlyOneCoreList.get(i).part;
                        rev += "&" + onlyOneCoreList.get(i).revision;
                    }
                }
                // Architecture and implementer come from the first sorted entry only; when no core
                // lines were read the set is empty and cachedCpuInfo is returned unchanged.
                if (onlyOneCoreList.size() > 0) {
                    String arch = onlyOneCoreList.get(0).architecture;
                    String impl = onlyOneCoreList.get(0).implementer;
                    cachedCpuInfo = String.format("%d.%s.%s.%s.%s.%s", coreCount, impl, part, var,
                            rev, arch);
                }
                return cachedCpuInfo;
            }
        } catch (Throwable e) {
            cachedCpuInfo = coreCount + "";
            Logger.e(TAG, e);
            return cachedCpuInfo;
        }
    }

    /**
     * Value object for one core's five cpuinfo fields; equals compares all five with
     * TextUtils.equals, and hashCode hashes their concatenation, so equal objects hash alike, as
     * the HashSet merge needs.
     */
    static class CpuCoreSignature {
        String implementer;
        String architecture;
        String variant;
        String part;
        String revision;
        
        @Override
        public boolean equals(Object obj) {
            CpuCoreSignature other = (CpuCoreSignature) obj;
            return TextUtils.equals(this.implementer, other.implementer)
                    && TextUtils.equals(architecture, other.architecture)
                    && TextUtils.equals(variant, other.variant) && TextUtils.equals(part, other.part)
                    && TextUtils.equals(revision, other.revision);
        }
        
        @Override
        public int hashCode() {
            return (implementer + architecture + variant + part + revision).hashCode();
        }
    }

    /**
     * Truncates the number after the colon, e.g. "BogoMIPS\t: 38.40" gives 38; a missing line
     * gives 0, and a non-numeric value makes parseFloat throw out of this method.
     */
    public static int getBogoMips() {
        String cpuInfo = FileUtil.readLineStartingWith(CPU_INFO_PATH, "BogoMIPS");
        if (!TextUtils.isEmpty(cpuInfo)) {
            int pos = cpuInfo.indexOf(':');
            if (pos >= 0) {
                return (int) Float.parseFloat(cpuInfo.substring(pos + 1).trim());
            }
        }
        return 0;
    }

    public static int getMaxCpuFreq() {
        // Takes the largest per-core maximum starting from 0, so a null list or one with no
        // readable cores gives 0.
        Integer res = collectCpuFreqs(new Callback<List<Pair<String, Integer>>, Integer>() {
            @Override
            public Integer apply(List<Pair<String, Integer>> freqs) {
                if (freqs == null) {
                    return 0;
                }
                return CollectionUtils.reduce(freqs, 0,
                        new Reducer<Pair<String, Integer>, Integer, Integer>() {
                            @Override
                            public Integer reduce(Pair<String, Integer> pair, Integer max) {
                                int curFreq = pair.second;
                                return Math.max(curFreq, max);
                            }
                        });
            }
        });
        return res;
    }

    public static long getMaxFrequency() {
        // maxfreq in MHZ
        long max = getMaxCpuFreq();
        // With no readable core frequency, BogoMIPS is used as is; otherwise the kHz value from
        // sysfs is divided by 1000, e.g. 2841600 becomes 2841.
        if (max == 0) {
            max = getBogoMips();
        } else {
            max /= 1000;
        }
        return max;
    }

    /**
     * 统计 /sys/devices/system/cpu/ 下 cpuN 目录的数量，出错时返回1
     */
    public static int getCpuDirCount() {
        try {
            /* Get directory containing CPU info */
            File dir = new File("/sys/devices/system/cpu/");
            /* Filter to only list the devices we care about */
            File[] files = dir.listFiles(new CpuDirFilter());
            // listFiles returns null when the directory cannot be listed, so length throws and the
            // catch returns 1; the filter admits only cpu0 to cpu9, so the count is at most 10.
            return files.length;
        } catch (Exception ignored) {
            return 1;
        }
    }

    public static class CpuDirFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            // Check if filename is "cpu", followed by a single digit
            // number
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

	public static String getCpuModelName() {
		String cpuInfo = null;
		// Models starting with SM-N910 read "model name" directly; others try "Processor" and fall
		// back to "model name" when it is empty or names neither ARM nor aarch64.
		if (Build.MODEL.startsWith("SM-N910")) {
			cpuInfo = readCpuInfoField("model name");
		} else {
			cpuInfo = readCpuInfoField("Processor");
			if (TextUtils.isEmpty(cpuInfo) || (!cpuInfo.contains("ARM") && !cpuInfo.contains("aarch64"))) {
				cpuInfo = readCpuInfoField("model name");
			}
		}
		return cpuInfo;
	}

    public static String getCpuArch() {
        if (DeviceInfo.isX86Cpu()) {
            return "Intel x86";
        }
        return extractArmVersion(getCpuModelName());
    }

    public static String readCpuInfoField(String name) {
        String res = "";
        String cpuInfo = FileUtil.readLineStartingWith(CPU_INFO_PATH, name);
        if (!TextUtils.isEmpty(cpuInfo)) {
            // Takes the text between the first and second colon, e.g. "Hardware\t: Qualcomm" gives
            // "Qualcomm"; a line without a colon makes fields[1] throw
            // ArrayIndexOutOfBoundsException.
            String fields[] = cpuInfo.split(":");
            res = fields[1].trim();
        }
        return res;
    }

	public static String getSocPlatform() {
		String platform = null;
		// Samsung devices whose cpuinfo lacks a Hardware line prefer ro.chipname and then
		// ro.board.platform; all others read ro.board.platform.
		if ("samsung".equalsIgnoreCase(Build.BRAND) && TextUtils.isEmpty(readCpuInfoField("Hardware"))) {
			platform = FileUtil.readLineStartingWith("/system/build.prop", "ro.chipname");
			if (TextUtils.isEmpty(platform)) {
				platform = FileUtil.readLineStartingWith("/system/build.prop", "ro.board.platform");
			}
		} else {
			platform = FileUtil.readLineStartingWith("/system/build.prop", "ro.board.platform");
		}
        if (!TextUtils.isEmpty(platform)) {
            // A build.prop line such as "ro.board.platform=msm8998" yields "msm8998"; a key line
            // with no "=" is discarded, so the system property below supplies the value instead.
            String fields[] = platform.split("=");
            if (fields.length > 1) {
                platform = fields[1].trim();
            } else {
                platform = null;
            }
        }
        if (TextUtils.isEmpty(platform)) {
            platform = SystemProperty.get("ro.board.platform", "");
        }
		return platform;
	}

    /**
     * Passes the callback a list of (core directory path, max frequency) pairs, or null when the
     * cpu directory is missing or holds no cpuN entries; cores whose max-frequency file is missing
     * or does not parse are skipped, so the list can be empty.
     */
    public static <T> T collectCpuFreqs(Callback<List<Pair<String, Integer>>, T> callback) {
        File cpuFiles = new File("/sys/devices/system/cpu");
        if (!cpuFiles.exists()) {
            return callback.apply(null);
        }
        File[] fileList = cpuFiles.listFiles(new CpuDirFilter());
        if (fileList == null || fileList.length < 1) {
            return callback.apply(null);
        }
        List<Pair<String, Integer>> list = new ArrayList<>();
        for (File cpuDir : fileList) {
            String path = cpuDir.getAbsolutePath();
            try {
                int maxFreq = Integer.parseInt(FileUtil.readFirstLineOfFile(path + MAX_FREQ_PATH));
                list.add(new Pair<>(path, maxFreq));
            } catch (Throwable ignored) {
            }
        }
        return callback.apply(list);
    }
}
