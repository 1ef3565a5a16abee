// Stand-in for the Pangle (CSJ) ad SDK's TTAdConstant: the orientation value the app passes.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;

    private TTAdConstant() {
    }
}
