/*
 * Exercises the game boost path against the test server. fetchLines sends the route, node and
 * white-list requests and waits until VpnConfig is ready. connect() goes through VpnManager and
 * answers its VPN permission request. The resulting OpenVPNService start intent names a
 * ConnectionProfile in ProfileStore whose server, credentials and excluded routes are checked. An
 * Events listener, added before and removed after each test, collects the callbacks VpnManager
 * raises, so tests read progress, failures and disconnects from it. Further tests cover node
 * choice by VpnPingTask, SelectVpnDialog's list and highlight, VpnTestActivity's node tap, and an
 * authorize reply without its module object.
 */
package app.plugin.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SelectVpnDialog;
import app.prefs.SharedPrefs;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.ModuleRequest;
import app.remoteconfig.ResultCallback;

import com.talrobex.gallara.R;
import com.talrobex.gallara.TestSupport;
import com.talrobex.gallara.ui.activity.VpnTestActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import vpn.client.core.ConnectionProfile;
import vpn.client.core.control.ProfileStore;

/** Game boost: lines from the stand-in backend, ping, authorize, connect and stop through the VPN core stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VpnBoostTest extends TestSupport {
    /**
     * One listener per test instance; dropListener removes it so a later test never hears this
     * one's events.
     */
    private final Events events = new Events();
    private Application app;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        VpnManager.getInstance().addListener(events);
    }

    @After
    public void dropListener() {
        VpnManager.getInstance().removeListener(events);
    }

    @Test
    public void aTrialUserConnectsALineAndStopsIt() {
        // Each test logs in with its own number, so server state tied to a number, such as an
        // expired trial, stays with that test.
        login("13900000001");
        fetchLines();
        VpnRegion japan = region("Japan");

        connect(japan);
        AtomicReference<Intent> started = new AtomicReference<>();
        // getNextStartedService consumes each intent it returns, so the first match is kept in the
        // reference across polls instead of being looked up again.
        await(() -> started.updateAndGet(i -> i != null ? i : vpnServiceStart()) != null);
        Intent start = started.get();
        // The intent carries only the profile's UUID; the profile itself is read back from
        // ProfileStore.
        ConnectionProfile profile = ProfileStore.get(UUID.fromString(start.getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID)));
        // The template's remote is the node's ip; the server's temporary account and white list go in.
        assertEquals("127.0.0.1", profile.mServerName);
        assertEquals("1194", profile.mServerPort);
        assertFalse(profile.mUsername.isEmpty());
        assertFalse(profile.mPassword.isEmpty());
        // The excluded routes are the white list fetchLines received, the same list
        // VpnConfig.getRouteList returns in the config test.
        assertEquals(Arrays.asList("127.0.0.1/32", "10.0.0.0/8"), profile.getExcludedRouteList());

        // Starting the service by hand runs the core's connect sequence; idling the main looper
        // for two seconds lets its callbacks reach the listener.
        Robolectric.buildService(OpenVPNService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exactly one reset shows the connect was prepared once.
        assertEquals(1, events.preparing);
        // All four status messages must have reached the listener; containsAll accepts them in any
        // order.
        assertTrue(events.messages.containsAll(Arrays.asList("寻找网络", "正在授权", "获取配置", "分配ip")));
        assertSame(japan, events.connected);
        assertSame(japan, VpnManager.getInstance().getConnectedProfile());

        // One pass of the main looper after stopping delivers the state change and the
        // onDisconnected callback.
        VpnManager.getInstance().stopAcceleration();
        ShadowLooper.idleMainLooper();
        assertEquals("DISCONNECTED", OpenVPNService.getCurrentState());
        assertEquals(1, events.disconnected);
        assertNull(VpnManager.getInstance().getConnectedProfile());
        assertTrue(events.failures.isEmpty());
    }

    @Test
    public void withoutTrialTimeOrVipTheServerRefusesAndTheListenerHearsIt() {
        login("13900000002");
        // This number loses its trial time on the server, so the authorization for the connect
        // below is refused.
        server.expire("13900000002");
        fetchLines();

        connect(region("Hong Kong"));
        await(() -> !events.failures.isEmpty());

        assertEquals(Arrays.asList("无法加速，请稍后再试"), events.failures);
        // A refused connect must not start the VPN core's service at all.
        assertNull(vpnServiceStart());
        assertNull(events.connected);
    }

    @Test
    public void thePingTaskPicksTheNodeWithTheLowestPingPlusDelay() {
        login("13900000003");
        // A region built by hand with two nodes on the same address, differing only in delay, 40
        // and 5, so the pick must be the second.
        VpnRegion region = new VpnRegion();
        region.nodes = new ArrayList<>(Arrays.asList(
                node("127.0.0.1", 40), node("127.0.0.1", 5)));
        AtomicReference<VpnReadyResult> result = new AtomicReference<>();
        new VpnPingTask(region, new TaskListener<String, VpnReadyResult>() {
            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onResult(VpnReadyResult r) {
                result.set(r);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        }).execute();
        await(() -> result.get() != null);

        assertSame(region.nodes.get(1), result.get().connectNode);
        // The reported delay is the node's 5 plus the measured ping; with a local address the
        // total stays below the other node's 40.
        assertTrue(result.get().delay >= 5 && result.get().delay < 40);
        assertFalse(result.get().tempId.isEmpty());
    }

    @Test
    public void vpnConfigReadsTheGroupsRegionsAndWhiteListTheServerSent() {
        // Before any fetch the config is not ready and getRouteList falls back to the list shipped
        // with the app.
        assertFalse(VpnConfig.isConfigReady());
        // Nothing from the server yet: the route list shipped with the app.
        assertTrue(VpnConfig.getRouteList().contains("192.168.0.0/16"));

        fetchLines();

        assertTrue(VpnConfig.isConfigReady());
        List<VpnGroup> groups = VpnConfig.getGroups();
        // The first group is not global-route, the second is and holds both regions.
        assertEquals(2, groups.size());
        assertEquals("游戏加速", groups.get(0).name);
        assertFalse(groups.get(0).isGlobalRoute());
        assertTrue(groups.get(1).isGlobalRoute());
        assertEquals(Arrays.asList("Hong Kong", "Japan"), groups.get(1).regions);
        assertEquals(25.5f, region("Japan").nodes.get(0).delay, 0f);
        // After the fetch, the route list is the server's white list instead of the shipped one.
        assertEquals(Arrays.asList("127.0.0.1/32", "10.0.0.0/8"), VpnConfig.getRouteList());
    }

    @Test
    public void theLineDialogListsTheServersLinesAndMovesTheHighlightOnlyToATakenLine() {
        fetchLines();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SelectVpnDialog dialog = new SelectVpnDialog();
        List<String> asked = new ArrayList<>();
        boolean[] take = {false};
        // Records every line asked for and returns take[0]: false refuses the line, true accepts
        // it, and the highlight moves only on true.
        dialog.setListener((group, line) -> {
            asked.add(group == null ? "no boost" : group.name + "/" + line);
            return take[0];
        });
        dialog.show(activity.getSupportFragmentManager(), "vpn");
        ShadowLooper.idleMainLooper();
        RecyclerView list = dialog.linesList;
        // The RecyclerView is measured and laid out by hand so findViewHolderForAdapterPosition
        // has holders to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Two groups sorted by route, each a title and its regions; the global group has the VIP tag.
        assertEquals(6, dialog.adapter.getItemCount());
        assertEquals(View.VISIBLE, ((SelectVpnDialog.GroupViewHolder) list.findViewHolderForAdapterPosition(3)).vipTagView.getVisibility());

        // Position 2 is Japan in the first group; the listener refuses it, so selectedLine stays
        // null.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(dialog.adapter.selectedLine);
        take[0] = true;
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Position 4 is Hong Kong in the global group; once accepted, selectedLine holds the pair
        // the adapter stores for it.
        assertEquals(Pair.create("2", "Hong Kong"), dialog.adapter.selectedLine);
        // No boost calls the listener with a null group and clears the highlight.
        dialog.noBoostView.performClick();

        assertEquals(Arrays.asList("游戏加速/Japan", "全局加速/Hong Kong", "no boost"), asked);
        assertNull(dialog.adapter.selectedLine);
    }

    @Test
    public void theVpnTestScreenAuthorizesATappedNodeAndStartsTheCore() {
        login("13900000004");
        VpnTestActivity activity = Robolectric.buildActivity(VpnTestActivity.class).setup().get();
        // The node list fills asynchronously; the await holds until its adapter is set.
        activity.findViewById(R.id.btn_nodes).performClick();
        await(() -> activity.vpnListView.getAdapter() != null);
        activity.vpnListView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        activity.vpnListView.layout(0, 0, 1080, 1920);
        // Tapping position 1 asks for the VPN permission; the RESULT_OK answered below lets the
        // screen authorize and start the core.
        activity.vpnListView.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);

        Intent start = vpnServiceStart();
        assertNotNull(start);
        ConnectionProfile profile = ProfileStore.get(UUID.fromString(start.getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID)));
        assertEquals("127.0.0.1", profile.mServerName);
        assertFalse(profile.mPassword.isEmpty());
    }

    @Test
    public void aReplyWithoutTheAuthorizeModuleReachesOnFailure() {
        // A reply read as a success that lacks the module's object hands the request a null result.
        List<Exception> failures = new ArrayList<>();
        // onResult is called directly with no network, so the failure must arrive synchronously
        // for the count right after it.
        new VpnApi.AuthorizeRequest("127.0.0.1", new ResultCallback<Pair<String, String>>() {
            @Override
            public void onSuccess(Pair<String, String> credentials) {
                throw new AssertionError("no credentials came");
            }

            @Override
            public void onFailure(Exception e) {
                failures.add(e);
            }
        }).onResult(true, null);

        assertEquals(1, failures.size());
    }

    /** The boost card's path: MainActivity.connectToLine, then the VPN permission answer it forwards. */
    private void connect(VpnRegion region) {
        // A plain Activity is enough: VpnManager asks it for the permission with
        // startActivityForResult, and onActivityResult returning true shows the request code was
        // its own.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VpnManager.getInstance().connect(region, activity);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(VpnManager.VPN_REQUEST_CODE, asked.requestCode);
        assertTrue(VpnManager.getInstance().onActivityResult(VpnManager.VPN_REQUEST_CODE, Activity.RESULT_OK));
    }

    /** The next start of the VPN core's service among the services the app started, or null. */
    private Intent vpnServiceStart() {
        // Each getNextStartedService call removes the intent it returns, so starts of other
        // services skipped here are gone for later calls too.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (OpenVPNService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The same batch RemoteConfigApi.registerAllTasks sends for the VPN. */
    private static void fetchLines() {
        List<ModuleRequest> requests = Arrays.asList(new VpnApi.RouteConfigRequest(),
                new VpnApi.NodesRequest(null), new VpnApi.WhiteListRequest());
        // All three requests go in one batch; the await needs both readiness and a non-empty route
        // list saved in the VPN config prefs.
        ModuleApiClient.getInstance().fetchModules(requests);
        await(() -> VpnConfig.isConfigReady() && !SharedPrefs.getString(VpnConfig.routeListKey, "", VpnConfig.configPrefName).isEmpty());
    }

    /**
     * Looks a region up by name among VpnConfig's regions and fails the test rather than returning
     * null.
     */
    private static VpnRegion region(String name) {
        for (VpnRegion r : VpnConfig.getRegions()) {
            if (name.equals(r.region)) {
                return r;
            }
        }
        throw new AssertionError("no region " + name);
    }

    /**
     * Builds a node with only its address and delay set, for tests that need no server reply.
     */
    private static VpnNode node(String ip, float delay) {
        VpnNode n = new VpnNode();
        n.ip = ip;
        n.delay = delay;
        return n;
    }

    /**
     * Collects VpnManager's callbacks for assertions: counters for resets and disconnects, the
     * last connected region, and every status and failure message in arrival order.
     */
    private static class Events implements PluginEventListener {
        int preparing;
        int disconnected;
        VpnRegion connected;
        final List<String> messages = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        @Override
        public void onStateReset() {
            preparing++;
        }

        @Override
        public void onStatusMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onStatusChanged(VpnRegion region) {
            connected = region;
        }

        @Override
        public void onConnectFailed(String message) {
            failures.add(message);
        }

        @Override
        public void onDisconnected() {
            disconnected++;
        }
    }
}
