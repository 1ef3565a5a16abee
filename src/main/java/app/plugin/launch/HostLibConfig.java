/*
 * Supplies the virtual engine's LibConfig: enabled follows the AppSettings splash init flag, only
 * two fixed packages are allowed, each package uses the real library, checking is off, and fixed
 * host and addon package names are returned.
 */
package app.plugin.launch;

import app.zenberia.AppSettings;
import app.virtual.model.core.LibConfig;

public class HostLibConfig extends LibConfig {
    @Override
    public boolean isEnabled() {
        return AppSettings.isSplashInitFlag();
    }

    @Override
    public boolean isVirtualEnabled() {
        return super.isVirtualEnabled();
    }

    @Override
    public boolean isAllowedPackage(String packageName) {
        // Any other name, null included, falls through to false.
        if ("com.tencent.tmgp.cf".equals(packageName)) {
            return true;
        }
        if ("com.tencent.tmgp.pubgmhd".equals(packageName)) {
            return true;
        }
        return false;
    }

    @Override
    public LibMode getLibMode(String pkg) {
        return LibMode.UseRealLib;
    }

    @Override
    public boolean isCheckingEnabled() {
        return false;
    }

    @Override
    public String getAddonPackage() {
        return "com.talrobex.gallara.addon.arm32";
    }

    @Override
    public String getHostPackage() {
        return "com.talrobex.gallara";
    }
}
