/*
 * Mutable holder read by the pingers, with defaults of a 1000 ms timeout and a TTL of 128.
 */
package app.ping;

/**
 * How one ping is sent: the timeout in milliseconds and the time to live (hop limit).
 */
public class PingOptions {
    private int timeout = 1000;
    private int ttl = 128;

    public int getTimeout() {
        return timeout;
    }

    /** Negative values count as 0. */
    public void setTimeout(int timeoutMillis) {
        // A timeout of 0 is allowed here; NativePinger still waits at least one second.
        this.timeout = Math.max(timeoutMillis, 0);
    }

    public int getTtl() {
        return ttl;
    }
}
