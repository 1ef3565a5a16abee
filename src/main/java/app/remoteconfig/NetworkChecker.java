package app.remoteconfig;

import android.os.AsyncTask;

import app.log.Logger;
import app.plugin.callback.TaskListener;

import g.c0;
import g.z;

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
        z okHttpClient;
        c0 request;
        try {
            okHttpClient = new z.b_2()
                    .a(5L, TimeUnit.SECONDS)
                    .d(5L, TimeUnit.SECONDS)
                    .a(false)
                    .b(false)
                    .c(5L, TimeUnit.SECONDS)
                    .a();

            request = new c0.a().b(TEST_URL).b().a();
            Logger.log("开始访问接口判断网络链接，超时时间5秒");
            int code = okHttpClient.a(request).b().m();
            Logger.log("返回码：" + code);
            success = code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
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
