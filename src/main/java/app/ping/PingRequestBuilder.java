/*
 * Resolves the address, then sends the pings one by one on the calling thread, building up the
 * sum, minimum, maximum and loss count that PingStats receives.
 */
package app.ping;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Pings one address a number of times, one after another, and sums them up in PingStats:
 * {@code PingRequestBuilder.forAddress(ip).setTimeoutMillis(1000).setCount(3).execute()}.
 * Each ping uses the system's ping binary; where that cannot run, InetAddress.isReachable.
 */
public class PingRequestBuilder {
    private final String address;
    private final PingOptions options = new PingOptions();
    private int count = 1;

    private PingRequestBuilder(String address) {
        this.address = address;
    }

    public static PingRequestBuilder forAddress(String address) {
        return new PingRequestBuilder(address);
    }

    public PingRequestBuilder setTimeoutMillis(int timeoutMillis) {
        options.setTimeout(timeoutMillis);
        return this;
    }

    /** At least 1. */
    public PingRequestBuilder setCount(int count) {
        this.count = Math.max(count, 1);
        return this;
    }

    /**
     * Blocks until every ping is done. Times are milliseconds; with no reply at all the minimum
     * and maximum are 0.
     */
    public PingStats execute() throws UnknownHostException {
        // Name resolution happens first and may throw UnknownHostException before any ping is
        // sent.
        InetAddress target = InetAddress.getByName(address);
        // Once set, useJava stays true, so starting the binary fails at most once per execute.
        boolean useJava = false;
        long lost = 0;
        float sum = 0;
        float min = Float.MAX_VALUE;
        float max = 0;
        // With count 3 and replies of 10 ms, none, and 20 ms, the loop ends with sum 30, min 10,
        // max 20 and lost 1.
        for (int i = 0; i < count; i++) {
            PingResult r = null;
            if (!useJava) {
                try {
                    r = Pinger.pingNative(target, options);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // With count 5 and an interrupt during the third ping (i = 2), 3 more pings
                    // are counted as lost; the interrupt flag is set again for the caller.
                    lost += count - i; // the pings not sent count as lost
                    break;
                } catch (IOException e) {
                    useJava = true; // no ping binary: the remaining pings go through Java
                }
            }
            if (r == null) {
                // Reached when the native attempt threw IOException in this round, or when useJava
                // was already set.
                r = Pinger.pingJava(target, options);
            }
            if (r.success) {
                sum += r.time;
                min = Math.min(min, r.time);
                max = Math.max(max, r.time);
            } else {
                lost++;
            }
        }
        // min starts at Float.MAX_VALUE so that the first reply always lowers it; when nothing was
        // answered it is reset to 0, and max is still 0.
        if (lost == count) {
            min = 0;
        }
        return new PingStats(target, count, lost, sum, min, max);
    }
}
