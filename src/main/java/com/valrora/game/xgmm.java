package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 修改密码: 旧密码, 新密码和确认密码, 带 Cookie 提交, 提示返回的 msg, 成功后关闭。
 */
public class xgmm extends Activity {

    private EditText jmm, xmm1, xmm2;
    private Toast customToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xgmma);

        jmm = findViewById(R.id.jmm);
        xmm1 = findViewById(R.id.xmm1);
        xmm2 = findViewById(R.id.xmm2);
        LinearLayout bcan = findViewById(R.id.bcan);
        bcan.setOnClickListener(new SaveClickListener());
    }

    public void tuichu(View v) {
        finish();
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FormBody body = new FormBody.Builder()
                    .add("pass0", jmm.getText().toString())
                    .add("pass1", xmm1.getText().toString())
                    .add("pass2", xmm2.getText().toString())
                    .build();
            String cookie = getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("cookie", "");
            Request request = new Request.Builder()
                    .url("https://game-server.example/" + "api/xgmm")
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
    }

    class SaveCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            runOnUiThread(new ResultRunnable(null));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            runOnUiThread(new ResultRunnable(response.body().string()));
        }
    }

    class ResultRunnable implements Runnable {
        private final String s;

        ResultRunnable(String s) {
            this.s = s;
        }

        @Override
        public void run() {
            if (s == null) {
                createCustomToast(xgmm.this, "服务器连接失败，请检查网络是否链接成功");
                return;
            }
            try {
                String msg = new JSONObject(s).getString("msg");
                createCustomToast(xgmm.this, msg);
                if ("修改成功".equals(msg)) {
                    finish();
                }
            } catch (JSONException e) {
                createCustomToast(xgmm.this, "服务器链接失败,请检查网络配置");
            }
        }
    }

    private void createCustomToast(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(message);
        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(view);
        customToast.show();
    }
}
