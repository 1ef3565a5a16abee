/*
 * Outcome of VpnPingTask: either error is set, or the chosen node, its combined delay and the
 * temporary id and key are filled in.
 */
package app.plugin.callback;

public class VpnReadyResult {
    public VpnException error; //其它异常

    public VpnNode connectNode;
    public long delay;

    public String tempKey;
    public String tempId;

    @Override
    public String toString() {
        return "VpnReadyResult{" +
                "connectNode=" + connectNode +
                ", delay=" + delay +
                ", tempKey='" + tempKey + '\'' +
                ", tempId='" + tempId + '\'' +
                '}';
    }
}
