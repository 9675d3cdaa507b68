/*
 * Builds a forum board screen inside MainActivity. loadBoards sets up a RecyclerView whose first
 * row is an inflated header holding an image carousel, then starts two OkHttp requests: lbt
 * fetches the carousel JSON and NetworkTask fetches the board JSON. Both hand their bodies to the
 * UI thread, where the board body passes through onPostExecute and DataParseRunnable into
 * BankuaiAdapter as sections with their forums. The carousel advances every 3000 ms through one
 * main-looper Handler, and user drags stop and restart it. Failures hide the list, show the wljz
 * panel and a sliding custom toast, and loadBoards must run first because it creates every view,
 * handler and runnable the callbacks use.
 */
package com.valrora.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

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
 * Holds the screen state that all nested listeners, runnables and network classes share. Several
 * members cast context to MainActivity, so the constructor must receive that activity.
 */
public class bankuai {
    private RecyclerView recyclerView;
    private Context context;
    /**
     * The board request currently in flight. RefreshClickListener cancels and replaces it, and
     * TimeoutRunnable cancels it before switching to the wljz panel.
     */
    private NetworkTask task;
    private BankuaiAdapter adapter;
    private View headerView;
    private ViewPager viewPager;
    private Handler handler;
    /**
     * Page count of the current carousel, set in updateUI. The page label and the wrap-around in
     * AutoChangeImageRunnable both read it, and auto-advance runs only while it is above 1.
     */
    private int  totalImages;
    private Toast customToast;

    private static int SCROLL_TIME_OFFSET = 1000;
    private int startPosition = 0; // 保存当前轮播图的位置
    /**
     * A single shared instance, so removeCallbacksAndMessages and each re-post act on the same
     * runnable and at most one advance stays queued.
     */
    private Runnable autoChangeImageRunnable;
    private boolean userSwiped = false;
    /**
     * Set at the start of parseCarousel, before the JSON is read, so it stays true even when
     * parsing then throws.
     */
    private boolean carouselLoaded = false;
    /**
     * Creates the adapter here so it exists before loadBoards attaches it. No views are touched
     * until loadBoards runs.
     */
    public bankuai(Context context) {
        this.context = context;
        adapter = new BankuaiAdapter(context); // Pass the context here

    }


    public void loadBoards() {
        // These lookups need context to be the MainActivity whose content layout is already set,
        // or the cast or the view access fails.
        recyclerView = ((MainActivity) context).findViewById(R.id.lmlb);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));


        // Inflated against the RecyclerView for its layout params but not attached, because the
        // adapter returns this same view as row 0.
        headerView = LayoutInflater.from(context).inflate(R.layout.bklbt, recyclerView, false);
        // Set before setAdapter so row 0 already has its view when the list first lays out.
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        // 创建 NetworkTask 对象

        task = new NetworkTask(((MainActivity) context));
        recyclerView.setVisibility(View.VISIBLE);
        viewPager = headerView.findViewById(R.id.ggtpa);
        // This handler carries only carousel paging, so each removeCallbacksAndMessages(null) on
        // it clears every pending auto-advance.
        handler = new Handler(Looper.getMainLooper());
        autoChangeImageRunnable = new AutoChangeImageRunnable();
        // 执行网络请求，并将结果传递给 onPostExecute 方法

        lbt carouselTask = new lbt(((MainActivity) context));
        // The carousel and board requests run in parallel and may return in either order. The
        // header row already exists, so the carousel can fill before the board list.
        carouselTask.executeHttpRequest("https://forum.example/ggxy/bkgg.json");

        // The reply reaches onPostExecute on the UI thread through NetworkCallback and
        // ResponseRunnable.
        task.executeHttpRequest("https://forum.example/?Api/Forum?_no&id=1");

        // cs starts as a refresh button that reloads both requests. A null board result later
        // rebinds it to retry.
        TextView cs = (((MainActivity) context).findViewById(R.id.cs));
        // 设置按钮的点击事件监听器
        cs.setOnClickListener(new RefreshClickListener());
    }
    /**
     * Reads a JSON array whose objects each hold image_url and lj strings into two parallel lists,
     * so index i of one matches index i of the other, then passes them to updateUI. A body that is
     * not an array, or an item missing either key, throws JSONException. That exception is only
     * printed, so updateUI is skipped and the pager keeps its old adapter.
     */
    private void parseCarousel(String jsonString) {
        try {
            carouselLoaded = true;
            JSONArray jsonArray = new JSONArray(jsonString);
            List<String> imageList = new ArrayList<>();
            List<String> lj = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject carouselItem = jsonArray.getJSONObject(i);
                String imageUrl = carouselItem.getString("image_url");
                String url = carouselItem.getString("lj");
                lj.add(url);
                imageList.add(imageUrl);
                // Runs once per item, so an empty array leaves tpd unchanged here.
                // CarouselResponseRunnable has already made it visible in any case.
                LinearLayout tpd = headerView.findViewById(R.id.tpd);
                tpd.setVisibility(View.VISIBLE);


            }

            // 使用 imageList 更新 UI
            updateUI(imageList,lj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces the pager adapter and resets the label. For example, three images give 1/3 and
     * queue an advance after 3000 ms, while one image gives 1/1 and clears any pending advance.
     */
    private void updateUI(List<String> imageList, List<String> lj) {
        ImagePagerAdapter adapter = new ImagePagerAdapter(context,imageList,lj);

        viewPager.setAdapter(adapter);
        TextView textViewIndex = headerView.findViewById(R.id.page_number_texta);
        totalImages = imageList.size(); // 更新为实际的总图像数量

        // 添加 ViewPager 的 OnPageChangeListener
        viewPager.addOnPageChangeListener(new PageChangeListener(textViewIndex));



        // 设置初始页数
        textViewIndex.setText("1/" + totalImages);
        // parseCarousel sets carouselLoaded before it calls here, so this choice rests on
        // totalImages alone.
        if (carouselLoaded && totalImages > 1) {
            // 有多张图片 启动
            handler.postDelayed(autoChangeImageRunnable, 3000); // 3000 毫秒间隔
        } else {
            // 单张图片，停止自动切换
            handler.removeCallbacksAndMessages(null); // 停止所有回调
        }

    }

    /**
     * Runs on the UI thread through ResponseRunnable. A non-null result is a successful body; null
     * comes from NetworkCallback when the HTTP status was not a success.
     */
    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                LinearLayout loadingView =((MainActivity) context).findViewById(R.id.wljz);
                loadingView.setVisibility(View.GONE);

                // 解析服务器返回的 JSON 数据
                JSONObject jsonResponse = new JSONObject(result);

                // 更新数据
                updateData(jsonResponse, result);



            } catch (JSONException e) {
                e.printStackTrace();

                showLoadFailedToast();
            }
        } else {
            // A view holds one click listener, so this replaces the RefreshClickListener set in
            // loadBoards with RetryClickListener.
            showLoadFailedToast();
            LinearLayout loadingView =((MainActivity) context).findViewById(R.id.wljz);
            loadingView.setVisibility(View.VISIBLE);
            // Swaps the list for the wljz panel so the user sees the retry target instead of an
            // empty list.
            recyclerView.setVisibility(View.GONE);

            TextView cs = (((MainActivity) context).findViewById(R.id.cs));
            cs.setOnClickListener(new RetryClickListener());
        }
    }

    /**
     * Starts a new board request held in a local NetworkTask, separate from the task field, and
     * does not reload the carousel. The list is shown and wljz hidden at once, before any reply
     * arrives.
     */
    class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (customToast != null) {
                customToast.cancel();
            }
            // 执行重新请求数据的操作
            NetworkTask task = new NetworkTask(((MainActivity) context));
            task.executeHttpRequest("https://forum.example/?Api/Forum?_no&id=1");
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayout loadingView = ((MainActivity) context).findViewById(R.id.wljz);
            loadingView.setVisibility(View.GONE);

        }
    }

    /**
     * Keeps the page label in step with the pager. It stops auto-advance while a page moves and
     * queues it again 3000 ms after the pager settles.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {



        private final TextView textViewIndex;

        PageChangeListener(TextView textViewIndex) {
            this.textViewIndex = textViewIndex;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 用户开始滑动
            if (positionOffsetPixels != 0) {
                // positionOffsetPixels is 0 only while a page sits exactly in place. Any partial
                // offset clears pending advances, including the animated scroll that
                // setCurrentItem starts.
                userSwiped = true;
                startPosition = position;

                // 停止自动切换轮播图
                handler.removeCallbacksAndMessages(null);

            }
        }

        @Override
        public void onPageSelected(int position) {
            // 更新页码显示
            textViewIndex.setText((position + 1) + "/" + totalImages);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 监听页面滚动状态
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // 用户停止滑动时延迟 3000 毫秒再自动切换轮播图
                handler.removeCallbacksAndMessages(null);
                // Removing everything first leaves this as the only queued advance, so repeated
                // IDLE states do not stack advances.
                handler.postDelayed(autoChangeImageRunnable, 3000);
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // 用户开始拖动时停止自动切换轮播图
                handler.removeCallbacksAndMessages(null);
            }
        }
    }



    // 每 3 秒切换到下一张轮播图
    class AutoChangeImageRunnable implements Runnable {
        @Override
        public void run() {
            // With one image or none, nothing moves and nothing is re-posted, which ends the
            // cycle.
            if (totalImages > 1) {
                // Wraps to the start: with 4 images, page 3 goes to (3 + 1) % 4 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % totalImages);
                // The animated scroll this starts removes this post through onPageScrolled, and
                // the IDLE state re-posts it, so one advance stays pending either way.
                handler.postDelayed(autoChangeImageRunnable, 3000);
            }
        }
    }

    /**
     * Builds a new toast each run, replacing customToast, then slides its view in from the top
     * over 500 ms before showing it.
     */
    class LoadFailedRunnable implements Runnable {
        @Override
        public void run() {
            createCustomToast(context, "数据加载失败，请检查你网络是否连接成功");
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }


    /**
     * Posting instead of showing inline makes the toast appear only after the current UI-thread
     * work has finished.
     */
    private void showLoadFailedToast() {
        // 使用 Handler 在主线程上创建和显示 Toast
        new Handler(Looper.getMainLooper()).post(new LoadFailedRunnable());
    }

    /**
     * onPostExecute passes a parsed object, so the first branch runs. The raw string is parsed a
     * second time in DataParseRunnable's constructor, and a JSONException there reaches
     * onPostExecute's catch.
     */
    private void updateData(JSONObject jsonResponse, String jsonString) throws JSONException {
        // 在UI线程更新界面数据
        if (jsonResponse != null) {
            new Handler(Looper.getMainLooper()).post(new DataParseRunnable(jsonString));
        } else {
            // 数据加载失败，使用Handler创建和显示Toast
            showLoadFailedToast();
        }
    }



    /**
     * Inflated with no parent, so the root's layout params from custom_toast are not applied. The
     * result is stored in customToast so later cancel calls can reach it.
     */
    private void createCustomToast(Context context, String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.custom_toast, null);

        TextView toastText = layout.findViewById(R.id.toast_text);
        toastText.setText(text);

        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0); // 设置Toast居中
        customToast.setView(layout);
    }

    private void showCustomToast() {
        if (customToast != null) {
            customToast.show();
        }
    }
    /**
     * Groups boards under sections: for each entry of lanmu it scans all of forumlist and keeps
     * forums whose fgid equals the section id, keeping the order of both arrays. For example,
     * sections 1 and 2 with forums of fgid 1, 2 and 1 give section 1 two forums and section 2 one.
     * A section with no match still appears, with an empty forum list.
     */
    class DataParseRunnable implements Runnable {
        final JSONObject jsonObject;
        private final String jsonStr;

        DataParseRunnable(String jsonStr) throws JSONException {
            this.jsonStr = jsonStr;
            this.jsonObject = new JSONObject(jsonStr);
        }

        @Override
        public void run() {
            try {
                // 显示相关界面元素
                recyclerView.setVisibility(View.VISIBLE);


                // A missing key throws, and the exception is only printed. The earlier list data
                // then stays, while recyclerView has already been made visible.
                JSONArray lanmuArray = jsonObject.getJSONArray("lanmu");
                JSONArray forumlistArray = jsonObject.getJSONArray("forumlist");

                List<ForumItem> forumList = new ArrayList<>();

                for (int i = 0; i < lanmuArray.length(); i++) {
                    JSONObject lanmuObject = lanmuArray.getJSONObject(i);

                    String lanmuId = lanmuObject.getString("id");
                    String lanmuName = lanmuObject.getString("name");

                    List<ForumItem.SubItem> subItems = new ArrayList<>();
                    for (int j = 0; j < forumlistArray.length(); j++) {
                        JSONObject forumObject = forumlistArray.getJSONObject(j);
                        String fgid = forumObject.getString("fgid");

                        // Compared as strings, and getString turns numeric JSON values into their
                        // text form before the comparison.
                        if (lanmuId.equals(fgid)) {
                            // 获取更多信息
                            String forumId = forumObject.getString("id");
                            String forumName = forumObject.getString("name");
                            String icon = forumObject.getString("icon");
                            String threads = forumObject.getString("threads");
                            subItems.add(new ForumItem.SubItem(forumId, forumName, icon, threads));
                        }
                    }

                    forumList.add(new ForumItem(lanmuName, subItems));
                }

                // Hiding the second header first lets data rows start at position 1, which matches
                // the position - 1 offset in onBindViewHolder.
                adapter.setShowHeader2(false);
                // setData notifies the list, which applies the header change made on the line
                // above.
                adapter.setData(forumList);


            } catch (JSONException e) {
                e.printStackTrace();


            }
        }
    }

    /**
     * Row layout: position 0 is the shared header view while showHeader1 is set, position 1 is a
     * bkjz row while showHeader2 is set, and all later rows map to dataList. Before any data
     * arrives, only these two rows show.
     */
    public static class BankuaiAdapter extends RecyclerView.Adapter<BankuaiAdapter.ViewHolder> {

        private List<ForumItem> dataList;
        private boolean showHeader1 = true; // true 表示显示 header，false 表示不显示
        private boolean showHeader2 = true;
        /**
         * Ordinary section rows use type 0, the value super.getItemViewType returns.
         */
        private static final int VIEW_TYPE_HEADER_1 = 1;
        private static final int VIEW_TYPE_HEADER_2 = 2;
        private Context context;

        public BankuaiAdapter(Context context) {
            this.context = context;
            dataList = new ArrayList<>();
        }

        /**
         * Copies the elements into the adapter's own list, so the caller's list object is not
         * held. notifyDataSetChanged then rebinds every row.
         */
        public void setData(List<ForumItem> data) {
            dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }

        private View headerView;

        public void setHeaderView(View headerView) {
            this.headerView = headerView;

        }


        /**
         * Takes effect only at the next notify. DataParseRunnable calls setData right after, which
         * supplies that notify.
         */
        public void setShowHeader2(boolean showHeader2) {
            this.showHeader2 = showHeader2;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

            // Each type is checked together with its flag, so a header type whose flag is off
            // falls through to a bkdb row.
            if (viewType == VIEW_TYPE_HEADER_1 && showHeader1) {
                // Returns the one inflated header rather than inflating a new one, so the carousel
                // pager inside it keeps its state.
                view = headerView;
                return new ViewHolder(view);
            } else if (viewType == VIEW_TYPE_HEADER_2 && showHeader2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bkjz, parent, false);
                return new ViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bkdb, parent, false);
                return new ViewHolder(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && showHeader1) {
                return VIEW_TYPE_HEADER_1;
            } else if (position == 1 && showHeader2) {
                return VIEW_TYPE_HEADER_2;
            } else {
                return super.getItemViewType(position);
            }
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (showHeader1 && position == 0) {
                // header 视图在创建时已设置，无需绑定
            } else if (showHeader2 && position == 1) {
                // Only makes the nh part visible. The bkjz row has no data to bind.
                holder.showNhLayout();


            } else {
                // Subtracts only the first header, so data rows rely on showHeader2 being false,
                // as DataParseRunnable sets it. Position 3 then reads dataList index 2.
                int adjustedPosition = showHeader1 ? position - 1 : position;
                // 设置其他 item 的数据
                ForumItem currentItem = dataList.get(adjustedPosition);
                holder.nameTextView.setText(currentItem.getName());
                // 动态添加 subItems 视图
                holder.container.removeAllViews(); // 清空之前的 subItems
                List<ForumItem.SubItem> subItems = currentItem.getSubItems();
                // Lays forums out two per horizontal line: five forums give lines of 2, 2 and 1.
                for (int i = 0; i < subItems.size(); i += 2) {
                    LinearLayout lineLayout = new LinearLayout(holder.itemView.getContext());
                    lineLayout.setOrientation(LinearLayout.HORIZONTAL);

                    for (int j = i; j < Math.min(i + 2, subItems.size()); j++) {
                        ForumItem.SubItem subItem = subItems.get(j);
                        View subItemView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.bklb, lineLayout, false);
                        TextView nameTextView = subItemView.findViewById(R.id.name);
                        ImageView iconImageView =  subItemView.findViewById(R.id.txbk);
                        TextView threadsTextView = subItemView.findViewById(R.id.tzsl);


                        String name = subItem.getName();
                        String icon = subItem.getIcon();
                        String threads = subItem.getThreads();
                        // 设置视图内容
                        nameTextView.setText(name);
                        threadsTextView.setText("帖子:" + threads);

                        LinearLayout bkq = subItemView.findViewById(R.id.bkq);
                        // The login flag is read when the tile binds and is stored in the
                        // listener, so a later login changes the tile only after it binds again.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                        boolean isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false);


                        // Forums with id 7 or 10 go through LoginGateClickListener; all others
                        // open directly.
                        if (subItem.getId().equals("7") || subItem.getId().equals("10")){
                            bkq.setOnClickListener( new LoginGateClickListener(isLoggedIn,subItem));
                        }else{
                            bkq.setOnClickListener(new ForumClickListener(subItem));
                        }

// 使用 Glide 库加载并调整图像圆角大小
                        Glide.with(holder.itemView.getContext())
                                .load(icon)
                                .transform(new RoundedCorners(32)) // 调整圆角大小
                                .into(iconImageView);

                        // Each tile is inflated against lineLayout for its params but added here,
                        // one or two tiles per line.
                        lineLayout.addView(subItemView);
                    }

                    holder.container.addView(lineLayout);
                }

            }
        }

        @Override
        public int getItemCount() {
            // With 3 sections and both headers shown this returns 5, and 4 once DataParseRunnable
            // hides the second header.
            int itemCount = dataList.size();
            if (showHeader1) {
                itemCount++; // 加1以考虑 header 项
            }
            if (showHeader2) {
                itemCount++;
            }
            return itemCount;
        }


        /**
         * Looks up all three ids in every row. findViewById returns null for an id missing from
         * that row's layout, so each row kind may use only its own fields.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameTextView;
            LinearLayout container;
            LinearLayout nhLayout;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.name);
                container = itemView.findViewById(R.id.bkfs);
                nhLayout = itemView.findViewById(R.id.nh);
            }
            public void showNhLayout() {
                nhLayout.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Uses the login state captured at bind time. When set, it opens bkqd with the same extras
         * as ForumClickListener; otherwise it shows the bankuaitihsi dialog, whose dk button leads
         * to dljma.
         */
        class LoginGateClickListener implements View.OnClickListener {
            private final boolean isLoggedIn;
            private final ForumItem.SubItem subItem;

            LoginGateClickListener( boolean isLoggedIn, ForumItem.SubItem subItem) {

                this.isLoggedIn = isLoggedIn;
                this.subItem = subItem;
            }

            @Override
            public void onClick(View view) {

                if (isLoggedIn) {
                    Intent intent = new Intent(context, bkqd.class);
                    intent.putExtra("id", subItem.getId());
                    intent.putExtra("forumName", subItem.getName());
                    intent.putExtra("icon", subItem.getIcon());
                    context.startActivity(intent);
                } else {
                    // Needs the adapter's context to be MainActivity, because a Dialog needs an
                    // activity context.
                    MainActivity mainActivity = (MainActivity) context;
                    final Dialog loginDialog = new Dialog(mainActivity);
                    loginDialog.setContentView(R.layout.bankuaitihsi);
                    loginDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Taps outside do not close the dialog; the qx or dk views, or the back key,
                    // do.
                    loginDialog.setCanceledOnTouchOutside(false);
                    loginDialog.show();

                    Window window = loginDialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    LinearLayout dk = loginDialog.findViewById(R.id.dk);
                    dk.setOnClickListener(new LoginDialogConfirmListener(loginDialog));
                    LinearLayout qx = loginDialog.findViewById(R.id.qx);
                    qx.setOnClickListener(new LoginDialogCancelListener(loginDialog));

                }
            }
            class LoginDialogConfirmListener implements View.OnClickListener {

                private final Dialog loginDialog;

                LoginDialogConfirmListener(Dialog loginDialog) {

                    this.loginDialog = loginDialog;
                }

                @Override
                public void onClick(View v) {
                    // Dismissed before the next activity starts, so the dialog does not stay open
                    // behind it.
                    loginDialog.dismiss();
                    Intent i = new Intent(context,  dljma.class);
                    context.startActivity(i);


                }
            }
            class LoginDialogCancelListener implements View.OnClickListener {

                private final Dialog loginDialog;

                LoginDialogCancelListener(Dialog loginDialog) {

                    this.loginDialog = loginDialog;
                }

                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                }
            }
        }
        /**
         * Sends id, forumName and icon as extras to bkqd, started from the adapter's context.
         */
        class ForumClickListener implements View.OnClickListener {
            private final ForumItem.SubItem subItem;

            ForumClickListener(ForumItem.SubItem subItem) {
                this.subItem = subItem;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, bkqd.class);
                intent.putExtra("id", subItem.getId());
                intent.putExtra("forumName", subItem.getName());
                intent.putExtra("icon", subItem.getIcon());
                context.startActivity(intent);
            }
        }

    }

    /**
     * One section: its title and the forums grouped under it. getSubItems returns the stored list
     * itself, not a copy.
     */
    public static class ForumItem {
        private String name;
        private List<SubItem> subItems;

        public ForumItem(String name, List<SubItem> subItems) {
            this.name = name;
            this.subItems = subItems;
        }

        public String getName() {
            return name;
        }



        public List<SubItem> getSubItems() {
            return subItems;
        }

        /**
         * Holds the four values as the strings getString returned. threads is shown after a label
         * in onBindViewHolder.
         */
        public static class SubItem {
            private String id;
            private String name;

            private String icon;

            private String threads;


            public SubItem(String id,String name, String icon, String threads) {
                this.id = id;

                this.name = name;
                this.icon = icon;
                this.threads = threads;
            }

            public String getId() {
                return id;
            }


            public String getName() {
                return name;
            }


            public String getIcon() {
                return icon;
            }
            public String getThreads() {
                return threads;
            }

        }
    }

    /**
     * Cancels the stored board request before replacing it. The cancelled call still reports
     * onFailure, but its TimeoutRunnable sees isCanceled and does nothing, so a refresh does not
     * flash the wljz panel. The old carousel request is not cancelled; a second one simply starts.
     */
    class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (customToast != null) {
                customToast.cancel();
            }
            if (task != null) {
                task.cancelHttpRequest();
            }
            recyclerView.setVisibility(View.VISIBLE);
            task = new NetworkTask(((MainActivity) context));
            task.executeHttpRequest("https://forum.example/?Api/Forum?_no&id=1");
            lbt carouselTask = new lbt(((MainActivity) context));
            carouselTask.executeHttpRequest("https://forum.example/ggxy/bkgg.json");

        }
    }

    /**
     * Fetches the carousel JSON off the UI thread with its own OkHttpClient. A successful body
     * reaches parseCarousel on the UI thread; a failed status is only logged and closed, which
     * leaves the header unchanged.
     */
    public class lbt {
        private Activity mActivity;
        private OkHttpClient client;
        private Call mCall;

        public lbt(Activity activity) {
            mActivity = activity;
            // Connect and read each time out after 15 seconds, and the pool keeps up to 5 idle
            // connections for 5 minutes. Each instance builds its own client and pool.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        public void executeHttpRequest(String url) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // Only the latest call is kept, so cancelHttpRequest reaches just that one.
            mCall = client.newCall(request);

            // OkHttp runs the callback on its own worker thread, which is why results are moved to
            // the UI thread through runOnUiThread.
            mCall.enqueue(new CarouselCallback());
        }

        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        private void handleException(Exception e) {
            mActivity.runOnUiThread(new CarouselTimeoutRunnable(e));
        }

        private void parseResponse(String result) {
            mActivity.runOnUiThread(new CarouselResponseRunnable(result));
        }


        class CarouselCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it.
                    String result = response.body().string();
                    parseResponse(result);
                } else {
                    int responseCode = response.code();
                    Log.e("HTTP", "HTTP request failed. Response Code: " + responseCode);
                    // Closing releases the connection, since this branch never reads the body.
                    response.close();
                }
            }
        }
        /**
         * Does no UI work, and an IOException of any other type is dropped, so the carousel keeps
         * whatever it was showing.
         */
        class CarouselTimeoutRunnable implements Runnable {
            private final Exception exception;

            CarouselTimeoutRunnable(Exception exception) {
                this.exception = exception;
            }

            @Override
            public void run() {
                // A carousel timeout or refused connection cancels the carousel's own request.
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                    if (mCall != null) {
                        mCall.cancel();

                    }
                }
            }
        }

        class CarouselResponseRunnable implements Runnable {
            private final String result;

            CarouselResponseRunnable(String result) {
                this.result = result;
            }

            @Override
            public void run() {
                // Shows tpd before parsing, so it stays visible even if parseCarousel then fails.
                LinearLayout tpd = headerView.findViewById(R.id.tpd);
                tpd.setVisibility(View.VISIBLE);
                parseCarousel(result);
            }
        }
    }

    /**
     * Same client setup as lbt, but every outcome reaches the UI: failures go to TimeoutRunnable,
     * and bodies and failed statuses go to onPostExecute.
     */
    public class NetworkTask {
        private Activity mActivity;
        private OkHttpClient client;
        private Call mCall;

        public NetworkTask(Activity activity) {
            mActivity = activity;
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                    .build();
        }

        public void executeHttpRequest(String url) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // Keeps only the latest call, which TimeoutRunnable checks for cancellation.
            mCall = client.newCall(request);

            mCall.enqueue(new NetworkCallback());
        }

        public void cancelHttpRequest() {
            if (mCall != null) {
                mCall.cancel();
            }
        }

        private void handleException(Exception e) {
            mActivity.runOnUiThread(new TimeoutRunnable(e));
        }

        private void parseResponse(String result) {
            mActivity.runOnUiThread(new ResponseRunnable(result));
        }

        class NetworkCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Reads the whole body on the worker thread, so only the string crosses to the
                    // UI thread.
                    String result = response.body().string();
                    parseResponse(result);
                } else {
                    int responseCode = response.code();
                    Log.e("HTTP", "HTTP request failed. Response Code: " + responseCode);
                    response.close();
                    // onPostExecute shows the offline panel with its retry for a null result.
                    parseResponse(null);
                }
            }
        }

        /**
         * Turns a transport failure into the wljz panel and a sliding toast, unless this task's
         * own call was cancelled.
         */
        class TimeoutRunnable implements Runnable {
            private final Exception exception;

            TimeoutRunnable(Exception exception) {
                this.exception = exception;
            }

            @Override
            public void run() {
                // Every failure but a cancelled call switches to the offline view, an unknown
                // host on a device that is offline included.
                if (!mCall.isCanceled()) {
                    // task is the outer field, which may hold a different NetworkTask from this
                    // one.
                    if (task != null) {
                        task.cancelHttpRequest();

                    }
                    if (customToast != null) {
                        customToast.cancel();
                    }

                    LinearLayout loadingView = ((MainActivity) context).findViewById(R.id.wljz);
                    loadingView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // Builds the toast with the activity, replacing any earlier customToast that
                    // was cancelled just above.
                    createCustomToast(mActivity, "网络不太给力，服务器链接失败");
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    animation.setDuration(500);
                    // The same 500 ms slide-in from the top as LoadFailedRunnable.
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
                }
            }
        }

        class ResponseRunnable implements Runnable {
            private final String result;

            ResponseRunnable(String result) {
                this.result = result;
            }

            @Override
            public void run() {
                // Passes the body, or null for a failed status, to the shared result handler on
                // the UI thread.
                onPostExecute(result);
            }
        }




    }





}
