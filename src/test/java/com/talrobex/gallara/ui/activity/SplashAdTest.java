/*
 * Covers two splash runs. In the first, a returning user's remote config turns the splash ad on,
 * and the test follows the ad's own timing until the home screen opens. In the second, the first
 * splash is destroyed before its delayed agreement dialog is due. The ad test fetches
 * videoAdsConfig from the server and waits until SplashAdSettings reports the splash as enabled
 * before it initialises AdManager, so the ad setup sees that config.
 */
package com.talrobex.gallara.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ads.AdManager;
import app.ads.SplashAdSettings;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.RemoteConfigApi;
import app.zenberia.AppSettings;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.TestSupport;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A later start: the splash shows the ad the server's videoAdsConfig asks for, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends TestSupport {

    @Test
    public void theSplashAdShowsAndThenTheHomeScreenOpens() {
        // A user who accepted the agreement and passed the permission step on an earlier run.
        AppSettings.setShowAppAcceptDialog(true);
        AppSettings.markSplashInitFlag();
        // Fetches only the videoAdsConfig module; the result arrives in the background, hence the
        // await.
        ModuleApiClient.getInstance().fetchModules(
                Collections.singletonList(new RemoteConfigApi.VideoAdsConfigTask()));
        await(SplashAdSettings::isSplashEnabled);
        AdManager.getInstance().init(RuntimeEnvironment.getApplication());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs what onCreate posted, which starts the ad load.
        shadowOf(Looper.getMainLooper()).idle();

        // Pangle comes first in ads_priority: its placeholder view fills the splash container.
        assertEquals(1, splash.splashContainer.getChildCount());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Loading cancelled the 2.5 s deadline: the ad runs its own time, then reports it over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.AD_TIMEOUT_MS + 100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // After the ad's display time it reports itself over, and only then does the splash start
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTSplashAd.DISPLAY_MS));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFirstSplashLeftBeforeTheAgreementShowsNoDialog() {
        // The whole life cycle runs before the one-second delay after which the agreement dialog
        // is shown.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The delayed step did nothing on the destroyed activity, so no dialog was ever created.
        assertNull(splash.splashDialog);
    }
}
