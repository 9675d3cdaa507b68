/*
 * Fetches the user's friend and message list from the server and draws one row per entry whose
 * uid2 is "0" into a MainActivity layout, along with review counters and links to other screens.
 * loadMessages or a pull-to-refresh cancels any earlier request, then builds a qdl that posts with
 * the saved login cookie on OkHttp's threads. qdl hands the result back to the UI thread, where
 * onPostExecute clears and rebuilds the rows, or shows a failure toast. httpTask,
 * swipeRefreshLayout and the parsed profile fields are shared by the request, refresh, parse and
 * click paths.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ltxxa {

    // 常量
    private static final String PREF_NAME = "LoginPref";
    /**
     * The stored string is sent unchanged as the Cookie header value.
     */
    private static final String KEY_COOKIE = "cookie";

    // 上下文
    private Context context;

    // UI组件
    private LinearLayout listLayout;
    private Toast customToast;
    /**
     * Null until loadMessages looks it up; the parse and failure paths both stop its spinner.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    // 用户数据
    private String userName;
    /**
     * Overwritten on each successful parse and read when a row is tapped, so every row passes the
     * latest profile, not the one from when it was drawn.
     */
    private String uid;
    private String profileUserName;
    private String avatarUrl;

    // HTTP 请求
    private qdl httpTask;

    /**
     * Every use casts this to MainActivity, so any other Context fails with ClassCastException on
     * first use.
     */
    public ltxxa(Context context) {
        this.context = context;
    }

    // 设置用户名
    public void setUsername(String username) {
        // Must be called before loadMessages or a refresh, because the value is concatenated into
        // the request's user query parameter; an unset value becomes the text null.
        this.userName = username;
    }

    // 加载用户消息
    public void loadMessages() {
        // Abandons an earlier request that is still in flight, so it does not rebuild the list
        // after this one is sent.
        if (httpTask != null) {
            httpTask.cancelHttpRequest();
        }

        // Looked up here, so loadMessages must run before any response arrives; onPostExecute
        // clears and refills this layout.
        listLayout = ((MainActivity) context).findViewById(R.id.ltcja);

        // 构建请求
        FormBody requestBody = new FormBody.Builder().build();

        // 创建并执行 HTTP 任务
        httpTask = new qdl((MainActivity) context);

        // The form body has no fields; user and type travel only in the query string, and qdl adds
        // the cookie.
        String url = "https://server.example/api/user/?user=" + userName + "&type=message";
        httpTask.executeHttpPostRequest(url, requestBody);

        // 下拉刷新
        swipeRefreshLayout = ((MainActivity) context).findViewById(R.id.xiala);
        // A refresh cancels the current call before it builds a new qdl, as above.
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
    }

    // 开始刷新
    public void startRefreshing() {
        // Does nothing until loadMessages has found the layout.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    // 请求成功处理
    protected void onPostExecute(String body) {
        // Clearing happens before the null check, so a null body leaves an empty list and the
        // spinner still running.
        listLayout.removeAllViews();

        try {
            if (null == body) {
                return;
            }

            // 关闭刷新动画
            swipeRefreshLayout.setRefreshing(false);

            // Expects data to hold friend_list, $data (user, uid, avatar.a) and shenhe_sum. A
            // missing required key throws JSONException and goes to the catch.
            JSONObject json = new JSONObject(body);
            JSONObject data = json.getJSONObject("data");
            JSONArray friendList = data.getJSONArray("friend_list");
            JSONObject dataObj = data.getJSONObject("$data");

            // 提取个人信息
            profileUserName = dataObj.getString("user");
            uid = dataObj.getString("uid");
            avatarUrl = dataObj.getJSONObject("avatar").getString("a");

            // 处理好友列表
            for (int i = 0; i < friendList.length(); i++) {
                JSONObject item = friendList.getJSONObject(i);
                String userName = item.getString("user");
                String ps = item.getString("ps");
                // Read from data, not from the item, so it is the same on every pass; optInt gives
                // 0 when the key is absent, and then the review entry is left as it was.
                int result = data.optInt("result");
                String uid2 = item.getString("uid2");

                // 只显示 uid2 为 "0" 的条目
                if ("0".equals(uid2)) {
                    // The review counters are set inside the loop, so they change only when at
                    // least one row has uid2 "0", and are rewritten the same way for each such
                    // row.
                    int shenhe_sum = data.getInt("shenhe_sum");
                    int messageCount = item.getInt("c");
                    String friendAvatar = item.getJSONObject("avatar").getString("b");

                    // Relative paths get the server base put in front, so img/a.png becomes the
                    // server root followed by img/a.png. Values starting with http, https
                    // included, stay unchanged.
                    if (!friendAvatar.startsWith("http")) {
                        friendAvatar = "https://server.example/" + friendAvatar;
                    }

                    // 处理审核相关 UI
                    if (shenhe_sum == 0) {
                        ((MainActivity) context).findViewById(R.id.tzax).setVisibility(View.GONE);
                        ((TextView) ((MainActivity) context).findViewById(R.id.shds)).setText("暂无帖子可审核！");
                    } else {
                        ((MainActivity) context).findViewById(R.id.tzax).setVisibility(View.VISIBLE);
                        ((TextView) ((MainActivity) context).findViewById(R.id.shds)).setText("当前还有" + shenhe_sum + "个帖子未审核");

                        // Caps the badge text: 150 shows "99", 42 shows "42".
                        if (shenhe_sum >= 99) {
                            ((TextView) ((MainActivity) context).findViewById(R.id.shxx)).setText("99");
                        } else {
                            ((TextView) ((MainActivity) context).findViewById(R.id.shxx)).setText(String.valueOf(shenhe_sum));
                        }
                    }

                    // 加载好友列表项视图
                    View listItemView = LayoutInflater.from(((MainActivity) context)).inflate(R.layout.ltui, null);
                    // Each row is inflated from ltui without a parent and appended in friend_list
                    // order.
                    TextView ltmz = listItemView.findViewById(R.id.ltmz);
                    TextView ltqm = listItemView.findViewById(R.id.ltqm);
                    ImageView lttx = listItemView.findViewById(R.id.lttx);
                    LinearLayout xxyl = listItemView.findViewById(R.id.xxyl);
                    ((MainActivity) context).findViewById(R.id.kkry).setVisibility(View.GONE);

                    // result 为 1 时显示审核入口
                    if (result == 1) {
                        ((MainActivity) context).findViewById(R.id.shtzaa).setVisibility(View.VISIBLE);
                        ((MainActivity) context).findViewById(R.id.shtzaa).setOnClickListener(new OpenPostClickListener());
                    }

                    // 控制消息数量显示
                    if (messageCount == 0) {
                        // For zero messages the badge container is hidden, though its text is
                        // still set to "0" below.
                        xxyl.setVisibility(View.GONE);
                    } else {
                        xxyl.setVisibility(View.VISIBLE);
                    }

                    // 设置用户名和签名
                    ltmz.setText(userName);

                    if (ps.isEmpty()) {
                        ltqm.setText("这个人很懒，还没有签名!");
                    } else {
                        ltqm.setText(ps);
                    }

                    // 设置消息数量
                    if (messageCount == 0) {
                        ((TextView) listItemView.findViewById(R.id.xx)).setText(String.valueOf(messageCount));
                    } else if (messageCount >= 99) {
                        ((TextView) listItemView.findViewById(R.id.xx)).setText("99");
                    } else {
                        ((TextView) listItemView.findViewById(R.id.xx)).setText(String.valueOf(messageCount));
                    }

                    // 加载头像
                    Glide.with((MainActivity) context)
                            .load(friendAvatar)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                            .into(lttx);

                    listLayout.addView(listItemView);

                    // 设置点击事件
                    LinearLayout ltjmtz = listItemView.findViewById(R.id.ltjmtz);
                    // Only rows with uid2 "0" get here, so friendUid is always "0"; the name and
                    // resolved avatar URL belong to this row.
                    ltjmtz.setOnClickListener(new FriendClickListener(uid2, userName, friendAvatar));
                }
            }
        } catch (JSONException e) {
            // Rows added before the failing item stay on screen, and kkry is shown alongside them.
            e.printStackTrace();
            ((MainActivity) context).findViewById(R.id.kkry).setVisibility(View.VISIBLE);
        }
    }

    // 获取登录 Cookie
    private String getLoginCookie() {
        SharedPreferences sp = ((MainActivity) context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no cookie is saved, which makes qdl leave out the Cookie
        // header.
        return sp.getString(KEY_COOKIE, "");
    }

    // 创建自定义 Toast 布局
    private void createCustomToast(Context toastContext, String message) {
        // Built anew for each failure and kept in customToast so showCustomToast can display it.
        View customToastView = LayoutInflater.from(toastContext).inflate(R.layout.custom_toast, null);

        TextView textView = customToastView.findViewById(R.id.toast_text);
        textView.setText(message);

        customToast = new Toast(toastContext);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(customToastView);
    }

    // 显示自定义 Toast
    private void showCustomToast() {
        // customToast is null only before the first failure.
        if (customToast != null) {
            customToast.show();
        }
    }

    // HTTP POST 请求任务类
    public class qdl {

        private OkHttpClient client;
        /**
         * Holds this instance's request; FailureToastRunnable reads it to tell a cancellation
         * apart from a real failure.
         */
        private Call call;
        private Activity mActivity;

        /**
         * Each qdl gets its own client: connect and read give up after 15 seconds, and the pool
         * keeps up to 5 idle connections for 5 minutes. Timeouts reach onFailure like other IO
         * errors.
         */
        public qdl(Activity activity) {
            mActivity = activity;
            // 配置 OkHttpClient
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        public void executeHttpPostRequest(String url, RequestBody requestBody) {
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            // 添加Cookie头
            String loginCookie = getLoginCookie();
            if (!loginCookie.isEmpty()) {
                request = request.newBuilder()
                        .addHeader("Cookie", loginCookie)
                        .build();
            }

            call = client.newCall(request);
            // enqueue runs the request on OkHttp worker threads, so ResponseCallback is called off
            // the UI thread.
            call.enqueue(new ResponseCallback());
        }

        // 取消请求
        public void cancelHttpRequest() {
            if (call != null) {
                call.cancel();
            }
        }

        // 处理异常
        private void handleException(Exception e) {
            // Views may only be touched on the UI thread, so both outcomes are posted through
            // runOnUiThread.
            mActivity.runOnUiThread(new FailureToastRunnable(e));
        }

        // 处理响应
        private void parseResponse(String result) {
            mActivity.runOnUiThread(new ResponseRunnable(result));
        }

        // 响应回调
        class ResponseCallback implements Callback {

            @Override
            public void onFailure(Call call, IOException e) {
                // A call stopped by cancelHttpRequest also ends up here. FailureToastRunnable
                // leaves the screen as it is for it.
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it; parsing then runs
                    // on the UI thread.
                    parseResponse(response.body().string());
                } else {
                    // Non-2xx responses end as a failure: the spinner stops and a toast shows.
                    response.close();
                    handleException(new IOException("HTTP " + response.code()));
                }
            }
        }

        // 显示失败提示
        class FailureToastRunnable implements Runnable {
            private final Exception e;

            FailureToastRunnable(Exception e) {
                this.e = e;
            }

            @Override
            public void run() {
                // Every failure but a cancelled call stops the spinner and produces a toast.
                if (!call.isCanceled()) {
                    // call is set before enqueue, so it is never null when a failure arrives.
                    swipeRefreshLayout.setRefreshing(false);
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");

                    // The slide-in animation is set to 500 ms and started on the toast's view just
                    // before it shows.
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    animation.setDuration(500);
                    customToast.getView().startAnimation(animation);

                    showCustomToast();
                }
            }
        }

        // 处理成功响应
        class ResponseRunnable implements Runnable {
            private final String result;

            ResponseRunnable(String result) {
                this.result = result;
            }

            @Override
            public void run() {
                // Hands the body to the outer onPostExecute, which rebuilds the whole list.
                onPostExecute(result);
            }
        }
    }

    // 下拉刷新监听器
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Repeats loadMessages without the view lookups, reusing the layouts it found.
            if (httpTask != null) {
                httpTask.cancelHttpRequest();
            }
            FormBody requestBody = new FormBody.Builder().build();
            httpTask = new qdl((MainActivity) context);
            String url = "https://server.example/api/user/?user=" + userName + "&type=message";
            httpTask.executeHttpPostRequest(url, requestBody);
        }
    }

    // 打开 tzsh 页面的点击监听器
    class OpenPostClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainActivity mainActivity = (MainActivity) context;
            Class<?> reviewActivityClass;
            try {
                // Resolved by name on each click; if the class is absent, the checked exception is
                // rethrown as NoClassDefFoundError, which propagates out of the click.
                reviewActivityClass = Class.forName("com.valrora.game.tzsh");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            Intent intent = new Intent(mainActivity, reviewActivityClass);
            ((MainActivity) context).startActivity(intent);
        }
    }

    // 好友点击监听器
    class FriendClickListener implements View.OnClickListener {

        private final String friendUid;
        private final String friendName;
        private final String friendAvatarUrl;

        FriendClickListener(String friendUid, String friendName, String friendAvatarUrl) {
            this.friendUid = friendUid;
            this.friendName = friendName;
            this.friendAvatarUrl = friendAvatarUrl;
        }

        @Override
        public void onClick(View v) {
            // Uses the outer class's context, which must be a MainActivity for the startActivity
            // call.
            Context context = ltxxa.this.context;
            Class<?> targetActivityClass;
            try {
                targetActivityClass = Class.forName("com.valrora.game.ltjma");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            Intent intent = new Intent(context, targetActivityClass);
            intent.putExtra("uid2", friendUid);
            // uid, usera and a come from the most recently parsed profile; uid2, user and b are
            // this row's own values.
            intent.putExtra("uid", uid);
            intent.putExtra("usera", profileUserName);
            intent.putExtra("user", friendName);
            intent.putExtra("a", avatarUrl);
            intent.putExtra("b", friendAvatarUrl);
            ((MainActivity) context).startActivity(intent);
        }
    }
}
