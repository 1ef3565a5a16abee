package app.hook;

import app.virtual.core.client.env.patch.clone.CloneManager;

import com.elrozo.virtual.client.core.VirtualCore;

/**
 * Holds the VirtualCore it was built with. c and d act on that instance.
 */
public class CloneBlacklistCallback extends VirtualCore.k {
    public VirtualCore virtualCore;

    public CloneBlacklistCallback(VirtualCore virtualCore) {
        this.virtualCore = virtualCore;
    }

    @Override
    public void c() {
        this.virtualCore.a("com.tencent.mobileqq");
        this.virtualCore.a("com.tencent.mobileqqi");
        this.virtualCore.a("com.tencent.minihd.qq");
        this.virtualCore.a("com.tencent.qqlite");
        this.virtualCore.a("com.tencent.mm");
    }

    @Override
    public void d() {
        // The superclass step runs first. Cleanup runs only when CloneManager is enabled, and any
        // throwable from it is discarded.
        super.d();
        if (CloneManager.getInstance().isEnabled()) {
            try {
                CloneManager.getInstance().cleanup();
            } catch (Throwable unused) {
            }
        }
    }
}
