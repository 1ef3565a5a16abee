/*
 * Checks internet reachability on an AsyncTask by fetching a fixed test URL and reporting true
 * only for HTTP 200. doInBackground makes the blocking request on a worker thread, and
 * onPostExecute hands the result to the listener on the main thread.
 */
package app.remoteconfig;

import android.os.AsyncTask;

import app.log.Logger;
import app.plugin.callback.TaskListener;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

/**
 * 访问测试地址判断网络是否连通
 */
public class NetworkChecker extends AsyncTask<Void, Void, Boolean> {
    public static final String TEST_URL = "https://wifitest.3g.qq.com";

    public TaskListener<Void, Boolean> callback;

    public NetworkChecker(TaskListener<Void, Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        Boolean success;
        OkHttpClient okHttpClient;
        Request request;
        try {
            // Each phase times out after 5 seconds, and redirects are not followed, so a network
            // that answers with a 3xx, such as a login page, reports false instead of following it
            // to a 200 elsewhere.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5L, TimeUnit.SECONDS)
                    .writeTimeout(5L, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .readTimeout(5L, TimeUnit.SECONDS)
                    .build();

            request = new Request.Builder().url(TEST_URL).get().build();
            Logger.log("开始访问接口判断网络链接，超时时间5秒");
            Response response = okHttpClient.newCall(request).execute();
            int code = response.code();
            response.close();
            Logger.log("返回码：" + code);
            success = code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // Timeouts, DNS failures and any other exception all count as not connected.
            success = false;
        }
        return success;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
