/*
 * Checked exception that carries an integer error code, read by VpnManager.onError to pick a
 * failure message.
 */
package app.plugin.callback;

public class VpnException extends Exception {

    public static final int UNKNOWN = -1;
    public static final int GET_AUTH_ERROR = -3;
    public static final int PING_ERROR = -4;
    public int errorCode;

    public VpnException(int errorCode) {
        this.errorCode = errorCode;
    }
}
