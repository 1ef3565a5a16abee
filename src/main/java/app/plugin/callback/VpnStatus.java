/*
 * Connection states of the VPN client, converted from status name strings by getVpnStatus so that
 * callers never get an exception for an unknown name.
 */
package app.plugin.callback;

import android.text.TextUtils;

import vpn.client.core.log.VpnLog;

/***
 * VPN连接状态
 **/
public enum VpnStatus {

    PING_FAILED,

    GET_AUTH_FAILED,

    READY_UNKNOWN_ERROR,

    MAX_RETRY_FAILED,

    /**
     * 未连接
     */
    NOPROCESS,

    VPN_GENERATE_CONFIG,

    /**
     * 网络不可用
     */
    NONETWORK,

    /**
     * 已连接
     */
    CONNECTED,

    /**
     * 等待
     */
    WAIT,

    /**
     * 握手
     */
    AUTH,

    /**
     * 握手失败
     */
    AUTH_FAILED,

    /**
     * vpn 通道建立
     */
    GET_CONFIG,

    /**
     * VPN IP
     */
    ASSIGN_IP,

    ADD_ROUTES,

    /**
     * 连接被挂起
     */
    PAUSE,

    /***
     * 重建连接
     */
    RESUME,

    DISCONNECTED,

    /***
     * 做了重连操作
     */
    RECONNECTING,

    /***
     * 做了重连操作
     */
    CONNECTRETRY,

    /***
     * 用户暂停操作
     */
    USERPAUSE,

    /***
     * 未知状态
     */
    UNKNOWN,


    EXITING;

    private VpnStatus() {

    }

    /**
     * Matches the exact, case-sensitive constant name. A null or unknown name is logged as an
     * error and maps to UNKNOWN, where valueOf would throw.
     */
    public static VpnStatus getVpnStatus(String statusName) {
        for (VpnStatus st : VpnStatus.values()) {
            if (TextUtils.equals(statusName, st.name())) {
                return st;
            }
        }
        VpnLog.error("getVpnStatus Failed:" + statusName);
        return UNKNOWN;
    }
}
