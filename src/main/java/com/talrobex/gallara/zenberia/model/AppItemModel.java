/*
 * Describes one app entry, identified by package name plus user-space number, and fills in its
 * label and icon lazily from the PackageManager of the application singleton. Constructors and
 * setUserId set alias last, after the label is loaded. getAppName, getAlias and getLogoDrawable
 * repeat the package lookup whenever their cached value is still empty, so an entry for a package
 * that is not installed keeps returning null. getSerialInfo copies plain fields into a
 * Serializable snapshot that leaves out the icon.
 */
package com.talrobex.gallara.zenberia.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talrobex.gallara.application.SuperBoostApplication;

import java.io.Serializable;

public class AppItemModel
{
    public String  alias;
    public String  appName;
    public String  pkgName;

    // 包是否已安装
    public boolean installed;

    // 包是否已运行
    public boolean isStart;

    public boolean  isAddSymbol;

    // 是否推荐用户安装
    public boolean  isRecommend;
    // 下载
    public boolean  isNeedDown;

    public Drawable drawable;
    // 当前展示的用户空间
    public int       userId;
    public String    iconUrl;

    public String getPackageName()
    {
        return pkgName;
    }

    /**
     * 克隆使用
     */
    public AppItemModel(AppItemModel item) {
        // Copies every field except alias, then derives alias afresh from the copied appName;
        // drawable ends up as the same Drawable object, not a new one.
        this.pkgName = item.pkgName;
        this.appName = item.appName;
        this.installed = item.installed;
        this.isStart = item.isStart;
        this.isAddSymbol = item.isAddSymbol;
        this.isRecommend = item.isRecommend;
        this.isNeedDown = item.isNeedDown;
        this.drawable = item.drawable;
        this.userId = item.userId;
        this.iconUrl = item.iconUrl;
        this.alias = getAppNameWithUid(getShowUid());
    }

    /**
     * Reads name and icon from the supplied PackageInfo without a lookup, whereas the String
     * constructor looks the package up twice, once per init method.
     */
    public AppItemModel(PackageInfo info, boolean installed, int userId)
    {
        this.pkgName = info.packageName;
        this.installed = installed;
        this.isStart = false;
        this.isAddSymbol = false;
        this.isRecommend = false;
        this.isNeedDown = false;
        initAppName(info);
        initLogoDrawable(info);
        this.userId = userId;
        this.alias = getAppNameWithUid(getShowUid());
    }

    public AppItemModel(String pkgName, boolean installed, int userId)
    {
        this.pkgName = pkgName;
        this.installed = installed;
        this.isStart = false;
        this.isAddSymbol = false;
        this.isRecommend = false;
        this.isNeedDown = false;
        initAppName(null);
        initLogoDrawable(null);
        this.userId = userId;
        this.alias = getAppNameWithUid(getShowUid());
    }

    public void initLogoDrawable(PackageInfo packageInfo)
    {
        PackageManager packageManager = SuperBoostApplication.getInstance().getPackageManager();
        // With no PackageInfo given, looks the package up with flags 0; if it is not installed the
        // exception is printed and the method returns, leaving drawable unchanged.
        if (null == packageInfo)
        {
            try
            {
                packageInfo = packageManager.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        if (null == packageInfo)
        {
            return;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        drawable = applicationInfo.loadIcon(packageManager);
    }

    public Drawable getLogoDrawable()
    {
        // While drawable stays null each call repeats the lookup, so for a missing package this
        // returns null every time.
        if (null != drawable)
        {
            return drawable;
        } else
        {
            initLogoDrawable(null);
            return drawable;
        }
    }

    public void initAppName(PackageInfo packageInfo)
    {
        PackageManager packageManager = SuperBoostApplication.getInstance().getPackageManager();
        if (null == packageInfo)
        {
            try
            {
                packageInfo = packageManager.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        if (null == packageInfo)
        {
            return;
        }
        CharSequence name = packageInfo.applicationInfo.loadLabel(packageManager);
        // appName is only replaced by a non-null label; on a failed lookup it keeps its old value,
        // possibly null.
        if (null != name)
        {
            appName = name.toString();
        }
    }

    /**
     * Returns appName, first calling initAppName when it is null or empty, so the result is null
     * if the package cannot be found.
     */
    public String getAppNameWithUid(int userId)
    {
        String appNewName = "(" + userId + ")";
        if (!TextUtils.isEmpty(appName))
        {
            return appName;
        } else
        {
            initAppName(null);
            return appName;
        }
    }

    public String getSourceDir()
    {
        PackageManager packageManager = SuperBoostApplication.getInstance().getPackageManager();
        try
        {
            // Looks the package up fresh on every call and returns its applicationInfo.sourceDir
            // path, or null when the package is not installed.
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            return packageInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public String getAppName()
    {
        if (!TextUtils.isEmpty(appName))
        {
            return appName;
        } else
        {
            initAppName(null);
            return appName;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Equal only with the same package and user id, so one package in two user spaces gives
        // two entries; pkgName must be non-null or this and hashCode throw.
        if (o == null || AppItemModel.class != o.getClass()) return false;
        AppItemModel that = (AppItemModel) o;
        if (userId != that.userId)
        {
            return false;
        }
        return pkgName.equals(that.pkgName);
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
        this.alias = getAppNameWithUid(getShowUid());
    }

    @Override
    public int hashCode()
    {
        // Example: with userId 1 the hash is 31 * pkgName.hashCode() + 1, built from the same two
        // fields equals compares.
        int result = pkgName.hashCode();
        result = 31 * result + userId;
        return result;
    }

    public String getAlias()
    {
        if (TextUtils.isEmpty(alias))
        {
            alias = getAppNameWithUid(getShowUid());
        }
        return alias;
    }

    /**
     * 展示给用户的编号为 userId + 1
     */
    public int getShowUid()
    {
        return userId + 1;
    }

    public boolean isLoL()
    {
        return "com.riotgames.league.wildrift".equals(pkgName);
    }

    /**
     * 获取StatisPkgName
     */
    public String getStatisPkgName()
    {
        // Example: package "pkg" with userId 0 gives "pkg - 1".
        return String.format("%s - %d", getPackageName(), getShowUid());
    }

    public SerialInfo getSerialInfo()
    {
        // Passes the current alias as stored, without refilling it; drawable, isStart, isAddSymbol
        // and isNeedDown are not carried over.
        return new SerialInfo(getPackageName(), installed, isRecommend, userId, alias, iconUrl, appName);
    }

    public static class SerialInfo implements Serializable
    {
        /**
         * Changing this value makes previously serialized snapshots fail to deserialize.
         */
        public static final long serialVersionUID = 461370158495910886L;
        public String             pkgName;
        public boolean            installed;
        public boolean            isRecommend;
        public int                userId;
        public String             alias;
        public String             iconUrl;
        public String             appName;

        public SerialInfo(String pkgName, boolean installed, boolean isRecommend, int userId, String alias, String
                iconUrl, String appName)
        {
            this.pkgName = pkgName;
            this.installed = installed;
            this.isRecommend = isRecommend;
            this.userId = userId;
            this.alias = alias;
            this.iconUrl = iconUrl;
            this.appName = appName;
        }

    }

    /**
     * Leaves every field at its default, including a null pkgName, so equals and hashCode throw
     * until pkgName is set.
     */
    public AppItemModel()
    {

    }
}
