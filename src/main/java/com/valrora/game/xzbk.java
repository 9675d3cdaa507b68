/*
 * Fetches the forum list once in onCreate and, on the UI thread, adds one inflated row per forum
 * showing its name, thread count and icon. ForumCallback passes ForumRunnable either the body or
 * null for a failure. Each row's listener holds that forum's id and name for the result.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 选择板块 (fabiao 以 startActivityForResult 打开): 列出 ?Api/Forum 的板块,
 * 点一个板块就带着 String extra "id" 和 "name" 以 RESULT_OK 返回。
 */
public class xzbk extends Activity {

    /**
     * Container the forum rows are appended to, in response order.
     */
    private LinearLayout bklba;
    /**
     * Last toast shown; each createCustomToast call replaces it.
     */
    private Toast customToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xzbka);
        bklba = findViewById(R.id.bklba);

        // A GET request, since no body is set.
        Request request = new Request.Builder()
                .url("https://forum.example/?Api/Forum?_no&id=1")
                .build();
        new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(new ForumCallback());
    }

    /**
     * Closing this way sets no result, so the caller receives RESULT_CANCELED.
     */
    public void tuichu(View v) {
        finish();
    }

    class ForumCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // Null tells ForumRunnable that the network call failed.
            runOnUiThread(new ForumRunnable(null));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read off the UI thread; only the string is passed on.
            runOnUiThread(new ForumRunnable(response.body().string()));
        }
    }

    class ForumRunnable implements Runnable {
        private final String body;

        ForumRunnable(String body) {
            this.body = body;
        }

        @Override
        public void run() {
            // Shown only for a failed connection, not for a body that fails to parse.
            if (body == null) {
                createCustomToast("网络不太给力，服务器链接失败");
                return;
            }
            try {
                // Expects a top-level forumlist array whose elements each have name, threads, icon
                // and id; threads is read with getString, so a count of 12 shows as 帖子:12.
                JSONArray forumlist = new JSONObject(body).getJSONArray("forumlist");
                // An empty array adds no rows and shows no message.
                for (int i = 0; i < forumlist.length(); i++) {
                    JSONObject forum = forumlist.getJSONObject(i);
                    // Inflated without a parent so that it can be added to bklba below.
                    View row = LayoutInflater.from(xzbk.this).inflate(R.layout.bklb, null);
                    ((TextView) row.findViewById(R.id.name)).setText(forum.getString("name"));
                    ((TextView) row.findViewById(R.id.tzsl)).setText("帖子:" + forum.getString("threads"));
                    // The icon is drawn with corners of radius 32 pixels.
                    Glide.with(xzbk.this)
                            .load(forum.getString("icon"))
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(32)))
                            .into((ImageView) row.findViewById(R.id.txbk));
                    // The click target is the bkq view inside the row, not the whole row.
                    row.findViewById(R.id.bkq).setOnClickListener(new ForumClickListener(forum.getString("id"), forum.getString("name")));
                    // If a later element lacks a key, the rows already added stay and the error
                    // toast is shown as well.
                    bklba.addView(row);
                }
            } catch (JSONException e) {
                createCustomToast("数据加载失败，请检查你网络是否连接成功");
            }
        }
    }

    class ForumClickListener implements View.OnClickListener {
        private final String id;
        private final String name;

        ForumClickListener(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            // The result carries the id and name as strings, exactly as read from the list.
            setResult(RESULT_OK, new Intent().putExtra("id", id).putExtra("name", name));
            // Finishing right after setResult delivers the pick to the opener.
            finish();
        }
    }

    private void createCustomToast(String message) {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(message);
        customToast = new Toast(this);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(view);
        customToast.show();
    }
}
