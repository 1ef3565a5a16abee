// Stand-in for the Pangle (CSJ) ad SDK's loaded splash ad. Its view is a plain solid-colour View
// that fills the container the app adds it to; once that view is on screen the ad reports
// onAdShow, and DISPLAY_MS later onAdTimeOver. Taking the view off screen cancels what is pending.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashAd {

    /** How long the splash stays before onAdTimeOver. */
    public static final long DISPLAY_MS = 3000;
    public static final int PLACEHOLDER_COLOR = Color.DKGRAY;
    /** The interaction type passed to onAdShow/onAdClicked: none (the placeholder links nowhere). */
    public static final int INTERACTION_TYPE_NONE = 0;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private AdInteractionListener listener;
    private boolean shown;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public View getSplashView() {
        if (view == null) {
            view = new View(context);
            view.setBackgroundColor(PLACEHOLDER_COLOR);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!shown) {
                        shown = true;
                        // Posted, so a listener set right after addView still hears it.
                        handler.post(showRunnable);
                        handler.postDelayed(timeOverRunnable, DISPLAY_MS);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(showRunnable);
                    handler.removeCallbacks(timeOverRunnable);
                }
            });
        }
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdShow(view, INTERACTION_TYPE_NONE);
            }
        }
    };

    private final Runnable timeOverRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdTimeOver();
            }
        }
    };
}
