package app.hook;

import app.virtual.core.client.env.patch.clone.CloneManager;

import com.elrozo.virtual.client.core.VirtualCore;

/**
 * Holds the VirtualCore it was built with. onServerProcess and onClonedAppProcess act on that
 * instance.
 */
public class CloneBlacklistCallback extends VirtualCore.VirtualInitializer {
    public VirtualCore virtualCore;

    public CloneBlacklistCallback(VirtualCore virtualCore) {
        this.virtualCore = virtualCore;
    }

    @Override
    public void onServerProcess() {
        this.virtualCore.addVisiblePackage("com.tencent.mobileqq");
        this.virtualCore.addVisiblePackage("com.tencent.mobileqqi");
        this.virtualCore.addVisiblePackage("com.tencent.minihd.qq");
        this.virtualCore.addVisiblePackage("com.tencent.qqlite");
        this.virtualCore.addVisiblePackage("com.tencent.mm");
    }

    @Override
    public void onClonedAppProcess() {
        // The superclass step runs first. Cleanup runs only when CloneManager is enabled, and any
        // throwable from it is discarded.
        super.onClonedAppProcess();
        if (CloneManager.getInstance().isEnabled()) {
            try {
                CloneManager.getInstance().cleanup();
            } catch (Throwable unused) {
            }
        }
    }
}
