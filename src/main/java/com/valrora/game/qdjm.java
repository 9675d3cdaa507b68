/*
 * Shows a splash screen that moves on to MainActivity after a fixed delay, or at once when the
 * skip view is tapped, while an optional promotional image is fetched in the background. onCreate
 * starts three independent things: an OkHttp request through the inner bksj helper, a six-second
 * label countdown, and a five-second Handler post that does the actual jump. The network result
 * passes from OkHttp's worker thread to the main thread and then to bksjl. bksjl loads the image
 * with Glide and makes it open a link. The skip listener and onDestroy share the handler and
 * runnable fields with onCreate.
 */
package com.valrora.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ObsoleteSdkInt")
public class qdjm extends Activity {
    /**
     * Base address; onCreate appends the relative path of the promotional JSON to it.
     */
    public static final String JSON_URL = "https://content.example/";
    private TextView countdownText;
    private CountDownTimer countDownTimer;
    private LinearLayout cardView;
    /**
     * Request code passed with both permission requests so a result can be matched to them.
     */
    private int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private Handler handler;
    private Runnable runnable;
    /**
     * Set only by the skip click; DelayedSkipRunnable checks it as a second guard next to
     * removeCallbacks, so the delayed jump does nothing once the user has skipped.
     */
    private boolean isDelayFinished = false;

    /**
     * Delay of the automatic jump. 5000 ms is one second less than the countdown, so at the jump
     * the tick at about 1000 ms remaining has already shown 0s.
     */
    private static long DELAY_MILLIS = 5000;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口背景为白色
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // Must run before setContentView below; requesting a window feature after content is set
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置状态栏样式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置系统导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        setContentView(R.layout.qidong);



        // 创建自定义目录对象
        File file = getExternalFilesDir("mydir");

// 检查目录是否已存在，如果不存在则创建
        if (file != null && !file.exists()) {
            // Skipped when getExternalFilesDir returned null because external storage is
            // unavailable; the boolean result of mkdirs is not read.
            file.mkdirs();
        }

        // The request is asynchronous, so onCreate continues at once; the image appears later only
        // if a response arrives and parses.
        bksj requester = new bksj(this);
        String url = JSON_URL + "rzy/gg.json";
        requester.executeHttpRequest(url);

        countdownText = findViewById(R.id.s);
        startCountdown();

        cardView = findViewById(R.id.tg);
        cardView.setOnClickListener(new SkipClickListener());


        // 检测并请求WRITE_EXTERNAL_STORAGE权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 用户拒绝了权限请求，解释为什么需要这个权限
                new AlertDialog.Builder(this)
                        .setMessage("应用需要获取您的存储权限才能正常使用，否则无法存储数据将导致无法使用")
                        .setPositiveButton("确定", new PermissionRetryListener())
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            } else {
                // 请求WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
        // Created on the main thread, so the delayed runnable runs on the same thread as the click
        // listeners and the two can never interleave.
        handler = new Handler();
        runnable = new DelayedSkipRunnable();
        // This timer, not the countdown, performs the automatic jump; SkipClickListener and
        // onDestroy remove it.
        handler.postDelayed(runnable, DELAY_MILLIS);

    }


    /**
     * Keeps the started timer in countDownTimer so onDestroy can cancel it; start() returns the
     * same timer instance.
     */
    private void startCountdown() {
        long totalTime = 6 * 1000; // 倒计时总时间为六秒, 单位为毫秒
        long interval = 1000; // 每隔一秒触发一次倒计时事件, 单位为毫秒

        countDownTimer = new SkipCountdownTimer(totalTime, interval).start();
    }

    /**
     * Network helper that owns its own OkHttpClient and the last Call, and reports each outcome
     * back through the owning activity's main thread.
     */
    public class bksj {
        private OkHttpClient client;
        private Activity mActivity;
        private Call mCall;

        public bksj(Activity activity) {
            mActivity = activity;
            // 15-second connect and read timeouts; the pool keeps up to 5 idle connections alive
            // for 5 minutes.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        /**
         * Returns immediately. The callback runs on an OkHttp worker thread and must not touch
         * views, which is why results go through handleException or parseResponse.
         */
        public void executeHttpRequest(String url) {
            // 构建请求对象
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // 发起异步请求
            mCall = client.newCall(request);
            mCall.enqueue(new ResponseCallback());
        }

        /**
         * Cancels only the most recent Call; before executeHttpRequest has run, mCall is null and
         * nothing happens.
         */
        public void cancelHttpRequest() {
            // 取消正在进行的 HTTP 请求
            if (mCall != null) {
                mCall.cancel();
            }
        }

        /**
         * Posts to the main thread so any error handling may touch views.
         */
        private void handleException(final Exception exception) {
            // 在主线程处理异常情况
            mActivity.runOnUiThread(new ErrorRunnable(exception));
        }

        private void parseResponse(final String response) {
            // 在主线程加载启动图
            mActivity.runOnUiThread(new ResponseRunnable(response));
        }

        class ResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers codes 200 to 299; any other code is only logged, and the
                // launch image stays as the layout defines it.
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it, so this branch
                    // needs no separate close.
                    String result = response.body().string();
                    parseResponse(result);
                } else {
                    // 请求失败处理
                    String errorMessage = "HTTP request failed. Response Code: " + response.code();
                    Log.e("HTTP", errorMessage);
                    response.close();
                }
            }
        }

        class ErrorRunnable implements Runnable {
            private final Exception exception;

            ErrorRunnable(Exception e) {
                this.exception = e;
            }

            @Override
            public void run() {
                // 网络请求超时或连接失败时不做处理
                if (exception instanceof SocketTimeoutException) {
                } else if (exception instanceof ConnectException) {
                }
            }
        }

        class ResponseRunnable implements Runnable {
            private final String result;

            ResponseRunnable(String result) {
                this.result = result;
            }

            @Override
            public void run() {
                bksjl(result);
            }
        }

    }


    /**
     * Runs on the main thread. The guard drops responses that arrive after the activity began
     * finishing or was destroyed, because Glide.with rejects a destroyed activity. The text must
     * hold an object "liebiao" with "image_url" and "lj". A missing key or malformed text raises
     * JSONException, which is printed and leaves the image and its click handler unset.
     */
    protected void bksjl(@Nullable String response) {
        if (!isFinishing() && !isDestroyed() && response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONObject liebiaoJsonObject = jsonObject.getJSONObject("liebiao");
                String imageUrl = liebiaoJsonObject.getString("image_url");
                String linkUrl = liebiaoJsonObject.getString("lj");

                ImageView launchImage = findViewById(R.id.launch);
                Glide.with(this)
                        .load(imageUrl)
                        .into(launchImage);

                // Attached whether or not the load succeeds, so a tap opens the link even while
                // the image is still loading or after it failed.
                launchImage.setOnClickListener(new LaunchImageClickListener(linkUrl));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    class SkipCountdownTimer extends CountDownTimer {
        SkipCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Rounds up to whole seconds, then shows one less. A first tick at about 6000 ms gives
            // (6000+999)/1000 = 6 and shows 5s; a tick at 1000 ms gives 1 and shows 0s.
            long secondsRemaining = (millisUntilFinished + 999) / 1000;
            String countdownTime = "跳转" + (secondsRemaining - 1) + "s";
            countdownText.setText(countdownTime);
        }

        @Override
        public void onFinish() {

            // Sets the label to its end value whichever ticks were actually delivered.
            countdownText.setText("跳转0s");
        }
    }

    class LaunchImageClickListener implements View.OnClickListener {
        private final String url;

        LaunchImageClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {

            // A null or empty link makes the tap do nothing. Otherwise an app handling the URI's
            // scheme is started, and startActivity throws ActivityNotFoundException if there is
            // none.
            if (url != null && !url.isEmpty()) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(webIntent);
            }
        }
    }
    class DelayedSkipRunnable implements Runnable {
        @Override
        public void run() {
            // Skipped once the user has tapped skip, so MainActivity is not started a second time.
            if (!isDelayFinished) {
                // 跳转到MainActivity


                Intent intent = new Intent(qdjm.this, MainActivity.class);
                startActivity(intent);
                // Must follow startActivity to replace the default transition with a fade.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
    }
    class SkipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 处理卡片视图的点击事件

            isDelayFinished = true;

            // Drops the pending automatic jump before starting MainActivity directly.
            handler.removeCallbacks(runnable);

            Intent intent = new Intent(qdjm.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Positive button of the rationale dialog; asks once more with the same request code. The
     * negative button has no handler, so cancelling just closes the dialog and the app goes on
     * without the permission.
     */
    class PermissionRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 再次请求WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(qdjm.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early (Back) must not open MainActivity later.
        handler.removeCallbacks(runnable);
        // Cancelling the countdown stops onTick from writing to the label of a destroyed activity.
        countDownTimer.cancel();
    }
}
