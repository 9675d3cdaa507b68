/*
 * Fetches a user's message list from the server and shows it, newest last, in a ListView. onCreate
 * sends one POST with an empty form through qdl, adding the stored login cookie, and then sets up
 * the list and its adapter. OkHttp calls back on a worker thread, so qdl moves either the body (to
 * onPostExecute) or a failure (to a custom toast) onto the main thread with runOnUiThread.
 * onPostExecute turns the JSON into MessageItem rows. getView renders each row and, when the
 * content holds a "/?t/….html" link, shows a button that opens tza for that id.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ltjma extends Activity {

    private ListView listView;
    private MyAdapter adapter;
    private String friendName;
    private String friendUid;
    private String ownAvatarUrl;
    private String friendAvatarUrl;
    private static final String PREF_NAME = "LoginPref";
    private static final String KEY_COOKIE = "cookie";
    private Toast customToast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Below KitKat the window keeps the default layout. From KitKat on, NO_LIMITS and the
        // layout flags let content draw under the status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        setContentView(R.layout.ltjm);

        Intent intent = getIntent();
        friendUid = intent.getStringExtra("uid2");
        friendName = intent.getStringExtra("user");
        ownAvatarUrl = intent.getStringExtra("a");
        friendAvatarUrl = intent.getStringExtra("b");

        String url = "https://app.example/?s=Friend/get_old_chat";
        RequestBody requestBody = new FormBody.Builder()
                .build();
        qdl requester = new qdl(ltjma.this);
        // The response reaches onPostExecute through runOnUiThread, which from OkHttp's thread
        // queues it behind this still-running onCreate. That is why listView and adapter, assigned
        // below, are set before they are used.
        requester.executeHttpPostRequest(url, requestBody);


        listView = findViewById(R.id.gzd);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Returns "" when no cookie has been stored; executeHttpPostRequest treats "" as no cookie.
     */
    private String getLoginCookie() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_COOKIE, "");
    }
    /**
     * Each instance builds its own OkHttpClient, and mCall holds only the latest call started
     * through it.
     */
    public class qdl {
        private OkHttpClient client;
        private Call mCall;
        private Activity mActivity;

        public qdl(Activity activity) {
            mActivity = activity;
            // Connect and read each time out after 15 seconds. The pool keeps at most 5 idle
            // connections, each for up to 5 minutes.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        public void executeHttpPostRequest(String url, RequestBody requestBody) {
            // 创建POST请求
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .post(requestBody);

            // 获取本地存储的Cookie
            String cookie = getLoginCookie();

            // 只有当Cookie非空时，才添加到请求中
            if (!cookie.isEmpty()) {
                // The stored value is sent verbatim as the Cookie header.
                requestBuilder.addHeader("Cookie", cookie);
            }

            Request request = requestBuilder.build();

            // 异步发起POST请求
            mCall = client.newCall(request);
            // enqueue returns at once, and HttpResponseCallback later runs on an OkHttp thread.
            mCall.enqueue(new HttpResponseCallback());
        }

        public void cancelHttpRequest() {
            // mCall is null until executeHttpPostRequest has run.
            if (mCall != null) {
                // 取消POST请求
                mCall.cancel();
            }
        }

        private void handleException(Exception e) {
            // Toasts and views must be touched on the main thread, so the work is posted there.
            mActivity.runOnUiThread(new ShowFailureToastRunnable(e));
        }

        private void parseResponse(String result) {
            mActivity.runOnUiThread(new PostResultRunnable(result));
        }

        class HttpResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败，在主线程执行相应的操作
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means a 2xx status. body().string() reads the whole body and closes
                // it. Any other status only closes the response, so onPostExecute is not called
                // and no toast appears.
                if (response.isSuccessful()) {
                    // 请求成功，获取返回数据
                    String result = response.body().string();

                    // 在主线程处理数据解析
                    parseResponse(result);
                } else {
                    response.close();
                }
            }
        }

        class ShowFailureToastRunnable implements Runnable {
            private final Exception exception;

            public ShowFailureToastRunnable(Exception e) {
                exception = e;
            }

            @Override
            public void run() {
                // Every failure but a cancelled call shows a message, so an empty list is not
                // taken for no messages.
                if (!mCall.isCanceled()) {
                    // 在主线程中显示Toast
                    if (customToast != null) {
                        customToast.cancel(); // 取消之前的Toast
                    }
                    // createCustomToast assigns customToast, which the following lines need to be
                    // non-null.
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");

                    Animation slideInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    // 500 ms overrides whatever duration the animation resource sets.
                    slideInAnimation.setDuration(500); // 动画持续时间，毫秒为单位
                    customToast.getView().startAnimation(slideInAnimation);
                    showCustomToast();
                }
            }
        }

        class PostResultRunnable implements Runnable {
            private final String result;

            public PostResultRunnable(String res) {
                result = res;
            }

            @Override
            public void run() {
                // 在主线程处理数据解析
                onPostExecute(result);
            }
        }
    }

    /**
     * Expects a JSON array of objects with "content", an int "uid2" and "time". Rows are added
     * from the last element to the first, so [a, b, c] is listed as c, b, a. If one element fails
     * to parse, the rows added before it stay in the adapter, which is then notified of them.
     */
    protected void onPostExecute(String result) {
        try {
            // A null body adds no rows and sends no notify.
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String chat_content = jsonObject.getString("content");
                    int uid2 = jsonObject.getInt("uid2");
                    String chat_time = jsonObject.getString("time");
                    MessageItem messageItem = new MessageItem(chat_content, uid2, chat_time);
                    adapter.addItem(messageItem);
                    // One runnable is queued per element. They run only after onPostExecute
                    // returns, so each selects the final row.
                    listView.post(new ScrollToBottomRunnable());  // 使用post来在下一次布局改变后执行滚动
                }

                // A single notify after the loop redraws all the added rows at once.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * content holds the message (HTML), senderUid holds the sender's "uid2", and xtsj holds the
     * time.
     */
    private class MessageItem {
        public String content;
        public int senderUid;
        public String xtsj;
        /**
         * The constructor leaves avatarUrl null.
         */
        public String avatarUrl;

        public MessageItem(String content, int senderUid, String xtsj) {
            this.content = content;
            this.senderUid = senderUid;
            this.xtsj = xtsj;
        }
    }
    /**
     * Rows only ever grow through addItem, and getItemId returns the list index.
     */
    private class MyAdapter extends BaseAdapter {
        private final ltjma activity = ltjma.this;
        private List<MessageItem> items;

        public MyAdapter() {
            items = new ArrayList<>();
        }

        public void addItem(MessageItem item) {
            items.add(item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                // With a null parent, the layout params on the root of xitong are not applied.
                view = inflater.inflate(R.layout.xitong, null);
            }



            MessageItem item = (MessageItem) getItem(position);

            TextView messageza = view.findViewById(R.id.xtmza);
            // Html.fromHtml parses the markup, and String.valueOf drops the spans, so the row
            // shows plain text without working links.
            messageza.setText(String.valueOf(Html.fromHtml(item.content)));

            TextView messagesj = view.findViewById(R.id.xtsj);
            messagesj.setText(item.xtsj);


            // For content "see /?t/42.html", startIndex points at "/?t/", endIndex is searched
            // from there, and tzid becomes "42".
            int startIndex = item.content.indexOf("/?t/");

            if (startIndex != -1) {
                int endIndex = item.content.indexOf(".html", startIndex);
                if (endIndex != -1) {
                    String tzid = item.content.substring(startIndex + "/?t/".length(), endIndex); // 获取/?t/与.html之间的部分
                    LinearLayout ckxq = view.findViewById(R.id.ckxq);

                    ckxq.setVisibility(View.VISIBLE);
                    LinearLayout lmhh = view.findViewById(R.id.lmhh);
                    lmhh.setVisibility(View.VISIBLE);

                    // A new listener on each bind replaces the one left from the view's previous
                    // row.
                    ckxq.setOnClickListener(new OpenThreadClickListener(tzid));
                } else {
                    // Recycled views may still be VISIBLE from an earlier row with a link, so both
                    // layouts are hidden again here.
                    view.findViewById(R.id.ckxq).setVisibility(View.GONE);
                    view.findViewById(R.id.lmhh).setVisibility(View.GONE);
                }
            }else{
                LinearLayout ckxq = view.findViewById(R.id.ckxq);
                ckxq.setVisibility(View.GONE);
                LinearLayout lmhh = view.findViewById(R.id.lmhh);
                lmhh.setVisibility(View.GONE);
            }



            return view;
        }

        class OpenThreadClickListener implements View.OnClickListener {
            private final MyAdapter adapter = MyAdapter.this;
            /**
             * The id is captured at bind time, not read back from the view.
             */
            private final String tzid;

            public OpenThreadClickListener(String tzid) {
                this.tzid = tzid;
            }

            @Override
            public void onClick(View v) {
                // 启动新的Activity来展示帖子内容
                ltjma activity = adapter.activity;
                Intent intent = new Intent(activity, tza.class);
                intent.putExtra("tid", tzid);
                activity.startActivity(intent);
            }
        }
    }
    public void tuichu(View view) {

        // Unlike other screens, this one closes without a custom transition.
        ltjma.this.finish();

    }
    class ScrollToBottomRunnable implements Runnable {
        private final ltjma activity = ltjma.this;

        @Override
        public void run() {
            // Queued only after addItem, so getCount is at least 1 and the index is never
            // negative.
            activity.listView.setSelection(activity.adapter.getCount() - 1);
        }
    }
    /**
     * Replaces customToast on every call. It must run before showCustomToast or before any use of
     * customToast.getView.
     */
    private void createCustomToast(Context context, String message) {
        // 获取自定义 Toast 的布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.custom_toast, null);

        // 获取布局中的 TextView，并设置消息
        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(message);

        // 创建自定义 Toast 对象
        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT); // 设置显示时长
        customToast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置，这里将 Toast 显示在屏幕中央
        customToast.setView(layout); // 设置自定义布局
    }
    private void showCustomToast() {
        // Does nothing if no toast has been created yet.
        if (customToast != null) {
            customToast.show();
        }
    }
}
