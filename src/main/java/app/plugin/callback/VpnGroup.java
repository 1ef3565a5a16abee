/*
 * Gson model of a route group from the route config reply; isGlobalRoute is true only when the
 * route field is exactly the string "2".
 */
package app.plugin.callback;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VpnGroup {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("route")
    public String route;
    @SerializedName("regions")
    public List<String> regions;

    public boolean isGlobalRoute(){
        return  "2".equals(route);
    }

}
