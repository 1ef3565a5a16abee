/*
 * Persists accelerator configuration as JSON strings in preferences and parses it back with Gson.
 * Regions, groups and the route list live in the vpn_config preference file, while the default
 * region name goes to the default preference store. When nothing is stored, the route list falls
 * back to a bundled asset.
 */
package app.plugin.callback;

import android.text.TextUtils;

import app.util.AppContext;
import app.util2.FileUtil;
import app.util2.GsonUtils;
import app.prefs.SharedPrefs;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class VpnConfig {
    public static final String configPrefName = "vpn_config";
    //地区列表
    public static final String regionsKey = "vpn_regions";
    public static final String groupKey = "vpn_group";
    //路由表
    public static final String routeListKey = "vpn_route_list";
    /**
     * Filled once from the asset by loadRouteList and returned directly, so all callers share, and
     * can change, the same list.
     */
    public static final List<String> routeListCache = new ArrayList<>();


    /**
     * Reads the asset only while the cache is empty. If the asset parses to null, the cache stays
     * empty and the asset is read again on the next call.
     */
    public static List<String> loadRouteList() {
        if(routeListCache.isEmpty()){
            String wl = FileUtil.readAssetFile(AppContext.getContext(), "route-list.json");
            ArrayList<String> dataList = GsonUtils.getGson().fromJson(wl, new TypeToken<ArrayList<String>>(){}.getType());
            if(dataList != null){
                routeListCache.addAll(dataList);
            }
        }
        return routeListCache;
    }

  
    public static ArrayList<VpnRegion> getRegions() {
        String jsonStr = SharedPrefs.getString(regionsKey, "", configPrefName);
        if(!TextUtils.isEmpty(jsonStr)){
            return GsonUtils.getGson().fromJson(jsonStr, new TypeToken<ArrayList<VpnRegion>>(){}.getType());
        }
        return new ArrayList<>();
    }

   
    public static void setDefaultRegion(String regionName) {
        SharedPrefs.putString("key_vpn_default_region", regionName);
    }

    public static void setRouteList(String jsonStr) {
        SharedPrefs.putString(routeListKey, jsonStr, configPrefName);
    }

    public static List<String> getRouteList() {
        String jsonStr = SharedPrefs.getString(routeListKey, "", configPrefName);
        if(TextUtils.isEmpty(jsonStr)){
            return loadRouteList();
        }else{
            return GsonUtils.getGson().fromJson(jsonStr, new TypeToken<ArrayList<String>>(){}.getType());
        }
    }

    /**
     * True only when both the stored regions and the stored groups parse to non-empty lists. Gson
     * can return null for a stored "null" string, hence the null checks.
     */
    public static boolean isConfigReady(){
        List<VpnRegion> regions = getRegions();
        List<VpnGroup> groups = getGroups();
        return  regions != null && !regions.isEmpty() && groups != null && !groups.isEmpty();
    }

    
    public static String getDefaultRegion() {
        // Falls back to a fixed region name when setDefaultRegion has never saved one.
        return SharedPrefs.getString("key_vpn_default_region", "日本");
    }

    public static ArrayList<VpnGroup> getGroups() {
        String jsonStr = SharedPrefs.getString(groupKey, "", configPrefName);
        if(!TextUtils.isEmpty(jsonStr)){
            return GsonUtils.getGson().fromJson(jsonStr, new TypeToken<ArrayList<VpnGroup>>(){}.getType());
        }
        return new ArrayList<>();
    }

    public static void setGroups(String jsonStr) {
        SharedPrefs.putString(groupKey, jsonStr, configPrefName);
    }

    public static void setRegions(String jsonStr) {
        SharedPrefs.putString(regionsKey, jsonStr, configPrefName);
    }
}
