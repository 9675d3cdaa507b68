/*
 * Shows a dialog for sending coins to one user and posts the chosen amount to a server. show()
 * builds the dialog, fills in the name and avatar, and wires the listeners. The five preset cards
 * and the custom card each recolour all twelve cards and write the amount into the shared songjin
 * field; the text watcher also writes into songjin as the user types. The confirm button closes
 * the dialog and hands off to the inner toub class. toub posts uid and songjin as a form with the
 * stored login cookie, then shows the server's msg, or an error, as a centred custom toast on the
 * UI thread.
 */
package com.valrora.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//送金币
public class SongJinBiDialog {
    /**
     * These two keys locate the stored login cookie that getLoginCookie reads; a missing cookie
     * comes back as an empty string, and the request then carries no Cookie header.
     */
    private static final String PREF_NAME = "LoginPref";
    private static final String KEY_COOKIE = "cookie";
    /**
     * This one context serves the dialog, Glide, the toasts and SharedPreferences.
     * SendRewardClickListener also casts it to tza, so it must be that type.
     */
    private Context context;
    /**
     * This stays null until show() runs. Every listener in this class dereferences it, so show()
     * must come before any click can reach them.
     */
    private Dialog coinDialog;
    private String userName;
    private String avatarUrl;
    /**
     * Shared by both response paths. Each createCustomToast call replaces it with a fresh Toast,
     * and showCustomToast shows whichever one is current.
     */
    private Toast customToast; // 自定义Toast
    /**
     * The amount to send, kept as text and posted unchanged as the form's num field. show() sets
     * it, and so do the preset cards, the custom card and the text watcher; the last one to run
     * wins.
     */
    private String songjin;
    /**
     * Posted as the form's id field in its decimal form.
     */
    private int uid;

    // 构造函数
    public SongJinBiDialog(Context context, String userName, String avatarUrl, int uid) {
        // The constructor only stores its arguments; nothing is inflated or sent until show() is
        // called.
        this.context = context;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.uid = uid;
    }

    // 显示送金币弹窗
    public void show() {
        // Each call builds a new Dialog and overwrites coinDialog, so the dismiss calls in the
        // listeners act on the most recent dialog.
        coinDialog = new Dialog(context);
        coinDialog.setContentView(R.layout.songjinbi);

        Window window = coinDialog.getWindow();
        // A transparent window background leaves only what the songjin layout draws itself
        // visible.
        window.setBackgroundDrawableResource(android.R.color.transparent); // 使背景透明
        coinDialog.setCanceledOnTouchOutside(false); // 禁止点击外部取消对话框

        coinDialog.show();

        // 设置对话框的大小为屏幕宽度
        window = coinDialog.getWindow();
        // The size is set after show(), once the window exists, so the full-width setting applies
        // to the shown window and is not replaced by the dialog theme's default width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        // 绑定视图
        TextView songmz = coinDialog.findViewById(R.id.songmz);
        songmz.setText("送个金币给" + userName);

        ImageView songtx = coinDialog.findViewById(R.id.songtx);
        // Glide loads the avatar asynchronously and scales it to fit inside songtx; the dialog
        // does not wait for it.
        Glide.with(context).load(avatarUrl).fitCenter().into(songtx);

        // 设置关闭按钮
        LinearLayout closeLayout = coinDialog.findViewById(R.id.wzxx);
        closeLayout.setOnClickListener(new DismissDialogClickListener());
        // Every show() resets the amount to 10. The matching starting highlight of the cards comes
        // from the layout, not from this code.
        songjin = "10";
        // 获取CardViews
        CardView jin10 = coinDialog.findViewById(R.id.jin10);
        CardView jin10wj = coinDialog.findViewById(R.id.jin10wj);
        CardView jin20 = coinDialog.findViewById(R.id.jin20);
        CardView jin20wj = coinDialog.findViewById(R.id.jin20wj);
        CardView jin50 = coinDialog.findViewById(R.id.jin50);
        CardView jin50wj = coinDialog.findViewById(R.id.jin50wj);
        CardView jin70 = coinDialog.findViewById(R.id.jin70);
        CardView jin70wj = coinDialog.findViewById(R.id.jin70wj);
        CardView jin100 = coinDialog.findViewById(R.id.jin100);
        CardView jin100wj = coinDialog.findViewById(R.id.jin100wj);
        CardView jinzdywj = coinDialog.findViewById(R.id.jinzdywj);
        CardView jinzdy = coinDialog.findViewById(R.id.jinzdy);

        // zdy is the custom-amount input and zdymz is the label shown in its place. The listeners
        // keep exactly one of the two visible.
        EditText zdy = coinDialog.findViewById(R.id.zyd);
        TextView zdymz = coinDialog.findViewById(R.id.zdymz);
        // 确认赠送按钮
        LinearLayout confirmLayout = coinDialog.findViewById(R.id.songchu);

        // 设置点击监听器
        jin10.setOnClickListener(new Amount10ClickListener(jin10,jin10wj,jin20,jin20wj,jin50,jin50wj,jin70,jin70wj,jin100,jin100wj,jinzdy,jinzdywj,zdymz,zdy));
        jin20.setOnClickListener(new Amount20ClickListener(jin20,jin20wj,jin10,jin10wj,jin50,jin50wj,jin70,jin70wj,jin100,jin100wj,jinzdy,jinzdywj,zdymz,zdy));
        jin50.setOnClickListener(new Amount50ClickListener(jin20,jin20wj,jin10,jin10wj,jin50,jin50wj,jin70,jin70wj,jin100,jin100wj,jinzdy,jinzdywj,zdymz,zdy));
        jin70.setOnClickListener(new Amount70ClickListener(jin20,jin20wj,jin10,jin10wj,jin70,jin70wj,jin50,jin50wj,jin100,jin100wj,jinzdy,jinzdywj,zdymz,zdy));
        jin100.setOnClickListener(new Amount100ClickListener(jin20,jin20wj,jin10,jin10wj,jin70,jin70wj,jin50,jin50wj,jin100,jin100wj,jinzdy,jinzdywj,zdymz,zdy));
        jinzdy.setOnClickListener(new CustomAmountClickListener(jin20,jin20wj,jin10,jin10wj,jin70,jin70wj,jin50,jin50wj,jin100,jin100wj,jinzdy,jinzdywj,zdymz,zdy));

        // The watcher is attached once per dialog. From then on, every edit of the custom field
        // overwrites songjin, even after a preset card was chosen.
        zdy.addTextChangedListener(new AmountTextWatcher());
        // Confirming is the only path that sends a request. Closing through wzxx dismisses the
        // dialog without posting anything.
        confirmLayout.setOnClickListener(new SendRewardClickListener());
    }

    // 创建自定义Toast
    private void createCustomToast(Context context, String message) {
        // The layout is inflated with no parent because the Toast owns the view rather than a
        // container.
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(message);

        // This replaces the reference to any earlier Toast without cancelling it. Only the
        // network-error path cancels the old toast first.
        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);
        // The toast is centred on screen with zero x and y offsets.
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(layout);
    }

    // 显示自定义Toast
    private void showCustomToast() {
        // The null check covers a call made before any toast was created; in the code here, every
        // call follows createCustomToast.
        if (customToast != null) {
            customToast.show();
        }
    }

    // 内部类：用于关闭弹窗的点击监听器
    class DismissDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closing only hides the dialog. No request is sent, and songjin keeps its last value.
            coinDialog.dismiss(); // 关闭弹窗
        }
    }

    /**
     * An inner, non-static class, so it reads uid, songjin and customToast from the enclosing
     * dialog at the moment it runs. Each instance owns its own client and the one Call it last
     * started.
     */
    public class toub {
        private Activity mActivity;
        private OkHttpClient client;
        private Call mCall;

        public toub(Context context) {
            // Only an Activity is kept. Any other context leaves mActivity null, while
            // handleException and parseResponse both need it to post work to the UI thread.
            if (context instanceof Activity) {
                mActivity = (Activity) context;
            }
            // Every toub builds its own client: connecting and reading each time out after 15
            // seconds, and up to 5 idle connections are kept for 5 minutes.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        // 执行 HTTP POST 请求并处理响应
        public void executeHttpPostRequest(String url) {
            // 创建 FormBody，包含 id 和金币数量
            FormBody formBody = new FormBody.Builder()
                    .add("id", String.valueOf(uid)) // 传入 uid
                .add("num", songjin) // 传入金币数量
                .build();

            // 创建 POST 请求
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody) // 使用 POST 方法并传入 FormBody
                .build();

            // 从 SharedPreferences 中获取登录Cookie
            String cookie = getLoginCookie();
            // The form already holds id and num, e.g. uid 42 with the 50 card gives id=42&num=50.
            // getLoginCookie never returns null, so the empty check alone decides whether the
            // Cookie header is added to a rebuilt request.
            if (!cookie.isEmpty()) {
                // 添加Cookie到请求头
                request = request.newBuilder()
                        .addHeader("Cookie", cookie)
                    .build();
            }

            // The Call is kept so that cancelHttpRequest can stop it. enqueue runs on OkHttp's own
            // threads, so both callbacks arrive off the main thread.
            mCall = client.newCall(request);
            mCall.enqueue(new RewardCallback());
        }

        // 请求回调类
        class RewardCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached for any IOException, including a timeout, a refused connection or a
                // cancelled call; NetworkErrorToastRunnable decides which of these gets a message.
                handleException(e); // 网络请求失败时处理异常
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx body is shown too: its msg when it is JSON, else the load-failed text.
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it, so the body is read
                    // exactly once for each response.
                    parseResponse(response.body().string()); // 解析服务器响应
                } else {
                    parseResponse(response.body().string());
                }
            }
        }

        // 处理异常并显示 Toast
        private void handleException(Exception e) {
            // Toasts and view animations must run on the UI thread, so the error is handed over as
            // a Runnable rather than shown from the OkHttp thread.
            mActivity.runOnUiThread(new NetworkErrorToastRunnable(e)); // 显示网络错误 Toast
        }

        // 解析响应并显示 Toast
        private void parseResponse(String result) {
            mActivity.runOnUiThread(new ResponseMessageRunnable(result)); // 显示服务器响应 Toast
        }

        // 处理网络错误并显示 Toast
        class NetworkErrorToastRunnable implements Runnable {
            /**
             * The exception's type alone decides, later on the UI thread, whether any message
             * appears.
             */
            private final Exception exception;

            NetworkErrorToastRunnable(Exception e) {
                this.exception = e;
            }

            @Override
            public void run() {
                // Only a timeout or a refused connection produces a message. Every other
                // IOException, including the one raised when cancelHttpRequest cancels the call,
                // ends here with nothing shown.
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                    if (customToast != null) {
                        // The earlier toast is cancelled before its reference is replaced, so the
                        // new message does not queue up behind it.
                        customToast.cancel();
                    }
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    // The duration is forced to 500 ms whatever the animation resource says, and
                    // the animation starts on the toast's view just before the toast is shown.
                    Animation slideInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    slideInAnimation.setDuration(500);
                    customToast.getView().startAnimation(slideInAnimation);
                    showCustomToast();
                }
            }
        }

        // 解析JSON并显示服务器返回的消息 Toast
        class ResponseMessageRunnable implements Runnable {
            private final String result;

            ResponseMessageRunnable(String result) {
                this.result = result;
            }

            @Override
            public void run() {
                try {
                    // A JSON object without a msg key falls through silently, so that server reply
                    // shows nothing at all.
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.has("msg")) {
                        String message = jsonObj.optString("msg");
                        // This path builds its toast from the outer context rather than mActivity,
                        // and does not cancel an earlier toast first.
                        createCustomToast(context, message);
                        Animation slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
                        slideInAnimation.setDuration(500);
                        customToast.getView().startAnimation(slideInAnimation);
                        showCustomToast();
                    }
                } catch (JSONException e) {
                    // Reached for a body that isn't valid JSON, such as a non-2xx error page.
                    createCustomToast(context, "数据加载失败，请检查你的网络是否链接成功");
                    // The error message uses the same slide-in setup as the msg path, so both look
                    // alike on screen.
                    Animation slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
                    slideInAnimation.setDuration(500);
                    customToast.getView().startAnimation(slideInAnimation);
                    showCustomToast();
                }

            }
        }

        /**
         * This is a no-op before any request has started. A cancelled call reaches onFailure with
         * an exception that is neither a timeout nor a connect failure, so no toast follows.
         */
        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }
    }

    // 从 SharedPreferences 中获取登录Cookie
    private String getLoginCookie() {
        // MODE_PRIVATE limits the LoginPref file to this app. The key is read again on every
        // request, so a cookie stored later is picked up without rebuilding anything.
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_COOKIE, ""); // 如果没有Cookie则返回空字符串
    }

    // 内部类：金额输入框文本监听器
    class AmountTextWatcher implements TextWatcher {
        /**
         * Only onTextChanged does any work; the other two callbacks exist because TextWatcher
         * requires them.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The raw text is stored with no trimming or number check. An emptied field gives an
            // empty songjin, which is posted as an empty num.
            songjin = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    // 内部类：发送奖励点击监听器
    class SendRewardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog closes before the request starts, so the only feedback to the user is the
            // toast that arrives later.
            coinDialog.dismiss(); // 关闭弹窗
            // 使用 OkHttp 发送 HTTP 请求
            toub httpClient = new toub((tza) context);
            String url = "https://api.example/?Thread/aReward.html";
            // The post reads songjin at this moment, so the amount sent is whatever the last card
            // tap or edit left there.
            httpClient.executeHttpPostRequest(url);
        }
    }

    // 设置金额为10的监听器
    class Amount10ClickListener implements View.OnClickListener {
        /**
         * Each field is one card or view of the dialog, captured once so every tap recolours the
         * same instances.
         */
        private final CardView jin10;
        private final CardView jin10wj;
        private final CardView jin20;
        private final CardView jin20wj;
        private final CardView jin50;
        private final CardView jin50wj;
        private final CardView jin70;
        private final CardView jin70wj;
        private final CardView jin100;
        private final CardView jin100wj;
        private final CardView jinzdy;
        private final CardView jinzdywj;
        private final TextView zdymz;
        private final EditText zdy;

        /**
         * The parameter order starts with the 10 pair, and show() passes jin10 and jin10wj first
         * to match.
         */
        Amount10ClickListener(CardView jin10, CardView jin10wj, CardView jin20, CardView jin20wj,
                              CardView jin50, CardView jin50wj, CardView jin70, CardView jin70wj,
                              CardView jin100, CardView jin100wj, CardView jinzdy,
                              CardView jinzdywj, TextView zdymz, EditText zdy) {
            this.jin10 = jin10;
            this.jin10wj = jin10wj;
            this.jin20 = jin20;
            this.jin20wj = jin20wj;
            this.jin50 = jin50;
            this.jin50wj = jin50wj;
            this.jin70 = jin70;
            this.jin70wj = jin70wj;
            this.jin100 = jin100;
            this.jin100wj = jin100wj;
            this.jinzdy = jinzdy;
            this.jinzdywj = jinzdywj;
            this.zdymz = zdymz;
            this.zdy = zdy;
        }

        @Override
        public void onClick(View v) {
            // The tapped card and its wj companion get the highlight colour pair; every other card
            // is set back to a non-selected colour.
            jin10.setCardBackgroundColor(Color.parseColor("#FFF6FFEA"));
            jin10wj.setCardBackgroundColor(Color.parseColor("#FF5AFF50"));
            jin20.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin20wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin50.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin50wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin70.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin70wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin100.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin100wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jinzdy.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jinzdywj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            // Picking a preset hides the custom input and shows its label in its place.
            zdymz.setVisibility(View.VISIBLE);
            zdy.setVisibility(View.GONE);
            // A preset overwrites songjin even if zdy still holds typed text; that text is picked
            // up again when the custom card is tapped or the text changes.
            songjin = "10";
        }
    }

    // 设置金额为20的监听器
    class Amount20ClickListener implements View.OnClickListener {
        /**
         * The fields hold the same fourteen views as in the 10 listener; only the constructor's
         * parameter order differs.
         */
        private final CardView jin10;
        private final CardView jin10wj;
        private final CardView jin20;
        private final CardView jin20wj;
        private final CardView jin50;
        private final CardView jin50wj;
        private final CardView jin70;
        private final CardView jin70wj;
        private final CardView jin100;
        private final CardView jin100wj;
        private final CardView jinzdy;
        private final CardView jinzdywj;
        private final TextView zdymz;
        private final EditText zdy;

        /**
         * This list starts with the 20 pair, and show() passes jin20 and jin20wj first, so each
         * name still gets its own card.
         */
        Amount20ClickListener(CardView jin20, CardView jin20wj, CardView jin10, CardView jin10wj,
                              CardView jin50, CardView jin50wj, CardView jin70, CardView jin70wj,
                              CardView jin100, CardView jin100wj, CardView jinzdy,
                              CardView jinzdywj, TextView zdymz, EditText zdy) {
            this.jin20 = jin20;
            this.jin20wj = jin20wj;
            this.jin10 = jin10;
            this.jin10wj = jin10wj;
            this.jin50 = jin50;
            this.jin50wj = jin50wj;
            this.jin70 = jin70;
            this.jin70wj = jin70wj;
            this.jin100 = jin100;
            this.jin100wj = jin100wj;
            this.jinzdy = jinzdy;
            this.jinzdywj = jinzdywj;
            this.zdymz = zdymz;
            this.zdy = zdy;
        }

        @Override
        public void onClick(View v) {
            // The 20 pair gets the highlight colours and the other cards are reset before the
            // amount changes.
            jin20.setCardBackgroundColor(Color.parseColor("#FFF6FFEA"));
            jin20wj.setCardBackgroundColor(Color.parseColor("#FF5AFF50"));
            jin10.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin10wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin50.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin50wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin70.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin70wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin100.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin100wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jinzdy.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jinzdywj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            zdymz.setVisibility(View.VISIBLE);
            zdy.setVisibility(View.GONE);
            // Any text still typed in zdy is kept, but songjin now holds 20 until the custom card
            // is tapped or the text is edited again.
            songjin = "20";
        }
    }

    // 设置金额为50的监听器
    class Amount50ClickListener implements View.OnClickListener {
        /**
         * The fields capture the same card set, so this listener can clear whichever card was
         * chosen before.
         */
        private final CardView jin10;
        private final CardView jin10wj;
        private final CardView jin20;
        private final CardView jin20wj;
        private final CardView jin50;
        private final CardView jin50wj;
        private final CardView jin70;
        private final CardView jin70wj;
        private final CardView jin100;
        private final CardView jin100wj;
        private final CardView jinzdy;
        private final CardView jinzdywj;
        private final TextView zdymz;
        private final EditText zdy;

        /**
         * show() passes the 20 pair first and the 50 pair in positions five and six, exactly as
         * declared here.
         */
        Amount50ClickListener(CardView jin20, CardView jin20wj, CardView jin10, CardView jin10wj,
                              CardView jin50, CardView jin50wj, CardView jin70, CardView jin70wj,
                              CardView jin100, CardView jin100wj, CardView jinzdy,
                              CardView jinzdywj, TextView zdymz, EditText zdy) {
            this.jin20 = jin20;
            this.jin20wj = jin20wj;
            this.jin10 = jin10;
            this.jin10wj = jin10wj;
            this.jin50 = jin50;
            this.jin50wj = jin50wj;
            this.jin70 = jin70;
            this.jin70wj = jin70wj;
            this.jin100 = jin100;
            this.jin100wj = jin100wj;
            this.jinzdy = jinzdy;
            this.jinzdywj = jinzdywj;
            this.zdymz = zdymz;
            this.zdy = zdy;
        }

        @Override
        public void onClick(View v) {
            // Every card is recoloured, not just the one chosen before, so the result does not
            // depend on the previous choice.
            jin20.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin20wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin10.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin10wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin50.setCardBackgroundColor(Color.parseColor("#FFF6FFEA"));
            jin50wj.setCardBackgroundColor(Color.parseColor("#FF5AFF50"));
            jin70.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin70wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin100.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin100wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jinzdy.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jinzdywj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            zdymz.setVisibility(View.VISIBLE);
            zdy.setVisibility(View.GONE);
            // After a tap on 50, confirm posts num=50 unless the custom field is edited again.
            songjin = "50";
        }
    }

    // 设置金额为70的监听器
    class Amount70ClickListener implements View.OnClickListener {
        /**
         * These fields serve the 70 card, which is highlighted by name below, whatever position it
         * held in the argument list.
         */
        private final CardView jin10;
        private final CardView jin10wj;
        private final CardView jin20;
        private final CardView jin20wj;
        private final CardView jin50;
        private final CardView jin50wj;
        private final CardView jin70;
        private final CardView jin70wj;
        private final CardView jin100;
        private final CardView jin100wj;
        private final CardView jinzdy;
        private final CardView jinzdywj;
        private final TextView zdymz;
        private final EditText zdy;

        /**
         * Positions five to eight take the 70 pair, then the 50 pair, the reverse of the 50
         * listener; the call in show() uses the same order.
         */
        Amount70ClickListener(CardView jin20, CardView jin20wj, CardView jin10, CardView jin10wj,
                              CardView jin70, CardView jin70wj, CardView jin50, CardView jin50wj,
                              CardView jin100, CardView jin100wj, CardView jinzdy,
                              CardView jinzdywj, TextView zdymz, EditText zdy) {
            this.jin20 = jin20;
            this.jin20wj = jin20wj;
            this.jin10 = jin10;
            this.jin10wj = jin10wj;
            this.jin70 = jin70;
            this.jin70wj = jin70wj;
            this.jin50 = jin50;
            this.jin50wj = jin50wj;
            this.jin100 = jin100;
            this.jin100wj = jin100wj;
            this.jinzdy = jinzdy;
            this.jinzdywj = jinzdywj;
            this.zdymz = zdymz;
            this.zdy = zdy;
        }

        @Override
        public void onClick(View v) {
            // The 70 pair gets the highlight colours and the other cards are reset.
            jin20.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin20wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin10.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin10wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin70.setCardBackgroundColor(Color.parseColor("#FFF6FFEA"));
            jin70wj.setCardBackgroundColor(Color.parseColor("#FF5AFF50"));
            jin50.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin50wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin100.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin100wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jinzdy.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jinzdywj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            zdymz.setVisibility(View.VISIBLE);
            zdy.setVisibility(View.GONE);
            // After a tap on 70, confirm posts num=70.
            songjin = "70";
        }
    }

    // 设置金额为100的监听器
    class Amount100ClickListener implements View.OnClickListener {
        /**
         * The fields hold the same views as in the other listeners, bound through this class's own
         * parameter order.
         */
        private final CardView jin10;
        private final CardView jin10wj;
        private final CardView jin20;
        private final CardView jin20wj;
        private final CardView jin50;
        private final CardView jin50wj;
        private final CardView jin70;
        private final CardView jin70wj;
        private final CardView jin100;
        private final CardView jin100wj;
        private final CardView jinzdy;
        private final CardView jinzdywj;
        private final TextView zdymz;
        private final EditText zdy;

        /**
         * The order matches the 70 listener's order, and show() passes the arguments the same way
         * for this listener.
         */
        Amount100ClickListener(CardView jin20, CardView jin20wj, CardView jin10, CardView jin10wj,
                              CardView jin70, CardView jin70wj, CardView jin50, CardView jin50wj,
                              CardView jin100, CardView jin100wj, CardView jinzdy,
                              CardView jinzdywj, TextView zdymz, EditText zdy) {
            this.jin20 = jin20;
            this.jin20wj = jin20wj;
            this.jin10 = jin10;
            this.jin10wj = jin10wj;
            this.jin70 = jin70;
            this.jin70wj = jin70wj;
            this.jin50 = jin50;
            this.jin50wj = jin50wj;
            this.jin100 = jin100;
            this.jin100wj = jin100wj;
            this.jinzdy = jinzdy;
            this.jinzdywj = jinzdywj;
            this.zdymz = zdymz;
            this.zdy = zdy;
        }

        @Override
        public void onClick(View v) {
            // Only the 100 pair ends up with the highlight colours after this runs.
            jin20.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin20wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin10.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin10wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin70.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin70wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin50.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin50wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin100.setCardBackgroundColor(Color.parseColor("#FFF6FFEA"));
            jin100wj.setCardBackgroundColor(Color.parseColor("#FF5AFF50"));
            jinzdy.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jinzdywj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            zdymz.setVisibility(View.VISIBLE);
            zdy.setVisibility(View.GONE);
            // After a tap on 100, confirm posts num=100.
            songjin = "100";
        }
    }

    // 自定义金额的监听器
    class CustomAmountClickListener implements View.OnClickListener {
        /**
         * These fields serve the custom-amount card, which swaps the label for the input field
         * instead of setting a fixed number.
         */
        private final CardView jin10;
        private final CardView jin10wj;
        private final CardView jin20;
        private final CardView jin20wj;
        private final CardView jin50;
        private final CardView jin50wj;
        private final CardView jin70;
        private final CardView jin70wj;
        private final CardView jin100;
        private final CardView jin100wj;
        private final CardView jinzdy;
        private final CardView jinzdywj;
        private final TextView zdymz;
        private final EditText zdy;

        /**
         * The parameter order matches the 70 and 100 listeners, and show() passes the arguments in
         * the same order.
         */
        CustomAmountClickListener(CardView jin20, CardView jin20wj, CardView jin10, CardView jin10wj,
                              CardView jin70, CardView jin70wj, CardView jin50, CardView jin50wj,
                              CardView jin100, CardView jin100wj, CardView jinzdy,
                              CardView jinzdywj, TextView zdymz, EditText zdy) {
            this.jin20 = jin20;
            this.jin20wj = jin20wj;
            this.jin10 = jin10;
            this.jin10wj = jin10wj;
            this.jin70 = jin70;
            this.jin70wj = jin70wj;
            this.jin50 = jin50;
            this.jin50wj = jin50wj;
            this.jin100 = jin100;
            this.jin100wj = jin100wj;
            this.jinzdy = jinzdy;
            this.jinzdywj = jinzdywj;
            this.zdymz = zdymz;
            this.zdy = zdy;
        }

        @Override
        public void onClick(View v) {
            // Each preset card is reset, and the custom card and its wj companion get the
            // highlight colours.
            jin20.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin20wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin10.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin10wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jin70.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin70wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin50.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin50wj.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin100.setCardBackgroundColor(Color.parseColor("#FFFFF1D8"));
            jin100wj.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            jinzdy.setCardBackgroundColor(Color.parseColor("#FFF6FFEA"));
            jinzdywj.setCardBackgroundColor(Color.parseColor("#FF5AFF50"));
            // This is the reverse of the preset listeners: the label hides and the input appears.
            zdymz.setVisibility(View.GONE);
            zdy.setVisibility(View.VISIBLE);
            // songjin takes whatever zdy holds right now, e.g. typed 35 earlier gives "35" and a
            // blank field gives "". Later edits keep it current through AmountTextWatcher.
            songjin = zdy.getText().toString();
        }
    }
}
