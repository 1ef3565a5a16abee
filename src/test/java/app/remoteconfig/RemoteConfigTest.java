/*
 * Exercises the remote-config batch and the module API client against the local test server that
 * TestSupport provides. registerAllTasks fetches every module, and each task writes its values
 * into AppSettings, PayPrefs, VpnConfig, SplashAdSettings, UpdateHelper, NoticeManager and
 * MainFloatManager, where the assertions read them back. Probe extends BaseConfigTask to record
 * exactly what the client hands a module. That lets the failure test check that a non-2xx reply
 * and an errno reply both reach every module as failure with a null result. freshState clears
 * singletons and static flags, so one test's fetch or download cannot satisfy another test's wait.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.account.PayPrefs;
import app.ads.AdIds;
import app.ads.SplashAdSettings;
import app.floatconfig.FloatConfig;
import app.floatconfig.MainFloatManager;
import app.notice.NoticeManager;
import app.plugin.callback.VpnConfig;
import app.update.UpdateHelper;
import app.util2.PayMethodHelper;
import app.zenberia.AppSettings;

import com.talrobex.gallara.TestSupport;
import com.talrobex.gallara.network.model.AccountInfo;
import com.talrobex.gallara.ui.activity.VipPurchaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The config batch and the module API's failure path against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends TestSupport {

    @Before
    public void freshState() {
        // UpdateHelper and MainFloatManager are singletons whose fetched state would otherwise
        // carry into the next test.
        clearInstances(UpdateHelper.class, MainFloatManager.class);
        NoticeManager.cachedNotice = null;
        MainFloatManager.downloading = false;
    }

    @Test
    public void registerAllTasksStoresTheServersValuesWhereTheAppReadsThem() {
        RemoteConfigApi.registerAllTasks();
        // The tasks finish asynchronously, so the test waits until the pay URL and both pay
        // methods have landed. The assertions below rely on the other tasks being done by then.
        await(() -> !AppSettings.getH5PayUrl().isEmpty() && PayMethodHelper.getPayMethods().size() == 2);

        // The server answers with URLs built on its own base, so the expected values are derived
        // from baseUrl rather than fixed.
        String base = server.baseUrl();
        assertEquals(base + "/buy.html#/list", AppSettings.getH5PayUrl());
        assertEquals(30, AppSettings.getHttpReqCacheTime());
        assertEquals("Hong Kong", VpnConfig.getDefaultRegion());
        assertEquals(base + "/files/gms.apk", AppSettings.getGmsPkgUrl("com.google.android.gms"));
        assertTrue(PayPrefs.getSkuDetailsJson().contains("\"112\""));
        assertTrue(AppSettings.getMainRecMainConfig().contains("com.example.stubgame"));
        assertTrue(AppSettings.getRecommendAppList().contains("com.example.stubchat"));
        assertEquals("10-16", UpdateHelper.getInstance().getUpdateConfig().appVersion);
        assertEquals("会员中心", AppSettings.getRecmRechargeTitle());
        assertEquals("[\"1001\",\"1002\"]", SplashAdSettings.getPriority(AdIds.SceneIds.rewardScene));
        assertTrue(SplashAdSettings.isSplashEnabled());
        // The pendant's target: the VIP page, asked to offer the reward video.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        MainFloatManager.getInstance().openTargetActivity(main);
        Intent pendant = shadowOf(main).getNextStartedActivity();
        assertEquals(VipPurchaseActivity.class.getName(), pendant.getComponent().getClassName());
        assertEquals("true", pendant.getStringExtra(VipPurchaseActivity.WATCH_DIALOG_EXTRA));
        assertEquals("邀请好友", AppSettings.getInviteName(""));
        assertEquals(1, NoticeManager.getNoticeModule().noticeSwitch);
        assertTrue(VpnConfig.isConfigReady());
        assertFalse(AppSettings.isDeviceRegistered());
        // calls() records the module names the server was asked for; containsAll checks these
        // three without fixing their order or excluding others.
        assertTrue(server.calls().containsAll(Arrays.asList("getGlobalConfig", "noticeConfig", "getPayWayList")));
    }

    @Test
    public void aFailedOrErrnoReplyReachesEveryModuleAsFailure() {
        // non-2xx (a path that is no module API), then errno != 0 (the server refuses a wrong token)
        for (String url : new String[]{server.baseUrl() + "/files/none", server.baseUrl() + "/intf/index?token=wrong&x"}) {
            // Each URL in turn becomes the module endpoint, and both must leave every probe
            // answered with success false and a null result.
            AppSettings.setModuleApiUrl(url);
            List<Probe> probes = Arrays.asList(new Probe("getGlobalConfig"), new Probe("noticeConfig"));
            // The client gets its own mutable copy, while the test keeps the original list to
            // inspect each probe afterwards.
            ModuleApiClient.getInstance().fetchModules(new ArrayList<>(probes));
            await(() -> probes.get(0).answered && probes.get(1).answered);
            for (Probe p : probes) {
                assertFalse(p.success);
                assertNull(p.result);
            }
        }
        // A one-element array lets the anonymous callback hand the exception back to the test
        // thread.
        Exception[] failure = new Exception[1];
        Probe probe = new Probe("getGlobalConfig");
        // The endpoint is still the wrong-token URL left by the loop. The overall callback must
        // report failure, and the probe must still get its own failed result.
        ModuleApiClient.getInstance().fetchModulesWithCallback(new ArrayList<>(Arrays.asList(probe)), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(Exception e) {
                failure[0] = e;
            }
        });
        await(() -> failure[0] != null);
        assertTrue(probe.answered && !probe.success);
        // A failed fetch must leave no cached data under that module name.
        assertNull(ModuleApiClient.getInstance().getModuleData(new Probe("getGlobalConfig")));
    }

    @Test
    public void thePendantFetchesItsImageAfterAFailedLoadAndOpensARelativeTarget() {
        // The first image request points at a missing file. Waiting for downloading to drop back
        // to false shows the failure reset the flag, so the second request can run.
        MainFloatManager.downloadImage(server.baseUrl() + "/files/none");
        await(() -> !MainFloatManager.downloading);
        String img = server.baseUrl() + "/files/pendant_retry.png";
        MainFloatManager.downloadImage(img);
        // A non-empty file at the path getImageFile derives from the URL shows the retry
        // completed.
        await(() -> MainFloatManager.getImageFile(img).length() > 0);

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        MainFloatManager.getInstance().config = new FloatConfig();
        // The h5Url names the activity relative to the app's package, after a scheme, and must
        // still open VipPurchaseActivity.
        MainFloatManager.getInstance().config.h5Url = "x://.ui.activity.VipPurchaseActivity";
        MainFloatManager.getInstance().openTargetActivity(main);
        assertEquals(VipPurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAccountInfoReplyWithoutDataClearsTheAccount() throws Exception {
        boolean[] cleared = {false};
        new RemoteConfigApi.AccountInfoTask(new AccountListener() {
            @Override
            public void onAccountChanged(AccountInfo info) {
            }

            @Override
            public void onAccountCleared() {
                cleared[0] = true;
            }
        }).onResult(true, new JSONObject().put("errno", 0));
        assertTrue(cleared[0]);
    }

    /** Records what the client hands a module. */
    private static class Probe extends RemoteConfigApi.BaseConfigTask {
        final String name;
        /**
         * onResult runs on the client's thread while await polls from the test thread, hence
         * volatile. success starts true, so a probe that is never answered cannot pass the false
         * checks.
         */
        volatile boolean answered, success = true;
        JSONObject result;

        Probe(String name) {
            this.name = name;
        }

        @Override
        public String getModuleName() {
            return name;
        }

        @Override
        public boolean onResult(boolean success, JSONObject result) {
            this.answered = true;
            this.success = success;
            this.result = result;
            return true;
        }
    }
}
