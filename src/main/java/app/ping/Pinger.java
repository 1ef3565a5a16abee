/*
 * Runs single reachability checks against an address and reports each as a PingResult carrying
 * success, elapsed time and error text. pingJava uses InetAddress.isReachable, pingNative hands
 * off to NativePinger, and pingSafely wraps the native path so that its exceptions come back as
 * failed results instead of propagating.
 */
package app.ping;

import app.log.Logger;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 封装ping协议
 */
public class Pinger {
    public static PingResult pingJava(InetAddress pingTarget, PingOptions pingOptions) {
        PingResult pingResult = new PingResult(pingTarget);

        // A null target gives a failed result with no error text, and no check is attempted.
        if (pingTarget == null) {
            pingResult.success = false;
            return pingResult;
        }

        try {

            // Elapsed nanoseconds divided by 1E06 give milliseconds as a float, e.g. 2,500,000 ns
            // becomes 2.5. The time is recorded even when the target did not answer.
            long start = System.nanoTime();
            boolean reachable = pingTarget.isReachable(null, pingOptions.getTtl(), pingOptions.getTimeout());
            pingResult.time = (System.nanoTime() - start) / 1E06F;

            pingResult.success = reachable;
            if (!reachable) {
                pingResult.error = "Timed Out";
            }
        } catch (IOException e) {
            pingResult.success = false;
            pingResult.error = "IOException: " + e.getMessage();
        }

        return pingResult;
    }

    /**
     * ping native
     */
    public static PingResult pingNative(InetAddress pingTarget, PingOptions pingOptions) throws IOException, InterruptedException {
        return NativePinger.ping(pingTarget, pingOptions);
    }

    public static PingResult pingSafely(InetAddress inetAddress, PingOptions options) {
        PingResult pingResult = null;
        try {
            pingResult = pingNative(inetAddress, options);
        } catch (InterruptedException e) {
            Logger.e("can not native ping, ping java");
            pingResult = new PingResult(inetAddress);
            pingResult.success = false;
            pingResult.error = "Interrupted";
        } catch (Exception e) {
            e.printStackTrace();
            // 统一返回异常错误
            pingResult = new PingResult(inetAddress);
            pingResult.success = false;
            pingResult.error = e.getMessage();
        }
        return pingResult;
    }
}
