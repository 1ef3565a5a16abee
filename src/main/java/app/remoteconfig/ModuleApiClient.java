/*
 * Sends batched module requests to the config server and routes each module's slice of the reply
 * back to it. Every entry point ends in postModules. That method merges cached device-info JSON
 * with each module's payload under "modules", DES-encrypts and base64-encodes the result, signs it
 * into the URL token, and posts it synchronously on a shared OkHttpClient. The fetch methods run
 * that post on a background thread and deliver onResult on the main thread, while getModuleData
 * and notifyModules block the calling thread. A reply counts only when the HTTP status succeeds
 * and errno is 0.
 */
package app.remoteconfig;

import android.os.Build;
import android.text.TextUtils;

import app.config2.ChannelConfig;
import app.log.Logger;
import app.util.collection.CollectionUtils;
import app.util.CryptoUtils;
import app.util2.StringUtils;
import app.util.ThreadUtils;
import app.util2.CpuHelper;
import app.util2.DeviceInfo;
import app.util2.MemoryUtils;
import app.util2.StorageUtils;
import app.zenberia.AppSettings;

import com.alipay.android.phone.mrpc.core.HttpException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleApiClient {

    public static final String TAG = "HttpClient";

    public static ModuleApiClient instance;

    /**
     * Created on first use and then reused for every call, so all requests share one connection
     * pool.
     */
    public static OkHttpClient httpClient;

    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    public static ModuleApiClient getInstance() {
        if (instance == null) {
            instance = new ModuleApiClient();
        }
        return instance;
    }

    /**
     * JSON text of device and app fields, built once when the class loads; it stays null if a
     * JSONException is thrown while building it.
     */
    public static String baseParams;

    static {
        JSONObject base = new JSONObject();
        try {
            base.put("model", Build.MODEL);
            base.put("brand", Build.BRAND);
            base.put("appVer", 16);
            base.put("channel", ChannelConfig.currentChannel);
            base.put("mid", DeviceInfo.getUid());
            base.put("cpu_id", CpuHelper.getCpuSignature());
            base.put("ram_size", MemoryUtils.getTotalMemoryMb());
            base.put("rom_size", StringUtils.formatFileSize(StorageUtils.getRomSize()));
            base.put("lang", ChannelConfig.LANGUAGE_CODE);
            base.put("user_country", ChannelConfig.COUNTRY_CODE);
            base.put("area", "apse");
            base.put("android_version", DeviceInfo.getOsVersion());
            base.put("bit", DeviceInfo.getCpuBits());

            baseParams = base.toString();
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Parses a fresh copy of baseParams, so the per-request "t" timestamp never leaks into the
     * cached text; any failure, including a null baseParams, returns null.
     */
    public static JSONObject buildBaseParams() {
        try {
            JSONObject temp = new JSONObject(baseParams);
            temp.put("t", System.currentTimeMillis());
            return temp;
        } catch (Throwable e) {
            Logger.log(TAG, "build base object failed", e);
            return null;
        }
    }

    /**
     * Takes the MD5 of s, wraps that hex between fixed prefix and suffix strings, and hashes
     * again; postModules passes the exact base64 text it sends as the data field.
     */
    public static String buildSignedToken(String s) {
        return CryptoUtils.md5("SALT_PREFIX_" + CryptoUtils.md5(s) + "SALT_SUFFIX");
    }

    public void fetchModule(final ModuleRequest request) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The blocking post runs here on the background thread; the result is final so the
                // main-thread runnable can read it.
                final JSONObject object = requestModule(ModuleApiClient.this, request);
                if (request != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = null;
                            if (object != null) {
                                // Each module gets only its own sub-object; optJSONObject yields
                                // null when the reply omits it, so onResult(true, null) is
                                // possible.
                                data = object.optJSONObject(request.getModuleName());
                            }
                            request.onResult(object != null, data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Forwards to the given client's private postModule; a null client throws.
     */
    public static JSONObject requestModule(ModuleApiClient client, ModuleRequest request) {
        return client.postModule(request);
    }

    private JSONObject postModule(ModuleRequest request) {
        List<ModuleRequest> requests = CollectionUtils.asList(request);
        return postModules(requests);
    }

    public void fetchModules(final List<ModuleRequest> requests) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject data = ModuleApiClient.requestModules(ModuleApiClient.this, requests);
                if (requests != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every listed module is called back, including one left out of the
                            // request for an empty name or null payload; that module then receives
                            // success true with null data.
                            for (ModuleRequest one : requests) {
                                JSONObject moduleData = null;
                                if (data != null) {
                                    moduleData = data.optJSONObject(one.getModuleName());
                                }
                                one.onResult(data != null, moduleData);
                            }
                        }
                    });
                }
            }
        });
    }

    public static JSONObject requestModules(ModuleApiClient client, List<ModuleRequest> requests) {
        return client.postModules(requests);
    }

    // 同步方法
    public JSONObject getModuleData(ModuleRequest moduleRequest) {
        if (moduleRequest != null) {
            List<ModuleRequest> one = new ArrayList<>(1);
            one.add(moduleRequest);
            // The post runs on the calling thread; on the Android main thread the network call
            // throws, is caught in postModules, and this returns null.
            JSONObject object = postModules(one);
            if (object != null) {
                return object.optJSONObject(moduleRequest.getModuleName());
            }
        } else {
            Logger.error(TAG, "shit, module is null");
        }
        return null;
    }

    public void fetchModulesWithCallback(final List<ModuleRequest> requests, final ResultCallback<Void> callback) {
        ThreadUtils.runInBackground(() -> {
            // If requests is null, postModules returns null and neither the modules nor the
            // callback are told anything.
            final JSONObject data = postModules(requests);
            if (requests != null) {
                ThreadUtils.runOnMainThread(() -> {
                    // Every module hears the outcome (a failed reply as onResult(false, null)) before the callback.
                    for (ModuleRequest one : requests) {
                        one.onResult(data != null, data == null ? null : data.optJSONObject(one.getModuleName()));
                    }
                    if (data == null) {
                        callback.onFailure(new HttpException("请求失败"));
                    } else {
                        callback.onSuccess(null);
                    }
                });
            }
        });
    }

    private JSONObject postModules(List<ModuleRequest> requests) {
        // A null or empty list sends nothing and returns null, which every caller treats as
        // failure.
        if (CollectionUtils.isEmpty(requests)) {
            Logger.error(TAG, "shit, module list is empty");
            return null;
        }

        // If buildBaseParams returned null, the put on "modules" throws and the catch below
        // returns null.
        JSONObject resultObj = buildBaseParams();
        try {
            JSONObject modules = new JSONObject();
            // Modules with an empty name or a null toJson are logged and skipped while the rest
            // are still sent; toJson is called up to three times per module, so the logged and
            // sent objects match only if it returns the same content each time.
            for (ModuleRequest one : requests) {
                if (!TextUtils.isEmpty(one.getModuleName())) {
                    if (one.toJson() != null) {
                        modules.put(one.getModuleName(), one.toJson());
                        Logger.debug(TAG, one.getModuleName(), one.toJson().toString());
                    } else {
                        Logger.error(TAG, String.format("shit, module %s post null object", one.getModuleName()));
                    }
                } else {
                    Logger.error(TAG, String.format("shit, module %s got empty moduleName",
                            one.getClass().getSimpleName()));
                }
            }
            resultObj.put("modules", modules);
        } catch (Throwable e) {
            Logger.error(TAG, "shit, construct post data failed, module list: " + requests.toString(), e);
            return null;
        }

        // The whole JSON, device fields included, is encrypted and base64-encoded into the single
        // form field "data"; the token in the URL is computed over that same base64 text.
        final String base64Data = CryptoUtils.base64Encode(CryptoUtils.desEncryptDefault(resultObj.toString()));
        String url = AppSettings.getModuleApiUrl() + "?token=" + buildSignedToken(base64Data);

        FormBody body = new FormBody.Builder()
                .add("data", base64Data)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();


        try {
            Response response = getHttpClient().newCall(request).execute();
            // Reads the full body before checking the status so that failed replies can be logged
            // with their text.
            String string = response.body().string();
            if (response.isSuccessful() && !TextUtils.isEmpty(string)) {
                try {
                    JSONObject responseObj = new JSONObject(string);

                    // A missing errno defaults to -1, so only an explicit 0 counts; for example,
                    // HTTP 200 with errno 403 still ends in null.
                    final boolean success = responseObj.optInt(ApiConstants.ERRNO, -1) == 0;
                    Logger.debug(TAG, String.format("success to get result from example server, errno=%d, msg=%s",
                            responseObj.optInt(ApiConstants.ERRNO, -1), responseObj.optString(ApiConstants.MSG)));
                    Logger.log("requestIP:" + responseObj.optString("remote_addr"));
                    if (success) {
                        // A successful reply without a "modules" object also returns null, which
                        // callers see as a failed request.
                        return responseObj.optJSONObject("modules");
                    }
                } catch (Throwable e) {
                    Logger.error(TAG, "invalid response: " + string, e);
                }

            } else {
                Logger.error(TAG, "post failed, responseCode:" + response.code() + " str:" + string);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "post failed becoz of unknown reason", e);
        }

        return null;
    }

    /**
     * Closing right away is enough because only the status code is needed, and it stays readable
     * after close.
     */
    public boolean isRequestSuccessful(Request request) {
        try {
            Response response = getHttpClient().newCall(request).execute();
            response.close();
            return response.isSuccessful();
        } catch (Throwable e) {
            Logger.log(TAG, e);
        }
        return false;
    }

    /**
     * Synchronous form of fetchModules: onResult runs on the calling thread, and the return value
     * says whether a modules object came back with errno 0.
     */
    public boolean notifyModules(List<ModuleRequest> requestData) {
        JSONObject data = postModules(requestData);
        if (requestData != null) {
            for (ModuleRequest one : requestData) {
                JSONObject moduleData = null;
                if (data != null) {
                    moduleData = data.optJSONObject(one.getModuleName());
                }
                one.onResult(data != null, moduleData);
            }
        }

        return data != null;
    }

    /**
     * Returns the body text only for a 2xx status; any other status or thrown error gives null.
     */
    public String executeRequest(Request request) {
        try {
            Response response = getHttpClient().newCall(request).execute();
            String string = response.body().string();
            if (response.isSuccessful()) {
                return string;
            }
        } catch (Throwable e) {
            Logger.log(TAG, e);
        }
        return null;
    }
}
