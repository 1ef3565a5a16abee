/*
 * Gson model of a region name with its node list, which VpnPingTask pings in full.
 */
package app.plugin.callback;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VpnRegion {

    @SerializedName("region")
    public String region;

    @SerializedName("nodes")
    public ArrayList<VpnNode> nodes;
}
