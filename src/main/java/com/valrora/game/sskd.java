/*
 * Searches posts or users by a typed query and lists the matches as inflated rows. The tab
 * listeners set showPosts and showUsers, and Enter or the search button then runs searchPosts or
 * searchUsers; each clears its own list and stores the query in the title field. Post searches go
 * through NetworkTask, whose OkHttp callback posts ResultRunnable or FailureRunnable back to the
 * UI thread to render rows with showPostPage or roll back the page number. Reaching the bottom of
 * the post list calls refreshData for the next page, gated by isLoadingData and a 280 ms throttle.
 * User searches run once, unpaged, in SearchUsersTask.
 */
package com.valrora.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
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
 * Activity holding the paging state, so the inner listeners and tasks read and change its fields
 * directly.
 */
public class sskd  extends Activity {


    /**
     * SharedPreferences file that both request paths read the login cookie from; an empty or
     * absent value means no Cookie header is sent.
     */
    private static final String PREF_NAME = "LoginPref";
    private static final String KEY_COOKIE = "cookie";

    /**
     * Time in milliseconds of the last bottom-of-scroll event that passed the throttle; it starts
     * at 0, so the first bottom hit always passes.
     */
    private long lastLoadTime = 0;

    /**
     * Set by the tab listeners, one true and one false; the search listeners test both, so the tab
     * shown decides which search runs.
     */
    private boolean showPosts = true;
    private boolean showUsers = false;

    /**
     * Paging guard shared by refreshData and the UI runnables; a page request is in flight while
     * it is true.
     */
    private boolean isLoadingData =false;

    /**
     * Last page number requested for the post search; searchPosts resets it to 1, refreshData
     * raises it, FailureRunnable lowers it.
     */
    private int currentPage = 1;

    /**
     * Query from the last search, kept so refreshData can ask for further pages of the same query.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, so this order has to stay.
        super.onCreate(savedInstanceState);
        // 无标题栏，透明状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        setContentView(R.layout.ssjm);


        ScrollView scrollView = findViewById(R.id.sskhh);

        // Fires on every scroll change of the view tree; ScrollLoadListener decides whether the
        // list has reached its bottom.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollLoadListener(scrollView));

        //话题
        LinearLayout postsTab = findViewById(R.id.tzd);
        postsTab.setOnClickListener(new TzTabClickListener());
        //用户
        LinearLayout usersTab = findViewById(R.id.yhd);
        usersTab.setOnClickListener(new YhTabClickListener());

        //监听键盘搜索事件
        EditText searchEditText = findViewById(R.id.ssbjk);
        searchEditText.setOnKeyListener(new SearchKeyListener());

        //监听按钮点击事件
        LinearLayout searchBtn = findViewById(R.id.ssl);
        searchBtn.setOnClickListener(new SearchClickListener());


        // 加载Gif
        ImageView imageView = findViewById(R.id.gifhjz);
        // The animated loading image is set up once here; refreshData and the result handlers only
        // toggle its container's visibility.
        Glide.with(this).load(R.drawable.jzz).into(imageView);




    }

    // 返回
    public void tuichu(View view) {
        finish();
        // Pairs with onBackPressed so both exits fade the same way.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // 对搜索词进行URL编码
    private static String encodeParam(String value) {
        // Example: "a b&c" becomes "a+b%26c", so spaces and ampersands cannot break the query
        // string; if UTF-8 were refused the raw text is sent.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    // 搜索话题
    private void searchPosts() {
        // A new search restarts paging at page 1 and empties the list, since showPostPage only
        // appends rows.
        currentPage = 1;
        LinearLayout threadListLayout = findViewById(R.id.sstz);
        threadListLayout.removeAllViews();

        EditText searchEditText = findViewById(R.id.ssbjk);
        // Stored in the field so later pages reuse this query even if the box is edited
        // afterwards.
        title = searchEditText.getText().toString();
        // Enqueued asynchronously; this returns at once and the rows appear later through
        // ResultRunnable on the UI thread.
        new NetworkTask(this).executeHttpRequest("https://123.biansq.top/api/shousuo?title=" + encodeParam(title)+"&pageid=1");
    }

    //搜索用户
    private void searchUsers() {
        // User results are not paged, but the counter is reset for consistency with the post
        // search.
        currentPage = 1;
        // The dialog is dismissed in SearchUsersTask.onPostExecute whatever the result.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("搜索中，请稍候...");
        progressDialog.show();

        LinearLayout threadListLayout = findViewById(R.id.ssyh);
        // Empties the user list so results from a previous query are not mixed in; onPostExecute
        // only appends.
        threadListLayout.removeAllViews();

        EditText searchEditText = findViewById(R.id.ssbjk);
        title = searchEditText.getText().toString();

        // Runs on the shared thread pool instead of the default serial executor, so it does not
        // wait behind other AsyncTasks.
        new SearchUsersTask(progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://123.biansq.top/api/ssyh?user=" + encodeParam(title));
    }





    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Loads the next page of the current post query and shows the paging spinner until a result or
     * failure hides it.
     */
    private void refreshData() {

        // isLoadingData stays true from here until ResultRunnable clears it after the page is
        // drawn, or FailureRunnable after a failure, so repeated bottom hits cannot start a second page request while one is in
        // flight.
        if (!isLoadingData) {
            isLoadingData = true;
            // Raised before the request so the URL asks for the new page; FailureRunnable lowers
            // it again if the request fails.
            currentPage++;
            new NetworkTask(this).executeHttpRequest("https://123.biansq.top/api/shousuo?title=" + encodeParam(title)+"&pageid="+ currentPage);
            LinearLayout xlsx = findViewById(R.id.gifh);
            xlsx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one row per entry of thread_list to the post list; it never clears the list, so
     * successive pages stack in order. A null result or malformed JSON shows a network-error
     * toast, and rows appended before a parse error stay on screen.
     */
    private void showPostPage(String result) {

        if (result != null) {
            try {
                LinearLayout xlsx = findViewById(R.id.gifh);
                // Hides the paging spinner and the sskkd block whenever a response arrives, even
                // an empty page.
                xlsx.setVisibility(View.GONE);
                LinearLayout xl = findViewById(R.id.sskkd);
                xl.setVisibility(View.GONE);
                JSONObject rootObject = new JSONObject(result);
                // getJSONArray and the getString calls below throw JSONException on a missing key,
                // which drops the rest of the page to the catch; only tid uses optString and falls
                // back to "".
                JSONArray threadListArray = rootObject.getJSONArray("thread_list");


                for (int i = 0; i < threadListArray.length(); i++) {
                    JSONObject threadObject = threadListArray.getJSONObject(i);
                    // This local title shadows the field, so the stored search query used for
                    // paging is not touched.
                    String title = threadObject.getString("title");
                    String user = threadObject.getString("user");
                    String summary = threadObject.getString("summary");
                    String views = threadObject.getString("views");
                    int shenhe = threadObject.getInt("shenhe");
                    String btime = threadObject.getString("btime");
                    String posts = threadObject.getString("posts");
                    String goods = threadObject.getString("goods");
                    String tid = threadObject.optString("tid");
                    String img = threadObject.getString("img");
                    String atime = threadObject.getString("atime");
                    String bkst = threadObject.getString("bktp");
                    String bkmz = threadObject.getString("name");
                    String rzmz = threadObject.getString("rzmz");
                    String certResult = threadObject.getString("result");
                    String rzys = threadObject.getString("rzys");
                    String user_lv = threadObject.getString("user_lv");
                    String rztp = threadObject.getString("rztp");
                    // 头像url
                    JSONObject avatarObject = threadObject.getJSONObject("avatar");
                    String avatarUrl = avatarObject.getString("a");
                    // The server returns the avatar as a relative path, so it is prefixed with the
                    // server's base address before loading.
                    avatarUrl = "https://123.biansq.top/" + avatarUrl;

                    LinearLayout threadListLayout = findViewById(R.id.sstz);

                    // Inflated with no parent, so the row's layout params are set when addView
                    // attaches it.
                    View itemView = LayoutInflater.from(this).inflate(R.layout.item_layout, null);
                    //版块头像
                    ImageView bktx = itemView.findViewById(R.id.bktx);
                    Glide.with(this).load(bkst).into(bktx);
                    //版块名称
                    TextView bkmzi = itemView.findViewById(R.id.bkmz);
                    bkmzi.setText(bkmz);
                    //认证颜色是否合法
                    int badgeColor;
                    try {
                        badgeColor = Color.parseColor(rzys);
                    } catch (IllegalArgumentException e) {
                        badgeColor = Color.WHITE;
                    }
                    if (rzys.equals("#FFFFFF")) {
                        LinearLayout rzbbj = itemView.findViewById(R.id.rzbj);
                        rzbbj.setVisibility(View.GONE);
                    } else {
                        TextView rzmzi = itemView.findViewById(R.id.rzmz);
                        LinearLayout colorBadge = itemView.findViewById(R.id.rzys);
                        colorBadge.setBackgroundColor(badgeColor);
                        // The rounded drawable replaces the plain background set on the line
                        // above; radius 8 is in pixels.
                        colorBadge.setBackground(getRoundRectDrawable(8, badgeColor));
                        rzmzi.setText(rzmz);
                        LinearLayout rzbbj = itemView.findViewById(R.id.rzbj);
                        rzbbj.setVisibility(View.VISIBLE);
                    }
                    //设置用户等级
                    ImageView tzdj = itemView.findViewById(R.id.tzdj);
                    // Levels map one step down: "Lv:1" shows ic_lv0 up to "Lv:9" showing ic_lv8,
                    // and "Lv:Max" shows ic_lv9; any other text leaves the layout's default image.
                    if (user_lv.equals("Lv:1")) {
                        Glide.with(this).load(R.drawable.ic_lv0).into(tzdj);
                    }
                    if (user_lv.equals("Lv:2")) {
                        Glide.with(this).load(R.drawable.ic_lv1).into(tzdj);
                    }
                    if (user_lv.equals("Lv:3")) {
                        Glide.with(this).load(R.drawable.ic_lv2).into(tzdj);
                    }
                    if (user_lv.equals("Lv:4")) {
                        Glide.with(this).load(R.drawable.ic_lv3).into(tzdj);
                    }
                    if (user_lv.equals("Lv:5")) {
                        Glide.with(this).load(R.drawable.ic_lv4).into(tzdj);
                    }
                    if (user_lv.equals("Lv:6")) {
                        Glide.with(this).load(R.drawable.ic_lv5).into(tzdj);
                    }
                    if (user_lv.equals("Lv:7")) {
                        Glide.with(this).load(R.drawable.ic_lv6).into(tzdj);
                    }
                    if (user_lv.equals("Lv:8")) {
                        Glide.with(this).load(R.drawable.ic_lv7).into(tzdj);
                    }
                    if (user_lv.equals("Lv:9")) {
                        Glide.with(this).load(R.drawable.ic_lv8).into(tzdj);
                    }
                    if (user_lv.equals("Lv:Max")) {
                        Glide.with(this).load(R.drawable.ic_lv9).into(tzdj);
                    }

                    //是否认证
                    if (certResult.equals("rz")) {
                        ImageView rzbz = itemView.findViewById(R.id.rzbz);
                        rzbz.setVisibility(View.VISIBLE);
                        Glide.with(this).load(R.drawable.rz).into(rzbz);
                    }

                    //是否有标签
                    if (rztp.contains("1")) {
                        ImageView rztp1 = itemView.findViewById(R.id.tprz1);
                        rztp1.setVisibility(View.VISIBLE);
                        Glide.with(this).load(R.drawable.user_label_yzrz).into(rztp1);
                    } else {
                        // 隐藏元素
                        View rztp1 = itemView.findViewById(R.id.tprz1);
                        rztp1.setVisibility(View.GONE);
                    }
                    if (rztp.contains("2")) {
                        ImageView rztp2 = itemView.findViewById(R.id.tprz2);
                        rztp2.setVisibility(View.VISIBLE);
                        Glide.with(this).load(R.drawable.ic_topic_talent_small).into(rztp2);
                    } else {
                        // 隐藏元素
                        View rztp2 = itemView.findViewById(R.id.tprz2);
                        rztp2.setVisibility(View.GONE);
                    }

                    if (rztp.contains("3")) {
                        ImageView rztp3 = itemView.findViewById(R.id.tprz3);
                        rztp3.setVisibility(View.VISIBLE);
                        Glide.with(this).load(R.drawable.ic_cqy_tag_hot).into(rztp3);
                    } else {
                        // 隐藏元素
                        View rztp3 = itemView.findViewById(R.id.tprz3);
                        rztp3.setVisibility(View.GONE);
                    }

                    if (rztp.contains("4")) {
                        ImageView rztp4 = itemView.findViewById(R.id.tprz4);
                        rztp4.setVisibility(View.VISIBLE);
                        Glide.with(this).load(R.drawable.ic_ka_tag).into(rztp4);
                    }
                    //发表时间
                    TextView btimei = itemView.findViewById(R.id.btime);
                    // Example: a btime 7200 seconds in the past shows "[最后回复2小时前]".
                    btimei.setText(formatTimestamp(btime));
                    //回复时间
                    TextView atimei = itemView.findViewById(R.id.atime);
                    atimei.setText(formatTimestamplm(atime));


                    //点赞
                    TextView goodsi = itemView.findViewById(R.id.goods);
                    goodsi.setText(goods);

                    // 标题
                    TextView titleTextView = itemView.findViewById(R.id.title_textview);
                    titleTextView.setText(new SmileyParser().parseText(this,title));

                    TextView summaryTextView = itemView.findViewById(R.id.summary_textview);
                    ImageView tpui = itemView.findViewById(R.id.tpui);
                    ImageView tpui2 = itemView.findViewById(R.id.tpui2);
                    ImageView tpui3 = itemView.findViewById(R.id.tpui3);
                    LinearLayout multiImageRow = itemView.findViewById(R.id.tztplj);
                    ImageView[] imageViewArray = new ImageView[]{tpui, tpui2, tpui3};

                    if (!img.isEmpty()) {
                        // Normalises the comma list before splitting; "a,,b, c" becomes "a,b, c"
                        // and then "a,b,c", giving three URLs.
                        img = img.replaceAll(",,", ",");
                        img = img.replaceAll(",\\s+", ",");
                        // String.split drops trailing empty strings, so "a," yields one URL and
                        // takes the single-image branch.
                        String[] imageUrls = img.split(",");

                        // A single image gets its own larger row with radius 10; two or more fill
                        // the three-slot row with radius 20.
                        if (imageUrls.length == 1) {
                            multiImageRow.setVisibility(View.GONE);
                            LinearLayout singleImageRow = itemView.findViewById(R.id.yztpd);
                            singleImageRow.setVisibility(View.VISIBLE);


                            int placeholderColor = Color.parseColor("#f2f2f2");
                            ColorDrawable placeolderDrawable = new ColorDrawable(placeholderColor);
                            ImageView tpyz = itemView.findViewById(R.id.yztp);
                            RequestOptions options = new RequestOptions()
                                    .placeholder(placeolderDrawable) // 占位图片
                                    .error(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 加载错误时显示的图片
                                    .transforms(new CenterCrop(), new RoundedCorners(10)); // 圆角效果，半径为10
                            Glide.with(this).load(imageUrls[0]).apply(options).into(tpyz);

                        } else {
                            multiImageRow.setVisibility(View.VISIBLE);
                            // At most three images are shown; with two URLs the third slot is not
                            // loaded and keeps the layout's default.
                            for (int j = 0; j < Math.min(imageUrls.length, 3); j++) {
                                int placeholderColor = Color.parseColor("#f2f2f2");
                                ColorDrawable placeolderDrawable = new ColorDrawable(placeholderColor);
                                RequestOptions options = new RequestOptions()
                                        .placeholder(placeolderDrawable) // 占位图片
                                        .error(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 加载错误时显示的图片
                                        .transforms(new CenterCrop(), new RoundedCorners(20)); // 圆角效果，半径为20
                                Glide.with(this).load(imageUrls[j]).apply(options).into(imageViewArray[j]);
                            }
                        }

                    } else {
                        multiImageRow.setVisibility(View.GONE);
                    }

                    LinearLayout threadtz = itemView.findViewById(R.id.tztz);
                    // Status 1 or 2 hides the tztz block; every other value, 0 included, shows it.
                    if (shenhe == 1) {
                        threadtz.setVisibility(View.GONE);
                    } else if (shenhe == 2) {
                        threadtz.setVisibility(View.GONE);
                    } else {
                        threadtz.setVisibility(View.VISIBLE);
                    }
                    summaryTextView.setText(new SmileyParser().parseText(this,summary));
                    TextView postsTextView = itemView.findViewById(R.id.posts);
                    postsTextView.setText(posts);

                    TextView userTextView = itemView.findViewById(R.id.user);
                    userTextView.setText(user);

                    TextView viewsTextView = itemView.findViewById(R.id.views);
                    viewsTextView.setText(views);


                    ImageView avatarImageView = itemView.findViewById(R.id.avatar_imageview);

                    // Avatars skip both Glide caches, so every row fetches its image again from
                    // the network.
                    RequestBuilder<Drawable> avatarBuilder = Glide.with(this).load(avatarUrl).skipMemoryCache(true);
                    avatarBuilder = avatarBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
                    avatarBuilder.into(avatarImageView);

                    // tid comes from optString, so a row without a tid opens the detail screen
                    // with an empty id.
                    itemView.setOnClickListener(new PostClickListener(tid));

                    threadListLayout.addView(itemView);
                }
                // An empty thread_list, on the first page or a later one, ends in the "no more
                // content" toast.
                if (threadListArray.length() > 0) {

                    for (int i = 0; i < threadListArray.length(); i++) {
                        JSONObject threadObject = threadListArray.getJSONObject(i);
                    }

                } else {
                    Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, "服务器链接失败，请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "服务器链接失败，请检查你的网络", Toast.LENGTH_SHORT).show();
        }
    }

    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * The eight radii are x and y for the four corners starting top-left, so every corner is
     * equally rounded.
     */
    private GradientDrawable getRoundRectDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Turns a Unix time in seconds into a relative age, using 30-day months and 360-day years;
     * Long.parseLong throws NumberFormatException on non-numeric text.
     */
    private String formatTimestamplm(String timestamp) {
        long timestampSeconds = Long.parseLong(timestamp);
        long currentTimestampSeconds = System.currentTimeMillis() / 1000;
        long elapsedSeconds = currentTimestampSeconds - timestampSeconds;
        String formattedTime;
        // A time ahead of the device clock gives a negative difference and lands in this first
        // branch.
        if (elapsedSeconds < 60) {
            formattedTime = elapsedSeconds + "秒前";
        } else if (elapsedSeconds < 60 * 60) {
            long elapsedMinutes = elapsedSeconds / 60;
            formattedTime = elapsedMinutes + "分钟前";
        } else if (elapsedSeconds < 60 * 60 * 24) {
            long elapsedHours = elapsedSeconds / (60 * 60);
            formattedTime = elapsedHours + "小时前";
        } else if (elapsedSeconds < 60 * 60 * 24 * 7) {
            long elapsedDays = elapsedSeconds / (60 * 60 * 24);
            formattedTime = elapsedDays + "天前";
        } else if (elapsedSeconds < 60 * 60 * 24 * 30) {
            long elapsedWeeks = elapsedSeconds / (60 * 60 * 24 * 7);
            formattedTime = elapsedWeeks + "周前";
        } else if (elapsedSeconds < 60 * 60 * 24 * 30 * 12) {
            long elapsedMonths = elapsedSeconds / (60 * 60 * 24 * 30);
            formattedTime = elapsedMonths + "个月前";
        } else {
            long elapsedYears = elapsedSeconds / (60 * 60 * 24 * 30 * 12);
            formattedTime = elapsedYears + "年前";
        }
        return formattedTime;
    }

    /**
     * Same thresholds and arithmetic as formatTimestamplm, but wraps the age in a bracketed
     * last-reply label.
     */
    private String formatTimestamp(String timestamp) {
        long timestampSeconds = Long.parseLong(timestamp);
        long currentTimestampSeconds = System.currentTimeMillis() / 1000;
        long elapsedSeconds = currentTimestampSeconds - timestampSeconds;
        String formattedTime;
        if (elapsedSeconds < 60) {
            formattedTime = "[最后回复" + elapsedSeconds + "秒前]";
        } else if (elapsedSeconds < 60 * 60) {
            long elapsedMinutes = elapsedSeconds / 60;
            formattedTime = "[最后回复" + elapsedMinutes + "分钟前]";
        } else if (elapsedSeconds < 60 * 60 * 24) {
            long elapsedHours = elapsedSeconds / (60 * 60);
            formattedTime = "[最后回复" + elapsedHours + "小时前]";
        } else if (elapsedSeconds < 60 * 60 * 24 * 7) {
            long elapsedDays = elapsedSeconds / (60 * 60 * 24);
            formattedTime = "[最后回复" + elapsedDays + "天前]";
        } else if (elapsedSeconds < 60 * 60 * 24 * 30) {
            long elapsedWeeks = elapsedSeconds / (60 * 60 * 24 * 7);
            formattedTime = "[最后回复" + elapsedWeeks + "周前]";
        } else if (elapsedSeconds < 60 * 60 * 24 * 30 * 12) {
            long elapsedMonths = elapsedSeconds / (60 * 60 * 24 * 30);
            formattedTime = "[最后回复" + elapsedMonths + "个月前]";
        } else {
            long elapsedYears = elapsedSeconds / (60 * 60 * 24 * 30 * 12);
            formattedTime = "[最后回复" + elapsedYears + "年前]";
        }
        return formattedTime;
    }



    // 滚动到底部时加载下一页
    class  ScrollLoadListener implements ViewTreeObserver.OnScrollChangedListener {
        private ScrollView scrollView;

        ScrollLoadListener(ScrollView scrollView) {
            this.scrollView = scrollView;
        }
        @Override

        public void onScrollChanged() {
            // Bottom test: with content 3000 px high, a viewport of 1200 px and scrollY 1800, 1800
            // + 1200 >= 3000, so the bottom is reached.
            if (scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getHeight()) {
                // 距上次加载不足0.28秒时不重复加载
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastLoadTime > 280) {
                    // Only the post tab pages; on the user tab the throttle timestamp still
                    // updates but nothing loads.
                    if(showPosts) {
                        refreshData();
                    }
                    lastLoadTime = currentTime;
                }
            }
        }
    }
    /**
     * Opens the post detail screen for the tid captured when the row was built.
     */
    class PostClickListener implements View.OnClickListener {
        private final String tid;

        PostClickListener(String tid) {
            this.tid = tid;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(sskd.this, tza.class);
            intent.putExtra("tid", tid);
            startActivity(intent);
        }
    }

    /**
     * Wraps one asynchronous GET; a new instance, with its own client, is made for each request,
     * and results return to the activity through the two runnables.
     */
    public class NetworkTask {
        private Activity mActivity;
        private OkHttpClient client;
        private Call mCall;

        public NetworkTask(Activity activity) {
            mActivity = activity;
            // 创建 OkHttpClient 实例
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS) // 设置连接超时时间
                    .readTimeout(15, TimeUnit.SECONDS) // 设置读取超时时间
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 设置连接池参数
                    .build();
        }

        /**
         * Sends the saved login cookie when one exists and enqueues the call, so the response
         * arrives on an OkHttp worker thread, not the UI thread.
         */
        public void executeHttpRequest(String url) {
            Request.Builder mreq = new Request.Builder().url(url);
            String cookie = getLoginCookie(); // 获取保存的 cookie
            if (!cookie.isEmpty()) {
                mreq.addHeader("Cookie", cookie); // 在请求中添加 cookie
            }
            Request request = mreq.build();
            mCall = client.newCall(request);
            mCall.enqueue(new ResponseCallback());
        }

        private String getLoginCookie() {
            SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getString(KEY_COOKIE, "");
        }

        /**
         * Cancels the last call enqueued by this instance; before any request it does nothing.
         */
        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        /**
         * Both results are posted to the UI thread because the OkHttp callback cannot touch views.
         */
        private void handleException(Exception e) {
            mActivity.runOnUiThread(new FailureRunnable(e));
        }

        private void parseResponse(String response) {
            mActivity.runOnUiThread(new ResultRunnable(response));
        }

        class ResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the entire body and closes it, so the response needs no
                    // separate close on this path.
                    String result = response.body().string();
                    parseResponse(result);
                } else {
                    // A non-2xx answer is closed here and reported as an IOException carrying its
                    // code, e.g. "HTTP 404", so it takes the same failure path as a dropped
                    // connection.
                    response.close();
                    handleException(new IOException("HTTP " + response.code()));
                }
            }
        }

        class FailureRunnable implements Runnable {
            private Exception e;

            FailureRunnable(Exception e) {
                this.e = e;
            }

            /**
             * Every failure, a non-2xx answer included, shows a toast, hides the paging spinner
             * and gives the page back, so the next bottom hit asks for the same page again.
             */
            @Override
            public void run() {
                // 处理请求失败
                isLoadingData = false;
                // Example: page 2 fails, the counter returns to 1, and the next bottom hit asks
                // for page 2 again.
                currentPage--;
                LinearLayout xlsx = findViewById(R.id.gifh);
                xlsx.setVisibility(View.GONE);
                Toast.makeText(sskd.this, "服务器链接失败，请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Renders a successful body on the UI thread.
         */
        class ResultRunnable implements Runnable {
            private String result;

            ResultRunnable(String result) {
                this.result = result;
            }

            @Override
            public void run() {
                // 更新 UI 或处理结果
                showPostPage(result);
                // Cleared only after showPostPage has appended the page, so scroll events during
                // rendering are still ignored.
                isLoadingData=false;

            }
        }
    }


    // 监听话题点击事件
    class TzTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LinearLayout usersUnderline =findViewById(R.id.yhhxa);
           usersUnderline.setVisibility(View.GONE);
            LinearLayout postsUnderline =findViewById(R.id.tzhl);
            postsUnderline.setVisibility(View.VISIBLE);
            LinearLayout postList =  findViewById(R.id.sstz) ;
            postList.setVisibility(View.VISIBLE);
            LinearLayout userList = findViewById(R.id.ssyh);
            userList.setVisibility(View.GONE);
            // 切换到话题搜索
            showPosts = true;
            showUsers = false;
        }
    }

    // 监听用户点击事件
    class YhTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LinearLayout postList =findViewById(R.id.sstz);
            postList.setVisibility(View.GONE);
            LinearLayout usersUnderline =findViewById(R.id.yhhxa);
            usersUnderline.setVisibility(View.VISIBLE);
            LinearLayout postsUnderline =  findViewById(R.id.tzhl) ;
            postsUnderline.setVisibility(View.GONE);
            LinearLayout userList = findViewById(R.id.ssyh);
            userList.setVisibility(View.VISIBLE);
            // 切换到用户搜索
            showPosts = false;
            showUsers = true;
        }
    }

    // 监听键盘搜索事件
    class SearchKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 执行搜索操作
                if (showPosts) {
                    searchPosts();
                }
                if (showUsers) {
                    searchUsers();
                }
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    // 监听按钮点击事件
class SearchClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (showPosts) {
            searchPosts();
        }
        if (showUsers) {
            searchUsers();
        }
    }
}

    /**
     * Fetches user matches with HttpURLConnection on a background thread and appends them to the
     * user list in onPostExecute.
     */
    private class SearchUsersTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        public SearchUsersTask(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null unless the server answers HTTP 200, and a null result shows the
            // network-error toast in onPostExecute.
            String result = null;
            try {
                isLoadingData=false;
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                String cookie = getLoginCookie(); // 获取保存的 cookie
                if (!cookie.isEmpty()) {
                    connection.setRequestProperty("Cookie", cookie); // 在请求中添加 cookie
                }
                connection.connect();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    // Reads with the platform default charset; readLine drops line breaks, which
                    // does not affect JSON parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                    result = stringBuilder.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Reads the same preference file and key as NetworkTask.getLoginCookie.
         */
        private String getLoginCookie() {
            SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getString(KEY_COOKIE, "");
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null) {
                try {

                    LinearLayout xlsx = findViewById(R.id.gifh);
                    xlsx.setVisibility(View.GONE);
                    LinearLayout xl = findViewById(R.id.sskkd);
                    xl.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects users nested at data.data; a different shape throws and the list is
                    // left as it was, with no message.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray dataArray = dataObject.getJSONArray("data");

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject userObject = dataArray.getJSONObject(i);
                        String user = userObject.getString("user");
                        int is_followed = userObject.getInt("is_followed");
                        JSONObject avatarObject = userObject.getJSONObject("avatar");
                        // Unlike the post avatars, this value is loaded as given, with no base
                        // address prefixed.
                        String avatar = avatarObject.getString("a");

                        // 将用户数据添加到列表中显示
                        LinearLayout userListLayout = findViewById(R.id.ssyh);
                        View itemView = LayoutInflater.from(sskd.this).inflate(R.layout.yhss, null);
                        TextView user_sh = itemView.findViewById(R.id.ssyhmz);
                        user_sh.setText(user);
                        // Only 1 changes the label; any other value keeps the layout's default
                        // text.
                        if (is_followed == 1) {
                            TextView user_is = itemView.findViewById(R.id.ssgzl);
                            user_is.setText("已关注");
                        }
                        // 添加点击事件
                        LinearLayout user_click = itemView.findViewById(R.id.yhtzla);
                        user_click.setOnClickListener(new UserClickListener(user));

                        ImageView avatarView = itemView.findViewById(R.id.ssyhtx);
                        RequestBuilder<Drawable> avatarBuilder = Glide.with(sskd.this).load(avatar).skipMemoryCache(true);
                        avatarBuilder = avatarBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
                        avatarBuilder.into(avatarView);

                        userListLayout.addView(itemView);
                    }
                } catch (JSONException e) {
                    // 忽略解析异常
                }
            } else {
                Toast.makeText(sskd.this, "服务器链接失败，请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Opens the profile screen for the user name captured when the row was built.
         */
        class UserClickListener implements View.OnClickListener {
            private String user;

            UserClickListener(String user) {
                this.user = user;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(sskd.this, grjm.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        }
    }
}
