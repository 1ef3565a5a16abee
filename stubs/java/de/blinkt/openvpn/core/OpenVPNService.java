// Stand-in for the VPN client core's OpenVPN service (de.blinkt.openvpn.core.OpenVPNService).
// It opens no tunnel and sends no traffic: started by VpnLauncher with a saved profile, it runs
// in the foreground (with the app's NotificationProvider, when one is set) and moves through
// OpenVPN's connection states WAIT, AUTH, GET_CONFIG, ASSIGN_IP, ADD_ROUTES, CONNECTED, sending
// each as the broadcast action "connectionState" with the String extra "state". A profile that
// wants auth-user-pass but has no user name or password stops at AUTH_FAILED. The PAUSE_VPN
// action pauses (USERPAUSE), RESUME_VPN resumes (RESUME, then the states again), and
// VpnControl.stop() ends it with DISCONNECTED.
package de.blinkt.openvpn.core;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

import vpn.client.core.ConnectionProfile;
import vpn.client.core.NotificationProvider;
import vpn.client.core.ServiceProfile;
import vpn.client.core.control.ProfileStore;
import vpn.client.core.log.VpnLog;

public class OpenVPNService extends Service {
    public static final String PAUSE_VPN = "de.blinkt.openvpn.vpn.PAUSE_VPN";
    public static final String RESUME_VPN = "de.blinkt.openvpn.vpn.RESUME_VPN";
    public static final String ACTION_CONNECTION_STATE = "connectionState";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    /** Time between two connection states. */
    public static final long STATE_STEP_MS = 200;

    private static final String[] CONNECT_STATES =
            {"WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP", "ADD_ROUTES", "CONNECTED"};

    private static volatile String currentState = "NOPROCESS";
    private static volatile NotificationProvider notificationProvider;
    private static volatile OpenVPNService running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionProfile profile;
    private boolean paused;
    private boolean stopped;

    /** The name of the last connection state (NOPROCESS before any). */
    public static String getCurrentState() {
        return currentState;
    }

    /** The notification the service runs in the foreground with. */
    public static void setNotificationProvider(NotificationProvider provider) {
        notificationProvider = provider;
    }

    /** The core's service settings; the stand-in has none that change what it does. */
    public static void setServiceProfile(ServiceProfile profile) {
    }

    /** Stops the running service's connection (VpnControl.stop); nothing when none runs. */
    public static void stopRunning() {
        final OpenVPNService service = running;
        if (service == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            service.stopVpn();
        } else {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.stopVpn();
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (PAUSE_VPN.equals(action)) {
            if (running == this && profile != null && !paused && !stopped) {
                handler.removeCallbacksAndMessages(null);
                paused = true;
                setState("USERPAUSE");
            } else if (running != this) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        if (RESUME_VPN.equals(action)) {
            if (running == this && paused && !stopped) {
                paused = false;
                setState("RESUME");
                connect();
            } else if (running != this) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }

        String uuid = intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_UUID);
        ConnectionProfile p = null;
        try {
            p = uuid == null ? null : ProfileStore.get(UUID.fromString(uuid));
        } catch (IllegalArgumentException e) {
            VpnLog.error("bad profile uuid " + uuid);
        }
        if (p == null) {
            VpnLog.error("no saved profile to start: " + uuid);
            if (running != this) {
                setState("NOPROCESS");
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        running = this;
        profile = p;
        paused = false;
        stopped = false;
        goForeground();
        connect();
        return START_NOT_STICKY;
    }

    private void goForeground() {
        NotificationProvider provider = notificationProvider;
        if (provider == null) {
            return;
        }
        Notification n = provider.getNotification(this, profile.mName);
        if (n != null) {
            startForeground(provider.getNotificationId(), n);
        }
    }

    /** Posts the connection states one step apart, from WAIT to CONNECTED. */
    private void connect() {
        handler.removeCallbacksAndMessages(null);
        final ConnectionProfile p = profile;
        long delay = 0;
        for (final String state : CONNECT_STATES) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (p != profile || stopped || paused) {
                        return;
                    }
                    if ("GET_CONFIG".equals(state) && p.mAuthUserPass
                            && (TextUtils.isEmpty(p.mUsername) || TextUtils.isEmpty(p.mPassword))) {
                        handler.removeCallbacksAndMessages(null);
                        VpnLog.error("auth-user-pass without user name or password");
                        setState("AUTH_FAILED");
                        end();
                        return;
                    }
                    if ("ADD_ROUTES".equals(state)) {
                        VpnLog.info("routes " + p.mRoutes + ", excluded "
                                + p.getExcludedRouteList().size());
                    }
                    setState(state);
                }
            }, delay);
            delay += STATE_STEP_MS;
        }
    }

    private void stopVpn() {
        if (stopped) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        setState("DISCONNECTED");
        end();
    }

    private void end() {
        stopped = true;
        if (running == this) {
            running = null;
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (!stopped && running == this) {
            setState("DISCONNECTED");
            stopped = true;
            running = null;
        }
        super.onDestroy();
    }

    private void setState(String state) {
        currentState = state;
        VpnLog.info("state " + state);
        Intent intent = new Intent(ACTION_CONNECTION_STATE);
        intent.putExtra(EXTRA_STATE, state);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
