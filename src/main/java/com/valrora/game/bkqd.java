/*
 * Shows one forum board: a header with board details, moderator avatars and pinned threads, then a
 * paged list of threads that the user can filter with three tabs, pull to refresh, and extend by
 * scrolling to the end. onCreate starts two OkHttp requests that run side by side. bkxxd fetches
 * the board info, which reaches applyForumInfo. NetworkTask fetches the first thread page, which
 * reaches onPostExecute. Both hand their results to the UI thread. Activity fields (the tab flags,
 * allowAppend, replaceOnLoad, hasMorePages, isLoadingMore, currentPage) decide which URL the next
 * page request uses and whether ThreadAdapter appends or replaces the rows it gets. ThreadAdapter
 * places the header at position 0, thread rows after it and a loading footer last.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All list state lives in plain fields that are read and written on the UI thread. Network
 * callbacks reach these fields only through runOnUiThread, so no locking is used.
 */
public class bkqd extends Activity {
    /**
     * Exactly one of the three tab flags is true at a time. showAllTab starts true, and each tab
     * listener sets its own flag and clears the other two. As a result, loadMoreData and
     * refreshData each send a single request.
     */
    private boolean showAllTab = true;
    private boolean showLatestTab = false;
    private boolean showViewsTab = false;
    private String forumId;
    private String forumName;
    private String boardDescription;
    /**
     * allowAppend and replaceOnLoad together tell ThreadAdapter.addData how to treat a page. The
     * shown callers always leave one true and the other false: true/false at start and after a
     * load-more, false/true after a pull-to-refresh.
     */
    private boolean allowAppend = true;
    private boolean replaceOnLoad = false;
    /**
     * Cleared when a page comes back with an empty thread_list, which stops the scroll listener
     * from asking for more pages. A refresh or a tab switch sets it again.
     */
    private boolean hasMorePages = true; // 标记是否还有更多数据
    private String icon;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The request most recently started for the thread list. Each new request replaces it, so a
     * tab switch can cancel only this latest call.
     */
    private NetworkTask task;
    /**
     * True from the start of a finger drag until the list comes to rest, so a fling that follows a
     * drag still counts. Scrolling that never involves a drag never triggers load-more.
     */
    private boolean isUserScrolling = false;
    private boolean isLoadingMore = false; // 用于标记是否正在加载更多数据
    /**
     * The last page number whose load-more response has arrived. Requests ask for currentPage + 1,
     * and a refresh or a tab switch resets it to 1.
     */
    private int currentPage = 1; // 当前页码，初始值为 1
    /**
     * Only one toast reference is kept. Creating a new toast overwrites it, so cancel() can reach
     * only the most recently created toast.
     */
    private Toast customToast;
    private boolean isReloading = false;
    private boolean isLoadingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because the platform rejects
        // feature requests once content is set; that is why the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  // 状态栏透明
        // setNavigationBarColor exists only from API level 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        setContentView(R.layout.bkui);
        // 获取传递的参数
        Intent intent = getIntent();
        // Any missing extra leaves its field null. forumId is then concatenated as the text "null"
        // into every request URL.
        forumId = intent.getStringExtra("id");
        forumName = intent.getStringExtra("forumName");
        icon = intent.getStringExtra("icon");

        recyclerView = findViewById(R.id.bkuid);

        // 使用 forumName 设置标题
        TextView forumNameTextView = findViewById(R.id.xgqa);
        forumNameTextView.setText(forumName);


        // 设置RecyclerView的布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 加载列表的头部布局
        headerView = LayoutInflater.from(this).inflate(R.layout.bkuilb, recyclerView, false);

        // 创建RecyclerView的适配器
        mAdapter = new ThreadAdapter(getThreadData());
        // The header is handed to the adapter, which returns it as the view for position 0. It was
        // inflated with recyclerView as parent but attachToRoot false, so it only takes layout
        // params from the parent; RecyclerView adds the view itself.
        mAdapter.setHeaderView(headerView);
        recyclerView.setAdapter(mAdapter);

        // 移除RecyclerView的动画效果
        recyclerView.setItemAnimator(null);

        LinearLayout bktzd = headerView.findViewById(R.id.bktzd);
        // Tapping the board summary area opens bkjmd with whatever board details applyForumInfo
        // has stored so far.
        bktzd.setOnClickListener(new OpenForumDetailListener());

        LinearLayout xhdsh = findViewById(R.id.xhdsh);

        // The same listener starts load-more near the end of the list and shows or hides xhdsh,
        // which it receives as the back-to-top button.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(xhdsh));


        // 设置加载动画
        ImageView loadingImageView = headerView.findViewById(R.id.gifjz);
        // Glide loads the jzz drawable into the header's loading image. The gifd container that
        // holds the loading area is hidden later by onPostExecute or by the error path.
        Glide.with(this)
                .load(R.drawable.jzz)
                .into(loadingImageView);

        swipeRefreshLayout = findViewById(R.id.bksx);

        // 设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

        // 设置图片到 ImageView
        ImageView imageView = headerView.findViewById(R.id.bktx);
        int radius = 32; // 圆角半径
        // Glide loads the icon URL passed in the intent and rounds its corners with a 32-pixel
        // radius.
        Glide.with(this)
                .load(icon)
                .transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius))
                .into(imageView);

        TextView headerTitleView = headerView.findViewById(R.id.ggxgq);
        // The board name comes from the same intent extra and appears three times: in the top bar,
        // in the header title and in bkmz.
        headerTitleView.setText(forumName);

        TextView bkmz = headerView.findViewById(R.id.bkmz);
        bkmz.setText(forumName);

        // 获取子元素为 LinearLayout
        moderatorsLayout = headerView.findViewById(R.id.qz);

        bkxxd forumInfoRequest = new bkxxd(this);
        // The board-info request and the page-1 request below run at the same time, and either may
        // finish first. Each fills different header views, so their order does not matter.
        forumInfoRequest.executeHttpRequest("https://forum.example/api/bkxx?fid=" + forumId);

        task = new NetworkTask(this);
        // Requests page 1 of the All tab (type=Btime), which matches the initial tab flags and the
        // initial currentPage of 1.
        task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&pageid=1&type=Btime");

        LinearLayout bkqb = headerView.findViewById(R.id.bkqb);
        // Each tab listener empties the list, cancels the running list request, resets paging and
        // requests page 1 with its own query.
        bkqb.setOnClickListener(new AllTabClickListener());

        LinearLayout bkzx = headerView.findViewById(R.id.bkzx);
        bkzx.setOnClickListener(new LatestTabClickListener());


        LinearLayout bkjh = headerView.findViewById(R.id.bkjh);
        bkjh.setOnClickListener(new EssenceTabClickListener());
    }

    /**
     * Requests the page after currentPage for the active tab. Only one tab flag is true, so
     * exactly one request goes out. Setting mAdapter.isLoading keeps the scroll listener from
     * firing again while waiting. isLoadingMore tells ThreadListResultRunnable to advance
     * currentPage when this answer arrives. Example: with the Views tab active and currentPage 3,
     * the URL ends in rd=views&pageid=4.
     */
    private void loadMoreData() {
        isLoadingMore = true; // 设置为正在加载更多数据
        allowAppend = true;
        isReloading = true;
        // 进行上拉加载更多数据的网络请求
        mAdapter.isLoading = true;
        if (showAllTab) {
            task = new NetworkTask(this);
            task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&pageid=" + (currentPage + 1) + "&type=Btime");
        }
        if (showLatestTab) {
            task = new NetworkTask(this);
            task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&pageid=" + (currentPage + 1));
        }
        if (showViewsTab) {
            task = new NetworkTask(this);
            task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&rd=views&pageid=" + (currentPage + 1));
        }
    }

    /**
     * Reads isLoggedIn from the private LoginPref preferences, which is false if it was never
     * written. A user who is not logged in gets a toast and is sent to dljma; otherwise fabiao is
     * started.
     */
    public void onImageClicked(View v) {

        SharedPreferences preferences = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        boolean isLoggedIn = preferences.getBoolean("isLoggedIn", false);
        if (!isLoggedIn) {
            createCustomToast(bkqd.this, "你还没有登录，请先登录");
            showCustomToast();
            Intent intent = new Intent(this, dljma.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, fabiao.class);
            startActivity(intent);
        }
    }

    /**
     * Leaves the board by finishing the activity.
     */
    public void tuichu(View v) {
        finish();
    }

    public void ss(View v) {
        Intent intent = new Intent(this, sskd.class);
        startActivity(intent);

        // overridePendingTransition must come right after startActivity to replace the default
        // transition with a cross-fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Runs one GET for the thread list on OkHttp's background threads and forwards the outcome to
     * the UI thread, where onPostExecute or the error runnable updates views. A new instance, with
     * its own client, is created for every request.
     */
    public class NetworkTask {
        private OkHttpClient client;
        private Call mCall;
        private Activity mActivity;

        public NetworkTask(Activity activity) {
            mActivity = activity;
            // Connect and read timeouts are 15 seconds each, and a timeout ends in onFailure like
            // any other network error. The pool keeps up to 5 idle connections alive for 5
            // minutes.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 设置连接池的最大空闲连接数和存活时间
                    .build();
        }

        public void executeHttpRequest(String url) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            mCall = client.newCall(request);
            // enqueue returns at once. ThreadListCallback runs later on an OkHttp worker thread,
            // not on the UI thread.
            mCall.enqueue(new ThreadListCallback());
        }

        /**
         * Cancelling a running call makes OkHttp report it through onFailure. Before any call has
         * started, this does nothing.
         */
        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        /**
         * runOnUiThread is needed because both callback methods run on a background thread, and
         * views may be touched only on the UI thread.
         */
        private void handleException(Exception e) {
            mActivity.runOnUiThread(new ThreadListErrorRunnable(e));
        }

        private void parseResponse(String response) {
            mActivity.runOnUiThread(new ThreadListResultRunnable(response));
        }

        class ThreadListCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes the response, so only the
                // other branch needs an explicit close.
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    parseResponse(responseData);
                } else {
                    // A non-2xx status is closed to free its connection and then turned into an
                    // IOException such as "HTTP 500", so it takes the same error path as a network
                    // failure.
                    int statusCode = response.code();
                    response.close();
                    handleException(new IOException("HTTP " + statusCode));
                }
            }
        }

        /**
         * Runs on the UI thread after a failure. It reads mCall of its own NetworkTask, so it
         * checks whether this particular call was cancelled, not whichever call is newest.
         */
        class ThreadListErrorRunnable implements Runnable {
            private final Exception exception;

            ThreadListErrorRunnable(Exception exception) {
                this.exception = exception;
            }

            @Override
            public void run() {
                // The old toast is cancelled first because customToast is about to be overwritten,
                // after which the old one could no longer be reached.
                if (customToast != null) {
                    customToast.cancel();
                }
                isLoadingMore = false;
                // 异常处理逻辑
                if (!mCall.isCanceled()) {
                    // Every failure, a non-2xx answer included, resets the spinner and loading
                    // footer and shows a toast. A cancelled call only clears isLoadingMore and any
                    // visible toast.
                    LinearLayout status = headerView.findViewById(R.id.gifd);
                    status.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // 这些错误可能与连接超时有关
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    // The slide-in animation runs on the toast's own view, and its duration is
                    // fixed at 500 ms whatever the resource says.
                    Animation animation = android.view.animation.AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    animation.setDuration(500);
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
                    // Clearing isLoading allows the next load-more, and setLoading rebinds the
                    // rows so the footer disappears.
                    mAdapter.isLoading = false; // 设置为未加载状态
                    mAdapter.setLoading(false); // 隐藏“加载中”View
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        }

        /**
         * Handles a successful body on the UI thread: onPostExecute parses and shows it, then the
         * paging state is updated.
         */
        class ThreadListResultRunnable implements Runnable {
            private final String response;

            ThreadListResultRunnable(String response) {
                this.response = response;
            }

            @Override
            public void run() {
                // onPostExecute runs before the page counter moves and before isLoading is
                // cleared, so those steps happen even when the page was empty or unparsable.
                onPostExecute(response);
                if (isLoadingMore) {
                    // The page counter moves only for a load-more response, and only after that
                    // response arrives. A failed request therefore asks for the same page again.
                    // For example, with currentPage 1 a load-more requests pageid=2, and when it
                    // arrives currentPage becomes 2. isLoadingMore is cleared again only by a
                    // refresh, a tab switch or a failed request.
                    currentPage++; // 更新当前页码
                }
                // Stops the pull-to-refresh spinner whether the page was new, empty or invalid.
                swipeRefreshLayout.setRefreshing(false); // 数据加载完成后隐藏刷新动画
                // Once isLoading is false, the scroll listener may start the next load-more,
                // provided hasMorePages is still true.
                mAdapter.isLoading = false; // 设置为未加载状态
            }
        }
    }


    /**
     * Switches to the All tab (type=Btime). The list is emptied before page 1 is requested, so
     * when the answer reaches addData, appending and replacing give the same rows, whichever of
     * allowAppend and replaceOnLoad was set last.
     */
    private class AllTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            LinearLayout gifd = headerView.findViewById(R.id.gifd);
            gifd.setVisibility(View.VISIBLE);
            // 切换到“全部”选项
            isReloading = true;
            mAdapter.setData(new ArrayList<>());
            if (task != null) {
                // Cancelling makes OkHttp fail that call with an IOException. It reaches
                // ThreadListErrorRunnable as a cancelled call, so no toast appears.
                task.cancelHttpRequest();
            }
            // Cleared so the page-1 answer is not counted as a load-more; otherwise currentPage
            // would become 2 after it.
            isLoadingMore = false;
            hasMorePages = true;
            showAllTab = true;
            showLatestTab = false;
            showViewsTab = false;
            currentPage = 1; // 当前页码，初始值为 1
            task = new NetworkTask(bkqd.this);
            task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&pageid=1&type=Btime");

            // Only the underline of the active tab stays visible: qbhx for All, zxhx for Latest,
            // jhhx for the third tab.
            LinearLayout qbhx = findViewById(R.id.qbhx);
            qbhx.setVisibility(View.VISIBLE);
            LinearLayout zxhx = findViewById(R.id.zxhx);
            zxhx.setVisibility(View.GONE);
            LinearLayout jhhx = findViewById(R.id.jhhx);
            jhhx.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same reset steps as the All tab, but page 1 is requested without a type
     * parameter, and zxhx marks the active tab.
     */
    private class LatestTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LinearLayout gifd = headerView.findViewById(R.id.gifd);
            gifd.setVisibility(View.VISIBLE); //显示加载动画
            // 切换到“最新”选项
            isReloading = true;
            mAdapter.setData(new ArrayList<>());
            if (task != null) {
                task.cancelHttpRequest(); //取消之前的请求
            }
            isLoadingMore = false;
            hasMorePages = true;
            showAllTab = false;
            showLatestTab = true;
            showViewsTab = false;
            currentPage = 1; // 重置页码为 1
            task = new NetworkTask(bkqd.this);
            task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&pageid=1");

            LinearLayout qbhx = findViewById(R.id.qbhx);
            qbhx.setVisibility(View.GONE);
            LinearLayout zxhx = findViewById(R.id.zxhx);
            zxhx.setVisibility(View.VISIBLE);
            LinearLayout jhhx = findViewById(R.id.jhhx);
            jhhx.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same reset steps and requests rd=views. Because showViewsTab is the flag set
     * here, later load-more and refresh requests keep using rd=views.
     */
    private class EssenceTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LinearLayout gifd = headerView.findViewById(R.id.gifd);
            gifd.setVisibility(View.VISIBLE);
            // 切换到“精华”选项
            isReloading = true;
            // setData sends no change notice of its own; the emptied list reaches the screen
            // through the notify calls made when the next page is handled.
            mAdapter.setData(new ArrayList<>());
            if (task != null) {
                task.cancelHttpRequest();
            }
            isLoadingMore = false;
            hasMorePages = true;
            showAllTab = false;
            showLatestTab = false;
            showViewsTab = true;
            currentPage = 1; // 当前页码，初始值为 1
            task = new NetworkTask(bkqd.this);
            task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&rd=views&pageid=1");

            LinearLayout qbhx = findViewById(R.id.qbhx);
            qbhx.setVisibility(View.GONE);
            LinearLayout zxhx = findViewById(R.id.zxhx);
            zxhx.setVisibility(View.GONE);
            LinearLayout jhhx = findViewById(R.id.jhhx);
            jhhx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Watches list scrolling for two jobs: starting load-more when the footer comes fully into
     * view during a drag, and toggling the back-to-top button by scroll distance.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        private final LinearLayout backToTopButton; // 返回顶部按钮的布局

        public LoadMoreScrollListener(LinearLayout backToTopButton) {
            this.backToTopButton = backToTopButton;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // SCROLL_STATE_SETTLING changes neither flag value, so after a drag the flag stays
            // true through the fling until the list is idle.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                isUserScrolling = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isUserScrolling = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 上拉加载
            if (isUserScrolling && dy > 0) {
                // Both counts come from the layout manager. totalItemCount includes the header and
                // the footer that is always present, so its last position is the footer.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

                // The end is reached when the footer row is completely visible. Example: 20
                // threads plus header and footer give totalItemCount 22, so load-more starts once
                // position 21 is fully shown. findLastCompletelyVisibleItemPosition returns -1
                // when no row is fully visible, which never matches, because the count is at least
                // 1.
                boolean isLastItemVisible = (lastVisibleItemPosition == totalItemCount - 1);
                // isLoading blocks a second request while one is in flight, and hasMorePages
                // blocks requests after an empty page.
                boolean shouldLoadMore = (isLastItemVisible && !mAdapter.isLoading) && hasMorePages;
                if (shouldLoadMore) {
                    // 设置加载状态为 true，并显示“加载中”View
                    mAdapter.setLoading(true);
                    // Resetting replaceOnLoad undoes an earlier pull-to-refresh, so this page is
                    // appended instead of replacing the list.
                    replaceOnLoad = false;
                    allowAppend = true;
                    // 进行上拉加载更多数据的网络请求
                    loadMoreData(); // 实现加载更多数据的逻辑
                }
            }

            // The back-to-top button appears once the list has scrolled past 23% of the screen's
            // shorter side. Example: on a 1080 x 2400 screen the threshold is 248.4 px, so an
            // offset of 249 or more shows it. The check runs on every scroll event, including
            // those not started by a drag.
            float shorterSide = Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels); // 获取屏幕较短边的长度
            float scrollThreshold = shorterSide * 0.23f; // 滚动阈值为屏幕较短边的0.23倍
            int verticalScrollOffset = recyclerView.computeVerticalScrollOffset();

            if (verticalScrollOffset <= scrollThreshold) {
                backToTopButton.setVisibility(View.GONE); // 隐藏返回顶部按钮
            } else {
                backToTopButton.setVisibility(View.VISIBLE); // 显示返回顶部按钮
            }
        }
    }

    /**
     * Reloads page 1 of the active tab without emptying the list first. The old rows stay visible
     * until the answer arrives and addData replaces them, because onRefresh sets replaceOnLoad
     * right after this call.
     */
    private void refreshData() {
        isLoadingMore = false;
        // 下拉刷新时要执行的操作
        isLoadingData = true;
        currentPage = 1; // 当前页码，初始值为 1
        hasMorePages = true; // 标记是否还有更多数据
        // 执行刷新操作，重新加载第一页数据
        if (showAllTab) {
            task = new NetworkTask(this);
            task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&pageid=1&type=Btime");
        }

        if (showLatestTab) {
            task = new NetworkTask(this);
            task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&pageid=1");
        }

        if (showViewsTab) {
            task = new NetworkTask(this);
            task.executeHttpRequest("https://forum.example/api/bankuai?fid=" + forumId + "&rd=views&pageid=1");
        }
    }


    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // 下拉刷新时要执行的操作
            refreshData();

            // These flags are set after refreshData has started the request but before its result
            // is handled. The result is posted to the UI thread, and this method is already
            // running on that thread, so the posted runnable cannot run until it returns.
            replaceOnLoad = true; // 标记加载的数据替换适配器中的旧数据
            allowAppend = false; // 标记不允许向适配器追加数据
        }
    }

    /**
     * Parses one page of threads and hands it to the adapter. An empty thread_list marks the end
     * of the data. A JSON error drops the whole page and shows a toast, and that includes an error
     * thrown by the Thread constructor for one bad entry.
     */
    protected void onPostExecute(String result) {

        // The response can arrive after the user has left the screen, so views of a finishing or
        // destroyed activity are left alone.
        if (isFinishing() || isDestroyed()) {
            // 如果 Activity 已经被销毁，则不执行任何操作
            return;
        }

        List<Thread> threadList = new ArrayList<>();
        if (result != null) {
            try {

                // The loading area and the refresh spinner are hidden before parsing, so they go
                // away even when the JSON turns out to be invalid.
                LinearLayout status = headerView.findViewById(R.id.gifd);
                status.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                JSONObject jsonResponse = new JSONObject(result);
                // getJSONArray throws when thread_list is missing or not an array, which ends in
                // the catch block below.
                JSONArray threadArray = jsonResponse.getJSONArray("thread_list");

                for (int i = 0; i < threadArray.length(); i++) {
                    JSONObject threadObject = threadArray.getJSONObject(i);
                    // Thread reads most fields with getString or getInt, which throw JSONException
                    // on a missing key. A single such entry stops the loop, and no thread of this
                    // page is added.
                    Thread thread = new Thread(threadObject);
                    threadList.add(thread);
                }

                if (threadArray == null || threadArray.length() == 0) {
                    // 没有更多数据

                    // 创建一个自定义的 Toast
                    if (customToast != null) {
                        customToast.cancel();
                    }
                    // hasMorePages set to false is what stops later load-more attempts. It stays
                    // false until refreshData or a tab switch sets it again.
                    hasMorePages = false;
                    mAdapter.isLoading = true;
                    createCustomToast(bkqd.this, "没有更多的帖子数据了");
                    Animation animation = android.view.animation.AnimationUtils.loadAnimation(bkqd.this, R.anim.slide_in_from_top);
                    animation.setDuration(500);
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
                }

                // 将新数据交给适配器，由适配器决定追加还是替换
                mAdapter.addData(threadList);
                // notifyDataSetChanged rebinds every row, footer included, so the footer picks up
                // the current isLoading value.
                mAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                // Reached when the body is not valid JSON or a required key is missing; nothing
                // from this page is added to the list.
                createCustomToast(bkqd.this, "服务器链接失败,请检查网络配置");
                Animation animation = android.view.animation.AnimationUtils.loadAnimation(bkqd.this, R.anim.slide_in_from_top);
                animation.setDuration(500);
                customToast.getView().startAnimation(animation);
                showCustomToast();
            }
        }
    }

    /**
     * Supplies the list object that ThreadAdapter keeps for its whole life. It starts empty, and
     * setData and addData later fill it in place.
     */
    private List<Thread> getThreadData() {
        List<Thread> threadList = new ArrayList<>();

        return threadList;
    }

    // 自定义 Toast
    private void createCustomToast(Context context, String message) {
        // Builds a fresh toast from custom_toast with the given text, centred and short. It is
        // stored in customToast and shown only by showCustomToast, so callers can start an
        // animation on its view in between.
        View toastView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView toastTextView = toastView.findViewById(R.id.toast_text);
        toastTextView.setText(message);

        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(toastView);
    }


    // 获取屏幕宽度的方法
    private int getScreenWidth() {
        // Fills a DisplayMetrics from the default display and returns its width in pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private void showCustomToast() {
        // Does nothing when no toast has been created yet.
        if (customToast != null) {
            customToast.show();
        }
    }

    // 获取圆角背景的 GradientDrawable
    private GradientDrawable getRoundRectDrawable(float radius, int color) {
        // setCornerRadii takes eight values, an x and a y radius for each corner, in the order
        // top-left, top-right, bottom-right, bottom-left. Repeating one radius eight times rounds
        // all four corners equally, for example 8 px in bind.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        drawable.setCornerRadii(radii);
        drawable.setColor(color);
        return drawable;
    }


    /**
     * Holds one thread entry from the thread_list JSON. The constructor is the only place these
     * fields are set.
     */
    public static class Thread {
        private String title;
        private String user;
        private String avatarFrame;
        private String summary;
        public String views;
        public int shenhe;
        public String btime;
        public String posts;
        public String rzys;
        public String rztp;
        public String gfrz;
        public String tzid;
        public String img;
        public String name;
        public String lv;
        public String atime;
        public String goods;
        public String rzmz;
        public String avatarUrl;
        public String bktp;


        /**
         * Every field except tzid is required. A missing key throws JSONException, which the
         * caller turns into a failed page.
         */
        public Thread(JSONObject post) throws JSONException {
            title = post.getString("title");
            user = post.getString("user");
            avatarFrame = post.getString("txk");
            summary = post.getString("summary");
            views = post.getString("views"); //获取帖子浏览量
            shenhe = post.getInt("shenhe");
            btime = post.getString("btime");
            posts = post.getString("posts");
            rzys = post.getString("rzys");
            rztp = post.getString("rztp");
            // gfrz comes from the result key, and bind compares it against "#FFFFFF" and "rz".
            gfrz = post.getString("result");
            goods = post.getString("goods");
            rzmz = post.getString("rzmz");
            lv = post.getString("user_lv");
            tzid = post.optString("tid", ""); // 使用 optString() 方法获取 JSON 数据中的 tid，如果不存在，返回空字符串
            img = post.getString("img");
            // The two replaceAll calls tidy the comma-separated image list before bind splits it.
            // For example, "a,,b" becomes "a,b", and "a, b" becomes "a,b".
            img = img.replaceAll(",,", ",");
            img = img.replaceAll(",\\s+", ",");
            atime = post.getString("atime");
            // avatar is a nested object. Its a field holds a path that bind appends to the site
            // base URL.
            JSONObject avatar = post.getJSONObject("avatar");
            avatarUrl = avatar.getString("a");
        }
    }

    /**
     * Lays out rows as header, threads, then footer. Thread positions are shifted by one whenever
     * a header is set.
     */
    public class ThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_LOADING = 2;
        private List<Thread> mData;
        private View mHeaderView;
        /**
         * Shows or hides the footer and acts as the load-more guard. The outer activity reads and
         * writes this field directly.
         */
        private boolean isLoading = false;


        public ThreadAdapter(List<Thread> data) {
            mData = data;
        }

        // 更新数据
        public void setData(List<Thread> data) {
            // Replaces the contents in place and sends no change notice.
            mData.clear();
            mData.addAll(data);
        }

        // 添加更多数据
        public void addData(List<Thread> data) {
            // 检查是否允许向适配器追加数据
            if (allowAppend) {
                int startPosition = mData.size();
                mData.addAll(data);
                notifyItemRangeInserted(startPosition, data.size());
            }

            // With replaceOnLoad set, the old rows are dropped before the page is added. No range
            // notice is sent here; onPostExecute follows with notifyDataSetChanged.
            if (replaceOnLoad) {
                // 替换适配器中的旧数据
                mData.clear(); // 丢弃适配器中之前存在的旧数据
                mData.addAll(data); // 添加新数据
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example with a header and 3 threads: position 0 is the header, positions 1 to 3 are
            // threads, and position 4, equal to size + 1, is the loading footer.
            if (position == 0 && mHeaderView != null) {
                return VIEW_TYPE_HEADER;
            } else if (position == mData.size() + (mHeaderView != null ? 1 : 0)) {
                return VIEW_TYPE_LOADING;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header holder wraps the single view created in onCreate. Footer and thread rows
            // are inflated fresh for each new holder.
            if (viewType == VIEW_TYPE_HEADER) {
                // 创建 HeaderViewHolder 并使用 headerView 作为布局
                return new HeaderViewHolder(mHeaderView);
            } else if (viewType == VIEW_TYPE_LOADING) {
                // 创建 LoadingViewHolder 并使用加载中的布局
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jiazai, parent, false);
                return new LoadingViewHolder(view);
            } else {
                // 创建 ViewHolder 并使用 item_layout 作为布局
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
                return new ViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Header holders need no binding. Subtracting one turns an adapter position into a
            // list index, so position 1 binds mData's first element.
            if (holder instanceof ViewHolder) {
                // 获取数据并绑定到 ViewHolder 中相应的布局元素
                Thread item = mData.get(position - (mHeaderView != null ? 1 : 0));
                ((ViewHolder) holder).bind(item);
            } else if (holder instanceof LoadingViewHolder) {
                // 如果是加载中布局，只设置可见性
                if (isLoading) {
                    // 显示“加载中”View
                    holder.itemView.setVisibility(View.VISIBLE);
                } else {
                    // 隐藏“加载中”View
                    holder.itemView.setVisibility(View.GONE);
                }
            }
        }


        public void setHeaderView(View headerView) {
            mHeaderView = headerView;
            // In onCreate this notice is sent before setAdapter, when no observer is registered
            // yet. From then on getItemCount counts the header.
            notifyItemInserted(0); // 在位置 0 插入 Header 布局
        }

        /**
         * notifyDataSetChanged makes the footer rebind and take up the new visibility.
         */
        public void setLoading(boolean isLoading) {
            this.isLoading = isLoading;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The trailing +1 keeps a footer row in the list at all times, even with no threads;
            // only its visibility changes. Example: 10 threads and a header give 12 items.
            return mData.size() + (mHeaderView != null ? 1 : 0) + 1; // 添加一个用于显示加载更多数据的布局项
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(@NonNull View itemView) {
                super(itemView);
            }

        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up every view once, in the constructor. bind overwrites each of them per item
         * because one holder is reused for different threads as the list scrolls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView mAvatarImageView;
            private ImageView levelBadgeView;
            private ImageView avatarFrameView;
            private TextView mTitleTextView;
            private TextView mUserTextView;
            private TextView mSummaryTextView;
            private TextView mViewsTextView;
            private TextView mPostsTextView;
            private ImageView verifyIconView;
            private TextView verifyNameView;
            private ImageView verifyBadgeView;
            private TextView mBtime;
            private TextView mAtime;
            private TextView mGoods;
            private LinearLayout moderationNotice;
            private ImageView singleImageView;
            private LinearLayout multiImageLayout;
            private ImageView imageView1;
            private ImageView imageView2;
            private ImageView imageView3;

            public ViewHolder(View itemView) {
                super(itemView);
                avatarFrameView = itemView.findViewById(R.id.txkl);
                singleImageView = itemView.findViewById(R.id.yztp);
                levelBadgeView = itemView.findViewById(R.id.tzdj);
                verifyBadgeView = itemView.findViewById(R.id.rzbz); //认证标志
                imageView1 = itemView.findViewById(R.id.tpui);
                imageView2 = itemView.findViewById(R.id.tpui2);
                imageView3 = itemView.findViewById(R.id.tpui3);
                verifyNameView = itemView.findViewById(R.id.rzmz);
                verifyIconView = itemView.findViewById(R.id.tprz1);
                multiImageLayout = itemView.findViewById(R.id.tztplj); //三张图片
                mBtime = itemView.findViewById(R.id.btime);
                mAtime = itemView.findViewById(R.id.atime);
                mGoods = itemView.findViewById(R.id.goods); //赞
                mTitleTextView = itemView.findViewById(R.id.title_textview);
                mSummaryTextView = itemView.findViewById(R.id.summary_textview);
                moderationNotice = itemView.findViewById(R.id.tztz);
                mPostsTextView = itemView.findViewById(R.id.posts); //评论数
                mUserTextView = itemView.findViewById(R.id.user); //帖子作者
                mViewsTextView = itemView.findViewById(R.id.views);
                mAvatarImageView = itemView.findViewById(R.id.avatar_imageview); //作者头像
            }


            /**
             * Images are cleared first, because a reused holder would otherwise keep the previous
             * thread's pictures, for example in the third slot when the new thread has only two
             * images.
             */
            public void bind(Thread item) {

                LinearLayout yctz = itemView.findViewById(R.id.bkyc);
                yctz.setVisibility(View.GONE);

                // 清除之前的头像框和帖子图片
                avatarFrameView.setImageDrawable(null);
                imageView1.setImageDrawable(null);
                imageView2.setImageDrawable(null);
                imageView3.setImageDrawable(null);
                singleImageView.setImageDrawable(null);

                String imgString = item.img;
                // An empty img string hides both image areas. Otherwise the number of split parts
                // picks the layout: "u1" shows the single image, while "u1,u2,u3,u4" shows the
                // three-image row with only the first three loaded. split drops trailing empty
                // strings, so "u1," also counts as one image.
                if (!imgString.isEmpty()) {
                    String[] imgUrls = imgString.split(",");

                    // 根据图片数量处理显示

                    if (imgUrls.length == 1) {
                        LinearLayout singleImage = itemView.findViewById(R.id.yztpd);
                        singleImage.setVisibility(View.VISIBLE);
                        multiImageLayout.setVisibility(View.GONE);
                        // The same grey colour serves as placeholder and as error image.
                        // CenterCrop runs before RoundedCorners, so the 20 px rounding applies to
                        // the cropped result.
                        RequestOptions options = new RequestOptions()
                                .placeholder(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 使用灰色背景
                                .error(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 加载失败时显示灰色背景
                                .transforms(new CenterCrop(), new RoundedCorners(20)); // 指定圆角半径
                        Glide.with(itemView.getContext())
                                .load(imgUrls[0])
                                .apply(options)
                                .into(singleImageView);
                    } else {
                        LinearLayout singleImage = itemView.findViewById(R.id.yztpd);
                        singleImage.setVisibility(View.GONE);
                        multiImageLayout.setVisibility(View.VISIBLE);
                        // With two URLs only the first two slots are loaded, and the third keeps
                        // the null image set at the top of bind.
                        ImageView[] imageViews = {imageView1, imageView2, imageView3};
                        for (int j = 0; j < Math.min(imgUrls.length, 3); j++) {
                            RequestOptions options = new RequestOptions()
                                    .placeholder(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 使用灰色背景
                                    .error(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 加载失败时显示灰色背景
                                    .transforms(new CenterCrop(), new RoundedCorners(20)); // 指定圆角半径
                            Glide.with(itemView.getContext())
                                    .load(imgUrls[j])
                                    .apply(options)
                                    .into(imageViews[j]);
                        }
                    }
                } else {
                    LinearLayout singleImage = itemView.findViewById(R.id.yztpd);
                    multiImageLayout.setVisibility(View.GONE);
                    singleImage.setVisibility(View.GONE);
                }

                int backgroundColor = Color.WHITE; // 默认颜色为白色

                // An rzys string that parseColor cannot read leaves the white default in place
                // instead of failing the bind.
                try {
                    backgroundColor = Color.parseColor(item.rzys);
                } catch (IllegalArgumentException e) {
                    // 处理解析失败的情况，保持默认颜色为白色
                }

                // gfrz equal to "#FFFFFF" hides the whole rzbj block. Any other value shows it,
                // with the rzmz text on a rounded background in the rzys colour.
                if (item.gfrz.equals("#FFFFFF")) {
                    LinearLayout rzbj = itemView.findViewById(R.id.rzbj);
                    rzbj.setVisibility(View.GONE);
                } else {
                    // 获取包含 TextView 和 ImageView 的 LinearLayout
                    LinearLayout linearLayout = itemView.findViewById(R.id.rzys);

                    // 设置背景颜色
                    linearLayout.setBackgroundColor(backgroundColor);

                    // 设置 LinearLayout 的圆角背景
                    float cornerRadiusPx = 8; // 设置圆角半径，可根据需求调整
                    // setBackground replaces the plain colour set just above with an 8 px rounded
                    // rectangle of the same colour.
                    linearLayout.setBackground(getRoundRectDrawable(cornerRadiusPx, backgroundColor));

                    verifyNameView.setText(item.rzmz); // 设置 verifyName 的内容

                    LinearLayout rzbj = itemView.findViewById(R.id.rzbj);
                    rzbj.setVisibility(View.VISIBLE);
                }

                // Each of the four tag images checks rztp for its own digit with contains, so one
                // string can turn on several tags. For example, "13" shows tprz1 and tprz3 and
                // hides tprz2 and tprz4.
                if (item.rztp.contains("1")) {
                    ImageView rztp1 = itemView.findViewById(R.id.tprz1);
                    rztp1.setVisibility(View.VISIBLE);
                    Glide.with(bkqd.this)
                            .load(R.drawable.user_label_yzrz)
                            .into(rztp1);
                } else {
                    ImageView rztp1 = itemView.findViewById(R.id.tprz1);
                    rztp1.setVisibility(View.GONE);
                }

                if (item.rztp.contains("2")) {
                    ImageView rztp2 = itemView.findViewById(R.id.tprz2);
                    rztp2.setVisibility(View.VISIBLE);
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_topic_talent_small)
                            .into(rztp2);
                } else {
                    ImageView rztp2 = itemView.findViewById(R.id.tprz2);
                    rztp2.setVisibility(View.GONE);
                }

                if (item.rztp.contains("3")) {
                    ImageView rztp3 = itemView.findViewById(R.id.tprz3);
                    rztp3.setVisibility(View.VISIBLE);
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_cqy_tag_hot)
                            .into(rztp3);
                } else {
                    ImageView rztp3 = itemView.findViewById(R.id.tprz3);
                    rztp3.setVisibility(View.GONE);
                }

                if (item.rztp.contains("4")) {
                    ImageView rztp4 = itemView.findViewById(R.id.tprz4);
                    rztp4.setVisibility(View.VISIBLE);
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_ka_tag)
                            .into(rztp4);
                } else {
                    ImageView rztp4 = itemView.findViewById(R.id.tprz4);
                    rztp4.setVisibility(View.GONE);
                }

                // The rzbz badge shows only when gfrz is exactly "rz". The view looked up by id
                // here is the same one held in verifyBadgeView.
                if (item.gfrz.equals("rz")) {
                    ImageView rzbz = itemView.findViewById(R.id.rzbz);
                    rzbz.setVisibility(View.VISIBLE);
                    Glide.with(bkqd.this)
                            .load(R.drawable.rz)
                            .into(verifyBadgeView);
                } else {
                    ImageView rzbz = itemView.findViewById(R.id.rzbz);
                    rzbz.setVisibility(View.GONE);
                }

                // lv selects one of ten level drawables, each numbered one below the text: "Lv:1"
                // loads ic_lv0 and "Lv:Max" loads ic_lv9. Any other text loads no drawable here.
                if (item.lv.equals("Lv:1")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv0)
                            .into(levelBadgeView);
                }

                if (item.lv.equals("Lv:2")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv1)
                            .into(levelBadgeView);
                }

                if (item.lv.equals("Lv:3")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv2)
                            .into(levelBadgeView);
                }

                if (item.lv.equals("Lv:4")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv3)
                            .into(levelBadgeView);
                }

                if (item.lv.equals("Lv:5")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv4)
                            .into(levelBadgeView);
                }

                if (item.lv.equals("Lv:6")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv5)
                            .into(levelBadgeView);
                }

                if (item.lv.equals("Lv:7")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv6)
                            .into(levelBadgeView);
                }

                if (item.lv.equals("Lv:8")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv7)
                            .into(levelBadgeView);
                }

                if (item.lv.equals("Lv:9")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv8)
                            .into(levelBadgeView);
                }

                if (item.lv.equals("Lv:Max")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.ic_lv9)
                            .into(levelBadgeView);
                }

                // avatarFrame values "1" to "8" each pick one frame drawable. Any other value
                // leaves the frame empty, since it was cleared at the start of bind.
                if (item.avatarFrame.equals("1")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.txkhk)
                            .into(avatarFrameView);
                }

                if (item.avatarFrame.equals("2")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.sheng)
                            .into(avatarFrameView);
                    avatarFrameView.setVisibility(View.VISIBLE);
                }

                if (item.avatarFrame.equals("3")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.xiong)
                            .into(avatarFrameView);
                    avatarFrameView.setVisibility(View.VISIBLE);
                }

                if (item.avatarFrame.equals("4")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.xingxing)
                            .into(avatarFrameView);
                    avatarFrameView.setVisibility(View.VISIBLE);
                }

                if (item.avatarFrame.equals("5")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.duying)
                            .into(avatarFrameView);
                    avatarFrameView.setVisibility(View.VISIBLE);
                }

                if (item.avatarFrame.equals("6")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.yuansu)
                            .into(avatarFrameView);
                    avatarFrameView.setVisibility(View.VISIBLE);
                }

                if (item.avatarFrame.equals("7")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.xfch)
                            .into(avatarFrameView);
                    avatarFrameView.setVisibility(View.VISIBLE);
                }

                if (item.avatarFrame.equals("8")) {
                    Glide.with(bkqd.this)
                            .load(R.drawable.cao)
                            .into(avatarFrameView);
                    avatarFrameView.setVisibility(View.VISIBLE);
                }

                // btime and atime are Unix times in seconds, turned into relative text. A
                // non-numeric value makes Long.parseLong throw NumberFormatException, which bind
                // does not catch.
                mBtime.setText(formatTimestamp(item.btime));
                mAtime.setText(formatTimestamplm(item.atime));

                mGoods.setText(item.goods);
                mTitleTextView.setText(item.title);
                // A new SmileyParser is created for each bind, and the CharSequence its parseText
                // returns is what the summary view displays.
                SmileyParser smileyParser = new SmileyParser();
                CharSequence smileyText = smileyParser.parseText(itemView.getContext(), item.summary);
                mSummaryTextView.setText(smileyText);

                // shenhe 1 or 2 hides the moderationNotice block. Every other value shows it.
                if (item.shenhe == 1 || item.shenhe == 2) {
                    moderationNotice.setVisibility(View.GONE);
                } else {
                    moderationNotice.setVisibility(View.VISIBLE);
                }

                mPostsTextView.setText(item.posts);
                mUserTextView.setText(item.user);

                mViewsTextView.setText(item.views);
                // avatarUrl is a relative path joined to the site base URL.
                Glide.with(itemView.getContext())
                        .load("https://forum.example/" + item.avatarUrl)
                        .into(mAvatarImageView);

                // A new listener is set on every bind, so a click always opens the thread this
                // holder currently shows.
                itemView.setOnClickListener(new ThreadItemClickListener(item));
            }

            class ThreadItemClickListener implements View.OnClickListener {
                private final Thread thread;

                ThreadItemClickListener(Thread thread) {
                    this.thread = thread;
                }

                /**
                 * Starts tza with the thread's tid, name, title and summary. tid is an empty
                 * string when the JSON had none.
                 */
                @Override
                public void onClick(View v) {
                    Context context = itemView.getContext();
                    Intent intent = new Intent(context, tza.class);
                    intent.putExtra("tid", thread.tzid);
                    intent.putExtra("name", thread.name);
                    intent.putExtra("title", thread.title);
                    intent.putExtra("summary", thread.summary);
                    context.startActivity(intent);
                }


            }

        }
    }

    private RecyclerView recyclerView;
    private ThreadAdapter mAdapter;
    private View headerView;
    /**
     * The container that applyForumInfo fills with one quanzhu view per moderator avatar.
     */
    private LinearLayout moderatorsLayout;
    /**
     * Set by applyForumInfo and null until board info arrives. It is later passed to bkjmd as
     * text.
     */
    private JSONArray moderatorAvatars;
    /**
     * The header container for pinned-thread rows, looked up inside applyForumInfo's loop.
     */
    private LinearLayout topThreadLayout;
    /**
     * The board text taken from the bangui key, forwarded to bkjmd. It is null until board info
     * arrives.
     */
    private String bangui;


    //获取板块信息
    public class bkxxd {
        /**
         * Fetches board details once, with the same client settings as NetworkTask. Unlike
         * NetworkTask, it drops a non-2xx answer silently, and only a timeout or a refused
         * connection produces a toast.
         */
        private OkHttpClient client;
        private Call mCall;
        private Activity mActivity;

        public bkxxd(Activity activity) {
            mActivity = activity;
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 设置连接池的最大空闲连接数和存活时间
                    .build();
        }

        public void executeHttpRequest(String url) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            mCall = client.newCall(request);
            mCall.enqueue(new ForumInfoCallback());
        }

        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        private void handleException(Exception e) {
            mActivity.runOnUiThread(new ForumInfoErrorRunnable(e));
        }

        private void parseResponse(String response) {
            mActivity.runOnUiThread(new ForumInfoResultRunnable(response));
        }

        class ForumInfoCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    parseResponse(responseData);
                } else {
                    // A non-2xx status only releases the connection. No error is shown, and the
                    // header keeps its defaults.
                    response.close();
                }
            }
        }

        class ForumInfoErrorRunnable implements Runnable {
            private final Exception exception;

            ForumInfoErrorRunnable(Exception exception) {
                this.exception = exception;
            }

            @Override
            public void run() {
                // The old toast is cancelled on every failure, but a new one is shown only for
                // SocketTimeoutException or ConnectException. Any other IOException ends with no
                // message.
                if (customToast != null) {
                    customToast.cancel();
                }
                // 异常处理逻辑
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                    // 这些错误可能与连接超时有关
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    Animation animation = android.view.animation.AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    animation.setDuration(500);
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
                }

            }
        }

        class ForumInfoResultRunnable implements Runnable {
            private final String response;

            ForumInfoResultRunnable(String response) {
                this.response = response;
            }

            @Override
            public void run() {
                // applyForumInfo has to run on the UI thread because it adds views to the header.
                applyForumInfo(response); // 更新 UI
            }
        }
    }

    /**
     * Fills the header from the board-info JSON: thread and post counts, the stored board text and
     * rules, moderator avatars and pinned-thread rows. Every lookup uses the throwing getters, so
     * a missing forum_data, top_threads or key stops the update midway and shows a toast; views
     * added before that point stay.
     */
    protected void applyForumInfo(String result) {

        if (isFinishing() || isDestroyed()) {
            // 如果 Activity 已经被销毁，则不执行任何操作
            return;
        }

        if (result != null) {

            try {

                JSONObject jsonResponse = new JSONObject(result);
                JSONObject forumData = jsonResponse.getJSONObject("forum_data");
                JSONArray topThreadsArray = jsonResponse.getJSONArray("top_threads");

                String threads = forumData.getString("threads");
                String posts = forumData.getString("posts");
                String html = forumData.getString("html");
                // The local bangui hides the field of the same name, which is why the field is
                // assigned through this.bangui below.
                String bangui = forumData.getString("bangui");

                JSONArray moderatorAvatars = forumData.getJSONArray("bktp");

                TextView bztzs = headerView.findViewById(R.id.bztzs);
                // Example: threads "120" is shown as "帖子: 120".
                bztzs.setText("帖子: " + threads);

                TextView hd = headerView.findViewById(R.id.hd);
                hd.setText("互动: " + posts);

                boardDescription = html;
                this.bangui = bangui;
                this.moderatorAvatars = moderatorAvatars;

                // Each bktp entry is trimmed of surrounding spaces and becomes one quanzhu view,
                // appended to moderatorsLayout in array order.
                for (int j = 0; j < moderatorAvatars.length(); j++) {
                    String imgUrl = moderatorAvatars.getString(j).trim();
                    // Inflating with a null parent discards the root's XML layout params, so
                    // addView gives the row default params.
                    View moderatorView = LayoutInflater.from(this).inflate(R.layout.quanzhu, null);
                    ImageView avatarView = moderatorView.findViewById(R.id.qztx);

                    Glide.with(this)
                            .load(imgUrl)
                            .fitCenter()
                            .into(avatarView);
                    // 将图片视图添加到主布局
                    moderatorsLayout.addView(moderatorView);
                }
                // 处理置顶帖子

                for (int i = 0; i < topThreadsArray.length(); i++) {
                    // Each pinned entry needs both title and tid. The tid is captured in its own
                    // listener, so each row opens its own thread.
                    JSONObject topThread = topThreadsArray.getJSONObject(i);
                    String title = topThread.getString("title");
                    String tid = topThread.getString("tid");

                    // 更新头部布局中的 bkzdl 子元素

                    topThreadLayout = headerView.findViewById(R.id.bkzdl);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View bkzdaView = inflater.inflate(R.layout.bkzda, null);

                    // 设置 bkzda 布局中的 TextView 文本
                    TextView zdmzTextView = bkzdaView.findViewById(R.id.zdmz);
                    zdmzTextView.setText(title);

                    bkzdaView.setOnClickListener(new TopThreadClickListener(tid));
                    // 将 bkzda 布局添加到 topThreadLayout 中
                    topThreadLayout.addView(bkzdaView);
                }

            } catch (JSONException e) {
                createCustomToast(this, "服务器链接失败,请检查网络配置");
                Animation animation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
                animation.setDuration(500);
                customToast.getView().startAnimation(animation);
                showCustomToast();
            }
        }
    }

    /**
     * Opens tza with only the tid, unlike a list row, which also passes name, title and summary.
     */
    private class TopThreadClickListener implements View.OnClickListener {
        private final String tzid;

        public TopThreadClickListener(String tzid) {
            this.tzid = tzid;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(bkqd.this, tza.class);
            intent.putExtra("tid", tzid);
            startActivity(intent);
        }
    }

    /**
     * Before board info has arrived, bangui and boardDescription are null extras, and bktpdh is
     * the text "null", because String.valueOf of a null reference yields that string. After
     * loading, bktpdh carries the JSON array's text form.
     */
    private class OpenForumDetailListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 在这里执行打开 bkjmd 的操作

            Intent intent = new Intent(bkqd.this, bkjmd.class);
            intent.putExtra("forumName", forumName);
            intent.putExtra("icon", icon);
            intent.putExtra("bangui", bangui);
            intent.putExtra("bkjs", boardDescription);
            intent.putExtra("bktpdh", String.valueOf(moderatorAvatars));
            startActivity(intent);
        }
    }

    // 格式化时间戳为几秒前/几分钟前/.../几年前
    private String formatTimestamp(String timestamp) {
        // Sorts the age in seconds into bands of fixed length: 60 s, an hour, a day, a week, a
        // 30-day month and a 360-day year, always rounding down. Example: 90,000 s gives 90000 /
        // 86400 = 1, so "[最后回复1天前]". A time ahead of the device clock gives a negative difference,
        // which falls into the seconds branch.
        long seconds = Long.parseLong(timestamp);
        long currentTime = System.currentTimeMillis() / 1000;
        long timeDifference = currentTime - seconds;

        if (timeDifference < 60) {
            return "[最后回复" + timeDifference + "秒前]";
        } else if (timeDifference < 3600) {
            long minutes = timeDifference / 60;
            return "[最后回复" + minutes + "分钟前]";
        } else if (timeDifference < 86400) {
            long hours = timeDifference / 3600;
            return "[最后回复" + hours + "小时前]";
        } else if (timeDifference < 604800) {
            long days = timeDifference / 86400;
            return "[最后回复" + days + "天前]";
        } else if (timeDifference < 2592000) {
            // Weeks are used below 30 days, so at most 4 weeks appear: 2,591,999 / 604,800 = 4.
            // Example: 1,300,000 s gives 2 weeks.
            long weeks = timeDifference / 604800;
            return "[最后回复" + weeks + "周前]";
        } else if (timeDifference < 31104000) { // 3600 * 24 * 30 * 12 = 31104000
            long months = timeDifference / 2592000;
            return "[最后回复" + months + "个月前]";
        } else {
            // Example: 40,000,000 s gives 40000000 / 31104000 = 1, shown as one year.
            long years = timeDifference / 31104000; // 3600 * 24 * 30 * 12 = 31104000
            return "[最后回复" + years + "年前]";
        }
    }

    /**
     * Uses the same bands and rounding as formatTimestamp, without the bracketed prefix; bind uses
     * it for atime and formatTimestamp for btime. Example: 4,000 s falls in the hour band and
     * gives 4000 / 3600 = 1, shown as "1小时前".
     */
    private String formatTimestamplm(String timestamp) {
        long seconds = Long.parseLong(timestamp);
        long currentTime = System.currentTimeMillis() / 1000;
        long timeDifference = currentTime - seconds;

        if (timeDifference < 60) {
            return "" + timeDifference + "秒前";
        } else if (timeDifference < 3600) {
            long minutes = timeDifference / 60;
            return "" + minutes + "分钟前";
        } else if (timeDifference < 86400) {
            long hours = timeDifference / 3600;
            return "" + hours + "小时前";
        } else if (timeDifference < 604800) {
            long days = timeDifference / 86400;
            return "" + days + "天前";
        } else if (timeDifference < 2592000) {
            long weeks = timeDifference / 604800;
            return "" + weeks + "周前";
        } else if (timeDifference < 31104000) { // 3600 * 24 * 30 * 12 = 31104000
            long months = timeDifference / 2592000;
            return "" + months + "个月前";
        } else {
            long years = timeDifference / 31104000; // 3600 * 24 * 30 * 12 = 31104000
            return "" + years + "年前";
        }
    }
}
