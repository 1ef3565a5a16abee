/*
 * Mutable result filled in by the pinger: the address is fixed at construction, while success
 * stays false, time 0 and error null until set.
 */
package app.ping;

import java.net.InetAddress;

/**
 * The outcome of one ping: whether it was answered, the round-trip time in milliseconds and, when
 * it failed, why.
 */
public class PingResult {
    public final InetAddress address;
    public boolean success;
    /** Round-trip time in milliseconds. */
    public float time;
    public String error;

    public PingResult(InetAddress address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // The address prints through InetAddress.toString, as host name, a slash and the literal
        // IP.
        return "PingResult{address=" + address + ", success=" + success + ", time=" + time
                + ", error=" + error + '}';
    }
}
