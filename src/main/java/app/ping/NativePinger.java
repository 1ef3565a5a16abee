/*
 * Starts one ping process per call, reads all of its output, waits for it to exit, and turns the
 * exit code and the output into a PingResult.
 */
package app.ping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One ICMP echo through the system's ping binary ("ping -c 1"), its round-trip time read from the
 * "time=" of its output.
 */
public class NativePinger {
    /**
     * Matches "time=12.3 ms" and also "time<1 ms"; the number, with or without a fraction, is
     * group 1.
     */
    private static final Pattern TIME = Pattern.compile("time[=<]\\s*([0-9]+(?:\\.[0-9]+)?)\\s*ms");

    /**
     * Throws IOException when the ping binary cannot be run; a lost ping or an error reported by
     * the binary comes back as a result with success false.
     */
    public static PingResult ping(InetAddress host, PingOptions options) throws IOException, InterruptedException {
        PingResult result = new PingResult(host);
        // ping takes whole seconds: round the timeout up, at least 1 s.
        int seconds = Math.max(1, (options.getTimeout() + 999) / 1000);
        // -w and -W both get the rounded seconds, for example 1500 ms gives (1500 + 999) / 1000 =
        // 2 and 0 ms gives 1; -t takes the TTL from the options.
        Process process = new ProcessBuilder("ping", "-c", "1", "-w", String.valueOf(seconds),
                "-W", String.valueOf(seconds), "-t", String.valueOf(options.getTtl()),
                host.getHostAddress()).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // The output is read to its end before waitFor, so the process cannot stall on a full
            // pipe buffer; redirectErrorStream means error messages are in this text too.
            while ((line = in.readLine()) != null) {
                output.append(line).append('\n');
            }
            int exit = process.waitFor();
            Matcher m = TIME.matcher(output);
            if (exit == 0 && m.find()) {
                result.success = true;
                result.time = Float.parseFloat(m.group(1));
            } else {
                result.success = false;
                // Exit code 1 is reported as "Timed Out"; any other failure, including exit 0 with
                // no time in the text, keeps the exit code and the trimmed output.
                result.error = exit == 1 ? "Timed Out" : "ping failed (" + exit + "): " + output.toString().trim();
            }
        } finally {
            // destroy runs even when reading or waitFor throws, so no ping process is left
            // running; an InterruptedException from waitFor still goes to the caller.
            process.destroy();
        }
        return result;
    }
}
