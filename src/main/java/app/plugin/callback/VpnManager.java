/*
 * Singleton that runs one VPN connection attempt at a time and relays its progress to registered
 * listeners. connect() stores the chosen region and, once VPN permission is granted, starts a
 * VpnPingTask, which reports back through the TaskListener callbacks. A ready result is built into
 * a ConnectConfig and handed to startVpn, which fills the OpenVPN template, parses and checks the
 * profile, saves it and launches it. State broadcasts from OpenVPNService reach stateReceiver only
 * after registerReceiver is called, and are mapped through VpnStatus to listener events.
 * selectedProfile and connectedProfile are shared between the connect path and the broadcast path.
 */
package app.plugin.callback;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.AppContext;
import vpn.client.core.ConnectConfig;
import vpn.client.core.ConnectionProfile;
import vpn.client.core.ServiceProfile;
import vpn.client.core.control.ProfileConfigReader;
import vpn.client.core.control.ProfileStore;
import vpn.client.core.control.VpnControl;
import vpn.client.core.control.VpnLauncher;
import vpn.client.core.log.VpnLog;

import com.talrobex.gallara.service.SuperBoostService;
import com.talrobex.gallara.R;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the ping task's listener, so progress strings arrive in onProgress, a VpnReadyResult in
 * onResult and failures in onError.
 */
public class VpnManager implements TaskListener<String, VpnReadyResult> {
    /** OpenVPN client config; the two %s are the server host and port. */
    public static final String CONFIG_TEMPLATE = "client\n" +
            "dev tun\n" +
            "proto udp\n" +
            "remote %s %s\n" +
            "float\n" +
            "resolv-retry 10\n" +
            "nobind\n" +
            "persist-key\n" +
            "persist-tun\n" +
            "mute-replay-warnings\n" +
            "<ca>\n" +
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIGvzCCBKegAwIBAgIJAPp4qiOBqDGNMA0GCSqGSIb3DQEBCwUAMIGWMQswCQYD\n" +
            "VQQGEwJDTjERMA8GA1UECAwIVGlhbiBKaW4xETAPBgNVBAcMCFRpYW4gSmluMRIw\n" +
            "EAYDVQQKDAlRaVl1IEx0ZC4xKzApBgNVBAsMIlNlY3VyZSBEaWdpdGFsIENlcnRp\n" +
            "ZmljYXRlIFNpZ25pbmcxIDAeBgkqhkiG9w0BCQEWEXNodWMzMjRAZ21haWwuY29t\n" +
            "MB4XDTE5MTIwNDExMDYxM1oXDTQ5MTEyNjExMDYxM1owgZYxCzAJBgNVBAYTAkNO\n" +
            "MREwDwYDVQQIDAhUaWFuIEppbjERMA8GA1UEBwwIVGlhbiBKaW4xEjAQBgNVBAoM\n" +
            "CVFpWXUgTHRkLjErMCkGA1UECwwiU2VjdXJlIERpZ2l0YWwgQ2VydGlmaWNhdGUg\n" +
            "U2lnbmluZzEgMB4GCSqGSIb3DQEJARYRc2h1YzMyNEBnbWFpbC5jb20wggIiMA0G\n" +
            "CSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQDiRBJRrihCLWRF+LiliM2yt3TlChh7\n" +
            "wxBrsnF77OfdfL3vXnquPBSjKNWrthRyfKW6TDCO6cPsqYsChcnEwJBQG15dkBDd\n" +
            "/+jfqvJk8ZG/UaK70JVzyZLcXdPMlzlW47pZqHtj+TsGwJX4pGBSBK1tqzJtL/Gv\n" +
            "w5fQGZGPQCE6LZzZjFmthHXktelCO8aP9X56QuDx+5aYeYfNmkoCOIMfQFSPGvC1\n" +
            "DoV7gUf3pGYCsnZ9C6qLHREvMGJ9v8WcU6If5ReAcR+0OPrdl5QQLzobpjHMO4Hh\n" +
            "mi/9/5SoI0u9DhdFWFcGLICOLeJNJ4vF38XWp+/SwohUR3Q8KHSpcQau9yZxBsGF\n" +
            "kZr6yj9a0zQIXXCtcBdCGldJy/EqNYPZzCqrIz5Y6f2pbYHgjfa49P0NhqHVg46W\n" +
            "zzIcbPTNzdWVNNAt3pmipcM35mqJKZE1oFi5GBKrnopzHdeDU6PfYK4ugsn3XtpC\n" +
            "1bztoc3FvEfIqSmJiA4Vzg+WvHJGUToppyRaN9STLOVEqsQyI6Pe9jkgWooRJ1LZ\n" +
            "xl5fr/+4NWcf1bxDZsuQK13+qTEfg9nGH/j+7dgF9Su7n2thcLYeAD5eWExMczkr\n" +
            "oXnV7yUkZfwMMHZv9iq3dzIxqtYThuPQiM0YFyCds+L8tJnws1GDaKYMe9E7r7K0\n" +
            "s06PPoSzl6DoeQIDAQABo4IBDDCCAQgwHQYDVR0OBBYEFDJ/W15aBbS29BL88gAD\n" +
            "gFiJZn0yMIHLBgNVHSMEgcMwgcCAFDJ/W15aBbS29BL88gADgFiJZn0yoYGcpIGZ\n" +
            "MIGWMQswCQYDVQQGEwJDTjERMA8GA1UECAwIVGlhbiBKaW4xETAPBgNVBAcMCFRp\n" +
            "YW4gSmluMRIwEAYDVQQKDAlRaVl1IEx0ZC4xKzApBgNVBAsMIlNlY3VyZSBEaWdp\n" +
            "dGFsIENlcnRpZmljYXRlIFNpZ25pbmcxIDAeBgkqhkiG9w0BCQEWEXNodWMzMjRA\n" +
            "Z21haWwuY29tggkA+niqI4GoMY0wDAYDVR0TBAUwAwEB/zALBgNVHQ8EBAMCAQYw\n" +
            "DQYJKoZIhvcNAQELBQADggIBAEawksovCMRGrNdY2BzNEv3Dqq8LYj0t6xcfBVci\n" +
            "rF8CzErSYl3PWTz48ZOBYBunyBdelQevbYxCr1qHwkuVXQ4sRIfHp7ME4zGm1XCT\n" +
            "xPKH5xeQhmPzbXIdJ+TnjCZmU96aVbgiqbuwXsBOlimbWS+E7AKs8UikvKA2Ry3l\n" +
            "lDHMZQ+Dpb9jtDtH7SWq/8edkUdYVIZA+5k6G1WPcWn9ZcpouSjMZybvjinOaP6i\n" +
            "UO4kdw6CIyzpu23FP7K820ibDu7+qtV3GVURTbnmfwRDpIHhYRrk313vCnc+31iz\n" +
            "K1QPayaajVax47tMpfoX+4pMiv3g1pMmgp1EXHjd6ikio5OEOHsYwzppGGJj2L/X\n" +
            "AlzpGvYiZKlk+lOI0Fy5RekfFq/n3ovIGEcCaxNLoEz+zUHCMGL8XCGctgQWz1XX\n" +
            "oR9g5b3Xaa7UhuIu38iyvWGyhCdNSKeZ0rW7g7Iotcs8Ftus4vL8dTYXdLH2mWFu\n" +
            "7lkLtb9aYiLy+GX99pg0v2Wa00WYFPHTBBfk1DzDEoqqtGZhFnk1KKanaIJun7c4\n" +
            "q10C1ag2AEUTh5aZF+G7MnM0SAj7hIBVtqMQF8EMoglQYALbAyw1IfZnRvBRj5lm\n" +
            "NmrMAGu8SwlhCwbloLSPjEPeqi2XpN37rb+4gRG1tj3jucgz7MrKS4Lvf7g7i3UK\n" +
            "+dGH\n" +
            "-----END CERTIFICATE-----\n" +
            "</ca>\n" +
            "\n" +
            "<tls-auth>\n" +
            "#\n" +
            "# 2048 bit OpenVPN static key\n" +
            "#\n" +
            "-----BEGIN OpenVPN Static key V1-----\n" +
            "YOUR_OPENVPN_STATIC_KEY\n" +
            "-----END OpenVPN Static key V1-----\n" +
            "</tls-auth>\n" +
            "ns-cert-type server\n" +
            "comp-lzo\n" +
            "verb 3\n" +
            "mute 5\n" +
            ";route-method exe\n" +
            ";route-delay 2\n" +
            "ping 3\n" +
            "auth-user-pass\n" +
            "mssfix 1300\n" +
            "tun-mtu-extra 32\n" +
            "reneg-sec 0\n" +
            "auth-nocache\n" +
            "rcvbuf 65536\n" +
            "sndbuf 65536\n" +
            "cipher none\n" +
            "register-dns\n" +
            "explicit-exit-notify 1\n" +
            "connect-timeout 3\n" +
            "server-poll-timeout 3\n" +
            "connect-retry 3\n" +
            "connect-retry-max 2\n" +
            "ping-restart 10\n" +
            "\n" +
            "max-routes 1000\n" +
            "route 192.168.1.0 255.255.255.0\n" +
            "redirect-gateway def1 bypass-dhcp\n" +
            "dhcp-option DNS 8.8.8.8\n";
    /**
     * The same code is passed to startActivityForResult in connect and matched in
     * onActivityResult, so the two must stay equal.
     */
    public static final int VPN_REQUEST_CODE = 10323;
    /**
     * volatile lets the unlocked null check in getInstance see a fully constructed object.
     */
    public static volatile VpnManager instance;
    /**
     * Listeners are notified in the order they were added, and the set ignores a second add of an
     * equal listener.
     */
    public final Set<PluginEventListener> listeners = new LinkedHashSet<>();
    /**
     * Set only when the CONNECTED state arrives and cleared on failure or disconnect, so null
     * means no connected region.
     */
    public VpnRegion connectedProfile;
    /**
     * Holds the latest ping task; connectProfile cancels it if it is still running before
     * replacing it.
     */
    public VpnPingTask connectTask;
    /**
     * Written by connect before the permission dialog, so onActivityResult and the CONNECTED state
     * can use it afterwards.
     */
    public VpnRegion selectedProfile;

    private VpnManager() {
        // The core's VPN service runs in the foreground with the app's notification.
        OpenVPNService.setNotificationProvider(new VpnNotificationProvider());
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static VpnManager getInstance() {
        if (instance == null) {
            synchronized (VpnManager.class) {
                if (instance == null) {
                    instance = new VpnManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onProgress(String state) {
        // Progress text from the ping task goes through the same handler as other status text.
        onStatusText(state);
    }

    public void onStatusText(String state) {

    }
    /**
     * Sends a resume action to OpenVPNService through startService; the service itself acts on the
     * action string.
     */
    public void resumeVpn(Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.vpn.RESUME_VPN");
        context.startService(intent);
    }
    @Override
    public void onResult(VpnReadyResult server) {
        // A ready result from the ping task starts the connection at once, on the thread that
        // delivers the callback.
        startConnect(server);
    }
    public boolean isConnected() {
        // Both conditions must hold, so a CONNECTED state left over after the service stopped
        // still gives false.
        return isServiceRunning(
                AppContext.getContext()) && VpnStatus.getVpnStatus(
                OpenVPNService.getCurrentState()) == VpnStatus.CONNECTED;
    }
    public static void setDebug(boolean debug) {
        VpnLog.debug = debug;
    }
    public void removeListener(@NonNull PluginEventListener listener) {
        listeners.remove(listener);
    }

    private void connectProfile(VpnRegion region) {
        // Listeners are reset before the new attempt, even when a previous task is being
        // cancelled.
        notifyPreparing();
        // Cancelling a still-running task keeps two tasks from both reporting onResult or onError
        // for different attempts.
        if (connectTask != null && connectTask.getStatus() == AsyncTask.Status.RUNNING) {
            connectTask.cancel(true);
        }
        connectTask = new VpnPingTask(region, this);
        connectTask.execute();
    }
    /**
     * Only non-empty state extras are processed, and any exception is caught so a bad broadcast
     * never escapes onReceive.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String state = intent.getStringExtra("state");
                if (!TextUtils.isEmpty(state)) {
                    VpnLog.info(intent.getStringExtra("state"));
                    updateStatus(state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private void notifyStatus(String status) {
        for (PluginEventListener listener : listeners) {
            listener.onStatusMessage(status);
        }
    }

    public void registerReceiver(Application application) {
        // Only the core's connection-state action is delivered to stateReceiver.
        IntentFilter filter = new IntentFilter(OpenVPNService.ACTION_CONNECTION_STATE);
        // The core sends the state to this app's package only.
        if (Build.VERSION.SDK_INT >= 33) {
            // The receiver is not exported, so other apps cannot deliver this action to it.
            application.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(stateReceiver, filter);
        }
    }

    public void stopAcceleration() {
        VpnControl.stop();
    }

    private void updateStatus(String state) {
        // Intermediate states send status text, CONNECTED publishes the selected region, and every
        // failure state goes through notifyFailure. startVpn also calls this with
        // READY_UNKNOWN_ERROR so its own errors take the same failure path. States with no case
        // here cause no event.
        switch(VpnStatus.getVpnStatus(state)) {
            case WAIT:
                notifyStatus("寻找网络");
                break;
            case NONETWORK:
                notifyStatus("寻找网络");
                break;
            case AUTH:
                notifyStatus("正在授权");
                break;
            case GET_CONFIG:
                notifyStatus("获取配置");
                break;
            case ASSIGN_IP:
                notifyStatus("分配ip");
                break;
            case CONNECTED:
                // The connected region is whatever connect last selected; if connect was never
                // called, listeners receive null.
                connectedProfile = selectedProfile;
                notifyConnected(connectedProfile);
                break;
            case DISCONNECTED:
                onDisconnected();
                break;
            // These failure states share one message and all clear connectedProfile.
            case AUTH_FAILED:
            case GET_AUTH_FAILED:
            case PING_FAILED:
            case READY_UNKNOWN_ERROR:
            case MAX_RETRY_FAILED:
                notifyFailure("加速失败");
                break;
        }
    }
    public void pauseVpn(Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.vpn.PAUSE_VPN");
        context.startService(intent);
    }
    private void notifyFailure(String error) {
        // Cleared before notifying, so a listener that calls getConnectedProfile during the
        // callback already sees null.
        connectedProfile = null;
        for (PluginEventListener listener : listeners) {
            listener.onConnectFailed(error);
        }
    }
    private void onDisconnected() {
        connectedProfile = null;
        // A running ping task is told about the disconnect so it can react to it.
        if (connectTask != null && connectTask.getStatus() == AsyncTask.Status.RUNNING) {
            connectTask.notifyDisconnected();
        }
        // After every disconnect, SuperBoostService is started in the foreground before listeners
        // hear of it.
        SuperBoostService.startForegroundFromWake(AppContext.getContext(), "waked from vpn", true);
        for (PluginEventListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A match needs both the service class name and this app's package, so a same-named
        // service from another package does not count.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TextUtils.equals(OpenVPNService.class.getName(), service.service.getClassName()) &&
                    TextUtils.equals(context.getPackageName(), service.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void connect(VpnRegion region, Activity activity) {
        // VpnService.prepare returns null when consent is already granted; otherwise it returns
        // the system consent intent to launch.
        Intent intent = VpnService.prepare(activity);
        VpnLog.info("选择连接region:" + region.region);
        // Stored before branching so the region survives the consent dialog round trip.
        selectedProfile = region;
        if (intent == null) {
            connectProfile(region);
        } else {
            activity.startActivityForResult(intent, VPN_REQUEST_CODE);
        }
    }
    public Intent prepareIntent(Context context) {
        return VpnService.prepare(context);
    }
    public boolean onActivityResult(int requestCode, int resultCode) {
        // Only RESULT_OK for this request code continues the connection and returns true; a
        // refusal returns false and tells listeners nothing.
        if (requestCode == VPN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                connectProfile(selectedProfile);
                return true;
            }
        }
        return false;
    }

    public void addListener(@NonNull PluginEventListener listener) {
        listeners.add(listener);
    }

    private void notifyPreparing() {
        for (PluginEventListener listener : listeners) {
            listener.onStateReset();
        }
    }

    @Override
    public void onError(Exception e) {
        // PING_ERROR gets its own message; GET_AUTH_ERROR, any other code and non-VpnException
        // errors all share the generic message.
        if (e instanceof VpnException) {
            final int errorCode = ((VpnException) e).errorCode;
            if (errorCode == VpnException.GET_AUTH_ERROR) {
                notifyFailure("无法加速，请稍后再试");
            } else if (errorCode == VpnException.PING_ERROR) {
                notifyFailure("无法选择最好的节点，请检查网络");
            } else {
                notifyFailure("无法加速，请稍后再试");
            }
        } else {
            notifyFailure("无法加速，请稍后再试");
        }
    }

    public void startConnect(VpnReadyResult result) {
        // The host comes from the chosen node's ip, the temporary id and key from the result, and
        // the profile name from the app_name resource.
        ConnectConfig.Builder builder = new ConnectConfig.Builder();
        builder.channel("54")
                .host(result.connectNode.ip)
                .tempId(result.tempId)
                .tempKey(result.tempKey)
                .name(AppContext.getContext().getString(R.string.app_name));

        try {
            startVpn(AppContext.getContext(), builder.build());
        } catch (RemoteException e) {
        }
    }

    public void startVpn(Context context, ConnectConfig vpnModel) throws RemoteException {
        // A null config fails with an unchecked exception before anything is parsed.
        if (vpnModel == null) throw new RuntimeException("config is empty");
        String vpnIp = vpnModel.getHost();
        String port = vpnModel.getPort();
        ProfileConfigReader configReader = new ProfileConfigReader();
        try {
            String profileConfig = String.format(CONFIG_TEMPLATE, vpnIp, port);
            configReader.parse(new StringReader(profileConfig));
            ConnectionProfile profile = configReader.toProfile();
            VpnLog.info("startVpnInternal: ==============" + configReader + "\n" + profile);
            profile.mName = vpnModel.getName();
            // checkProfile returns a string resource id; anything other than no_error_found sends
            // the failure status and throws with that message.
            int check = profile.checkProfile(context);
            if (check != R.string.no_error_found) {
                updateStatus("READY_UNKNOWN_ERROR");
                throw new RemoteException(context.getString(check));
            }
            // Creator and credentials are filled in only after the profile passes the check.
            profile.mProfileCreator = context.getPackageName();
            profile.mUsername = vpnModel.getUsername();
            profile.mPassword = vpnModel.getPassword();
            List<String> routeList = VpnConfig.getRouteList();
            StringBuilder sb = new StringBuilder();
            for (String route : routeList) {
                sb.append(route).append("\n");
            }
            profile.mExcludedRoutes = sb.toString();
            // The profile is saved to the store first and then launched.
            ProfileStore.save(context, profile);
            VpnLauncher.start(profile, context);
        } catch (IOException | ProfileConfigReader.ConfigError e) {
            VpnLog.error("startVpnInternal Error:" + e.getMessage());
            updateStatus("READY_UNKNOWN_ERROR");
            throw new RemoteException(e.getMessage());
        }
    }
    private void notifyConnected(VpnRegion region) {
        // A connected region is delivered through onStatusChanged, unlike the text states, which
        // use onStatusMessage.
        for (PluginEventListener listener : listeners) {
            listener.onStatusChanged(region);
        }
    }

    public VpnRegion getConnectedProfile() {
        return connectedProfile;
    }

    /**
     * Static, so a ServiceProfile can be handed to OpenVPNService without the singleton being
     * created.
     */
    public static void pushProfile(@NonNull ServiceProfile profile) {
        OpenVPNService.setServiceProfile(profile);
    }

}
