/*
 * Wraps the remote module service for the accelerator: it fetches the region and node list,
 * authorizes a node, and loads route groups and the route list. Each request type gives
 * ModuleApiClient a module name and a JSON body, then handles the reply in onResult, where errno 0
 * marks success and the data field carries the payload. Node lists, groups and route lists are
 * written through VpnConfig as raw JSON strings. Authorization runs either asynchronously through
 * a callback or synchronously through requestAuth, which VpnPingTask calls from its background
 * thread.
 */
package app.plugin.callback;

import android.util.Pair;

import app.log.Logger;
import app.account.PayPrefs;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.ModuleRequest;
import app.remoteconfig.ResultCallback;
import app.util2.GsonUtils;

import com.alipay.android.phone.mrpc.core.HttpException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnApi {

    /**
     * Queues an asynchronous fetch; the result arrives later through NodesRequest.onResult, which
     * also stores the raw region array.
     */
    public static void fetchNodes(ResultCallback<ArrayList<VpnRegion>> callback){
        ModuleApiClient.getInstance().fetchModule(new NodesRequest(callback));
    }

    public static void authorizeNode(String nodeIP, ResultCallback<Pair<String,String>> callback){
        ModuleApiClient.getInstance().fetchModule(new AuthorizeRequest(nodeIP, callback));
    }

    /**
     * Blocking form of authorizeNode for a background thread: it builds the same request with no
     * callback and reads the reply directly. It returns the temp_id and tem_key strings, which are
     * empty rather than null when those keys are absent. It throws HttpException when the reply is
     * null, errno is not 0 or the data object is missing.
     */
    public static Pair<String, String> requestAuth(String nodeIp) throws HttpException{
        JSONObject result = ModuleApiClient.getInstance().getModuleData(new AuthorizeRequest(nodeIp, null));
        if(result != null){
            if(result.optInt("errno") == 0){
                // the response carries the temporary key, so it is not logged
                Logger.info("request vpn auth: errno=" + result.optInt("errno"));
                JSONObject data =  result.optJSONObject("data");
                if(data != null){
                    String tempId = data.optString("temp_id");
                    String tempKey = data.optString("tem_key");
                    return new Pair<>(tempId,tempKey);
                }
            }
        }
        throw new HttpException("获取Auth失败");
    }

    /**
     * Request for the region list; it sends an empty JSON body and hands the parsed list to the
     * callback.
     */
    public static class NodesRequest implements ModuleRequest{
        public ResultCallback<ArrayList<VpnRegion>> callback;

        public NodesRequest(ResultCallback<ArrayList<VpnRegion>> callback){
            this.callback = callback;
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "getNodes";
        }

        /**
         * The callback may be null and is checked before every use. When errno is not 0 the method
         * returns without calling onSuccess or onFailure, so a caller waiting on the callback gets
         * no reply in that case.
         */
        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess) {
                if (result == null) {
                    if (null != callback) {
                        callback.onFailure(new Exception("result = null"));
                    }
                    return false;
                }
                Logger.info("request vpn list success:" + result.toString());
                int errno = result.optInt("errno");
                if(errno == 0){
                    try {
                        JSONArray data = result.optJSONArray("data");
                        String jsonDatas = data.toString();
                        // The raw array is stored before Gson parses it, so the stored regions
                        // change even if parsing then throws. A missing data array throws
                        // NullPointerException above, and the catch reports it as a failure.
                        VpnConfig.setRegions(data.toString());
                        ArrayList<VpnRegion> regionNodeList = GsonUtils.getGson().fromJson(jsonDatas, new TypeToken<ArrayList<VpnRegion>>(){}.getType());
                        if (null != callback) {
                            callback.onSuccess(regionNodeList);
                        }
                    }catch (Throwable e){
                        if (null != callback) {
                            callback.onFailure(new Exception(e.getMessage()));
                        }
                        Logger.error("requestUpdateInfo", e);
                    }
                }
            } else {
                if (null != callback) {
                    callback.onFailure(new Exception("deal response isSuccess = false"));
                }
            }
            return false;
        }
    }

    /**
     * Request for temporary credentials on one node; authorizeNode uses it with a callback and
     * requestAuth uses it with none.
     */
    public static class AuthorizeRequest implements ModuleRequest{
        public ResultCallback<Pair<String,String>> callback;

        public String nodeIp;

        public AuthorizeRequest(String nodeIp, ResultCallback<Pair<String,String>> callback ){
            this.callback = callback;
            this.nodeIp = nodeIp;
        }

        @Override
        public JSONObject toJson() {
            // Sends the login uid, the VIP verify token and the node address. If put throws, the
            // exception is only printed and the partly filled object is still returned.
            JSONObject job = new JSONObject();
            try {
                job.put("uid", PayPrefs.getLoginUid());
                job.put("token", PayPrefs.getVipVerifyToken());
                job.put("node_ip",nodeIp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return job;
        }

        @Override
        public String getModuleName() {
            return "accelerateAuthorize";
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess) {
                if (result == null) {
                    if (null != callback) {
                        callback.onFailure(new Exception("result = null"));
                    }
                    return false;
                }
                // the response carries the temporary key, so it is not logged
                Logger.info("request vpn auth: errno=" + result.optInt("errno"));
                int errno = result.optInt("errno");
                if(errno == 0){
                    try {
                        // A missing data object makes the next line throw, which the catch turns
                        // into onFailure; missing keys give empty strings.
                        JSONObject data = result.optJSONObject("data");
                        String tempId = data.optString("temp_id");
                        String tempKey = data.optString("tem_key");
                        if (null != callback) {
                            callback.onSuccess(new Pair<>(tempId,tempKey));
                        }
                    }catch (Throwable e){
                        if (null != callback) {
                            callback.onFailure(new Exception(e.getMessage()));
                        }
                        Logger.error("request failed:", e);
                    }
                }
            } else {
                if (null != callback) {
                    callback.onFailure(new Exception("deal response isSuccess = false"));
                }
            }
            return false;
        }
    }
    /**
     * Loads route groups and stores them through VpnConfig.setGroups. It has no callback, so
     * failures are only printed. VpnConfig.isConfigReady needs these groups to be non-empty.
     */
    public static class RouteConfigRequest implements ModuleRequest{

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "getRouteConfig";
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess) {
                if(result != null){
                    Logger.info("request vpn auth:" + result.toString());
                    int errno = result.optInt("errno");
                    if(errno == 0){
                        try {
                            JSONArray dataArray = result.optJSONArray("data");
                            VpnConfig.setGroups(dataArray.toString());
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            return false;
        }
    }


    /**
     * Loads the route list and stores it through VpnConfig.setRouteList. Once stored, it takes
     * priority over the bundled asset list in VpnConfig.getRouteList.
     */
    public static class WhiteListRequest implements ModuleRequest{

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "getWhiteList";
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject result) {
            if (isSuccess) {
                if(result != null){
                    Logger.info("request vpn routes:" + result.toString());
                    int errno = result.optInt("errno");
                    if(errno == 0){
                        try {
                            JSONArray data = result.optJSONArray("data");
                            VpnConfig.setRouteList(data.toString());
                        }catch (Throwable e){
                            Logger.error("request failed:", e);
                        }
                    }
                }else {
                    Logger.info("request vpn routes data is null");
                }
            } else {
                Logger.warn("request vpn route list fail");
            }
            return false;
        }
    }
}
