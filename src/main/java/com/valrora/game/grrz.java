/*
 * Sends a one-field application form to the server and reports the reply as a centered toast. The
 * confirm handler cancels any call still running, then builds a new NetworkTask that attaches the
 * cookie saved by the login screen and enqueues the POST on OkHttp's own thread. Success bodies
 * and failures are both posted back to the UI thread, where gzjiexi shows the reply's msg field or
 * ConnectionErrorRunnable shows a connection message. Both paths do nothing once the activity is
 * finishing or destroyed.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class grrz extends Activity {
    private static final String PREF_NAME = "LoginPref";
    private static final String KEY_COOKIE = "cookie";
    private Toast customToast;
    /**
     * Holds the latest task so the next tap can cancel its call.
     */
    private NetworkTask task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        setContentView(R.layout.grrza);
    }

    public void tuichu(View view) {
        finish();
    }

    public class NetworkTask {
        private Activity mActivity;
        private OkHttpClient client;
        private Call mCall;

        public NetworkTask(Activity activity) {
            mActivity=activity;
            // Each task builds its own client with 15-second connect and read timeouts; the pool
            // keeps at most 5 idle connections for 5 minutes, but it is not shared between taps.
            client=new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5,5,TimeUnit.MINUTES))
                    .build();
        }
        public void executeHttpPostRequest(String url, RequestBody requestBody){

            // 构建POST请求
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            //加入Cookie到HTTP请求中
            String cookie = getLoginCookie();
            // The empty default from getLoginCookie means no login has been stored, so no Cookie
            // header is added; newBuilder copies the request with the header appended.
            if (!cookie.isEmpty()) {
                request = request.newBuilder()
                    .addHeader("Cookie", cookie)
                    .build();
            }
            // The call is kept in mCall so cancelHttpRequest can cancel it and
            // ConnectionErrorRunnable can test whether it was cancelled.
            mCall = client.newCall(request);
            // enqueue returns at once; OkHttp runs the callbacks on a background thread, which is
            // why both outcomes are posted with runOnUiThread.
            mCall.enqueue(new ResponseCallback());
        }
        public void cancelHttpRequest() {
            if(mCall != null) {
                mCall.cancel();
            }
        }
        private void handleException(Exception e) {
            mActivity.runOnUiThread(new ConnectionErrorRunnable(e));
        }
        class ResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true for codes 200 to 299.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so it is read here on the
                    // callback thread before being handed to the UI thread.
                    String result = response.body().string();
                    parseResponse(result);
                } else {
                    response.close();
                    // A 404 becomes IOException "HTTP 404", which is neither a timeout nor a
                    // connect failure, so it is shown only if the call was not cancelled.
                    handleException(new IOException("HTTP " + response.code()));
                }
            }
        }
        private void parseResponse(String result) {
            mActivity.runOnUiThread(new ParseResultRunnable(result));
            }

        class ParseResultRunnable implements Runnable {
            private final String result ;
             public  ParseResultRunnable(String result) {
                this.result=result;
             }
            
             @Override
             public void run() {
                gzjiexi(result);
             }
        }

        class ConnectionErrorRunnable implements Runnable {
            private final Exception exception ;
             public  ConnectionErrorRunnable(Exception exception) {
                this.exception=exception;
             }
            
             @Override
             public void run() {
                // Once the activity is closing, no toast is built.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Every failure but a call cancelled by the next tap is reported
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException || !mCall.isCanceled()) {
                                // 处理连接异常
                                if (customToast != null) {
                                    // Cancelling the previous toast keeps repeated failures from
                                    // queuing several toasts.
                                    customToast.cancel();
                                }
                                createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                                // 为Toast应用动画
                                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                                animation.setDuration(500); // 设置动画持续时间为500毫秒
                                // 获取Toast的视图并设置动画
                                customToast.getView().startAnimation(animation);
                                showCustomToast();
                            }
             }
        }

        
    }
    //确认申请按钮被点击事件
    public void qdsq(View view) {
        if(task != null) {
            // Cancelling makes the old call fail with an IOException; its ConnectionErrorRunnable
            // sees its own mCall as cancelled and stays silent, unless the failure was a timeout
            // or a connect error.
            task.cancelHttpRequest();
        }
        EditText nameInput=findViewById(R.id.rzmz);
        String name=nameInput.getText().toString();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // FormBody form-encodes the raw field text, so any characters in the name are safe to
        // send.
        formBodyBuilder.add("fs",name);

        RequestBody requestBody = formBodyBuilder.build();

        task = new NetworkTask(this);
        task.executeHttpPostRequest("https://game-server.example/api/sqrzl",requestBody);

    }

    private void gzjiexi(String result) {
        // 确保Activity没有被销毁
        if (isFinishing() || isDestroyed()) {
            return;
        }
    
        try {
            JSONObject jsonResponse = new JSONObject(result);
            // A reply without msg shows nothing at all; this path's toast also has no slide
            // animation.
            if (jsonResponse.has("msg")) {
                createCustomToast(grrz.this, jsonResponse.optString("msg")); 
                showCustomToast();
            }
        } catch (JSONException e) {
            // Reached when the body is not JSON, for example an HTML page returned with a 2xx
            // code.
            createCustomToast(grrz.this, "数据加载失败，请检查你的网络是否链接成功"); // 显示请求状态信息
            // 为Toast应用动画
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setDuration(500); // 设置动画持续时间为500毫秒
            // 获取Toast的视图并设置动画
            customToast.getView().startAnimation(animation);
            showCustomToast();        }
    }

    private String getLoginCookie() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Reads the cookie dljma stores after a successful login; before any login this returns
        // "".
        return sharedPreferences.getString(KEY_COOKIE, "");
    }

    //创建自定义Toast提示
    private void createCustomToast(Context context, String message) {
    View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
    TextView textView = view.findViewById(R.id.toast_text);
    textView.setText(message);

    customToast = new Toast(context);
    customToast.setDuration(Toast.LENGTH_SHORT);
    customToast.setGravity(Gravity.CENTER, 0, 0); // 更改位置
    customToast.setView(view);
    }

    private void showCustomToast() {
        if (customToast != null) {
            customToast.show();
        }
    }
}
