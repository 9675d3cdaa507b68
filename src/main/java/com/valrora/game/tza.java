/*
 * Shows one forum thread with its replies and lets the reader act on it. onCreate starts two GET
 * requests: LoadThreadTask hands the thread detail to parseJsonData, which fills the header views
 * and wires the header buttons, and LoadRepliesTask hands a page of replies to pllbjson, which
 * turns them into Thread objects for ThreadAdapter (header row, reply rows, one footer row).
 * Scrolling onto the footer asks for the next page through loadMoreData. Like, follow, star,
 * comment and reply requests go through PostActionTask, where the is...Action flags set just
 * before sending choose the response parser; audit requests go through shenhe. Results are moved
 * to the main thread before any view is touched.
 */
package com.valrora.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * 主题详情页面Activity
 * 功能：
 * 1. 显示主题详情和回复列表
 * 2. 支持滑动到底部加载更多回复
 * 3. 支持点赞、收藏、关注等互动功能
 * 4. 支持评论和回复功能
 * 5. 支持表情包
 */
public class tza extends Activity {
    // 用户信息存储相关常量
    private static final String PREF_NAME = "LoginPref";  // 用户信息存储文件名
    /**
     * The stored Cookie string under this key is attached by every request task in this class;
     * when the key is absent getLoginCookie returns an empty string and the Cookie header is left
     * out.
     */
    private static final String KEY_COOKIE = "cookie";     // 用户Cookie存储键名

    // 核心UI组件
    private RecyclerView mRecyclerView;      // 主题内容列表视图
    /**
     * Created once in onCreate around an empty list; every reply page, refresh and footer state
     * change in this activity goes through this one adapter.
     */
    private ThreadAdapter mAdapter;          // 回复列表适配器
    /**
     * Inflated once and placed by the adapter as row 0, so the thread detail scrolls away together
     * with the replies instead of staying fixed above them.
     */
    private View headerView;                 // 顶部内容视图

    // 数据相关变量
    private String tzid;                     // 主题ID
    /**
     * Raw body text from the detail response; parseJsonData renders it with smileys and link spans
     * and also hands it to glsz.
     */
    private String summary;                  // 主题内容
    /**
     * Copied as text from the detail response and passed on unchanged to glsz and djhf; it stays
     * null until the detail has been parsed.
     */
    private String is_post;
    /**
     * Filled from the detail's tzzz value and, like is_post, only passed on to glsz and djhf.
     */
    private String threadStatus;
    /**
     * Author's user id from the detail; the follow request and the coin dialog both send it, and
     * it keeps the int default 0 until parseJsonData has run.
     */
    private int uid;                         // 用户ID
    /**
     * Reply count kept exactly as the server sent it, as text; it is shown in two header views and
     * passed to djhf.
     */
    private String posts;                    // 回复数

    // 评论对话框相关组件
    private CommentDialog dialog;            // 评论对话框
    /**
     * Replaced by a new instance on every tap of a reply row's plgll view; only the latest one is
     * referenced.
     */
    public djhf replyMenu;
    /**
     * Send button of the dialog opened last; its listener decides whether the text goes out as a
     * comment or as a reply.
     */
    private LinearLayout sendButton;         // 发送按钮
    /**
     * Points at the input of whichever dialog was opened last; the send handlers look it up again
     * at send time before reading the text.
     */
    private EditText editTextComment;        // 评论输入框
    /**
     * Text of the last comment or reply read from the dialog when send was tapped.
     */
    private String comment;                  // 评论内容
    /**
     * Holds the toast last built by createCustomToast; each new message overwrites it, and the
     * failure handlers cancel the old one first so two messages do not queue up.
     */
    private Toast customToast;               // 自定义Toast提示
    /**
     * A new instance is built each time the detail response is parsed successfully.
     */
    public glsz threadMenu;
    /**
     * The gl layout of the activity, handed to glsz together with the thread fields once the
     * detail arrives.
     */
    private LinearLayout commentLayout;
    /**
     * Image container inside headerView; parseJsonData clears it and adds one view per image URL
     * of the thread.
     */
    private LinearLayout imageLayout;        // 图片布局容器
    /**
     * Set only while the footer row is being bound, so it stays null until the list has laid out
     * the footer at least once; the end-of-pages branch reads it.
     */
    private RecyclerView.ViewHolder footerHolder; // 加载提示行的视图持有者

    // 状态控制变量
    private boolean hasMorePages = true;     // 是否有更多页
    /**
     * True only from loadMoreData until that page's response is handled; it tells the reply
     * success handler to advance currentPage and to check for the end of the list.
     */
    private boolean isLoadingMore = false;   // 是否正在加载更多
    /**
     * Number of the last reply page loaded; loadMoreData asks for currentPage + 1, and posting a
     * comment or reply resets it to 1.
     */
    private int currentPage = 1;             // 当前页码
    /**
     * The five is...Action flags choose which parser handles a PostActionTask response; each
     * sender sets its own flag true and the other four false right before posting.
     */
    private boolean isFollowAction = false;  // 是否关注操作
    private boolean isStarAction = false;    // 是否收藏操作
    private boolean isEmojiPanelVisible = false;// 表情面板是否可见
    private boolean isCommentAction = false; // 是否评论操作
    /**
     * Holds the detail response's error value as text; parseJsonData treats the text false as a
     * thread that does not exist.
     */
    private String errorCode;                // 错误码
    private boolean isLikeAction = false;    // 是否点赞操作
    /**
     * When true, addData appends a page after the current replies; the scroll listener sets it
     * before each page load and a posted comment or reply clears it.
     */
    private boolean shouldAppendReplies = true;  // 是否追加回复
    private boolean isReplyAction = false;   // 是否回复操作
    /**
     * When true, addData replaces every reply with the incoming page; this is how page 1 is
     * reloaded after a new comment or reply.
     */
    private boolean isRefreshing = false;    // 是否正在刷新
    /**
     * True from the start of a finger drag until the list comes to rest, so scroll events caused
     * by layout changes alone do not start a page load.
     */
    private boolean isUserScrolling = false; // 是否用户正在滚动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window setup below has to happen here, before setContentView adds the layout.
        super.onCreate(savedInstanceState);
        // A window feature can only be requested before content is added, which is why this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 设置导航栏颜色为白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor exists from API 21, hence the version check; older devices
            // keep their default bar.
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        // 加载布局
        setContentView(R.layout.tz);
        // 获取传入的主题ID
        Intent intent = getIntent();
        // A missing extra gives null here, and string concatenation then puts the text null into
        // the request URLs as the thread id.
        tzid = intent.getStringExtra("tid");

        // 初始化RecyclerView
        mRecyclerView = findViewById(R.id.tzjm);
        // Vertical linear layout; the scroll listener below casts the layout manager to
        // LinearLayoutManager, so it has to stay this type.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 设置头部视图
        headerView = LayoutInflater.from(this).inflate(R.layout.tzlb, mRecyclerView, false);
        // The adapter starts with an empty list and the header is attached before setAdapter, so
        // the first layout already has header and footer rows.
        mAdapter = new ThreadAdapter(getThreadData());
        mAdapter.setHeaderView(headerView);
        mRecyclerView.setAdapter(mAdapter);

        // 添加滚动监听
        mRecyclerView.scrollToPosition(0);
        // The listener starts page loads when the footer becomes fully visible during a downward
        // drag.
        mRecyclerView.addOnScrollListener(new ScrollLoadListener());

        // 初始化图片布局
        imageLayout = headerView.findViewById(R.id.imageLayout);

        // 绑定收藏按钮点击事件
        ImageView scdj = findViewById(R.id.scdj);
        // Star toggling needs a login; the listener checks the stored login flag on each tap.
        scdj.setOnClickListener(new StarClickListener());

        // 绑定评论按钮点击事件
        LinearLayout commentBar = findViewById(R.id.plk);
        // Tapping the comment bar opens a new comment dialog every time.
        commentBar.setOnClickListener(new CommentClickListener());

        // 加载加载动画
        ImageView gifh = findViewById(R.id.gifhjz);
        // This animation stays on screen until parseJsonData hides the gifh container after a
        // fully parsed detail response.
        Glide.with(this)
                .load(R.drawable.jzz)
                .into(gifh);

        // 请求主题详情数据
        // Detail and page-1 replies are requested in parallel and may arrive in either order.
        new LoadThreadTask(tza.this).executeHttpRequest("https://forum.example/?Api/article?tid=" + tzid);

        // 请求回复列表数据
        new LoadRepliesTask(tza.this).executeHttpRequest("https://forum.example/?Api/pllb?tid=" + tzid + "&pageid=1");

    }


    // 主题详情请求任务类
    public class LoadThreadTask {
        /**
         * Kept so cancelHttpRequest can stop the call; each task object serves one request, and
         * every call site builds a new task.
         */
        private Call mCall;
        /**
         * Used to post results to the main thread and as the context for toasts and animations.
         */
        private Activity mActivity;
        /**
         * Built per task with 15-second connect and read timeouts and a pool keeping up to 5 idle
         * connections for 5 minutes.
         */
        private OkHttpClient client;

        public LoadThreadTask(Activity activity) {
            this.mActivity = activity;
            this.client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        /**
         * Builds a GET for url, adds the stored login Cookie when there is one, and enqueues it;
         * OkHttp runs the call on its own thread and reports to ResponseCallback.
         */
        public void executeHttpRequest(String url) {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url);

            // 添加Cookie头
            String cookie = getLoginCookie();
            // An empty string means nothing was stored, so the request goes out without a Cookie
            // header.
            if (!cookie.isEmpty()) {
                requestBuilder.addHeader("Cookie", cookie);
            }

            Request request = requestBuilder.build();
            // Stored before enqueueing so a cancel issued right after this method returns still
            // reaches the call.
            mCall = client.newCall(request);
            mCall.enqueue(new ResponseCallback());
        }

        /**
         * Does nothing when no request has been started yet.
         */
        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        /**
         * Both callbacks run on an OkHttp background thread, so they only read data and hand it on
         * to runnables on the main thread.
         */
        private class ResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory on the network thread and closes
                    // it; only the parsing runs on the main thread.
                    parseResponse(response.body().string());
                } else {
                    int sc = response.code();
                }
            }
        }

        /**
         * Failure handling touches views and toasts, so it is moved to the main thread.
         */
        private void handleException(Exception e) {
            mActivity.runOnUiThread(new FailureRunnable(e));
        }

        private void parseResponse(String responseData) {
            // Posted through the list, so it runs once the list is laid out: the header views that
            // parseJsonData looks up from the activity are in the window only from then on.
            mRecyclerView.post(new SuccessRunnable(responseData));
        }

        /**
         * Runs on the main thread with the exception that ended the call.
         */
        private class FailureRunnable implements Runnable {
            private final Exception e;

            public FailureRunnable(Exception e) {
                this.e = e;
            }

            @Override
            public void run() {
                // Only timeouts and refused connections produce a message; any other I/O failure
                // leaves the screen unchanged.
                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    if (customToast != null) {
                        // Cancelling first keeps an earlier message from staying up while the new
                        // one is shown.
                        customToast.cancel();
                    }
                    // Must precede the next lines: they animate the view of the toast this call
                    // creates and stores in customToast.
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    animation.setDuration(500);
                    // The slide-in animation is started on the toast view before show, so it plays
                    // as the toast appears, over 500 ms.
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
                    // The field write followed by setLoading(false) leaves the flag false and
                    // rebinds every row, which hides the footer spinner.
                    mAdapter.isLoading = false;
                    mAdapter.setLoading(false);
                }
            }
        }

        /**
         * Carries the body text to the main thread, where parseJsonData fills the header.
         */
        private class SuccessRunnable implements Runnable {
            private final String responseData;

            public SuccessRunnable(String responseData) {
                this.responseData = responseData;
            }

            @Override
            public void run() {
                parseJsonData(responseData);
            }
        }
    }

    // 主题列表适配器类
    public class ThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This is the list passed to the constructor, so setData and addData change it in place;
         * adapter positions are this list's indexes plus one for the header.
         */
        private List<Thread> mData;
        /**
         * Row order is one header at position 0, then the replies, then a single footer row at the
         * end.
         */
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_LOADING = 2;
        private View mHeaderView;
        /**
         * While true the footer shows its yc spinner and the scroll listener starts no new page
         * load; code outside the adapter writes this field directly as well as through setLoading.
         */
        private boolean isLoading = false;

        public ThreadAdapter(List<Thread> data) {
            mData = data;
        }

        // 设置数据
        public void setData(List<Thread> data) {
            // Replaces the contents in place without telling the list; a caller has to send its
            // own change notice afterwards.
            mData.clear();
            mData.addAll(data);
        }

        // 添加数据
        public void addData(List<Thread> data) {
            // Append mode: with 10 replies held and a page of 10 arriving, the new replies take
            // list indexes 10 to 19.
            if (shouldAppendReplies) {
                int positionStart = mData.size();
                mData.addAll(data);
                notifyItemRangeInserted(positionStart, data.size());
            }
            // Refresh mode swaps in the incoming page with no notice here; pllbjson sends
            // notifyDataSetChanged right after. Callers keep the two flags opposite, so one branch
            // runs per page.
            if (isRefreshing) {
                mData.clear();
                mData.addAll(data);
            }
        }

        public void setHeaderView(View headerView) {
            mHeaderView = headerView;
            // This runs before the adapter is attached in onCreate, so the notice reaches no
            // observer; getItemCount already counts the header from then on.
            notifyItemInserted(0);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header only while a header view is set; without one, replies start
            // at 0.
            if (position == 0 && mHeaderView != null) {
                return VIEW_TYPE_HEADER;
            }
            // The position just past the last reply is the footer: with a header and 3 replies,
            // rows 1 to 3 are replies and row 4 is the footer.
            if (position == mData.size() + (mHeaderView != null ? 1 : 0)) {
                return VIEW_TYPE_LOADING;
            }
            return VIEW_TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // There is one header position, so each header holder wraps the same headerView
            // instance.
            if (viewType == VIEW_TYPE_HEADER) {
                return new HeaderViewHolder(mHeaderView);
            } else if (viewType == VIEW_TYPE_LOADING) {
                // The footer comes from jzts and holds the yc spinner and the xswc end-of-list
                // text used elsewhere in this class.
                View loadingView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.jzts, parent, false);
                return new LoadingViewHolder(loadingView);
            } else {
                // Reply rows come from pljm; ViewHolder looks up its child views once per inflated
                // row.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pljm, parent, false);
                return new ViewHolder(view);
            }
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View headerView) {
                super(headerView);
            }
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Kept so the page-load handler can reach the footer's views outside binding. Only
            // the footer is kept, as header and reply rows hold no xswc or yc.
            if (holder instanceof LoadingViewHolder) {
                footerHolder = holder;
            }
            if (holder instanceof ViewHolder) {
                // Subtracts the header slot: position 1 binds reply 0, position 2 binds reply 1.
                Thread thread = mData.get(position - (mHeaderView != null ? 1 : 0));
                ((ViewHolder) holder).bind(thread);
            } else if (holder instanceof LoadingViewHolder) {
                // The footer spinner follows the adapter's isLoading flag on each rebind.
                if (isLoading) {
                    LinearLayout yc = footerHolder.itemView.findViewById(R.id.yc);
                    yc.setVisibility(View.VISIBLE);
                    // The whole footer row is made visible as well, in case it was hidden earlier.
                    holder.itemView.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout yc = footerHolder.itemView.findViewById(R.id.yc);
                    yc.setVisibility(View.GONE);
                }
            }
        }

        /**
         * notifyDataSetChanged rebinds every row, not just the footer, so each call re-runs bind
         * for all visible replies.
         */
        public void setLoading(boolean isLoading) {
            this.isLoading = isLoading;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra row for the header and one for the footer: 10 replies give 12 rows.
            return mData.size() + (mHeaderView != null ? 1 : 0) + 1;
        }

        /**
         * Holds the child views of one reply row; the lookups are done once in the constructor and
         * reused across rebinds.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView content;
            private ImageView pltx, lvdj, txkbl;
            private TextView userpla, plsj, rznmz, hfwzTextView, hfal;
            private TextView plgll, hfwbTextView, lou;
            private LinearLayout ts, rzbj, hft;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // 初始化各个视图控件
                pltx = itemView.findViewById(R.id.pltx);
                userpla = itemView.findViewById(R.id.userpl);
                plsj = itemView.findViewById(R.id.plsj);
                content = itemView.findViewById(R.id.plwz);
                ts = itemView.findViewById(R.id.zd);
                rzbj = itemView.findViewById(R.id.rzys);
                rznmz = itemView.findViewById(R.id.rzmz);
                hft = itemView.findViewById(R.id.hf);
                hfwbTextView = itemView.findViewById(R.id.hfwb);
                hfwzTextView = itemView.findViewById(R.id.hfwz);
                lvdj = itemView.findViewById(R.id.tzdj);
                hfal = itemView.findViewById(R.id.hfal);
                lou = itemView.findViewById(R.id.lou);
                plgll = itemView.findViewById(R.id.plgll);
                txkbl = itemView.findViewById(R.id.txkla);
            }

            // 绑定数据到视图
            public void bind(Thread thread) {
                // Cleared first so a recycled row never keeps the previous reply's frame while the
                // new one loads or is hidden.
                txkbl.setImageDrawable(null);

                // The zd view is shown only when top is exactly 1; any other number hides it.
                if (thread.top == 1) {
                    ts.setVisibility(View.VISIBLE);
                } else {
                    ts.setVisibility(View.GONE);
                }

                try {
                    // 设置头像框
                    if (thread.txk.equals("1")) {
                        Glide.with(tza.this)
                                .load(R.drawable.txkhk)
                                .into(txkbl);
                        txkbl.setVisibility(View.VISIBLE);
                    } else if (thread.txk.equals("2")) {
                        Glide.with(tza.this)
                                .load(R.drawable.sheng)
                                .into(txkbl);
                        txkbl.setVisibility(View.VISIBLE);
                    } else if (thread.txk.equals("3")) {
                        Glide.with(tza.this)
                                .load(R.drawable.xiong)
                                .into(txkbl);
                        txkbl.setVisibility(View.VISIBLE);
                    } else if (thread.txk.equals("4")) {
                        Glide.with(tza.this)
                                .load(R.drawable.xingxing)
                                .into(txkbl);
                        txkbl.setVisibility(View.VISIBLE);
                    } else if (thread.txk.equals("5")) {
                        Glide.with(tza.this)
                                .load(R.drawable.duying)
                                .into(txkbl);
                        txkbl.setVisibility(View.VISIBLE);
                    } else if (thread.txk.equals("6")) {
                        Glide.with(tza.this)
                                .load(R.drawable.yuansu)
                                .into(txkbl);
                        txkbl.setVisibility(View.VISIBLE);
                    } else if (thread.txk.equals("7")) {
                        Glide.with(tza.this)
                                .load(R.drawable.xfch)
                                .into(txkbl);
                        txkbl.setVisibility(View.VISIBLE);
                    } else if (thread.txk.equals("8")) {
                        Glide.with(tza.this)
                                .load(R.drawable.cao)
                                .into(txkbl);
                        txkbl.setVisibility(View.VISIBLE);
                    } else {
                        txkbl.setVisibility(View.GONE);
                    }

                    // 设置回复点击事件
                    hfal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new dialog per tap; it replaces the dialog field, and
                            // parseReplyJson later dismisses whatever dialog that field holds.
                            dialog = new CommentDialog(tza.this);
                            dialog.show();

                            // The dialog's views are looked up only after show(), the point by
                            // which a Dialog has run its onCreate.
                            sendButton = dialog.findViewById(R.id.fbpl);
                            sendButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Marks the next PostActionTask response as a reply, so it
                                    // goes to parseReplyJson.
                                    isFollowAction = false;
                                    isStarAction = false;
                                    isCommentAction = false;
                                    isReplyAction = true;
                                    isLikeAction = false;
                                    // Looked up again at send time so the text comes from this
                                    // dialog's input.
                                    editTextComment = dialog.findViewById(R.id.bjkpl);
                                    comment = editTextComment.getText().toString();
                                    // Sends the thread id, the typed text, and the replied reply's
                                    // author uid, content and author name, so the server can
                                    // attach the quote.
                                    FormBody body = new FormBody.Builder()
                                            .add("id", tzid)
                                            .add("content", comment)
                                            .add("uid1", String.valueOf(thread.uidpl))
                                            .add("nr", String.valueOf(thread.content))
                                            .add("user1", String.valueOf(thread.userName))
                                            .build();
                                    new PostActionTask(tza.this).executeHttpPostRequest(
                                            "https://forum.example/api/huifu", body);
                                }
                            });

                            // The field now points at this dialog's input; initImageClickListener
                            // below reads the dialog field, which was assigned just above.
                            editTextComment = dialog.findViewById(R.id.bjkpl);
                            LinearLayout emojiPanel = dialog.findViewById(R.id.lmwd);
                            // Tapping the input hides the emoji panel so the soft keyboard and the
                            // panel are not both up.
                            editTextComment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    emojiPanel.setVisibility(View.GONE);
                                }
                            });
                            // Wires the dialog's emoji images to insert their bracketed tags at
                            // the cursor of this input.
                            initImageClickListener(editTextComment);
                            // The hint names the author of the reply being answered.
                            editTextComment.setHint("你正在回复:" + thread.userName);

                            // SmileyEditText watches this input's text changes.
                            editTextComment.addTextChangedListener(new SmileyEditText(editTextComment));

                            ImageView bqd = dialog.findViewById(R.id.bqd);
                            bqd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Toggles the panel; when it opens, the soft keyboard is
                                    // hidden using the panel's window token.
                                    if (isEmojiPanelVisible) {
                                        emojiPanel.setVisibility(View.GONE);
                                        isEmojiPanelVisible = false;
                                    } else {
                                        emojiPanel.setVisibility(View.VISIBLE);
                                        isEmojiPanelVisible = true;
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(emojiPanel.getWindowToken(), 0);
                                    }
                                }
                            });
                        }
                    });

                    // 设置回复按钮点击事件
                    plgll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyMenu = new djhf();
                            replyMenu.initializeCommentDialog(tza.this, tzid, thread.pid,
                                    thread.userName, is_post, threadStatus, thread.plzz, thread.content, itemView, posts);
                        }
                    });

                    // 设置头像点击事件
                    pltx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reply author's avatar opens grjm for that user name.
                            Intent intent = null;
                            try {
                                // Class.forName resolves the target activity by name; a
                                // ClassNotFoundException is rethrown as NoClassDefFoundError, an
                                // Error that ends the tap with a crash.
                                intent = new Intent(tza.this, Class.forName("com.valrora.game.grjm"));
                            } catch (ClassNotFoundException e) {
                                throw new NoClassDefFoundError(e.getMessage());
                            }
                            intent.putExtra("user", thread.userName);
                            startActivity(intent);
                        }
                    });

                    // A non-zero uid1 means this reply quotes another one; the quote area then
                    // shows the quoted author and the quoted text nr with smileys parsed. With
                    // uid1 0 the area is hidden.
                    if (thread.uid1 != 0) {
                        hft.setVisibility(View.VISIBLE);
                        hfwbTextView.setText("回复:" + thread.user1);
                        hfwzTextView.setText(new SmileyParser().parseText(tza.this, thread.nr));
                    } else {
                        hft.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception above is logged and bind returns here, so the name, time,
                    // avatar and content below are not set for this row.
                    e.printStackTrace();
                    return;
                }

                // The badge colour starts from rzys; text that parseColor cannot read falls back
                // to white.
                int backgroundColor;
                try {
                    try {
                        backgroundColor = Color.parseColor(thread.rzys);
                    } catch (IllegalArgumentException e) {
                        backgroundColor = Color.WHITE;
                    }

                    // Only the exact text #FFFFFF hides the badge. Lowercase #ffffff, or text that
                    // fell back to white above, still shows a white badge.
                    if (thread.rzys.equals("#FFFFFF")) {
                        rzbj.setVisibility(View.GONE);
                    } else {
                        LinearLayout layout = itemView.findViewById(R.id.rzys);
                        layout.setBackgroundColor(backgroundColor);
                        // The rounded drawable with an 8-pixel radius replaces the plain colour
                        // background set one line earlier.
                        Drawable backgroundDrawable = getRoundRectDrawable(8, backgroundColor);
                        layout.setBackground(backgroundDrawable);
                        layout.setVisibility(View.VISIBLE);
                        rznmz.setText(thread.rzmz);
                    }

                    // 设置用户名和其他文本
                    userpla.setText(thread.userName);
                    // The reply time arrives already formatted by the server, unlike the header
                    // time, which goes through formatTimestamp.
                    plsj.setText(thread.atime_str);
                    // The floor label is the server's key value with a suffix character appended.
                    lou.setText(thread.key + "楼");
                    // The avatar loads with the row's own context, unlike the other images in this
                    // holder.
                    Glide.with(itemView.getContext()).load(thread.avatar).into(pltx);

                    // 解析并设置表情
                    content.setText(new SmileyParser().parseText(tza.this, thread.content));

                    // 设置标识
                    if (thread.zzrz) {
                        ImageView zdw = itemView.findViewById(R.id.zz);
                        zdw.setVisibility(View.VISIBLE);
                    } else {
                        ImageView zdw = itemView.findViewById(R.id.zz);
                        zdw.setVisibility(View.GONE);
                    }

                    // The rzbz mark is shown only when result is exactly rz.
                    if (thread.result.equals("rz")) {
                        ImageView zdw = itemView.findViewById(R.id.rzbz);
                        zdw.setVisibility(View.VISIBLE);
                    } else {
                        ImageView zdw = itemView.findViewById(R.id.rzbz);
                        zdw.setVisibility(View.GONE);
                    }

                    // 设置等级徽章
                    if (thread.user_lv.equals("Lv:1")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv0)
                                .into(lvdj);
                    }
                    if (thread.user_lv.equals("Lv:2")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv1)
                                .into(lvdj);
                    }
                    if (thread.user_lv.equals("Lv:3")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv2)
                                .into(lvdj);
                    }
                    if (thread.user_lv.equals("Lv:4")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv3)
                                .into(lvdj);
                    }
                    if (thread.user_lv.equals("Lv:5")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv4)
                                .into(lvdj);
                    }
                    if (thread.user_lv.equals("Lv:6")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv5)
                                .into(lvdj);
                    }
                    if (thread.user_lv.equals("Lv:7")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv6)
                                .into(lvdj);
                    }
                    if (thread.user_lv.equals("Lv:8")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv7)
                                .into(lvdj);
                    }
                    if (thread.user_lv.equals("Lv:9")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv8)
                                .into(lvdj);
                    }
                    if (thread.user_lv.equals("Lv:Max")) {
                        Glide.with(tza.this)
                                .load(R.drawable.ic_lv9)
                                .into(lvdj);
                    }
                } catch (Exception e) {
                    // Errors in this block are only logged; the row keeps whatever was set before
                    // the failure.
                    e.printStackTrace();
                }
            }
        }
    }

    // 回复列表请求任务类
    public class LoadRepliesTask {
        /**
         * Kept so cancelHttpRequest can stop the pending page request.
         */
        private Call mCall;
        private Activity mActivity;
        private OkHttpClient client;

        /**
         * Same client settings as the other tasks: 15-second timeouts and up to 5 idle pooled
         * connections for 5 minutes.
         */
        public LoadRepliesTask(Activity activity) {
            this.mActivity = activity;
            this.client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        public void executeHttpRequest(String url) {
            // Like the detail, action and audit requests, the reply list carries the login
            // Cookie, so the server can mark the reader's own replies (plzz).
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url);

            String cookie = getLoginCookie();
            if (!cookie.isEmpty()) {
                requestBuilder.addHeader("Cookie", cookie);
            }

            Request request = requestBuilder.build();
            // The call is stored before it is enqueued so cancelHttpRequest can reach it
            // immediately.
            mCall = client.newCall(request);
            mCall.enqueue(new ResponseCallback());
        }

        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        /**
         * Runs on an OkHttp thread; both outcomes are handed to the main thread.
         */
        private class ResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read whole here; the parsing runs later on the main thread.
                    parseResponse(response.body().string());
                } else {
                    // The unread body is closed, and the status becomes an IOException such as
                    // HTTP 404, so FailureRunnable still ends the page load and resets the footer.
                    response.close();
                    handleException(new IOException("HTTP " + response.code()));
                }
            }
        }

        private void handleException(Exception e) {
            mActivity.runOnUiThread(new FailureRunnable(e));
        }

        private void parseResponse(String responseData) {
            // Reply parsing rebuilds list rows, so it has to run on the main thread.
            mActivity.runOnUiThread(new SuccessRunnable(responseData));
        }

        private class FailureRunnable implements Runnable {
            private final Exception e;

            public FailureRunnable(Exception e) {
                this.e = e;
            }

            @Override
            public void run() {
                // For timeouts and refused connections an earlier toast is cancelled; no new
                // message is shown here.
                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    if (customToast != null) {
                        customToast.cancel();
                    }
                }
                // Any failed page load ends the load, so the footer spinner goes and the next
                // scroll asks for the same page again.
                isLoadingMore = false;
                // setLoading(false) clears the adapter flag and rebinds the footer without its
                // spinner, so the scroll listener may ask again.
                mAdapter.setLoading(false);
            }
        }

        private class SuccessRunnable implements Runnable {
            private final String responseData;

            public SuccessRunnable(String responseData) {
                this.responseData = responseData;
            }

            @Override
            public void run() {
                // pllbjson runs first, so the adapter already holds the new page when the
                // end-of-list check below runs.
                pllbjson(responseData);

                // Only loads started by loadMoreData reach this block; the first page and the
                // reload after a post leave currentPage alone.
                if (isLoadingMore) {
                    JSONArray postList = null;
                    // The body is parsed a second time just to count the replies; on a JSON error
                    // postList stays null and the page counts as the end.
                    try {
                        JSONObject reader = new JSONObject(responseData);
                        JSONObject data = reader.getJSONObject("data");
                        postList = data.getJSONArray("PostList");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // An empty or unreadable page ends paging: hasMorePages goes false so the
                    // scroll listener stops requesting pages.
                    if (postList == null || postList.length() == 0) {
                        if (customToast != null) {
                            customToast.cancel();
                        }
                        // The flag is cleared without a rebind, so the footer views are switched
                        // by hand below.
                        mAdapter.isLoading = false;
                        hasMorePages = false;
                        // footerHolder is the footer holder onBindViewHolder saw last. The xswc and yc
                        // views are looked up in that holder's view.
                        TextView wcl = footerHolder.itemView.findViewById(R.id.xswc);
                        wcl.setVisibility(View.VISIBLE);
                        LinearLayout yc = footerHolder.itemView.findViewById(R.id.yc);
                        yc.setVisibility(View.GONE);
                        // Tells the reader there are no more comments, with the same slide-in
                        // animation as the other toasts.
                        createCustomToast(mActivity, "没有更多评论了");
                        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                        animation.setDuration(500);
                        customToast.getView().startAnimation(animation);
                        showCustomToast();
                    }
                    // Advanced even for an empty page: if page 3 comes back empty, currentPage
                    // becomes 3, but no further request uses it until a post resets it to 1.
                    currentPage++;
                    // Ends this load so the next qualifying scroll can start another.
                    isLoadingMore = false;
                }
            }
        }
    }

    // 操作请求任务类（关注、收藏、点赞、评论、回复）
    public class PostActionTask {
        /**
         * Kept so cancelHttpRequest can stop the pending action request.
         */
        private Call mCall;
        private Activity mActivity;
        private OkHttpClient client;

        /**
         * Same client settings as the GET tasks: 15-second timeouts and a pool of up to 5 idle
         * connections kept 5 minutes.
         */
        public PostActionTask(Activity activity) {
            this.mActivity = activity;
            this.client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        /**
         * POSTs the given form with AJAX-style headers; the response body goes to whichever action
         * parser the flags select.
         */
        public void executeHttpPostRequest(String url, RequestBody requestBody) {
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Accept", "application/json, text/javascript, */*;q=0.01")
                    .addHeader("X-Requested-With", "XMLHttpRequest")
                    .build();

            // 添加Cookie头
            String cookie = getLoginCookie();
            if (!cookie.isEmpty()) {
                // A built Request cannot be changed, so the Cookie is added by copying it through
                // newBuilder and building again.
                request = request.newBuilder().addHeader("Cookie", cookie).build();
            }

            // Stored so cancelHttpRequest can stop it; the result is delivered on an OkHttp
            // thread.
            mCall = client.newCall(request);
            mCall.enqueue(new ResponseCallback());
        }

        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        /**
         * Callbacks run on the network thread; they only read the body and hand it on.
         */
        private class ResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Only successful responses are read and parsed; the body is consumed as text
                    // here.
                    parseResponse(response.body().string());
                } else {
                    int sc = response.code();
                }
            }
        }

        /**
         * The failure toast and adapter reset touch views, so they run on the main thread.
         */
        private void handleException(Exception e) {
            mActivity.runOnUiThread(new FailureRunnable(e));
        }

        private void parseResponse(String responseData) {
            mActivity.runOnUiThread(new SuccessRunnable(responseData));
        }

        private class FailureRunnable implements Runnable {
            private final Exception e;

            public FailureRunnable(Exception e) {
                this.e = e;
            }

            @Override
            public void run() {
                // Only timeouts and refused connections get a message; other failures change
                // nothing on screen.
                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    if (customToast != null) {
                        customToast.cancel();
                    }
                    // Built before the animation lines, which operate on this new toast's view.
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    animation.setDuration(500);
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
                    // Clears the adapter flag and rebinds, hiding the footer spinner in case it
                    // was showing.
                    mAdapter.isLoading = false;
                    mAdapter.setLoading(false);
                }
            }
        }

        private class SuccessRunnable implements Runnable {
            private final String responseData;

            public SuccessRunnable(String responseData) {
                this.responseData = responseData;
            }

            @Override
            public void run() {
                // 根据当前操作类型分发响应
                if (isFollowAction) {
                    parseFollowJson(responseData);
                }
                if (isStarAction) {
                    parseStarJson(responseData);
                }
                if (isCommentAction) {
                    parseCommentJson(responseData);
                }
                if (isReplyAction) {
                    parseReplyJson(responseData);
                }
                if (isLikeAction) {
                    parseLikeJson(responseData);
                }
            }
        }
    }

    // 返回按钮点击处理
    public void tuichu(View view) {
        // Closes this activity and returns to the previous screen.
        finish();
    }

    // 点赞按钮点击处理
    public void zpdj(View view) {
        // Reads the same LoginPref file as PREF_NAME; a missing isLoggedIn entry counts as logged
        // out.
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPref", MODE_PRIVATE);
        boolean isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false);

        // Without a login a message is shown and dljma is started instead of sending the vote.
        if (!isLoggedIn) {
            createCustomToast(this, "你还没有登录，请先登录");
            showCustomToast();
            Intent in = null;
            try {
                in = new Intent(this, Class.forName("com.valrora.game.dljma"));
            } catch (ClassNotFoundException e) {
                // A missing dljma class is rethrown as NoClassDefFoundError, which ends the tap
                // with a crash.
                throw new NoClassDefFoundError(e.getMessage());
            }
            startActivity(in);
        } else {
            isFollowAction = false;
            isStarAction = false;
            isCommentAction = false;
            isReplyAction = false;
            // Routes the upcoming response to parseLikeJson.
            isLikeAction = true;
            // Votes on the thread itself: type thread1 together with the thread id.
            FormBody body = new FormBody.Builder()
                    .add("type", "thread1")
                    .add("id", tzid)
                    .build();
            new PostActionTask(tza.this).executeHttpPostRequest(
                    "https://forum.example/?s=post/vote", body);
        }
    }

    // 关注按钮点击处理
    public void gzl(View view) {
        // Same login check as the like handler, against the same preferences file.
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPref", MODE_PRIVATE);
        boolean isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false);

        // Without a login the follow request is not sent and dljma is started.
        if (!isLoggedIn) {
            createCustomToast(this, "你还没有登录，请先登录");
            showCustomToast();
            Intent in = null;
            try {
                in = new Intent(this, Class.forName("com.valrora.game.dljma"));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            startActivity(in);
        } else {
            isFollowAction = true;
            isReplyAction = false;
            isStarAction = false;
            isLikeAction = false;
            // Routes the upcoming response to parseFollowJson.
            isCommentAction = false;
            // Sends the thread author's uid, which is still 0 if the detail has not been parsed
            // yet.
            FormBody body = new FormBody.Builder()
                    .add("uid", String.valueOf(uid))
                    .build();
            new PostActionTask(tza.this).executeHttpPostRequest(
                    "https://forum.example/?s=friend/friend_state", body);
        }
    }


    /**
     * 回复数据处理部分
     *
     * @param jsonData 包含回复数据的JSON字符串
     */
    private void pllbjson(String jsonData) {
        // The response can arrive after the activity has closed; nothing is bound to its views
        // then.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // 创建一个临时列表来存储本次请求的新数据
        List<Thread> newThreads = new ArrayList<>();

        try {
            JSONObject reader = new JSONObject(jsonData);
            JSONObject data = reader.getJSONObject("data");
            JSONArray postList = data.getJSONArray("PostList");

            // 将新数据添加到临时列表中
            for (int i = 0; i < postList.length(); i++) {
                JSONObject postObject = postList.getJSONObject(i);
                Thread thread = new Thread(postObject);
                newThreads.add(thread);
            }

            // 将新数据添加到 RecyclerView
            mAdapter.isLoading = true;
            mAdapter.setLoading(false);
            // addData appends or replaces according to shouldAppendReplies and isRefreshing.
            mAdapter.addData(newThreads);
            // A full change notice follows, so all rows, including the footer, are rebound with
            // the new list.
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // 解析失败时忽略
            return;
        }
    }

    /**
     * 关注功能处理部分
     *
     * @param jsonData 包含关注操作结果的JSON字符串
     */
    private void parseFollowJson(String jsonData) {
        // 检查Activity状态
        if (isFinishing() || isDestroyed()) {
            // Nothing is shown for a response that arrives after the activity started closing.
            return;
        }
        try {
            JSONObject reader = new JSONObject(jsonData);
            // Without an info key nothing happens; with one, the server text is shown as a toast
            // verbatim.
            if (reader.has("info")) {
                String info = reader.optString("info");
                createCustomToast(this, info);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
                animation.setDuration(500);
                customToast.getView().startAnimation(animation);
                showCustomToast();
                // The label changes only for the two exact success texts; any other text leaves it
                // as it is.
                if (info.equals("添加成功!")) {
                    TextView gzlm = findViewById(R.id.gzlm);
                    gzlm.setText("已关注");
                }
                if (info.equals("删除成功!")) {
                    TextView gzlm = findViewById(R.id.gzlm);
                    gzlm.setText("关注");
                }
            }

        } catch (JSONException e) {
            // Reached when the body is not valid JSON.
            createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }


    /**
     * 点赞功能处理部分
     *
     * @param jsonData 包含点赞操作结果的JSON字符串
     */
    private void parseLikeJson(String jsonData) {
        // 检查Activity状态
        if (isFinishing() || isDestroyed()) {
            // Skips the update once the activity is finishing or destroyed.
            return;
        }
        try {
            JSONObject reader = new JSONObject(jsonData);
            // The server text is shown as given, whatever it says.
            if (reader.has("info")) {
                String info = reader.optString("info");
                createCustomToast(this, info);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
                animation.setDuration(500);
                customToast.getView().startAnimation(animation);
                showCustomToast();
                // Only the exact vote success text switches the icon to the selected image;
                // nothing here switches it back.
                if (info.equals("投票成功")) {
                    ImageView likeButton = findViewById(R.id.zpdj);
                    Glide.with(this)
                            .load(R.drawable.like_selected)
                            .into(likeButton);
                }
            }

        } catch (JSONException e) {
            // Shown when the vote response is not valid JSON.
            createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }


    /**
     * 创建自定义提示框。
     *
     * @param context   上下文信息。
     * @param textToShow 要显示的文本内容。
     */
    private void createCustomToast(Context context, String textToShow) {
        // The toast layout is inflated with no parent, since a Toast view is not attached to the
        // activity's view tree.
        LayoutInflater inflater = LayoutInflater.from(context); // 用于加载自定义的Toast视图
        View layout = inflater.inflate(R.layout.custom_toast, null); // 加载自定义的Toast布局
        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(textToShow); // 设置TextView显示的文本内容
        // Each call builds a new Toast and overwrites the field without cancelling the old one;
        // callers that need that cancel it first.
        customToast = new Toast(context); // 创建Toast对象
        customToast.setDuration(Toast.LENGTH_SHORT); // 设置显示时长
        // Centred on screen with no offset, independent of the slide-in animation callers add.
        customToast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置，居中显示
        customToast.setView(layout); // 将自定义布局设置到Toast中
    }

    /**
     * 显示自定义提示框。
     */
    private void showCustomToast() {
        // Guards against being called before any toast has been built.
        if (customToast != null) {
            customToast.show(); // 显示自定义提示框
        }
    }


    /**
     * 格式化Unix时间戳为相对时间描述。
     *
     * @param timestamp Unix时间戳（秒）。
     * @return 格式化后的时间描述。
     */
    private String formatTimestamp(String timestamp) {
        // Expects whole seconds; text that is not a number throws NumberFormatException, which the
        // JSONException catch in parseJsonData does not handle.
        long time = Long.parseLong(timestamp); // 将字符串形式的时间戳转换为长整型
        long currentTime = System.currentTimeMillis() / 1000; // 获取当前时间（秒）
        // A timestamp in the future gives a negative difference, which falls into the first branch
        // and shows negative seconds.
        long difference = currentTime - time; // 计算与当前时间的差值

        String result;
        // 45 seconds gives 45 seconds ago; 90 seconds gives 1 minute ago, because 90 / 60 is 1 in
        // integer division.
        if (difference < 60) { // 小于1分钟
            result = "发布于" + difference + "秒前";
        } else if (difference < 60 * 60) { // 小于1小时
            result = "发布于" + (difference / 60) + "分钟前";
        } else if (difference < 60 * 60 * 24) { // 小于1天
            // 7200 seconds gives 2 hours ago.
            result = "发布于" + (difference / (60 * 60)) + "小时前";
        } else if (difference < 60 * 60 * 24 * 7) { // 小于1周
            // Up to 6 whole days are shown in days.
            result = "发布于" + (difference / (60 * 60 * 24)) + "天前";
        } else if (difference < 60 * 60 * 24 * 30) { // 小于30天
            // 10 days is 864000 seconds, and 864000 / 604800 gives 1 week.
            result = "发布于" + (difference / (60 * 60 * 24 * 7)) + "周前";
        } else if (difference < 60 * 60 * 24 * 360) { // 小于360天
            // Months count as 30 days: 45 days is 3888000 seconds, and 3888000 / 2592000 gives 1
            // month.
            result = "发布于" + (difference / (60 * 60 * 24 * 30)) + "个月前";
        } else { // 大于或等于360天
            // Years count as 360 days: 400 days gives 1 year.
            result = "发布于" + (difference / (60 * 60 * 24 * 360)) + "年前";
        }

        return result;
    }


    /**
     * 根据传入的颜色值和角半径值，创建圆角矩形背景。
     *
     * @param cornerRadius 圆角半径值
     * @param color        背景颜色
     * @return 圆角矩形背景的Drawable对象
     */
    private Drawable getRoundRectDrawable(int cornerRadius, int color) {
        // 创建GradientDrawable对象
        GradientDrawable drawable = new GradientDrawable();
        // 设置形状为矩形
        drawable.setShape(GradientDrawable.RECTANGLE);
        // 设置背景颜色
        drawable.setColor(color);
        // 设置角半径值
        drawable.setCornerRadius(cornerRadius);
        // The radius is in pixels, so the same value looks smaller on denser screens.
        return drawable;
    }


    /**
     * 主题详情数据处理部分
     *
     * @param jsonData 包含主题详情数据的JSON字符串
     */
    private void parseJsonData(String jsonData) {
        // 检查Activity状态
        if (isFinishing() || isDestroyed()) {
            // The detail can arrive after the activity closed; nothing is filled in then.
            return;
        }

        try {
            JSONObject reader = new JSONObject(jsonData);
            // A response without an error key throws and lands in the generic failure toast.
            errorCode = reader.getString("error"); // 获取错误码
            // 判断错误码是否为false
            if (errorCode.equals("false")) {
                createCustomToast(this, "不存在该主题，可能已经被删除");
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
                animation.setDuration(500);
                customToast.getView().startAnimation(animation);
                showCustomToast();
                // finish() does not leave this method; parsing continues below, and the activity
                // closes after control returns to the main loop.
                finish();
            }
            // Every getX below throws on a missing key, and the catch then skips the rest,
            // including hiding the loading container further down.
            JSONObject data = reader.getJSONObject("data");

            // 主题主帖信息
            JSONObject thread_data = data.getJSONObject("thread_data");
            String title = thread_data.getString("title");  // 主题标题
            // Stored for the follow request and the coin dialog.
            uid = thread_data.getInt("uid");  // 用户ID
            summary = thread_data.getString("summary");  // 主题摘要
            String userName = thread_data.getString("user");
            JSONObject avatarObject = thread_data.getJSONObject("avatar");
            String avatar = avatarObject.getString("a");
            String atime = thread_data.getString("atime");
            int top = thread_data.getInt("state");
            // Kept for the header labels and for djhf.
            posts = thread_data.getString("posts");
            String result = data.getString("result");
            String zb = data.getString("txk");
            String bktp = data.getString("bktp");
            String zdl = data.getString("dzl");
            String bkmz = data.getString("bkmz");
            int shenhe = thread_data.getInt("shenhe");
            // Both values are kept for the menus built from this detail and from reply rows.
            threadStatus = data.getString("tzzz");
            is_post = data.getString("is_post");
            String user_lv = data.getString("user_lv");
            String badgeCodes = data.getString("rztp");
            String star = thread_data.getString("star");
            String rznmz = data.getString("rzmz");
            String rzys = data.getString("rzys");
            String goods = thread_data.getString("goods");

            // 将主题信息写入本地文件
            try {
                // One file per thread title under the app's private liulian folder; opening a
                // thread with the same title overwrites it.
                String fileName = title + ".txt";
                String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(new Date());
                // Three lines: local time of this visit, thread id and bkmz.
                String fileContent = time + "\n" + tzid + "\n" + bkmz;
                File dir = new File(getFilesDir(), "liulian");
                // mkdir creates only the last folder level; its parent, the files directory, is
                // provided by the system.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(dir, fileName);
                // The file is written only when its resolved path lies inside the folder: a title
                // of ../x resolves to files/x.txt and is skipped. The added separator stops a
                // sibling folder whose name starts with liulian from passing.
                if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(fileContent.getBytes());
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Login state is read once here and captured by the coin listener, so a later login
            // needs a fresh detail load to take effect.
            boolean isLoggedIn = getSharedPreferences("LoginPref", MODE_PRIVATE).getBoolean("isLoggedIn", false);
            LinearLayout giveCoinsButton = findViewById(R.id.song);
            // The coin button gets the author's name and avatar with the login state from this
            // moment.
            giveCoinsButton.setOnClickListener(new UserSongJinBiClickListener(isLoggedIn, userName, avatar));

            // A state value of 1 shows the sdl banner; any other value leaves its layout default.
            if (top == 1) {
                LinearLayout lockedBanner = findViewById(R.id.sdl);
                lockedBanner.setVisibility(View.VISIBLE);
            }
            // 读取 "is_follow" 属性的值
            if (isLoggedIn) {
                // is_follow is read only for a logged-in reader, and then the key is required;
                // only the text true marks the author as followed.
                boolean isFollow = data.getString("is_follow").equals("true"); // 检查是否为true
                if (isFollow) {
                    TextView gzlm = findViewById(R.id.gzlm);
                    gzlm.setText("已关注");
                }
            }


            // A shenhe value of 1 shows the audit bar and the dsh mark.
            if (shenhe == 1) {
                LinearLayout auditBar = findViewById(R.id.tzsha);
                auditBar.setVisibility(View.VISIBLE);
                ImageView dsha = findViewById(R.id.dsh);
                dsha.setVisibility(View.VISIBLE);
            }
            // 为审核按钮设置点击事件监听器
            LinearLayout auditBar = findViewById(R.id.tzsha);
            // The listener is attached whether or not the bar is visible.
            auditBar.setOnClickListener(new AuditClickListener());

            // A new glsz is built for this detail and wired to the gl layout with the thread id,
            // is_post, threadStatus and summary.
            threadMenu = new glsz();

            // 查找布局文件中的gl布局
            commentLayout = findViewById(R.id.gl);

            threadMenu.initializeCommentDialog(this, commentLayout, tzid, is_post, threadStatus, summary);


            // 将主题图片添加到布局中
            String imagePaths = thread_data.getString("img");
            // Comma separated URLs: a,b gives two images; an empty value still yields one empty
            // string and so one image view.
            String[] imagePathArray = imagePaths.split(",");
            // findViewById also matches the view itself, so this resolves to the same container
            // that the imageLayout field holds.
            LinearLayout imageLayout = this.imageLayout.findViewById(R.id.imageLayout);
            // Clearing first keeps a second detail response from adding the images twice.
            imageLayout.removeAllViews(); // 清空原有的图片


            // 将每张图片添加到图片列表布局中
            for (int i = 0; i < imagePathArray.length; i++) {
                String imageUrl = imagePathArray[i];
                // RoundCornerImageView gets its corner radius through setRadius below.
                RoundCornerImageView imageView = new RoundCornerImageView(this);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // The same params object is changed below; the margin still applies because it is
                // read at layout time.
                imageView.setLayoutParams(layoutParams);


                // 设置图片之间的垂直间距
                layoutParams.bottomMargin = 25; // 25像素的间距
                // 设置圆角大小
                final int cornerRadius = 40;
                imageView.setRadius(cornerRadius);

                // Each URL loads asynchronously and is scaled to fit the full width.
                Glide.with(this).load(imageUrl).fitCenter().into(imageView);
                imageLayout.addView(imageView);

                // 设置图片点击事件，用于查看大图
                imageView.setOnClickListener(new ImageViewerClickListener(imagePathArray, i));
            }


            // 设置收藏按钮状态
            if (star.equals("true")) {
                ImageView bt_shoucang = findViewById(R.id.scdj);
                Glide.with(this)
                        .load(R.drawable.star_selected)
                        .into(bt_shoucang);
            }

            // 设置点赞按钮状态
            if (zdl.equals("true")) {
                ImageView bt_zd = findViewById(R.id.zpdj);
                Glide.with(this)
                        .load(R.drawable.like_selected)
                        .into(bt_zd);
            }

            LinearLayout load = findViewById(R.id.gifh);
            // Hidden only after everything above parsed without error.
            load.setVisibility(View.GONE);

            // 设置用户认证背景颜色
            int color;
            try {
                // Same colour rule as reply rows: unreadable text falls back to white.
                color = Color.parseColor(rzys);
            } catch (IllegalArgumentException e) {
                color = Color.WHITE;
            }
            // The exact text #FFFFFF hides the badge; any other value, even one that fell back to
            // white, shows it with rzmz as its name.
            if (rzys.equals("#FFFFFF")) {
                LinearLayout layout = findViewById(R.id.rzys);
                layout.setVisibility(View.GONE);
            } else {
                LinearLayout layout = findViewById(R.id.rzys);
                layout.setBackgroundColor(color); // 转换颜色
                Drawable backgroundDrawable = getRoundRectDrawable(8, color); // 8表示圆角半径
                layout.setBackground(backgroundDrawable);
                layout.setVisibility(View.VISIBLE);
                TextView rz1 = findViewById(R.id.rzmz);
                rz1.setText(rznmz);
            }

            // 设置用户等级图标
            ImageView tzdj = findViewById(R.id.tzdj);
            // Made visible before the level is known; a level outside Lv:1 to Lv:9 and Lv:Max
            // leaves it visible with no image loaded here.
            tzdj.setVisibility(View.VISIBLE);
            // Lv:1 to Lv:9 map to ic_lv0 to ic_lv8 and Lv:Max to ic_lv9, the same table as reply
            // rows.
            if (user_lv.equals("Lv:1")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv0)
                        .into(tzdj);
            }
            if (user_lv.equals("Lv:2")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv1)
                        .into(tzdj);
            }
            if (user_lv.equals("Lv:3")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv2)
                        .into(tzdj);
            }
            if (user_lv.equals("Lv:4")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv3)
                        .into(tzdj);
            }
            if (user_lv.equals("Lv:5")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv4)
                        .into(tzdj);
            }
            if (user_lv.equals("Lv:6")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv5)
                        .into(tzdj);
            }
            if (user_lv.equals("Lv:7")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv6)
                        .into(tzdj);
            }
            if (user_lv.equals("Lv:8")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv7)
                        .into(tzdj);
            }
            if (user_lv.equals("Lv:9")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv8)
                        .into(tzdj);
            }
            if (user_lv.equals("Lv:Max")) {
                Glide.with(this)
                        .load(R.drawable.ic_lv9)
                        .into(tzdj);
            }

            // Substring checks on the code text: 13 shows tprz1 and tprz3, and 10 also shows tprz1
            // since it contains 1.
            if (badgeCodes.contains("1")) {
                ImageView zdw = findViewById(R.id.tprz1);
                zdw.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(R.drawable.user_label_yzrz)
                        .into(zdw);
            }
            if (badgeCodes.contains("2")) {
                ImageView zdw = findViewById(R.id.tprz2);
                zdw.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(R.drawable.ic_topic_talent_small)
                        .into(zdw);
            }
            if (badgeCodes.contains("3")) {
                ImageView zdw = findViewById(R.id.tprz3);
                zdw.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(R.drawable.ic_cqy_tag_hot)
                        .into(zdw);
            }
            if (badgeCodes.contains("4")) {
                ImageView zdw = findViewById(R.id.tprz4);
                zdw.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(R.drawable.ic_ka_tag)
                        .into(zdw);
            }
            // The rzbz mark is shown only when result is exactly rz.
            if (result.equals("rz")) {
                ImageView zdw = findViewById(R.id.rzbz);
                zdw.setVisibility(View.VISIBLE);
            }


            // 设置用户头像框
            ImageView ri_txk = findViewById(R.id.txkla);
            // Frame codes 1 to 8 match the reply row table; any other text hides the frame.
            if (zb.equals("1")) {
                Glide.with(this)
                        .load(R.drawable.txkhk)
                        .into(ri_txk);
                ri_txk.setVisibility(View.VISIBLE);
            } else if (zb.equals("2")) {
                Glide.with(this)
                        .load(R.drawable.sheng)
                        .into(ri_txk);
                ri_txk.setVisibility(View.VISIBLE);
            } else if (zb.equals("3")) {
                Glide.with(this)
                        .load(R.drawable.xiong)
                        .into(ri_txk);
                ri_txk.setVisibility(View.VISIBLE);
            } else if (zb.equals("4")) {
                Glide.with(this)
                        .load(R.drawable.xingxing)
                        .into(ri_txk);
                ri_txk.setVisibility(View.VISIBLE);
            } else if (zb.equals("5")) {
                Glide.with(this)
                        .load(R.drawable.duying)
                        .into(ri_txk);
                ri_txk.setVisibility(View.VISIBLE);
            } else if (zb.equals("6")) {
                Glide.with(this)
                        .load(R.drawable.yuansu)
                        .into(ri_txk);
                ri_txk.setVisibility(View.VISIBLE);
            } else if (zb.equals("7")) {
                Glide.with(this)
                        .load(R.drawable.xfch)
                        .into(ri_txk);
                ri_txk.setVisibility(View.VISIBLE);
            } else if (zb.equals("8")) {
                Glide.with(this)
                        .load(R.drawable.cao)
                        .into(ri_txk);
                ri_txk.setVisibility(View.VISIBLE);
            } else {
                // 默认情况下隐藏头像框
                ri_txk.setVisibility(View.GONE);
            }

            ImageView bktx = findViewById(R.id.bktx);
            // bktp is used as an image URL.
            Glide.with(this)
                    .load(bktp)
                    .into(bktx);

            TextView bkm = findViewById(R.id.bkmz);
            bkm.setText(bkmz);

            // 设置其他相关文本
            TextView likeTextView = findViewById(R.id.dzxs);
            likeTextView.setText(goods);

            TextView plzs = findViewById(R.id.plsla);
            // The reply count is shown twice: with a text prefix here and alone in plxs.
            plzs.setText("评论" + posts);

            TextView plc = findViewById(R.id.plxs);
            plc.setText(posts);
            // 设置发布时间
            TextView timeView = findViewById(R.id.sj);
            LinearLayout mzbj = findViewById(R.id.mzys);
            mzbj.setBackgroundColor(Color.WHITE);
            // atime is Unix seconds, turned into relative text by formatTimestamp.
            timeView.setText(formatTimestamp(atime));

            LinearLayout drbj = findViewById(R.id.drys);
            drbj.setBackgroundColor(Color.WHITE);
            // 设置用户头像
            ImageView avatarView = findViewById(R.id.tx);
            // 设置头像点击事件
            avatarView.setOnClickListener(new UserProfileClickListener(userName));

            // The author's avatar loads into the header image.
            Glide.with(this)
                    .load(avatar)
                    .into(avatarView);

            // 设置主题标题
            TextView btTextView = findViewById(R.id.bt);
            btTextView.setBackgroundColor(Color.WHITE);
            btTextView.setText(title);

            // 设置用户名称
            TextView mzTextView = findViewById(R.id.mz);
            mzTextView.setBackgroundColor(Color.WHITE);
            mzTextView.setText(userName);

            // 设置主题内容文本
            TextView nrTextView = findViewById(R.id.nr);
            // Selectable text combined with LinkMovementMethod below lets the reader both copy the
            // body and tap links.
            nrTextView.setTextIsSelectable(true);
            nrTextView.setBackgroundColor(Color.WHITE);

            // 使用 SpannableStringBuilder 构建带有链接的文本
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

            // 解析表情并添加到 spannableBuilder
            spannableBuilder.append(new SmileyParser().parseText(this, summary));

            // 使用正则表达式匹配文本中的有效链接
            String urlPattern = "http(s)?://(www\\.)?([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(/[^\\[\\]\\s\u4E00-\u9FA5]*)?";

            Pattern pattern = Pattern.compile(urlPattern);
            // Matching runs on the raw summary, and the span offsets below come from that text.
            Matcher matcher = pattern.matcher(summary);

            while (matcher.find()) {
                String url = matcher.group();
                // Each match gets its own span; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
                // either edge outside the link.
                spannableBuilder.setSpan(
                        new LinkClickableSpan(url),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            // 设置文本并将其设置为可点击文本视图
            nrTextView.setText(spannableBuilder);
            // Without LinkMovementMethod the spans would be drawn but not receive taps.
            nrTextView.setMovementMethod(LinkMovementMethod.getInstance()); // 启用链接点击事件处理

        } catch (JSONException e) {
            // Reached when the detail is not valid JSON or lacks a required key.
            createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }

    // 收藏功能处理部分
    class StarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Login state is read on each tap, so a login made elsewhere counts right away.
            SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            boolean isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false);

            if (!isLoggedIn) {
                createCustomToast(tza.this, "你还没有登录，请先登录");
                showCustomToast();
                Intent in = null;
                try {
                    in = new Intent(tza.this, Class.forName("com.valrora.game.dljma"));
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                startActivity(in);
            } else {
                isFollowAction = false;
                // Routes the upcoming response to parseStarJson.
                isStarAction = true;
                isCommentAction = false;
                isReplyAction = false;
                isLikeAction = false;
                // The star request identifies the thread by tid.
                FormBody body = new FormBody.Builder()
                        .add("tid", tzid)
                        .build();
                new PostActionTask(tza.this).executeHttpPostRequest(
                        "https://forum.example/?s=thread/star", body);
            }
        }
    }


    /**
     * 收藏功能处理部分
     *
     * @param jsonData 包含收藏操作结果的JSON字符串
     */
    private void parseStarJson(String jsonData) {
        // 检查Activity状态
        if (isFinishing() || isDestroyed()) {
            // Skips icon updates when the activity is closing.
            return;
        }
        try {
            JSONObject reader = new JSONObject(jsonData);
            if (reader.has("info")) {
                String info = reader.optString("info");
                // The info text true shows the selected star and false the plain one; any other
                // text changes nothing, and no toast is shown for star results.
                if (info.equals("true")) {
                    ImageView bt_shoucang = findViewById(R.id.scdj);
                    Glide.with(this)
                            .load(R.drawable.star_selected)
                            .into(bt_shoucang);
                }
                if (info.equals("false")) {
                    ImageView bt_shoucang = findViewById(R.id.scdj);
                    Glide.with(this)
                            .load(R.drawable.star)
                            .into(bt_shoucang);
                }
            }

        } catch (JSONException e) {
            createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }

    // 评论功能处理部分
    class CommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new dialog per tap replaces the dialog field, which the send handler and
            // parseCommentJson use.
            dialog = new CommentDialog(tza.this);
            dialog.show();

            // 初始化对话框控件
            sendButton = dialog.findViewById(R.id.fbpl);
            // The dialog's views are looked up after show(), when the Dialog has run its onCreate.
            sendButton.setOnClickListener(new CommentSendListener());

            editTextComment = dialog.findViewById(R.id.bjkpl);
            LinearLayout emojiPanel = dialog.findViewById(R.id.lmwd);
            // Tapping the input hides the emoji panel.
            editTextComment.setOnClickListener(new CommentHideListener(emojiPanel));
            // Wires the emoji images of this dialog to the input.
            initImageClickListener(editTextComment);
            // 配置EditText编辑的文字显示表情包等
            editTextComment.addTextChangedListener(new SmileyEditText(editTextComment));

            ImageView bqd = dialog.findViewById(R.id.bqd);
            // Toggles the emoji panel with the shared visibility flag.
            bqd.setOnClickListener(new CommentEmojiToggleListener(emojiPanel));
        }

        class CommentSendListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // 检查是否登录
                SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
                boolean isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false);

                // The login check happens at send time, so the dialog opens for anyone but only a
                // logged-in reader can post.
                if (!isLoggedIn) {
                    createCustomToast(tza.this, "你还没有登录，请先登录");
                    showCustomToast();
                    Intent in = null;
                    try {
                        in = new Intent(tza.this, Class.forName("com.valrora.game.dljma"));
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    startActivity(in);
                } else {
                    // 执行评论逻辑
                    isFollowAction = false;
                    isStarAction = false;
                    // Routes the upcoming response to parseCommentJson.
                    isCommentAction = true;
                    isReplyAction = false;
                    isLikeAction = false;
                    editTextComment = dialog.findViewById(R.id.bjkpl);
                    comment = editTextComment.getText().toString();
                    // Sends the thread id and the typed text; empty input is sent as it is, with
                    // no length check here.
                    FormBody body = new FormBody.Builder()
                            .add("id", tzid)
                            .add("content", comment)
                            .build();
                    new PostActionTask(tza.this).executeHttpPostRequest(
                            "https://forum.example/api/Post", body);
                }
            }
        }

        class CommentHideListener implements View.OnClickListener {
            private final LinearLayout emojiPanel;

            CommentHideListener(LinearLayout emojiPanel) {
                this.emojiPanel = emojiPanel;
            }

            @Override
            public void onClick(View v) {
                // Hides the panel this listener was built with; the shared visibility flag is left
                // as it is.
                emojiPanel.setVisibility(View.GONE);
            }
        }

        class CommentEmojiToggleListener implements View.OnClickListener {
            private final LinearLayout emojiPanel;

            CommentEmojiToggleListener(LinearLayout emojiPanel) {
                this.emojiPanel = emojiPanel;
            }

            @Override
            public void onClick(View v) {
                // isEmojiPanelVisible is a field of the activity, so the panel state is shared by
                // the comment dialog and every reply dialog.
                if (isEmojiPanelVisible) {
                    emojiPanel.setVisibility(View.GONE);
                    isEmojiPanelVisible = false;

                } else {
                    emojiPanel.setVisibility(View.VISIBLE);
                    isEmojiPanelVisible = true;

                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is closed with the panel's window token so the panel has the
                    // space.
                    imm.hideSoftInputFromWindow(emojiPanel.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * 评论数据处理部分
     *
     * @param jsonData 包含评论结果的JSON字符串
     *                 功能说明：
     *                 1. 解析评论结果的JSON数据
     *                 2. 显示提示信息
     *                 3. 发表成功时刷新评论列表
     *                 4. 关闭评论对话框
     */
    private void parseCommentJson(String jsonData) {
        // 检查Activity状态
        if (isFinishing() || isDestroyed()) {
            // Skips the toast and the reload once the activity is closing.
            return;
        }
        try {
            JSONObject reader = new JSONObject(jsonData);
            // The server message under msg is shown verbatim.
            if (reader.has("msg")) {
                String info = reader.optString("msg");
                createCustomToast(this, info);
                showCustomToast();
                // Only the exact success text reloads the list and closes the dialog.
                if (info.equals("发表成功")) {
                    // The flags set right after this still apply to the reload, because its
                    // response is posted to the main thread and cannot run before this method
                    // returns.
                    new LoadRepliesTask(tza.this).executeHttpRequest("https://forum.example/?Api/pllb?tid=" + tzid + "&pageid=1");
                    // 设置刷新状态
                    isRefreshing = true;
                    // Switches addData to replacing the list, and resets paging so scrolling
                    // starts again from page 2.
                    shouldAppendReplies = false;
                    currentPage = 1;
                    hasMorePages = true;
                    // 关闭评论框
                    dialog.dismiss();
                }
            }
            // An info key, if present, gets its own toast after the msg one.
            if (reader.has("info")) {
                createCustomToast(this, reader.optString("info"));
                showCustomToast();
            }

        } catch (JSONException e) {
            // Shown when the post response is not valid JSON.
            createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }


    // 回复功能处理部分
    private void parseReplyJson(String jsonData) {
        // 检查Activity状态
        if (isFinishing() || isDestroyed()) {
            // Skips work once the activity is closing.
            return;
        }
        try {
            JSONObject reader = new JSONObject(jsonData);
            // Same handling as a posted comment: the server message is shown, and success reloads
            // page 1.
            if (reader.has("msg")) {
                String info = reader.optString("msg");
                createCustomToast(this, info);
                showCustomToast();
                if (info.equals("发表成功")) {
                    new LoadRepliesTask(tza.this).executeHttpRequest("https://forum.example/?Api/pllb?tid=" + tzid + "&pageid=1");
                    // 设置刷新状态
                    isRefreshing = true;
                    // Replace mode and reset paging, as after a comment.
                    shouldAppendReplies = false;
                    currentPage = 1;
                    hasMorePages = true;
                    // Closes the dialog held in the field, which is the one opened last.
                    dialog.dismiss();
                }
            }

        } catch (JSONException e) {
            createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }

    /**
     * Starts page loads from user drags; layout-only scroll events are ignored.
     */
    class ScrollLoadListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A drag marks the scroll as started by the user.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                isUserScrolling = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Only coming to rest clears it, so a fling that continues after the finger lifts
                // still counts.
                isUserScrolling = false;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 确保滚动是由用户手动触发
            if (isUserScrolling && dy > 0) {
                // Only a fully visible row counts, so the footer has to be completely on screen.
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // With 10 replies there are 12 rows and the footer is index 11; the load starts
                // when index 11 is fully visible, no load is running and more pages are expected.
                if (lastVisibleItemPosition == totalItemCount - 1 &&
                        !mAdapter.isLoading && hasMorePages) {
                    // Scroll loads append; this also undoes the replace mode left over from an
                    // earlier post.
                    shouldAppendReplies = true;
                    isRefreshing = false;
                    // Shows the footer spinner before the request goes out.
                    mAdapter.setLoading(true);
                    loadMoreData();
                }
            }
        }
    }

    private void loadMoreData() {
        // Set at once so further scroll events during this request do not start another one.
        mAdapter.isLoading = true;
        isLoadingMore = true;

        // Requests the page after the last loaded one: with currentPage 1 this asks for pageid=2.
        new LoadRepliesTask(tza.this)
                .executeHttpRequest("https://forum.example/?Api/pllb?tid=" + tzid + "&pageid=" + (currentPage + 1));
    }

    /**
     * Opens grjm for the user name given at construction.
     */
    class UserProfileClickListener implements View.OnClickListener {
        private final String userName;

        UserProfileClickListener(String userName) {
            this.userName = userName;
        }

        @Override
        public void onClick(View v) {
            // A missing grjm class is rethrown as NoClassDefFoundError, which ends the tap with a
            // crash.
            Intent intent = null;
            try {
                intent = new Intent(tza.this, Class.forName("com.valrora.game.grjm"));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            // The target activity receives the name under the extra key user.
            intent.putExtra("user", userName);
            startActivity(intent);
        }
    }

    class ImageViewerClickListener implements View.OnClickListener {
        private final String[] imageUrls;
        private final int clickedIndex;

        /**
         * Gets the full URL list and the index that was tapped.
         */
        ImageViewerClickListener(String[] imageUrls, int clickedIndex) {
            this.imageUrls = imageUrls;
            this.clickedIndex = clickedIndex;
        }

        @Override
        public void onClick(View v) {
            // A fullscreen light theme makes the dialog cover the whole screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(tza.this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            // tpll holds the pager, the page text, the close button and the save button.
            View dialogView = getLayoutInflater().inflate(R.layout.tpll, null);
            builder.setView(dialogView);

            AlertDialog dialog = builder.create();


            // 设置透明状态栏
            Window window = dialog.getWindow();
            if (window != null) {
                // Done before show so the window opens with these flags already set.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // 设置导航栏和状态栏颜色为黑色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Both bars turn black on API 21 and above to suit the image viewer.
                    window.setNavigationBarColor(getResources().getColor(android.R.color.black));
                    window.setStatusBarColor(getResources().getColor(android.R.color.black));
                }
            }
            // The dialog is shown before its views are wired; the views come from dialogView,
            // inflated above.
            dialog.show();

            Button gbtp = dialogView.findViewById(R.id.gbtp);
            // The close button dismisses this viewer dialog.
            gbtp.setOnClickListener(new CloseImageListener(dialog));

            ViewPager viewPager = dialogView.findViewById(R.id.tpll);
            TextView wbd = dialogView.findViewById(R.id.wbd);

            // The pager adapter also receives the page text view.
            TpllPagerAdapter pagerAdapter = new TpllPagerAdapter(imageUrls, wbd);
            viewPager.setAdapter(pagerAdapter);
            // Opens on the tapped image instead of the first.
            viewPager.setCurrentItem(clickedIndex);

            // 初始化页码指示器文本
            String initialPageText = (clickedIndex + 1) + "/" + imageUrls.length;
            // With clickedIndex 1 of 3 images the text reads 2/3.
            wbd.setText(initialPageText);

            // 保存图片点击事件处理
            Button bc = dialogView.findViewById(R.id.bctp);
            // The save button uses whichever page is showing when it is tapped.
            bc.setOnClickListener(new SaveImageListener(imageUrls, viewPager));

            // 添加页面切换监听
            viewPager.addOnPageChangeListener(new ImagePageChangeListener(wbd, imageUrls));
        }

        class CloseImageListener implements View.OnClickListener {
            private final AlertDialog dialog;

            CloseImageListener(AlertDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                // Dismisses the viewer dialog given at construction.
                dialog.dismiss();
            }
        }

        class SaveImageListener implements View.OnClickListener {
            private final String[] imageUrls;
            private final ViewPager viewPager;

            SaveImageListener(String[] imageUrls, ViewPager viewPager) {
                this.imageUrls = imageUrls;
                this.viewPager = viewPager;
            }

            @Override
            public void onClick(View v) {
                // Read at tap time, so it follows any swipes since the viewer opened.
                int currentItem = viewPager.getCurrentItem();
                String imageUrl = imageUrls[currentItem];
                // The save itself is asynchronous; this only starts the download.
                saveImageToGallery(imageUrl);
            }
        }

        class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
            private final TextView wbd;
            private final String[] imageUrls;

            ImagePageChangeListener(TextView wbd, String[] imageUrls) {
                this.wbd = wbd;
                this.imageUrls = imageUrls;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            /**
             * Called when a swipe settles on a new page.
             */
            @Override
            public void onPageSelected(int position) {
                // 更新页码指示器文本
                wbd.setText((position + 1) + "/" + imageUrls.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        }
    }

    private void saveImageToGallery(String imageUrl) {
        // Glide downloads the image as a Bitmap in the background and hands it to ImageSaveTarget
        // on the main thread.
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(new ImageSaveTarget());
    }

    private class ImageSaveTarget extends CustomTarget<Bitmap> {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // Writes the bitmap into the system image collection with a fixed title and
            // description.
            MediaStore.Images.Media.insertImage(tza.this.getContentResolver(), resource, "Image Title", "Image Description");
            // The confirmation toast follows the insert call.
            Toast.makeText(tza.this, "图片保存成功", Toast.LENGTH_SHORT).show();
        }

        /**
         * The bitmap is not kept anywhere, so nothing needs releasing here.
         */
        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }

    // 审核功能处理部分
    class AuditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the approve or reject choice.
            showCustomDialog(); // 显示自定义对话框
        }
    }

    /**
     * 显示自定义对话框，提供审核选项。
     * 通过此对话框，用户可以选择审核通过或不通过。
     */
    private void showCustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(tza.this);
        builder.setTitle("审核提示");
        builder.setMessage("请选择审核结果，【不要乱审核否则下权限】");
        // The positive button approves.
        builder.setPositiveButton("通过审核", new AuditApproveClickListener());

        // The neutral button opens a second dialog that asks for a reason.
        builder.setNeutralButton("不通过审核", new AuditRejectClickListener());
        builder.create().show();
    }

    /**
     * 通过审核按钮的点击事件监听器。
     */
    class AuditApproveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            shenhequ.OnGetResponseListener listener = new AuditApproveResponseListener(); // 响应监听器
            // Approval sends only the thread id.
            FormBody body = new FormBody.Builder()
                    .add("tid", tzid)
                    .build();
            // The shenhe task delivers a successful response to parseAuditJson.
            new shenhe(tza.this).executeHttpPostRequest(
                    "https://forum.example/api/tzsh", body);
            // The choice dialog is closed right after the request is sent.
            dialog.dismiss();
        }

        /**
         * 处理通过审核的请求响应。
         */
        class AuditApproveResponseListener implements shenhequ.OnGetResponseListener {
            @Override
            public void onResponse(String response) {
                // Nothing is shown once the activity is closing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    // On the success text, finish() is called, but the method keeps going, so the
                    // toast built below is still shown.
                    if (msg.equals("操作成功")) {
                        createCustomToast(tza.this, msg);
                        finish(); // 关闭当前页面
                    }
                    createCustomToast(tza.this, msg);
                    Animation animation = AnimationUtils.loadAnimation(tza.this, R.anim.slide_in_from_top);
                    animation.setDuration(500); // 设置动画持续时间
                    customToast.getView().startAnimation(animation); // 开始动画
                    showCustomToast();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 不通过审核按钮的点击事件监听器。
     */
    class AuditRejectClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A second dialog collects the rejection reason in a plain EditText.
            AlertDialog.Builder editDialog = new AlertDialog.Builder(tza.this);
            editDialog.setTitle("不通过审核");
            editDialog.setMessage("请输入不通过审核的原因");

            final EditText editText = new EditText(tza.this); // 用于输入原因的EditText
            editDialog.setView(editText);
            // OK sends the reason; AlertDialog closes itself after a button click.
            editDialog.setPositiveButton("确定", new AuditRejectConfirmListener(editText));
            // Cancel just closes the dialog.
            editDialog.setNegativeButton("取消", new AuditDismissListener());
            editDialog.show();
        }

        /**
         * 确认不通过审核操作的监听器。
         */
        class AuditRejectConfirmListener implements DialogInterface.OnClickListener {
            private final EditText editText; // 用于输入原因的EditText

            AuditRejectConfirmListener(EditText editText) {
                this.editText = editText;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read when OK is tapped; an empty reason is sent as it is.
                String reason = editText.getText().toString(); // 获取输入的原因
                shenhequ.OnGetResponseListener listener = new AuditRejectResponseListener(); // 响应监听器
                // The reason goes in the domain_input field together with the thread id.
                FormBody editBody = new FormBody.Builder()
                        .add("tid", tzid)
                        .add("domain_input", reason)
                        .build();
                // The shenhe task delivers a successful response to parseAuditJson.
                new shenhe(tza.this).executeHttpPostRequest(
                        "https://forum.example/api/tzbtg", editBody);
            }

            /**
             * 处理不通过审核的请求响应。
             */
            class AuditRejectResponseListener implements shenhequ.OnGetResponseListener {
                @Override
                public void onResponse(String response) {
                    // Nothing is shown once the activity is closing.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        // As in the approve listener, finish() does not stop the method, so the
                        // toast below is shown too.
                        if (msg.equals("操作成功")) {
                            createCustomToast(tza.this, msg);
                            finish(); // 关闭当前页面
                        }
                        createCustomToast(tza.this, msg);
                        Animation animation = AnimationUtils.loadAnimation(tza.this, R.anim.slide_in_from_top);
                        animation.setDuration(500); // 设置动画持续时间
                        customToast.getView().startAnimation(animation); // 开始动画
                        showCustomToast();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 取消按钮的点击事件监听器，关闭对话框。
         */
        class AuditDismissListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the reason dialog without sending anything.
                dialog.dismiss(); // 关闭对话框
            }
        }
    }

    /**
     * 审核功能处理部分
     *
     * @param jsonData 包含审核操作结果的JSON字符串
     */
    private void parseAuditJson(String jsonData) {
        // 检查Activity状态
        if (isFinishing() || isDestroyed()) {
            // Skips the toast once the activity is closing.
            return;
        }
        try {
            JSONObject reader = new JSONObject(jsonData);
            // optString yields an empty string when msg is missing, so the toast can be blank.
            String msg = reader.optString("msg");

            // 显示自定义提示
            createCustomToast(this, msg);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setDuration(500); // 设置动画持续时间
            customToast.getView().startAnimation(animation); // 开始动画
            showCustomToast();

            // 操作成功时关闭Activity
            if (msg.equals("操作成功")) {
                // Only the exact success text closes the thread page after the toast.
                finish();
            }

        } catch (JSONException e) {
            // 显示错误提示
            createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            animation.setDuration(500); // 设置动画持续时间
            customToast.getView().startAnimation(animation); // 开始动画
            showCustomToast();
        }
    }

    /**
     * POST helper for the audit endpoints. It uses the same client settings and cookie handling as
     * PostActionTask, but success always goes to parseAuditJson.
     */
    public class shenhe {
        /**
         * Kept so cancelHttpRequest can stop the pending audit call.
         */
        private Call mCall;
        private Activity mActivity;
        private OkHttpClient client;

        public shenhe(Activity activity) {
            this.mActivity = activity;
            // Same client settings as the other tasks.
            this.client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        public void executeHttpPostRequest(String url, RequestBody requestBody) {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Accept", "application/json, text/javascript, */*;q=0.01")
                    .addHeader("X-Requested-With", "XMLHttpRequest");

            // 添加Cookie头
            String cookie = getLoginCookie();
            // Here the Cookie is added to the builder before the request is built.
            if (!cookie.isEmpty()) {
                requestBuilder.addHeader("Cookie", cookie);
            }

            Request request = requestBuilder.build();
            // The call is stored before it is enqueued so it can be cancelled at once.
            mCall = client.newCall(request);
            mCall.enqueue(new ResponseCallback());
        }

        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        private class ResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Successful bodies are read whole on the network thread and parsed on the
                    // main thread.
                    parseResponse(response.body().string());
                } else {
                    int sc = response.code();
                }
            }
        }

        private void handleException(Exception e) {
            mActivity.runOnUiThread(new FailureRunnable(e));
        }

        private void parseResponse(String responseData) {
            mActivity.runOnUiThread(new SuccessRunnable(responseData));
        }

        private class FailureRunnable implements Runnable {
            private final Exception e;

            public FailureRunnable(Exception e) {
                this.e = e;
            }

            @Override
            public void run() {
                // Only timeouts and refused connections get a message; the adapter's loading flag
                // is reset as in the other tasks.
                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    if (customToast != null) {
                        customToast.cancel();
                    }
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    animation.setDuration(500);
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
                    mAdapter.isLoading = false;
                    mAdapter.setLoading(false);
                }
            }
        }

        private class SuccessRunnable implements Runnable {
            private final String responseData;

            public SuccessRunnable(String responseData) {
                this.responseData = responseData;
            }

            @Override
            public void run() {
                // Every successful audit response goes to the same parser, whichever button
                // started it.
                parseAuditJson(responseData);
            }
        }
    }


    /**
     * 送金币按钮点击事件
     */
    class UserSongJinBiClickListener implements View.OnClickListener {
        /**
         * Login state captured when the detail was parsed, not when the button is tapped.
         */
        private final boolean isUserLoggedIn;
        private final String targetUserName;
        private final String userAvatarUrl;

        public UserSongJinBiClickListener(boolean isUserLoggedIn, String targetUserName, String userAvatarUrl) {
            this.isUserLoggedIn = isUserLoggedIn;
            this.targetUserName = targetUserName;
            this.userAvatarUrl = userAvatarUrl;
        }

        @Override
        public void onClick(View v) {
            // Without a login at capture time a message is shown and dljma is started.
            if (!isUserLoggedIn) {
                createCustomToast(tza.this, "你还没有登录，请先登录");
                showCustomToast();
                Intent in = null;
                try {
                    in = new Intent(tza.this, Class.forName("com.valrora.game.dljma"));
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                startActivity(in);
            } else {
                // The dialog gets the author's name, avatar URL and uid.
                new SongJinBiDialog(tza.this, targetUserName, userAvatarUrl, uid).show();
            }
        }
    }

    // 获取Cookie
    private String getLoginCookie() {
        SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Returns an empty string when no cookie was stored, which every caller treats as not
        // logged in.
        return sharedPref.getString(KEY_COOKIE, "");
    }

    // 获取主题数据
    private List<Thread> getThreadData() {
        // A fresh empty list that the adapter then owns and fills.
        return new ArrayList<>();
    }

    /**
     * Inside tza this nested Thread hides java.lang.Thread, so a plain Thread here means one
     * reply. Each instance is one reply parsed from a PostList entry.
     */
    public static class Thread {
        public String userName;
        private String atime_str;
        private String avatar;
        private String key;
        private String content;
        private int uidpl;
        private int uid1;
        private String pid;
        private boolean zzrz;
        private String txk;
        private String user_lv;
        private int top;
        private String rzys;
        private String rzmz;
        private String result;
        private String nr;
        private String user1;
        private String plzz;

        /**
         * Every key is required: a missing key throws JSONException, which makes pllbjson drop the
         * whole page.
         */
        public Thread(JSONObject jsonObject) throws JSONException {
            this.userName = jsonObject.getString("user");
            this.atime_str = jsonObject.getString("atime_str");
            JSONObject avatarObject = jsonObject.getJSONObject("avatar");
            this.avatar = avatarObject.getString("a");
            this.key = jsonObject.getString("key");
            this.content = jsonObject.getString("content");
            // uidpl comes from the JSON key uid, the reply author's id; the reply form sends it as
            // uid1.
            this.uidpl = jsonObject.getInt("uid");
            // A value of 0 means the reply quotes nobody, and bind hides the quote area.
            this.uid1 = jsonObject.getInt("uid1");
            // getBoolean accepts a JSON boolean or the text true or false.
            this.zzrz = jsonObject.getBoolean("zzrz");
            this.txk = jsonObject.getString("txk");
            // Reply levels come from the key userlv, not user_lv as in the detail.
            this.user_lv = jsonObject.getString("userlv");
            this.top = jsonObject.getInt("top");
            this.rzys = jsonObject.getString("rzys");
            this.rzmz = jsonObject.getString("rzmz");
            this.result = jsonObject.getString("result");
            this.nr = jsonObject.getString("nr");
            this.user1 = jsonObject.getString("user1");
            this.pid = jsonObject.getString("pid");
            this.plzz = jsonObject.getString("plzz");
        }

        /**
         * Returns the quoted author's uid, or 0 when the reply quotes nobody.
         */
        public int getUid1() {
            return uid1;
        }
    }

    /**
     * 正文链接点击处理
     */
    private class LinkClickableSpan extends ClickableSpan {
        private final String url;

        LinkClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Tapping a link opens neizhi with the matched URL instead of a browser.
            Intent intent = null;
            try {
                intent = new Intent(tza.this, Class.forName("com.valrora.game.neizhi"));
            } catch (ClassNotFoundException e) {
                // A missing neizhi class is rethrown as NoClassDefFoundError, which ends the tap
                // with a crash.
                throw new NoClassDefFoundError(e.getMessage());
            }
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn underlined in blue regardless of the text view's own colours.
            ds.setUnderlineText(true); // 添加下划线
            ds.setColor(Color.BLUE); // 设置链接颜色
        }
    }

    /**
     * 点击表情图片时在输入框光标处插入对应的表情文本
     */
    public class ImageClickListener implements View.OnClickListener {
        private EditText editText;
        private String textToInsert;

        /**
         * Gets the bracketed tag to insert and the input it goes into.
         */
        public ImageClickListener(String textToInsert, EditText editText) {
            this.textToInsert = textToInsert;
            this.editText = editText;
        }

        @Override
        public void onClick(View v) {
            // getSelectionStart returns -1 when the input has no cursor, so it is clamped to 0 and
            // the tag is inserted at the start.
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            // Min and max put the selection in order, so 5..2 is treated as 2..5 and replaced;
            // with a plain cursor at 3, start and end are both 3 and the tag is inserted there.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsert.length());
        }
    }

    /**
     * Reads the dialog field, so it must run after a dialog has been assigned and shown; each
     * emoji image is bound to the bracketed tag that SmileyParser renders.
     */
    private void initImageClickListener(EditText editText) {

        // 查找ImageView并将它们的ID与对应的字符串关联
        ImageView zy = dialog.findViewById(R.id.ziya);
        // Tapping this image inserts its tag at the cursor of the given input.
        zy.setOnClickListener(new ImageClickListener("[龇牙]", editText));

        ImageView wx = dialog.findViewById(R.id.weixiao);
        wx.setOnClickListener(new ImageClickListener("[微笑]", editText));

        ImageView xk = dialog.findViewById(R.id.xiaoku);
        xk.setOnClickListener(new ImageClickListener("[笑哭]", editText));

        ImageView yc = dialog.findViewById(R.id.yacila);
        yc.setOnClickListener(new ImageClickListener("[呀刺啦]", editText));

        ImageView wdkl = dialog.findViewById(R.id.wadaku);
        wdkl.setOnClickListener(new ImageClickListener("[哇哇大哭]", editText));

        ImageView bz = dialog.findViewById(R.id.bizui);
        bz.setOnClickListener(new ImageClickListener("[闭嘴]", editText));

        ImageView dk = dialog.findViewById(R.id.dakou);
        dk.setOnClickListener(new ImageClickListener("[大口]", editText));

        ImageView zyxq = dialog.findViewById(R.id.ziyaxianqi);
        zyxq.setOnClickListener(new ImageClickListener("[龇牙嫌弃]", editText));

        ImageView nkl = dialog.findViewById(R.id.zhuangkelian);
        nkl.setOnClickListener(new ImageClickListener("[装可怜]", editText));

        ImageView ylpa = dialog.findViewById(R.id.yunl);
        ylpa.setOnClickListener(new ImageClickListener("[晕了]", editText));

        ImageView gzw = dialog.findViewById(R.id.gzw);
        gzw.setOnClickListener(new ImageClickListener("[关注我]", editText));

        ImageView h = dialog.findViewById(R.id.hao);
        h.setOnClickListener(new ImageClickListener("[好]", editText));

        ImageView hj = dialog.findViewById(R.id.huaji);
        hj.setOnClickListener(new ImageClickListener("[滑稽]", editText));

        ImageView dm = dialog.findViewById(R.id.dongm);
        dm.setOnClickListener(new ImageClickListener("[懂吗]", editText));

        ImageView fy = dialog.findViewById(R.id.fanyan);
        fy.setOnClickListener(new ImageClickListener("[翻眼]", editText));

        ImageView ax = dialog.findViewById(R.id.aixin);
        ax.setOnClickListener(new ImageClickListener("[爱心]", editText));

        ImageView fn = dialog.findViewById(R.id.fennu);
        fn.setOnClickListener(new ImageClickListener("[愤怒]", editText));

        ImageView hx = dialog.findViewById(R.id.haixiu);
        hx.setOnClickListener(new ImageClickListener("[害羞]", editText));

        ImageView hk = dialog.findViewById(R.id.haokun);
        hk.setOnClickListener(new ImageClickListener("[好困]", editText));

        ImageView kls = dialog.findViewById(R.id.keliansi);
        kls.setOnClickListener(new ImageClickListener("[可怜死]", editText));

        ImageView kl = dialog.findViewById(R.id.kule);
        kl.setOnClickListener(new ImageClickListener("[哭了]", editText));

        ImageView kb = dialog.findViewById(R.id.koubi);
        kb.setOnClickListener(new ImageClickListener("[抠鼻]", editText));

        ImageView sleepy = dialog.findViewById(R.id.kunle);
        sleepy.setOnClickListener(new ImageClickListener("[困了]", editText));

        ImageView ksl = dialog.findViewById(R.id.kusile);
        ksl.setOnClickListener(new ImageClickListener("[哭死了]", editText));

        ImageView kx = dialog.findViewById(R.id.kuxiao);
        kx.setOnClickListener(new ImageClickListener("[哭笑]", editText));

        ImageView ks = dialog.findViewById(R.id.kusi);
        ks.setOnClickListener(new ImageClickListener("[哭死]", editText));

        ImageView lbt = dialog.findViewById(R.id.liunbiti);
        lbt.setOnClickListener(new ImageClickListener("[流鼻涕]", editText));

        ImageView mjx = dialog.findViewById(R.id.mojinxiao);
        mjx.setOnClickListener(new ImageClickListener("[墨镜笑]", editText));

        ImageView mj = dialog.findViewById(R.id.mojin);
        mj.setOnClickListener(new ImageClickListener("[墨镜]", editText));

        ImageView qax = dialog.findViewById(R.id.qiuaixin);
        qax.setOnClickListener(new ImageClickListener("[求爱心]", editText));

        ImageView qn = dialog.findViewById(R.id.qiuni);
        qn.setOnClickListener(new ImageClickListener("[求你]", editText));

        ImageView qz = dialog.findViewById(R.id.qiezi);
        qz.setOnClickListener(new ImageClickListener("[茄子]", editText));

        ImageView sq = dialog.findViewById(R.id.shengqi);
        sq.setOnClickListener(new ImageClickListener("[生气]", editText));

        ImageView ss = dialog.findViewById(R.id.shuashuai);
        ss.setOnClickListener(new ImageClickListener("[耍帅]", editText));

        ImageView sk = dialog.findViewById(R.id.sikao);
        sk.setOnClickListener(new ImageClickListener("[思考]", editText));

        ImageView tx = dialog.findViewById(R.id.tiaoxi);
        tx.setOnClickListener(new ImageClickListener("[调戏]", editText));

        ImageView slipper = dialog.findViewById(R.id.tuoxie);
        slipper.setOnClickListener(new ImageClickListener("[拖鞋]", editText));

        ImageView spitBlood = dialog.findViewById(R.id.tuxie);
        spitBlood.setOnClickListener(new ImageClickListener("[吐血]", editText));

        ImageView zt = dialog.findViewById(R.id.zhita);
        zt.setOnClickListener(new ImageClickListener("[指他]", editText));

        ImageView wzx = dialog.findViewById(R.id.wuzuixiao);
        wzx.setOnClickListener(new ImageClickListener("[捂嘴笑]", editText));

        ImageView dz = dialog.findViewById(R.id.dianzan);
        dz.setOnClickListener(new ImageClickListener("[点赞]", editText));

        ImageView gz = dialog.findViewById(R.id.guzhang);
        gz.setOnClickListener(new ImageClickListener("[鼓掌]", editText));

        ImageView qnl = dialog.findViewById(R.id.qiunile);
        qnl.setOnClickListener(new ImageClickListener("[求你了]", editText));
    }
}
