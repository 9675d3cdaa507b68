/*
 * Sends one form as a POST with the stored session cookie and reports the server's msg on the
 * calling activity. tijiao starts the call, and SaveCallback turns either outcome into a
 * ResultRunnable posted to the UI thread. A null body stands for a network failure.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 提交修改 (bjzld, xgmm): 带 Cookie 提交表单, 提示返回的 msg, 修改成功后关闭界面。
 */
public class tjxg {

    /**
     * The screen that shows the toasts and is finished on success.
     */
    private final Activity activity;
    private Toast customToast;

    public tjxg(Activity activity) {
        this.activity = activity;
    }

    public void tijiao(String url, FormBody body) {
        // An empty string is sent when no cookie was saved.
        String cookie = activity.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("cookie", "");
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Cookie", cookie)
                .post(body)
                .build();
        new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(new SaveCallback());
    }

    class SaveCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // Null marks a connection failure for ResultRunnable, distinct from any body that was
            // received, even an empty one.
            activity.runOnUiThread(new ResultRunnable(null));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read on the background thread; only the string crosses to the UI thread.
            activity.runOnUiThread(new ResultRunnable(response.body().string()));
        }
    }

    class ResultRunnable implements Runnable {
        private final String body;

        ResultRunnable(String body) {
            this.body = body;
        }

        @Override
        public void run() {
            // Null only comes from onFailure.
            if (body == null) {
                createCustomToast(activity, "服务器连接失败，请检查网络是否链接成功");
                return;
            }
            try {
                // The reply must be JSON with a msg string; anything else ends in the catch below.
                String msg = new JSONObject(body).getString("msg");
                createCustomToast(activity, msg);
                // Only the exact text 修改成功 closes the screen; any other msg is shown and the form
                // stays open for another try.
                if ("修改成功".equals(msg)) {
                    activity.finish();
                }
            } catch (JSONException e) {
                createCustomToast(activity, "服务器链接失败,请检查网络配置");
            }
        }
    }

    private void createCustomToast(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(message);
        // A new Toast on the given context with the custom view; each call replaces customToast.
        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(view);
        customToast.show();
    }
}
