/*
 * Renders a user's profile from JSON fetched by POST. onCreate sends page 1 of the thread list and
 * page 1 of the reply list, and each task's callback posts the body back to the UI thread. There
 * rows are inflated into two LinearLayouts inside one ScrollView, and the thread response also
 * fills the profile header. Two scroll listeners on that ScrollView load later pages; the flags
 * flipped by the tab listeners gate them, and one shared lastLoadTime throttles them. A separate
 * AsyncTask sends the follow request and restyles the button from its reply.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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

/**
 * Profile screen for the user named by the "user" intent extra. One ScrollView holds two lists.
 * Threads (type=thread) go through ThreadPageTask into onThreadPageLoaded, which also fills the profile
 * header. Replies (type=post) go through ReplyPageTask into onReplyPageLoaded. Each list pages with
 * its own counter and loading flag.
 */
public class grjm extends Activity {
    /**
     * Request body for the follow call. FollowClickListener builds it as "uid=" plus uid, and
     * FollowRequestTask.doInBackground reads it later on a pool thread.
     */
    private String postParam;
    /**
     * Both get the profile's "uid" in onThreadPageLoaded. uid feeds the follow body, while
     * profileUid is shown in the header and passed to the fan and follow list screens. Both stay
     * null until a thread response has been parsed that far.
     */
    private String uid,profileUid;
    /**
     * SharedPreferences file that holds the "cookie" string and the "isLoggedIn" flag.
     */
    private static final String PREF_NAME = "LoginPref";
    /**
     * Holds only the page-1 thread task from onCreate, so onDestroy can cancel it; later pages use
     * local instances.
     */
    private ThreadPageTask threadTask;
    /**
     * Receives one inflated item_layout row per thread, appended in response order across pages.
     */
    private LinearLayout threadListContainer;
    /**
     * Overwritten with each thread item's avatar.a inside the loop, so after a page it holds the
     * last item's value.
     */
    private String avatarUrl;
       private static final String KEY_COOKIE = "cookie";
        /**
         * Taken from the "user" intent extra and sent as the "user" form field in every list
         * request.
         */
        private String userName;
        
        /**
         * Receives one inflated grpl row per reply, appended page after page.
         */
        private LinearLayout replyListContainer;
      /**
       * Shared by both paging listeners, so a load started by either one holds off both for the
       * next 350 ms.
       */
      private long lastLoadTime = 0;
       /**
        * Gates PostPagingScrollListener. It starts true, as does enableRefresh, so before any tab
        * tap both paging listeners are live.
        */
       private boolean showingReplies = true;
       /**
        * Gates ThreadPagingScrollListener. The tab listeners always set it to the opposite of
        * showingReplies.
        */
       private boolean enableRefresh = true;
       /**
        * True while a later thread page is in flight; the page-1 request from onCreate does not
        * set it.
        */
       private boolean isLoading = false;
    /**
     * Last thread page requested. It starts at 1 because onCreate has already asked for page 1.
     */
    private int currentPage = 1;
    private boolean isLoadingPosts = false;
    /**
     * Last reply page requested, counted the same way as currentPage.
     */
    private int currentPostPage = 1;

    /**
     * Page-1 reply task from onCreate, kept so onDestroy can cancel it.
     */
    private ReplyPageTask replyTask;
    /**
     * The most recent custom toast. createCustomToast replaces it on each call, and onDestroy
     * cancels it.
     */
    private Toast customToast;
      @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    						// 无标题栏
                        
          // Lets the layout draw under a translucent status bar.
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
             // setNavigationBarColor exists only from API 21, hence the version check.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                   getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
            }
       
        setContentView(R.layout.grjm);
            // The "user" extra goes into both page-1 requests built below and into every later
            // page request.
            userName = getIntent().getStringExtra("user");
       
            // The request is sent before the list containers are looked up. This order holds
            // because the result comes back through runOnUiThread, and the UI thread stays busy in
            // onCreate until it returns. So threadListContainer and replyListContainer are
            // assigned before any response is handled.
            FormBody postParams = new FormBody.Builder()
                    .add("user", userName)
                 .add("type", "thread")
                    .add("pageid", "1")
                    .build();
                    
            threadTask = new ThreadPageTask(this);
            threadTask.executeHttpPostRequest("https://forum.example/api/user.html", postParams);
            
                           // xhtp is the image that HeaderScrollListener scales up as the page
                           // scrolls.
                           ImageView imageView = findViewById(R.id.xhtp);
    ScrollView scrollView = findViewById(R.id.xhtx);
    LinearLayout headerLayout = findViewById(R.id.xhdsh);  // 顶部布局
    headerLayout.setVisibility(View.GONE);  // 初始时隐藏

    // 使用自定义监听器
    scrollView.setOnScrollChangeListener(new HeaderScrollListener(scrollView, headerLayout, imageView));


          LinearLayout gztl = findViewById(R.id.gztl);
   // onThreadPageLoaded may replace this listener with EditProfileClickListener once the response
   // reports followed as "false".
   gztl.setOnClickListener(new FollowClickListener());
   // 获取容器
        replyListContainer = findViewById(R.id.grhfa);
        // Animated loading image from the drawable jzz, loaded through Glide.
        ImageView loadingGif = findViewById(R.id.gifhjz);
                                  Glide.with(this)
                               .load(R.drawable.jzz)
                                .into(loadingGif);
         
       threadListContainer = findViewById(R.id.grtza);
    
    
            // Page 1 of the reply list: same endpoint and user, with type=post.
            FormBody replyParams = new FormBody.Builder()
                    .add("user", userName)
                 .add("type", "post")
                    .add("pageid", "1")
                    .build();
                         replyTask = new ReplyPageTask(this);
    replyTask.executeHttpPostRequest("https://forum.example/api/user.html", replyParams);
           // Same id as scrollView above, so this is the same view. The header listener and both
           // paging listeners end up on one ScrollView.
           ScrollView threadScrollView = findViewById(R.id.xhtx);
        
        
         // Tab header for the thread list. ThreadTabClickListener makes that list the visible and
         // pageable one.
         LinearLayout tzba = findViewById(R.id.grtzaa);

 // 设置标题栏的点击事件监听器
 tzba.setOnClickListener(new ThreadTabClickListener());

 // 监听ScrollView的滚动事件
 threadScrollView.getViewTreeObserver().addOnScrollChangedListener(new ThreadPagingScrollListener(threadScrollView));
                  // Again the same ScrollView. The reply paging listener shares it with the thread
                  // listener, and only the two flags tell them apart.
                  ScrollView replyScrollView = findViewById(R.id.xhtx);
                                      // Tab header for the reply list, handled by
                                      // ReplyTabClickListener.
                                      LinearLayout hfba = findViewById(R.id.grhf);

 // 设置标题栏的点击事件监听器
 hfba.setOnClickListener(new ReplyTabClickListener());

 // 监听ScrollView的滚动事件
 replyScrollView.getViewTreeObserver().addOnScrollChangedListener(new PostPagingScrollListener(replyScrollView));
  }

  /**
   * Bound from the layout. It shows a notice toast and sends nothing.
   */
  public void sixin(View v) {
 // 显示暂未开放的提示信息
 createCustomToast(this, "暂未开放私信功能");
 showCustomToast();
}
  @Override
protected void onDestroy() {
    super.onDestroy();
        // Hides the last custom toast if it is still on screen.
        if (customToast != null) {
            customToast.cancel();
        }
        // Only the two page-1 tasks held in fields can be cancelled here. Page tasks created in
        // the load methods are local, and their late results meet the isFinishing/isDestroyed
        // guard in the load handlers.
        if (replyTask != null) {
            replyTask.cancelHttpRequest();
        }
        if (threadTask != null) {
            threadTask.cancelHttpRequest();
        }
}

/**
 * Called only by PostPagingScrollListener. If the page-1 reply request from onCreate failed,
 * PostErrorRunnable took the counter from 1 to 0, so the next call here asks for page 1 again.
 */
private void loadNextReplyPage() {
    if (!isLoadingPosts) {
        // The counter advances before the request is sent, so the first call here asks for page 2.
        // isLoadingPosts is set back to false in PostResultRunnable, after the page has been
        // rendered, or in PostErrorRunnable, which also steps the counter back.
        currentPostPage++;
        isLoadingPosts = true;

        FormBody postParams = new FormBody.Builder()
                .add("user", userName)
             .add("type", "post")
                .add("pageid", String.valueOf(currentPostPage))
                .build();

        // This local instance is separate from the replyTask field. Each ReplyPageTask builds its own
        // OkHttpClient and connection pool.
        ReplyPageTask task = new ReplyPageTask(this);
        task.executeHttpPostRequest("https://forum.example/api/user.html", postParams);
        // Shows the shared progress row gifh, which the thread list also uses. onReplyPageLoaded
        // or PostErrorRunnable hides it again.
        LinearLayout progressBar = findViewById(R.id.gifh);  // 找到进度条视图
     progressBar.setVisibility(View.VISIBLE);  // 显示进度条
    }
}
  /**
   * Bound from the layout; closes the screen, after which onDestroy cancels the page-1 tasks.
   */
  public void tuichu(View v){

        finish();
    }
    /**
     * Requests pages of the reply list and hands the body to onReplyPageLoaded on the UI thread. Each
     * instance owns one OkHttpClient with 15 s connect and read timeouts.
     */
    public class ReplyPageTask {
        /**
         * Used to post results to the UI thread and as the context for the error toast.
         */
        private Activity mActivity;
        private Call mCall;
        private OkHttpClient client;

        public ReplyPageTask(Activity activity) {
            mActivity = activity;
            // ConnectionPool(5, 5, MINUTES) keeps up to 5 idle connections, each for at most 5
            // minutes.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        /**
         * Reads the cookie at send time, so a login stored after the screen opened applies to
         * later pages. The call runs on OkHttp's dispatcher thread, and its outcome comes back
         * through PostResponseCallback.
         */
        public void executeHttpPostRequest(String url, RequestBody requestBody) {
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(requestBody);

            String cookie = getLoginCookie();
            Request request = builder.build();

            // An empty stored cookie, which is also the default when none was saved, means the
            // request goes out without a Cookie header.
            if (!cookie.isEmpty()) {
                request = request.newBuilder().addHeader("Cookie", cookie).build();
            }

            // mCall holds only the latest call of this instance, so cancelHttpRequest reaches just
            // that one.
            mCall = client.newCall(request);
            mCall.enqueue(new PostResponseCallback());
        }

        /**
         * OkHttp reports a cancelled call to onFailure as an IOException. It therefore still runs
         * PostErrorRunnable and its page rollback.
         */
        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        /**
         * OkHttp callbacks run off the UI thread, so both outcomes are posted as Runnables before
         * they touch views or fields.
         */
        private void handleException(Exception e) {
            mActivity.runOnUiThread(new PostErrorRunnable(e));
        }

        private void parseResponse(String responseData) {
            mActivity.runOnUiThread(new PostResultRunnable(responseData));
        }

        class PostResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses take the failure path.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, here on the OkHttp thread
                    // rather than the UI thread.
                    String responseData = response.body().string();
                    parseResponse(responseData);
                } else {
                    // The body is not read on this path, so it is closed explicitly to release the
                    // connection.
                    response.close();
                    // Example: a 500 reply becomes IOException("HTTP 500"). That is neither a
                    // timeout nor a refused connection, so PostErrorRunnable shows no toast but
                    // still rolls the page counter back.
                    handleException(new IOException("HTTP " + response.code()));
                }
            }
        }

        class PostErrorRunnable implements Runnable {
            private Exception e;

   PostErrorRunnable(Exception e) {
            this.e = e;
        }

        @Override
        public void run() {
            // Only timeouts and refused connections produce a message. Other IOExceptions,
            // including a cancelled call, show none.
            if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                // The old toast is cancelled before createCustomToast replaces the field, since
                // afterwards it could no longer be reached.
                if (customToast != null) {
           customToast.cancel();
             }
             createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
             // The slide-in animation runs on the new toast's own view, and its duration is forced
             // to 500 ms whatever the resource sets.
             Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
         animation.setDuration(500);
             customToast.getView().startAnimation(animation);
             showCustomToast();        
                    }
            // The page did not arrive: the next scroll asks for it again.
            currentPostPage--;
            isLoadingPosts = false;
            // Hides the progress row even when the failed call was the page-1 request, which never
            // showed it.
            findViewById(R.id.gifh).setVisibility(View.GONE);
                }
            }

        class PostResultRunnable implements Runnable {
            private String responseData;

            PostResultRunnable(String responseData) {
                this.responseData = responseData;
            }

            @Override
            public void run() {
                // Runs on the UI thread, so the flag reset below cannot interleave with a scroll
                // callback.
                onReplyPageLoaded(responseData);
             // Cleared after the rows are added, so no further post page is requested until
             // this response has been handled.
             isLoadingPosts = false;  // 加载完成后设置为false
                                   }
           }
    }


  /**
   * Expects {"data":{"post_data":[...],"data":{...}}}, where the inner "data" is the profile. Rows
   * are appended one by one, so if item 3 lacks a key, items 0 to 2 stay in the list and the JSON
   * error toast appears.
   */
  protected void onReplyPageLoaded(String result) {
    // A late response for a closed screen lands here, and returning early keeps it away from that
    // screen's views.
    if (isFinishing() || isDestroyed()) {
        // The activity is no longer valid, so do not update the UI
        return;
    }

          if (result != null) {
            try {
                // Hidden before parsing, so a malformed body still clears the progress row.
                LinearLayout progressBar = findViewById(R.id.gifh);  // 找到进度条视图
         progressBar.setVisibility(View.GONE);  // 隐藏进度条

             // A body that is not a JSON object, or that lacks data, post_data or the profile,
             // throws here before any row is added.
             JSONObject jsonObject = new JSONObject(result);
              JSONObject data = jsonObject.getJSONObject("data");
                     JSONArray postDataArray = data.getJSONArray("post_data");
                      JSONObject profile = data.getJSONObject("data");
                      for (int i = 0; i < postDataArray.length(); i++) {
  JSONObject postObj = postDataArray.getJSONObject(i);
      String user = postObj.getString("user");
    String tid = postObj.getString("tid");
         String content = postObj.getString("content");
          String title = postObj.getString("title");
          String etime = postObj.getString("etime");
          // Read from the profile rather than the post item, so every reply row shows the profile
          // owner's avatar.
          String avatar =  profile.getJSONObject("avatar").getString("a");

    // Inflated without a parent, so the layout_ attributes on the root of grpl are not resolved
    // against the container. addView then gives the row the container's default params. Only the
    // grpltz part of the row opens the thread, using this item's tid.
    View replyItem =
     LayoutInflater.from(this).inflate(R.layout.grpl, null);        TextView userNameView = replyItem.findViewById(R.id.hfmz);
        userNameView.setText(user);
                        
           
        // 设置点击事件
        replyItem.findViewById(R.id.grpltz).setOnClickListener(new ReplyItemClickListener(tid));
          ImageView avatarImageView = replyItem.findViewById(R.id.hftxa);
          Glide.with(this)
          .load(avatar)
         .into(avatarImageView);
          TextView etimea = replyItem.findViewById(R.id.hfsja);
        // etime is Unix seconds. formatTimeAgo gives the relative time without the 发布于 prefix.
        etimea.setText(formatTimeAgo(etime));
        
        TextView contentView = replyItem.findViewById(R.id.hfnr);
        // A fresh parser is made for each field. parseText turns the raw text into a CharSequence
        // that the TextView shows as is.
        SmileyParser smileyParser = new SmileyParser();
        CharSequence spannable = smileyParser.parseText(grjm.this, content);
        contentView.setText(spannable);
        
        TextView titleView = replyItem.findViewById(R.id.hfbt);
        SmileyParser titleParser = new SmileyParser();
        CharSequence titleText = titleParser.parseText(grjm.this, title);
        titleView.setText(titleText);
                         // Rows from later pages land below the earlier ones, in response order.
                         replyListContainer.addView(replyItem);
    }
            } catch (JSONException e) {
                // Only JSONException is caught here; its message is appended to the toast text.
                e.printStackTrace();
                String errorMessage = "JSON解析失败: " + e.getMessage();
                createCustomToast(this, errorMessage);
                showCustomToast();
            }
        } else {
      // Reached only when a null string is passed. Both result runnables pass the body they read.
      String errorMessage = "服务器连接失败，可能是你的网络有问题";
                createCustomToast(this, errorMessage);
                showCustomToast();
        }
    }
    
    /**
     * Returns "" when no cookie was saved, and every caller skips the Cookie header in that case.
     * The list tasks call it on the UI thread; FollowRequestTask calls it on a pool thread.
     */
    private String getLoginCookie() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_COOKIE, "");
    }

        /**
         * Called only by ThreadPagingScrollListener. Example: after page 1, the first call asks
         * for page 2. If that fails, ThreadErrorRunnable puts currentPage back to 1, and the next
         * call asks for page 2 again.
         */
        private void loadNextThreadPage() {
     if (!isLoading) {
                       // Same scheme as the post list: the page number advances first, and
                       // isLoading is cleared in ThreadResultRunnable after the page is
                       // rendered, or in ThreadErrorRunnable.
                       currentPage++;
                       isLoading = true;
                       FormBody postParams = new FormBody.Builder()
                    .add("user", userName)
                 .add("type", "thread")
                    .add("pageid", String.valueOf(currentPage))
                    .build();
                    
                
                    // This local instance is not the threadTask field, so it cannot be cancelled
                    // through that field.
                    ThreadPageTask task = new ThreadPageTask(this);
                    
    task.executeHttpPostRequest("https://forum.example/api/user.html", postParams);
             // Same shared progress row as the reply list; onThreadPageLoaded or
             // ThreadErrorRunnable hides it.
             LinearLayout progressBar = findViewById(R.id.gifh);  // 找到进度条视图
    progressBar.setVisibility(View.VISIBLE);  // 显示进度条
          }
          
         
}
    /**
     * Handles every thread page, not only the first. After appending the rows it fills the whole
     * profile header again from the same response, so each later page re-applies it. An empty
     * thread_data still fills the header.
     */
    protected void onThreadPageLoaded(String result) {
    // 在此解析获取到的JSON数据
           if (isFinishing() || isDestroyed()) {
        // The activity is no longer valid, so do not update the UI
        return;
    }
        if (result != null) {
            try {
                                LinearLayout progressBar = findViewById(R.id.gifh);  // 找到进度条视图
    progressBar.setVisibility(View.GONE);  // 隐藏进度条
                                 // Expects data to hold thread_data, the nested profile object
                                 // "data", and the keys result, usergroup, user_lv, rztp and, for
                                 // a logged-in viewer, followed.
                                 JSONObject jsonObject = new JSONObject(result);
                     JSONObject data = jsonObject.getJSONObject("data");
                     JSONArray threadDataArray = data.getJSONArray("thread_data");
                                   JSONObject profile = data.getJSONObject("data");
                    for (int i = 0; i < threadDataArray.length(); i++) {
                        JSONObject threadObj = threadDataArray.getJSONObject(i);
                 String user = threadObj.getString("user");
                String summary = threadObj.getString("summary");
                  String views = threadObj.getString("views");
                  String userlv = threadObj.getString("userlv");
                 String title = threadObj.getString("title");
                   String rzys = threadObj.getString("rzys");
           String rzmz = threadObj.getString("rzmz");
                         String bkmz = threadObj.getString("bkmz");
                         // getInt accepts a number or a numeric string; anything else throws and
                         // ends the page at this item.
                         int shenhe = threadObj.getInt("shenhe");
                        String bktp = threadObj.getString("bktp");
                        String atime = threadObj.getString("atime");
              String threadResult = threadObj.getString("result");
              String comments = threadObj.getString("posts");
              String vote = threadObj.getString("goods");
              // optString yields "" when tid is missing. The getString calls around it throw
              // instead and stop the page at that item.
              String tid = threadObj.optString("tid");
              String img = threadObj.getString("img");
              avatarUrl = threadObj.getJSONObject("avatar").getString("a");
                        View threadItem = LayoutInflater.from(this).inflate(R.layout.item_layout, null);                        
                                 ImageView tpui = threadItem.findViewById(R.id.tpui);
                                 ImageView tpui2 = threadItem.findViewById(R.id.tpui2);
                                 ImageView tpui3 = threadItem.findViewById(R.id.tpui3);
                                 LinearLayout tztplj = threadItem.findViewById(R.id.tztplj);
                                 // Indexed by j in the multi-image loop below.
                                 ImageView[] imageViews = new ImageView[]{tpui , tpui2, tpui3};

// Example: "a.jpg,,b.jpg, c.jpg" is cleaned to "a.jpg,b.jpg,c.jpg" and splits into three URLs.
// split drops trailing empty strings, so "a.jpg," yields one URL and takes the single-image
// branch. One URL uses the large yztp view; two or more use the row of small views.
if (img != null && !img.isEmpty()) {
    // 清理数据，替换掉多余的逗号和空格
    String cleanedImg = img.replaceAll(",,", ",").replaceAll(",\\s+", ",");

    // 使用逗号分割清理后的字符串，得到一个图片URL数组
    String[] imageUrls = cleanedImg.split(",");

    // 判断数组元素个数
    if (imageUrls.length == 1) {
        // 只有一个元素时
        tztplj.setVisibility(View.GONE);
                LinearLayout yztpd = threadItem.findViewById(R.id.yztpd);
 yztpd.setVisibility(View.VISIBLE);
// The single image gets a grey placeholder and error color. The transforms run in order, so the
// center crop comes first and the 10 px corners are cut from the cropped bitmap.
ImageView yztp = threadItem.findViewById(R.id.yztp);
       // 加载第一张图片
  RequestOptions options3 = new RequestOptions()
    .placeholder(new ColorDrawable(Color.parseColor("#f2f2f2")))
  .error(new ColorDrawable(Color.parseColor("#f2f2f2")))
    .transforms(new CenterCrop(), new RoundedCorners(10));
        Glide.with(this)
                 .load(imageUrls[0])
                  .apply(options3)
                    .into(yztp);
        
    } else {
        // 多个元素时
        tztplj.setVisibility(View.VISIBLE);
        // At most three images are loaded and extra URLs are ignored. With two URLs, tpui3 keeps
        // whatever the layout gives it.
        for (int j = 0; j < Math.min(imageUrls.length, 3); j++) {
            // 加载图片
           RequestOptions options = new RequestOptions()
    .placeholder(new ColorDrawable(Color.parseColor("#f2f2f2")))
.error(new ColorDrawable(Color.parseColor("#f2f2f2")))
    .transforms(new CenterCrop(), new RoundedCorners(10));
        Glide.with(this)
                 .load(imageUrls[j])
                  .apply(options)
                    .into(imageViews[j]);
        }
    }
} else {
    // 没有图片
       tztplj.setVisibility(View.GONE);
}
  // An unparsable rzys falls back to white.
  int rzysColor;
try {
    rzysColor = Color.parseColor(rzys);
} catch (IllegalArgumentException e) {
    rzysColor = Color.WHITE; // 默认颜色（白色）
}
   // Compared as text, so only the exact "#FFFFFF" hides the badge. "#ffffff", or a value that
   // failed to parse, shows it with a white background.
   if (rzys.equals("#FFFFFF")) {
           LinearLayout bj = threadItem.findViewById(R.id.rzbj);
           bj.setVisibility(View.GONE);
  } else {
               LinearLayout rzysa = threadItem.findViewById(R.id.rzys);
                TextView rzmza = threadItem.findViewById(R.id.rzmz);
      rzysa.setBackgroundColor(rzysColor);
        // The badge ends with this background: 8 px corners in rzysColor.
        rzysa.setBackground(getRoundRectDrawable(8,rzysColor));
   rzmza.setText(rzmz);
                   LinearLayout bja = threadItem.findViewById(R.id.rzbj);
                     bja.setVisibility(View.VISIBLE);
    }

          // rzbz is only ever made visible here. For other result values it keeps its inflated
          // visibility.
          if (threadResult.equals("rz")) {
                    ImageView rzbza = threadItem.findViewById(R.id.rzbz);
         rzbza.setVisibility(View.VISIBLE);
                             Glide.with(this)
                               .load(R.drawable.rz)
                                .into(rzbza);
                }
   
                       // bktp is loaded as an image URL into bktx.
                       ImageView bktx = threadItem.findViewById(R.id.bktx);
                                    Glide.with(this)
                                 .load(bktp)
                                    .into(bktx);
                                               // Each level text maps to the drawable one number
                                               // lower: "Lv:3" loads ic_lv2 and "Lv:Max" loads
                                               // ic_lv9. Any other text leaves tzdj as inflated.
                                               ImageView bktDj = threadItem.findViewById(R.id.tzdj);

    // 根据 userlv 字符串加载相应的等级图片到 bktDj ImageView 中
    if (userlv.equals("Lv:1")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv0)
                    .into(bktDj);
                }
                if (userlv.equals("Lv:2")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv1)
                    .into(bktDj);
                }
                if (userlv.equals("Lv:3")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv2)
                    .into(bktDj);
                }
                if (userlv.equals("Lv:4")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv3)
                    .into(bktDj);
                }
                if (userlv.equals("Lv:5")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv4)
                    .into(bktDj);
                }
                if (userlv.equals("Lv:6")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv5)
                    .into(bktDj);
                }
                if (userlv.equals("Lv:7")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv6)
                    .into(bktDj);
                }
                if (userlv.equals("Lv:8")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv7)
                    .into(bktDj);
                }
                if (userlv.equals("Lv:9")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv8)
                    .into(bktDj);
                }
                if (userlv.equals("Lv:Max")) {
                Glide.with(this)
                    .load(R.drawable.ic_lv9)
                    .into(bktDj);
                }
                                    
                       LinearLayout measuresNotice = threadItem.findViewById(R.id.tztz);
// Values 1 and 2 hide the tztz notice; any other number shows it.
if(shenhe == 1) {
    // 如果shenhe为1，则隐藏平台管理措施布局，不占用空间
    measuresNotice.setVisibility(View.GONE);
} else if (shenhe == 2) {
    // 如果shenhe为2，则也隐藏平台管理措施布局，不占用空间
    measuresNotice.setVisibility(View.GONE);
} else {
    // 如果shenhe为其他情况，确保布局可见，占用空间
    measuresNotice.setVisibility(View.VISIBLE);
}

                TextView bkmza = threadItem.findViewById(R.id.bkmz);
                     bkmza.setText(bkmz);
                                         TextView atimea = threadItem.findViewById(R.id.atime);
                     // formatTimestamp treats atime as Unix seconds and adds the 发布于 prefix.
                     atimea.setText(formatTimestamp(atime));
                     
              TextView goodsView = threadItem.findViewById(R.id.goods);
                         goodsView.setText(vote);
                         
                         TextView titleView = threadItem.findViewById(R.id.title_textview);
       SmileyParser titleParser = new SmileyParser();
       CharSequence titleText = titleParser.parseText(this, title);
                              titleView.setText(titleText);
                              
        TextView summaryView = threadItem.findViewById(R.id.summary_textview);
        SmileyParser summaryParser = new SmileyParser();
       CharSequence summaryText = summaryParser.parseText(this, summary);
                              summaryView.setText(summaryText);
                         TextView postsView = threadItem.findViewById(R.id.posts);
                         postsView.setText(comments);
                         TextView userView = threadItem.findViewById(R.id.user);
                         userView.setText(user);
                         TextView viewsView= threadItem.findViewById(R.id.views);
                         viewsView.setText(views);
                              ImageView avatar = threadItem.findViewById(R.id.avatar_imageview);
                             // btime is hidden for every row, so the row shows only the atime
                             // text.
                             TextView timea = threadItem.findViewById(R.id.btime);        
                                  timea.setVisibility(View.GONE);                     
                               Glide.with(this)
                               .load(avatarUrl)
                                .into(avatar);
                             TextView time = threadItem.findViewById(R.id.atime);
                             time.setText( formatTimestamp(atime));
                             
                             // The whole thread row is clickable, unlike reply rows, where only
                             // grpltz reacts.
                             threadItem.setOnClickListener(new ThreadItemClickListener(tid));
 threadListContainer.addView(threadItem);            
                    }
                    
                // From here the header is filled from data and from its nested profile object.
                // Data also carries result, usergroup, user_lv and rztp.
                String profileResult = data.getString("result");
                 String name = profile.getString("user");
                 String age = profile.getString("age");
                 String usergroup =data.getString("usergroup");
                profileUid = profile.getString("uid");
            String user_lv = data.getString("user_lv");
                 String ps = profile.getString("ps");
                 String gold = profile.getString("gold");
                 String postCount = profile.getString("posts");
                 String rztp = data.getString("rztp");
                 String followCount = profile.getString("follow");
                 uid = profile.getString("uid");
                 String fans = profile.getString("fans");
                 String ctime = profile.getString("ctime");
                 int sex = profile.getInt("sex");
                 String txk = profile.getString("txk");    
                 // A missing flag reads as false. The follow button then keeps its layout text and
                 // its follow listener.
                 boolean isLoggedIn = getSharedPreferences(PREF_NAME, MODE_PRIVATE).getBoolean("isLoggedIn", false);
                 
                  //用登录状态来决定是否显示关注状态

                             if (isLoggedIn) {
                             String followed = data.getString("followed");
                             // For "1" the button takes the followed style: lmgz text color and a
                             // your_color background with 15 px corners. A successful follow
                             // request applies the same style.
                             if (followed.equals("1")) {
                             
                                  TextView textgz = findViewById(R.id.grgzl);
                                  TextView textgzb = findViewById(R.id.grgzl);
                         int colorResId = R.color.lmgz; // 硬编码的颜色资源ID
                          textgzb.setTextColor(ContextCompat.getColor(this, colorResId));
                           textgz.setText("已关注");
                            LinearLayout gztl = findViewById(R.id.gztl);
                           GradientDrawable border = new GradientDrawable();
                         border.setShape(GradientDrawable.RECTANGLE);
                         border.setCornerRadius(15); 
                          border.setColor(getResources().getColor(R.color.your_color));
                          gztl.setBackground(border);
                            } else if (followed.equals("false")) {
                 // For "false" the button becomes an edit-profile button, and its listener is
                 // swapped to open bjzld with the profile name.
                 TextView textgz = findViewById(R.id.grgzl);
                 textgz.setText("编辑个人资料");
              LinearLayout gztl = findViewById(R.id.gztl);
             gztl.setOnClickListener(new EditProfileClickListener(name));

                            } else {
                                       // Any other value shows the plain follow label, and the
                                       // follow listener from onCreate stays.
                                       TextView textgz = findViewById(R.id.grgzl);
                                  textgz.setText("关注");
                             }
                            }
                             
                        // rztp 字符串中可能包含多个认证标识
if (rztp.contains("1")) {
    // contains matches substrings, so "1,3" shows tprz1 and tprz3 and hides tprz2. A value such as
    // "12" shows both 1 and 2.
    ImageView tprz1 = findViewById(R.id.tprz1);
    tprz1.setVisibility(View.VISIBLE);
    Glide.with(this)
        .load(R.drawable.user_label_yzrz)
        .into(tprz1);
}  else {
    ImageView tprz1 = findViewById(R.id.tprz1);
    tprz1.setVisibility(View.GONE);
}

if (rztp.contains("2")) {
    ImageView tprz2 = findViewById(R.id.tprz2);
    tprz2.setVisibility(View.VISIBLE);
    Glide.with(this)
        .load(R.drawable.ic_topic_talent_small)
        .into(tprz2);
} else {
    ImageView tprz2 = findViewById(R.id.tprz2);
    tprz2.setVisibility(View.GONE);
}

if (rztp.contains("3")) {
    ImageView tprz3 = findViewById(R.id.tprz3);
    tprz3.setVisibility(View.VISIBLE);
    Glide.with(this)
        .load(R.drawable.ic_cqy_tag_hot)
        .into(tprz3);
} else {
    ImageView tprz3 = findViewById(R.id.tprz3);
    tprz3.setVisibility(View.GONE);
}

// This badge has no else branch: without "4", tprz4 keeps its layout visibility.
if (rztp.contains("4")) {
    ImageView tprz4 = findViewById(R.id.tprz4);
    tprz4.setVisibility(View.VISIBLE);
    Glide.with(this)
        .load(R.drawable.ic_ka_tag)
        .into(tprz4);
}
                                  // Here "Lv:1" maps to tpb0 and "Lv:N" to
                                  // ic_union_room_tag_(N-1), with "Lv:Max" on tag 9. Any other
                                  // text leaves txd unchanged.
                                  ImageView bkDj = findViewById(R.id.txd);

    // 根据 user_lv 字符串加载相应的等级图片到 bkDj ImageView 中
    if (user_lv.equals("Lv:1")) {
                Glide.with(this)
                    .load(R.drawable.tpb0)
                    .into(bkDj);
                }
                if (user_lv.equals("Lv:2")) {
                Glide.with(this)
                    .load(R.drawable.ic_union_room_tag_1)
                    .into(bkDj);
                }
                if (user_lv.equals("Lv:3")) {
                Glide.with(this)
                    .load(R.drawable.ic_union_room_tag_2)
                    .into(bkDj);
                }
                if (user_lv.equals("Lv:4")) {
                Glide.with(this)
                    .load(R.drawable.ic_union_room_tag_3)
                    .into(bkDj);
                }
                     if (user_lv.equals("Lv:5")) {
                Glide.with(this)
                    .load(R.drawable.ic_union_room_tag_4)
                    .into(bkDj);
                }
                if (user_lv.equals("Lv:6")) {
                Glide.with(this)
                    .load(R.drawable.ic_union_room_tag_5)
                    .into(bkDj);
                }
                if (user_lv.equals("Lv:7")) {
                Glide.with(this)
                    .load(R.drawable.ic_union_room_tag_6)
                    .into(bkDj);
                }
                if (user_lv.equals("Lv:8")) {
                Glide.with(this)
                    .load(R.drawable.ic_union_room_tag_7)
                    .into(bkDj);
                }
                if (user_lv.equals("Lv:9")) {
                Glide.with(this)
                    .load(R.drawable.ic_union_room_tag_8)
                    .into(bkDj);
                }
                if (user_lv.equals("Lv:Max")) {
                Glide.with(this)
                    .load(R.drawable.ic_union_room_tag_9)
                    .into(bkDj);
                }
                    ImageView txkImageView = findViewById(R.id.hrtxk);
            // The values "1" to "8" each pick one frame drawable for hrtxk; anything else hides
            // the frame.
            if (txk.equals("1")) {
             Glide.with(this)
                          .load(R.drawable.txkhk)
                         .into(txkImageView);
                txkImageView.setVisibility(View.VISIBLE);
             
            } else if (txk.equals("2")) {
               Glide.with(this)
                          .load(R.drawable.sheng)
                         .into(txkImageView);
               txkImageView.setVisibility(View.VISIBLE);
             
            } else if (txk.equals("3")) {
               Glide.with(this)
                          .load(R.drawable.xiong)
                         .into(txkImageView);
               txkImageView.setVisibility(View.VISIBLE);
             
            } else if (txk.equals("4")) {
               Glide.with(this)
                          .load(R.drawable.xingxing)
                         .into(txkImageView);
               txkImageView.setVisibility(View.VISIBLE);
             
            } else if (txk.equals("5")) {
             Glide.with(this)
                          .load(R.drawable.duying)
                         .into(txkImageView);
               txkImageView.setVisibility(View.VISIBLE);
             
            } else if (txk.equals("6")) {
                Glide.with(this)
                          .load(R.drawable.yuansu)
                         .into(txkImageView);
             txkImageView.setVisibility(View.VISIBLE);
             
            } else if (txk.equals("7")) {
                Glide.with(this)
                          .load(R.drawable.xfch)
                         .into(txkImageView);
               txkImageView.setVisibility(View.VISIBLE);
             
            } else if (txk.equals("8")) {
                Glide.with(this)
                          .load(R.drawable.cao)
                         .into(txkImageView);
               txkImageView.setVisibility(View.VISIBLE);
             
            } else {
           
               txkImageView.setVisibility(View.GONE);
           
           }   
                TextView grxb = findViewById(R.id.grxb);
                       LinearLayout grjzd = findViewById(R.id.grjzd);
           // These sections become visible only once a thread response has been parsed this far.
           grjzd.setVisibility(View.VISIBLE);
           LinearLayout grjzb = findViewById(R.id.grjzb);
           grjzb.setVisibility(View.VISIBLE);
             LinearLayout grjzc = findViewById(R.id.grjzc);
           grjzc.setVisibility(View.VISIBLE);
           LinearLayout fsdj = findViewById(R.id.fsdj);
          // Both list buttons read profileUid when tapped; it is set above from this same
          // response.
          fsdj.setOnClickListener(new FanListClickListener());
           LinearLayout gzdjl = findViewById(R.id.gzdjl);
          gzdjl.setOnClickListener(new FollowListClickListener());

           // Only 1 reads as 男; every other number, including 0, shows 女.
           if (sex == 1) {
                      grxb.setText("男");
                     } else {
                     grxb.setText("女");
                    }
                                  LinearLayout rz1= findViewById(R.id.gfrzd);
                  // There is no else branch: gfrzd stays as it was when result is not "rz".
                  if (profileResult.equals("rz")) {
                           rz1.setVisibility(View.VISIBLE);
                      
                      } 
                     // ctime is Unix seconds, formatted in the default locale and time zone.
                     // Example: 86,400 becomes 1970年01月02日 when the device zone is UTC.
                     long timeMillis = Long.parseLong(ctime) * 1000;
                     Date date = new Date(timeMillis);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                       String formattedDate = sdf.format(date);
                                   TextView rztzds= findViewById(R.id.jrsj);
                                   rztzds.setText(formattedDate);
                                   
                               
   
                                   
                                   TextView lmname= findViewById(R.id.lmhhh);
                                   lmname.setText(name);
                                   TextView postsa = findViewById(R.id.postsl);
                                   postsa.setText(postCount);
                                    ImageView lmimageView = findViewById(R.id.lmtx);
                                    JSONObject jsonObjecth = profile.getJSONObject("avatar");
                                    String avatara = jsonObjecth.getString("a");
                 String threads = profile.getString("threads");
                 
                                   // age is treated as a birth time in Unix seconds. Example: a
                                   // gap of 631,152,000,000 ms, which is 20 × 365.25 days, gives
                                   // 20. One second less gives 19, since the cast truncates.
                                   long ageInMillis = Long.parseLong(age) * 1000; // 转换成毫秒
                long currentTimeMillis = System.currentTimeMillis();
                long millisDifference = currentTimeMillis - ageInMillis;
                long ageInYears = (long)(millisDifference / (1000.0 * 60 * 60 * 24 * 365.25)); // 使用毫秒差值计算年龄

                LinearLayout lmgzl= findViewById(R.id.lmgzl);
                 lmgzl.setVisibility(View.VISIBLE);
                   LinearLayout lmgzlb= findViewById(R.id.lmtzb);
                 lmgzlb.setVisibility(View.VISIBLE);
                   TextView dsname= findViewById(R.id.grmz);
                  dsname.setVisibility(View.VISIBLE);
                  dsname.setText(name);
                  
                  TextView ds= findViewById(R.id.fsgf);
                  ds.setText(usergroup);
                 TextView dsid= findViewById(R.id.appid);
                 dsid.setText(profileUid);
                  TextView dsqm= findViewById(R.id.ps);
                  // An empty ps shows the placeholder signature instead.
                  if (ps.isEmpty()) {
         dsqm.setText("这个人还没有签名！");
     } else {
         dsqm.setText(ps);
     }
                  TextView dsjb= findViewById(R.id.dt);
                  dsjb.setText(threads);
                  
                  TextView dsj= findViewById(R.id.grjb);
                  dsj.setText(gold);
                  TextView dss= findViewById(R.id.grfs);
                  dss.setText(fans);
                  TextView dsdz= findViewById(R.id.grgz);
                  dsdz.setText(followCount);
                  TextView dsdss= findViewById(R.id.grdss);
                  dsdss.setText(String.valueOf(ageInYears) + "岁");
                  ImageView imageViewb = findViewById(R.id.grtx);
                                    JSONObject jsonObjecthb = profile.getJSONObject("avatar");
                                    String avatarb = jsonObjecthb.getString("a");
                                    // The same avatar URL goes into both the lmtx and grtx image
                                    // views.
                                    Glide.with(this)
                                 .load(avatarb)
                                    .into(lmimageView);
                                     Glide.with(this)
                                 .load(avatarb)
                                    .into(imageViewb);

            } catch (JSONException e) {
                // A missing header key stops the header at that point. Fields set before it and
                // every row already added remain.
                e.printStackTrace();
                String errorMessage = "JSON解析失败: " + e.getMessage();
                createCustomToast(this, errorMessage);
                showCustomToast();
            }
        } else {
       // As in onReplyPageLoaded, this branch runs only when null is passed in.
       String errorMessage = "服务器连接失败，可能是你的网络有问题";
                createCustomToast(this, errorMessage);
                showCustomToast();
        }
    }
    
    
    
   /**
    * The eight radii are x and y pairs for the four corners, clockwise from top left, in pixels,
    * so 8 means 8 px rather than 8 dp.
    */
   private GradientDrawable getRoundRectDrawable(float radius, int color) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
    gradientDrawable.setColor(color);
    return gradientDrawable;
}  

/**
 * Requests pages of the thread list and hands the body to onThreadPageLoaded on the UI thread. Each
 * instance owns one OkHttpClient with 15 s connect and read timeouts.
 */
public class ThreadPageTask {
    /**
     * Same construction and flow as ReplyPageTask, but results go to onThreadPageLoaded, and
     * rollback touches currentPage and isLoading.
     */
    private Activity mActivity;
    private Call mCall;
    private OkHttpClient client;

    public ThreadPageTask(Activity activity) {
        mActivity = activity;
        // Each instance has its own client: 15 s to connect, 15 s per read, and a pool of up to 5
        // idle connections kept 5 minutes.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
              
                .build();
    }

    /**
     * The cookie is read at send time, and none is attached when the stored value is empty.
     */
    public void executeHttpPostRequest(String url, RequestBody requestBody) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(requestBody);

        // 添加用户 Cookie
        String cookie = getLoginCookie();
        Request request = builder.build();
        if (!cookie.isEmpty()) {
            request = request.newBuilder().addHeader("Cookie", cookie).build();
        }

        // The call goes to OkHttp's dispatcher, and ThreadResponseCallback receives it off the UI
        // thread.
        mCall = client.newCall(request);
        mCall.enqueue(new ThreadResponseCallback());
    }

    /**
     * Reaches only the call this instance made last. A cancelled call still arrives in onFailure
     * and rolls the page back.
     */
    public void cancelHttpRequest() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * Posted because the callback thread must not touch views or the paging fields.
     */
    private void handleException(Exception e) {
        mActivity.runOnUiThread(new ThreadErrorRunnable(e));
    }

    private void parseResponse(String responseData) {
        mActivity.runOnUiThread(new ThreadResultRunnable(responseData));
    }

    class ThreadResponseCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            handleException(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A non-2xx reply takes the failure path. Example: "HTTP 404" shows no toast but rolls
            // currentPage back.
            if (response.isSuccessful()) {
                String responseData = response.body().string();
                parseResponse(responseData);
            } else {
                response.close();
                handleException(new IOException("HTTP " + response.code()));
            }
        }
    }

    class ThreadErrorRunnable implements Runnable {
        private Exception e;

        ThreadErrorRunnable(Exception e) {
            this.e = e;
        }

        @Override
        public void run() {
            // As in the reply task, only timeouts and refused connections show the network toast.
            if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                if (customToast != null) {
                    customToast.cancel();
                }
                createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                 Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
               
                 animation.setDuration(500);
                 customToast.getView().startAnimation(animation);
                showCustomToast();             
            }
            // The page did not arrive: the next scroll asks for it again.
            currentPage--;
            isLoading = false;
            // Hides the progress row whichever request failed.
            findViewById(R.id.gifh).setVisibility(View.GONE);
        }
    }

class ThreadResultRunnable implements Runnable {
    private String responseData;

    ThreadResultRunnable(String responseData) {
        this.responseData = responseData;
    }

    @Override
    public void run() {
        // Rows and header are rendered before isLoading is cleared below.
        onThreadPageLoaded(responseData);
        // Cleared after the rows are added, so no further thread page is requested until this
        // response has been handled.
        isLoading=   false ;   
   }
}


}
/**
 * Runs the follow call off the UI thread. doInBackground returns the raw body or null, and
 * onPostExecute runs on the UI thread and reacts to the "info" field. As an inner class it keeps a
 * reference to the activity while it runs.
 */
private class FollowRequestTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Exactly one URL is expected; the body comes from the postParam field, not from
            // params.
            String urlString = params[0];
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
              
                // Read on the pool thread. An empty cookie sends no Cookie header.
                String cookie = getLoginCookie();
                
                if (!cookie.isEmpty()) {
                    connection.setRequestProperty("Cookie", cookie);
                }
   
                  
                connection.setDoOutput(true);
                // postParam is written as bytes in the platform default charset, which is UTF-8 on
                // Android.
                connection.getOutputStream().write(postParam.getBytes());
                connection.getOutputStream().flush();
                connection.getOutputStream().close();

                // For HTTP error statuses getInputStream throws, so such replies end in the catch
                // and return null.
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one line before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                reader.close();

                return responseBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // null stands for a failed request, and onPostExecute turns it into the
            // connection-failure toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
                // The activity may have closed while the request ran, so the views are left alone
                // in that case.
                if (isFinishing() || isDestroyed()) {
        // The activity is no longer valid, so do not update the UI
        return;
    }
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Without an "info" key, nothing is shown and the button is left unchanged.
                if (jsonObject.has("info")) {
                    String info = jsonObject.optString("info");
                    String decodedText = decodeUnicode(info);
                    createCustomToast(grjm.this, decodedText);
                   Animation animation = AnimationUtils.loadAnimation(grjm.this, R.anim.slide_in_from_top);
             animation.setDuration(500);
             customToast.getView().startAnimation(animation);
            showCustomToast();
               // Matched against the raw info string, exact text including the ASCII "!". On
               // success the button gets the followed style, as for followed "1" in
               // onThreadPageLoaded.
               if(info.equals("添加成功!")) {
                      TextView textgz = findViewById(R.id.grgzl);
                                                                         TextView textgzb = findViewById(R.id.grgzl);
                         int colorResId = R.color.lmgz; // 硬编码的颜色资源ID
                          textgzb.setTextColor(ContextCompat.getColor(grjm.this, colorResId));
                           textgz.setText("已关注");
                            LinearLayout gztl = findViewById(R.id.gztl);
                           GradientDrawable border = new GradientDrawable();
                         border.setShape(GradientDrawable.RECTANGLE);
                         border.setCornerRadius(15); 
                          border.setColor(getResources().getColor(R.color.your_color));
                          gztl.setBackground(border);
               
               
               }  
                 // A successful unfollow restores the plain look: gzys text color and a gzl
                 // background with 15 px corners.
                 if(info.equals("删除成功!")) {
                                                               TextView textgz = findViewById(R.id.grgzl);
                                                                         TextView textgzb = findViewById(R.id.grgzl);
                         int colorResId = R.color.gzys; // 硬编码的颜色资源ID
                          textgzb.setTextColor(ContextCompat.getColor(grjm.this, colorResId));
                           textgz.setText("关注");
                            LinearLayout gztl = findViewById(R.id.gztl);
                           GradientDrawable border = new GradientDrawable();
                         border.setShape(GradientDrawable.RECTANGLE);
                         border.setCornerRadius(15); 
                          border.setColor(getResources().getColor(R.color.gzl));
                          gztl.setBackground(border);
               
               }
                }
            } catch (JSONException e) {
                // Only JSON errors are caught; the message is appended to the toast.
                e.printStackTrace();
                String errorMessage = "JSON解析失败: " + e.getMessage();
                createCustomToast(grjm.this, errorMessage);
                showCustomToast();
                                
            }
        } else {
            String errorMessage = "服务器连接失败，可能是你的网络有问题";
                createCustomToast(grjm.this, errorMessage);
                showCustomToast();
          
        }
    }

        // 解码字符串中的Unicode转义序列
private String decodeUnicode(String input) {
    StringBuilder output = new StringBuilder();
    int startIndex = 0;
    int endIndex;
    while ((endIndex = input.indexOf("\\u", startIndex)) != -1) {
        output.append(input, startIndex, endIndex);
        startIndex = endIndex;
        if (startIndex + 5 < input.length() && input.substring(startIndex + 2, startIndex + 6).matches("[0-9a-fA-F]{4}")) {
            String unicodeStr = input.substring(startIndex + 2, startIndex + 6);
            // Each escape becomes one UTF-16 unit, so an escaped surrogate pair decodes to one
            // character.
            char unicodeChar = (char) Integer.parseInt(unicodeStr, 16);
            output.append(unicodeChar);
            startIndex += 6;
        } else {
            output.append("\\u");
            startIndex += 2;
        }
    }
    // Appends the tail after the last escape; input with no escape comes back unchanged.
    output.append(input.substring(startIndex));
    return output.toString();
}
    }

      /**
       * Multiplies by the display density and rounds half up by adding 0.5 before truncation.
       * Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
       */
      public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
       /**
        * Each call replaces customToast without cancelling the earlier toast; the network error
        * paths cancel it first. The message goes into toast_text, and the toast shows centered for
        * the short duration.
        */
       private void createCustomToast(Context context, String message) {
        View customToastView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);

        TextView toastText = customToastView.findViewById(R.id.toast_text);
        toastText.setText(message);

        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0); // 设置Toast的位置
        customToast.setView(customToastView);
    }

    /**
     * Does nothing if no toast was ever built.
     */
    private void showCustomToast() {
        if (customToast != null) {
            customToast.show();
        }
    }
   
    

    
// 获取屏幕宽度的辅助方法
private int getScreenWidth() {
    // Width in pixels of the default display, as reported by getMetrics.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    return displayMetrics.widthPixels;
}
/**
 * The same request is sent for follow and unfollow. The info text of the reply decides which style
 * the button gets.
 */
class FollowClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // 处理关注按钮点击事件的代码

        postParam = "uid=" + uid;
        // uid is filled only by onThreadPageLoaded. A tap before the first thread response arrives
        // sends the body uid=null. postParam is a field, and doInBackground reads it later on a
        // pool thread.
        new FollowRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/?s=friend/friend_state");
    }
}

/**
 * Opens tza with the tid of the tapped reply row.
 */
class ReplyItemClickListener implements View.OnClickListener {
    private final String tid;

    ReplyItemClickListener(String tid) {
        this.tid = tid;
    }

    @Override
    public void onClick(View v) {
        // 点击事件中启动新的 Activity，使用 tid
        Intent intent = new Intent(grjm.this, tza.class);
        intent.putExtra("tid", tid);
        startActivity(intent);
    }
}  


   /**
    * Installed only when the thread response reports followed as "false". It passes the profile
    * name as the "user" extra.
    */
   class EditProfileClickListener implements View.OnClickListener {
    private final String user;

    EditProfileClickListener(String user) {
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // 点击事件中启动新的 Activity，使用 user
        Intent intent = new Intent(grjm.this, bjzld.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }
}   
   /**
    * Opens tza with the tid of the tapped thread row; that tid is "" when the item had none.
    */
   class ThreadItemClickListener implements View.OnClickListener {
    private final String tid;

    ThreadItemClickListener(String tid) {
        this.tid = tid;
    }

    @Override
    public void onClick(View v) {
        // 点击事件中启动新的 Activity，使用 tid
        Intent intent = new Intent(grjm.this, tza.class);
        intent.putExtra("tid", tid);
        startActivity(intent);
    }
}              
       

 /**
  * Shows the top bar and scales the xhtp image as the page scrolls.
  */
 class HeaderScrollListener implements View.OnScrollChangeListener {
    private final ScrollView scrollView;
    private final LinearLayout headerLayout;
    private final ImageView imageView;

    HeaderScrollListener(ScrollView scrollView, LinearLayout headerLayout, ImageView imageView) {
        this.scrollView = scrollView;
        this.headerLayout = headerLayout;
        this.imageView = imageView;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // 计算滚动进度（滚动量的1/4）
        float threshold = (scrollView.getChildAt(0).getHeight() - scrollView.getHeight()) / 4;
        // The subtraction and division by 4 are integer math before the float conversion. Example:
        // 4,002 px of content in a 2,000 px view gives 2,002 / 4 = 500. scrollY 40 gives 0.08 and
        // keeps the header hidden, while 60 gives 0.12 and shows it. From 500 on, progress stays
        // at 1 and the image is drawn at twice its size.
        float scrollProgress = Math.min((float) scrollY / threshold, 1f);

        // 调整顶部布局可见性
        if (scrollProgress > 0.1f) {  // 当滚动量超过10%时显示顶部布局
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // 图片放大效果
        imageView.setScaleX(1 + scrollProgress);
        imageView.setScaleY(1 + scrollProgress);
    }
}


/**
 * 表示一个监听器接收标签范围内的ScrollView的滚动事件。
 */
class ThreadPagingScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    private final ScrollView scrollView;

    ThreadPagingScrollListener(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Fires on every scroll change of the shared ScrollView, but acts only while enableRefresh is
     * true. Bottom means scrollY plus the view height reaches the child's height: with a 3,000 px
     * child in a 1,200 px view, that is scrollY 1,800 or more.
     */
    @Override
    public void onScrollChanged() {
        // 判断是否滑动到了底部
        if (enableRefresh && (scrollView.getScrollY() + scrollView.getHeight()) >= scrollView.getChildAt(0).getHeight()) {
            long currentTimeMillis = System.currentTimeMillis();
            // More than 350 ms must have passed since the last load of either list.
            // loadNextThreadPage adds its own isLoading guard on top of this.
            if (currentTimeMillis - lastLoadTime > 350) { // 限制刷新频率
                // 执行刷新操作
                loadNextThreadPage();
                // Updated even when loadNextThreadPage returned early because a page was still
                // loading.
                lastLoadTime = currentTimeMillis;
            }
        }
    }
}
    /**
     * Opens gz for profileUid with uid2 "2"; FollowListClickListener sends "1". profileUid is null
     * until a thread response has been parsed.
     */
    class FanListClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(grjm.this, gz.class);    
        // 传递用户 uid 给下一个 Activity
        intent.putExtra("uid", profileUid);
    
        intent.putExtra("uid2", "2"); 
        // 启动下一个 Activity
        startActivity(intent);
    }
} 
    /**
     * Same target as the fan list, told apart only by uid2 "1".
     */
    class FollowListClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(grjm.this, gz.class);    
        // 传递用户 uid 给下一个 Activity
        intent.putExtra("uid", profileUid);
    
        intent.putExtra("uid2", "1"); 
        // 启动下一个 Activity
        startActivity(intent);
    }
}  
    /**
     * Shows the thread list and its header, hides the reply list, and recolors the two tab labels.
     */
    class ThreadTabClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
         LinearLayout replyList = findViewById(R.id.grhfa);
                  replyList.setVisibility(View.GONE);
                 LinearLayout threadList = findViewById(R.id.grtza);
                  threadList.setVisibility(View.VISIBLE);
            LinearLayout hftzh = findViewById(R.id.hftzbt);
             hftzh.setVisibility(View.VISIBLE);
    LinearLayout hfbt = findViewById(R.id.hfbt);
      hfbt.setVisibility(View.GONE);
         TextView tz = findViewById(R.id.tz);
         tz.setTextColor(Color.parseColor("#000000"));
        TextView hf = findViewById(R.id.hf);
           hf.setTextColor(Color.parseColor("#868686"));
           // From here on, only the thread paging listener reacts to reaching the bottom.
           showingReplies=false;
           enableRefresh = true;
    }
}
/**
 * 表示一个监听器接收标签范围内的ScrollView的滚动事件。
 */
class PostPagingScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * Holds the same ScrollView as ThreadPagingScrollListener.
     */
    private final ScrollView scrollView;

    PostPagingScrollListener(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Uses the same bottom test as the thread listener, but acts only while showingReplies is
     * true.
     */
    @Override
    public void onScrollChanged() {
        // 判断是否滑动到了底部
        if (showingReplies && (scrollView.getScrollY() + scrollView.getHeight()) >= scrollView.getChildAt(0).getHeight()) {
            // Same 350 ms limit as the thread list; loadNextReplyPage adds its own isLoadingPosts
            // guard.
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastLoadTime > 350) { // 限制刷新频率
                // 执行刷新操作
                loadNextReplyPage();
                // The same shared stamp the thread listener uses, so a reply load also holds off a
                // thread load.
                lastLoadTime = currentTimeMillis;
            }
        }
    }
}
   /**
    * Mirror of ThreadTabClickListener: it shows the reply list and its header and hides the thread
    * list.
    */
   class ReplyTabClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
     LinearLayout threadList = findViewById(R.id.grtza);
                  threadList.setVisibility(View.GONE);
                 LinearLayout replyList = findViewById(R.id.grhfa);
                  replyList.setVisibility(View.VISIBLE);
    LinearLayout hftzh = findViewById(R.id.hftzbt);
      hftzh.setVisibility(View.GONE);
     LinearLayout hfbt = findViewById(R.id.hfbt);
                  hfbt.setVisibility(View.VISIBLE);
       TextView tz = findViewById(R.id.tz);
         tz.setTextColor(Color.parseColor("#868686"));
      TextView hf = findViewById(R.id.hf);
           hf.setTextColor(Color.parseColor("#000000"));
           // From here on, only the reply paging listener reacts to reaching the bottom.
           showingReplies=true;
          enableRefresh = false;
    }
}    

/**
 * timestampString must be whole Unix seconds in decimal digits. A month here is 30 days and a year
 * is 360 days. Example: 90,000 s is 25 hours and shows 发布于1天前. Example: 20 days (1,728,000 s)
 * shows 发布于2周前. A time ahead of the device clock gives a negative difference and lands in the
 * seconds branch.
 */
private String formatTimestamp(String timestampString) {
    // Throws NumberFormatException when the text is not a whole number.
    long timestamp = Long.parseLong(timestampString);
    long currentTime = System.currentTimeMillis() / 1000; // 当前时间戳（秒）
    long timeDifference = currentTime - timestamp; // 计算时间差（秒）

    if (timeDifference < 60) {
        return "发布于" + timeDifference + "秒前";
    } else if (timeDifference < 60 * 60) {
        long minutes = timeDifference / 60;
        return "发布于" + minutes + "分钟前";
    } else if (timeDifference < 60 * 60 * 24) {
        long hours = timeDifference / (60 * 60);
        return "发布于" + hours + "小时前";
    } else if (timeDifference < 60 * 60 * 24 * 7) {
        long days = timeDifference / (60 * 60 * 24);
        return "发布于" + days + "天前";
    } else if (timeDifference < 60 * 60 * 24 * 30) {
        long weeks = timeDifference / (60 * 60 * 24 * 7);
        return "发布于" + weeks + "周前";
    } else if (timeDifference < 60 * 60 * 24 * 30 * 12) {
        // Example: 45 days (3,888,000 s) is past the 30-day mark and gives 发布于1个月前.
        long months = timeDifference / (60 * 60 * 24 * 30);
        return "发布于" + months + "个月前";
    } else {
        long years = timeDifference / (60 * 60 * 24 * 30 * 12);
        return "发布于" + years + "年前";
    }
}
   /**
    * Same thresholds and arithmetic as formatTimestamp, without the prefix. Example: 3,600 s gives
    * "1小时前", and 59 s gives "59秒前".
    */
   private String formatTimeAgo(String timestampString) {
    long timestamp = Long.parseLong(timestampString);
    long currentTime = System.currentTimeMillis() / 1000; // 当前时间戳（秒）
    long timeDifference = currentTime - timestamp; // 计算时间差（秒）

    if (timeDifference < 60) {
        return ""+ timeDifference + "秒前";
    } else if (timeDifference < 60 * 60) {
        long minutes = timeDifference / 60;
        return  ""+ minutes + "分钟前";
    } else if (timeDifference < 60 * 60 * 24) {
        long hours = timeDifference / (60 * 60);
        return ""+ hours + "小时前";
    } else if (timeDifference < 60 * 60 * 24 * 7) {
        long days = timeDifference / (60 * 60 * 24);
        return ""+ days + "天前";
    } else if (timeDifference < 60 * 60 * 24 * 30) {
        long weeks = timeDifference / (60 * 60 * 24 * 7);
        return ""+  weeks + "周前";
    } else if (timeDifference < 60 * 60 * 24 * 30 * 12) {
        // Example: 60 days (5,184,000 s) gives 2个月前.
        long months = timeDifference / (60 * 60 * 24 * 30);
        return ""+ months + "个月前";
    } else {
        // Example: 400 days (34,560,000 s) is past the 360-day year and gives 1年前.
        long years = timeDifference / (60 * 60 * 24 * 30 * 12);
        return ""+ years + "年前";
    }
}
}
