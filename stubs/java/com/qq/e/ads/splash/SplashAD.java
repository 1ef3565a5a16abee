// Stand-in for the GDT (Tencent Youlianghui) ad SDK's splash ad. fetchAndShowIn adds a plain
// solid-colour View filling the container the app passes and reports, on the main thread,
// onADLoaded, onADPresent, onADExposure, a tick each second, and onADDismissed DISPLAY_MS later.
// It fails with onNoAD when the SDK was not initialised, the position id is empty or there is no
// container. Taking the view off screen cancels what is pending.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** How long the splash stays before onADDismissed. */
    public static final long DISPLAY_MS = 3000;
    public static final long TICK_MS = 1000;
    /** How long a loaded splash stays valid (against SystemClock.elapsedRealtime). */
    public static final long VALID_MS = 30 * 60 * 1000L;
    public static final int PLACEHOLDER_COLOR = Color.DKGRAY;

    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean fetched;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        if (fetched) {
            return;
        }
        fetched = true;
        AdError error = GDTADManager.getInstance().checkRequest(posId);
        if (error == null && container == null) {
            error = new AdError(GDTADManager.ERROR_BAD_PARAMS, "container is null");
        }
        if (error != null) {
            final AdError e = error;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onNoAD(e);
                    }
                }
            });
            return;
        }

        View view = new View(context);
        view.setBackgroundColor(PLACEHOLDER_COLOR);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
        container.addView(view);

        final long expire = SystemClock.elapsedRealtime() + VALID_MS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADLoaded(expire);
                    listener.onADPresent();
                    listener.onADExposure();
                }
            }
        });
        for (long t = 0; t < DISPLAY_MS; t += TICK_MS) {
            final long left = DISPLAY_MS - t;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onADTick(left);
                    }
                }
            }, t);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADDismissed();
                }
            }
        }, DISPLAY_MS);
    }
}
