/*
 * Gson model of one server node: ip is pinged and sent for authorization, and delay is added to
 * the measured ping time when VpnPingTask ranks nodes.
 */
package app.plugin.callback;

import com.google.gson.annotations.SerializedName;

public class VpnNode {
    @SerializedName("ip")
    public String ip;


    @SerializedName("oip")
    public String originIp;

    /**
     * 节点延迟
     */
    @SerializedName("delay")
    public float delay;

    @Override
    public String toString() {
        return "VpnNode{" +
                "ip='" + ip + '\'' +
                ", delay=" + delay +
                ", oip='" + originIp + '\'' +
                '}';
    }


}
