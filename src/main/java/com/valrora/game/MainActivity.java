/*
 * Sets up a three-page screen switched by the bottom tabs, wires the rows of the third page to
 * open other activities, and fetches the signed-in user's profile in the background. Login state,
 * username and cookie come from the LoginPref preferences. The profile request runs on an OkHttp
 * thread, and its result is posted back with runOnUiThread, where avatarUrl, gold and email are
 * filled in for later row clicks.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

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
 * 主界面: 三个页面(版块, 消息, 我的), 由底部标签切换显示。
 * 版块页交给 bankuai, 消息页交给 ltxxa, 我的页登录后读取自己的资料 (grjm 的 api/user.html)。
 */
public class MainActivity extends Activity {

    /**
     * Page containers for pages 0, 1 and 2; showPage makes exactly one of them visible.
     */
    private View bkym, xxym, wdym;
    /**
     * Tab labels in the same order; showPage colours the selected one differently from the other
     * two.
     */
    private TextView bkbq, xxbq, wdbq;
    /**
     * Username read from LoginPref; it is null when no one has logged in, and it is sent as the
     * user extra to every screen opened from here.
     */
    private String userName;
    /**
     * email, avatarUrl and gold stay empty until ProfileRunnable fills them, so a row tapped
     * before the reply arrives passes empty strings on.
     */
    private String email = "";
    private String avatarUrl = "";
    private String gold = "";
    /**
     * Holds the last toast; each showToast call replaces it.
     */
    private Toast customToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zhuye);

        bkym = findViewById(R.id.bkym);
        xxym = findViewById(R.id.xxym);
        wdym = findViewById(R.id.wdym);
        bkbq = findViewById(R.id.bkbq);
        xxbq = findViewById(R.id.xxbq);
        wdbq = findViewById(R.id.wdbq);
        // Each tab carries its page index; tapping xxbq, for example, calls showPage(1).
        bkbq.setOnClickListener(new TabClickListener(0));
        xxbq.setOnClickListener(new TabClickListener(1));
        wdbq.setOnClickListener(new TabClickListener(2));

        SharedPreferences sp = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        userName = sp.getString("username", null);
        // Decides both which rows are visible and whether the logged-in rows get click listeners
        // at all.
        boolean loggedIn = sp.getBoolean("isLoggedIn", false);

        new bankuai(this).loadBoards();

        ltxxa messages = new ltxxa(this);
        messages.setUsername(userName);
        messages.loadMessages();

        // The login row shows only when logged out, and the wdxx block only when logged in.
        findViewById(R.id.dlh).setOnClickListener(new OpenClickListener(dljma.class));
        findViewById(R.id.dlh).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.wdxx).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // These three rows get listeners whether or not anyone is logged in; the rows wired inside
        // the if below get none when logged out.
        findViewById(R.id.txkh).setOnClickListener(new OpenClickListener(grtxk.class));
        findViewById(R.id.wdxz).setOnClickListener(new OpenClickListener(grxz.class));
        findViewById(R.id.szh).setOnClickListener(new OpenClickListener(shezhi.class));
        new mrrw().initializeTaskDialog(this, findViewById(R.id.mrrwh));
        if (loggedIn) {
            findViewById(R.id.grzy).setOnClickListener(new OpenClickListener(grjm.class));
            findViewById(R.id.wdtz).setOnClickListener(new OpenClickListener(wdtzh.class));
            // wdtz and wdsc open the same screen; OpenClickListener tells them apart by the uid2
            // extra.
            findViewById(R.id.wdsc).setOnClickListener(new OpenClickListener(wdtzh.class));
            findViewById(R.id.wdhf).setOnClickListener(new OpenClickListener(wdhf.class));
            findViewById(R.id.lljl).setOnClickListener(new OpenClickListener(liulan.class));
            findViewById(R.id.rzh).setOnClickListener(new OpenClickListener(grrz.class));
            // Requested only when logged in, because the form sends userName and the stored
            // cookie.
            loadProfile();
        }
        // The activity always starts on page 0.
        showPage(0);
    }

    /**
     * page is 0, 1 or 2; any other value hides all three pages and gives every tab the unselected
     * colour.
     */
    private void showPage(int page) {
        bkym.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        xxym.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        wdym.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
        bkbq.setTextColor(page == 0 ? 0xFF2196F3 : 0xFF868686);
        xxbq.setTextColor(page == 1 ? 0xFF2196F3 : 0xFF868686);
        wdbq.setTextColor(page == 2 ? 0xFF2196F3 : 0xFF868686);
    }

    // 读取自己的资料: 头像, 用户名, 易玩币, 邮箱
    private void loadProfile() {
        // Form fields user, type and pageid; ProfileRunnable reads the reply under data and then
        // data again.
        FormBody body = new FormBody.Builder()
                .add("user", userName)
                .add("type", "thread")
                .add("pageid", "1")
                .build();
        // Session cookie saved at login; an empty string is sent when none is stored.
        String cookie = getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("cookie", "");
        Request request = new Request.Builder()
                .url("https://forum.example/api/user.html")
                .addHeader("Cookie", cookie)
                .post(body)
                .build();
        // A new client for each call, with 15-second connect and read limits; a timeout ends in
        // onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        // enqueue returns at once; the callbacks run on an OkHttp background thread, hence the
        // runOnUiThread hops.
        client.newCall(request).enqueue(new ProfileCallback());
    }

    /**
     * Runs off the main thread, so it touches no views and only hands work to the UI thread.
     */
    class ProfileCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            runOnUiThread(new ToastRunnable("服务器连接失败，请检查网络是否链接成功"));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read here, before the hop, so the blocking read stays off the UI thread.
            String body = response.body().string();
            runOnUiThread(new ProfileRunnable(body));
        }
    }

    class ProfileRunnable implements Runnable {
        private final String body;

        ProfileRunnable(String body) {
            this.body = body;
        }

        @Override
        public void run() {
            // The reply can arrive while the activity is finishing; then the views are left alone.
            if (isFinishing()) {
                return;
            }
            try {
                // Any missing required key throws JSONException and shows the failure toast, and
                // fields already set before the failing key keep their new values.
                JSONObject user = new JSONObject(body).getJSONObject("data").getJSONObject("data");
                avatarUrl = user.getJSONObject("avatar").getString("a");
                gold = user.getString("gold");
                // optString gives an empty string when email is absent, so a missing email never
                // fails the parse.
                email = user.optString("email");
                ((TextView) findViewById(R.id.wdmz)).setText(user.getString("user"));
                ((TextView) findViewById(R.id.wdjb)).setText("易玩币:" + gold);
                // The avatar is drawn with corners of radius 100 pixels.
                Glide.with(MainActivity.this)
                        .load(avatarUrl)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                        .into((ImageView) findViewById(R.id.wdtx));
            } catch (JSONException e) {
                showToast("数据加载失败，请检查你网络是否连接成功");
            }
        }
    }

    class ToastRunnable implements Runnable {
        private final String message;

        ToastRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            showToast(message);
        }
    }

    /**
     * Holds the page index of the tab it is attached to.
     */
    class TabClickListener implements View.OnClickListener {
        private final int page;

        TabClickListener(int page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            showPage(page);
        }
    }

    // 我的页面各行: 按行带上各界面要读的 extra
    class OpenClickListener implements View.OnClickListener {
        private final Class<?> target;

        OpenClickListener(Class<?> target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            // One listener class serves every row; the extras depend on the clicked view's id.
            Intent intent = new Intent(MainActivity.this, target);
            // Every opened screen gets the user extra, which is null when logged out.
            intent.putExtra("user", userName);
            int id = v.getId();
            if (id == R.id.wdtz) {
                intent.putExtra("uid2", "1");
            } else if (id == R.id.wdsc) {
                intent.putExtra("uid2", "2");
            } else if (id == R.id.txkh) {
                // txkh passes the name, avatar URL and gold loaded so far.
                intent.putExtra("name", userName);
                intent.putExtra("tx", avatarUrl);
                intent.putExtra("jb", gold);
            } else if (id == R.id.szh) {
                intent.putExtra("email", email);
            }
            startActivity(intent);
        }
    }

    private void showToast(String message) {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(message);
        // A new Toast each call, centred, with the custom view in place of the default text.
        customToast = new Toast(this);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(view);
        customToast.show();
    }
}
