/*
 * Shows two three-column grids of items fetched over HTTP, one per page of a two-page ViewPager,
 * and opens a detail dialog when an item is tapped. onCreate gives each RecyclerView an adapter
 * over an empty list, then NetworkTask and LoadOwnedMedalsTask each enqueue an OkHttp call. Each
 * callback reads the body on OkHttp's thread and hands it to the UI thread, where parseJsonData or
 * parseOwnedJsonData replaces the adapter's list. The tab buttons txk and yytx and the swipe
 * listener share the ownedTask, task and customToast fields, and page two is gated by an
 * "isLoggedIn" flag in the "LoginPref" preferences. Every error or message path builds the shared
 * toast with createCustomToast before showCustomToast reads it.
 */
package com.valrora.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class grxz extends Activity {
    /**
     * Backs page 0 and is filled from the "liebiao" array of grxz.json; mOwnedRecyclerView backs
     * page 1 and is filled from the "data" array of the owned-list endpoints.
     */
    private RecyclerView mRecyclerView;
    private RecyclerView mOwnedRecyclerView;
    private MedalAdapter mAdapter;
    private OwnedMedalAdapter mOwnedAdapter;
    /**
     * Holds only the most recently opened detail dialog; both dismiss listeners close whatever
     * this field refers to when their button is tapped.
     */
    private AlertDialog dialog;
    private static final String PREF_NAME = "LoginPref";
    private static final String KEY_COOKIE = "cookie";
		/**
		 * Stays null until txk runs, because the first load in onCreate uses a local variable, so
		 * onDestroy only cancels requests started by txk.
		 */
		private NetworkTask task;
    /**
     * Replaced by every owned-list reload (onCreate, yytx, the swipe listener and
     * handleSubmitResult); cancellation through it reaches only the latest request.
     */
    private LoadOwnedMedalsTask ownedTask;
    private Toast customToast;
    private ViewPager viewPager;
    private RecyclerViewPagerAdapter adapter;
    private gbsy submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request must come before setContentView, which Android requires for
        // requestWindowFeature.
        super.onCreate(savedInstanceState); 
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		// setNavigationBarColor exists only from API 21, so older devices keep their default bar
		// color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
			getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white)); }
        setContentView(R.layout.grxz);
        viewPager = findViewById(R.id.viewPager);
        mOwnedRecyclerView = findViewById(R.id.txyy);
        mRecyclerView = findViewById(R.id.txklb);

        // 创建适配器并设置给ViewPager
        adapter = new RecyclerViewPagerAdapter();
        // mRecyclerView is added first and mOwnedRecyclerView second; txk, yytx and
        // TabPageChangeListener all treat position 0 as the first list and 1 as the owned list.
        adapter.addRecyclerView(mRecyclerView);
        adapter.addRecyclerView(mOwnedRecyclerView);
        viewPager.setAdapter(adapter);

        // 设置ViewPager滑动监听器
        viewPager.addOnPageChangeListener(new TabPageChangeListener());

        // 设置第一个栏目的RecyclerView
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter keeps a reference to this empty mutable list, and addData later clears and
        // refills it in place, so it must not be an immutable list.
        mAdapter = new MedalAdapter(getMedalData());
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, the whole-list refresh from notifyDataSetChanged redraws items
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        
        // 设置第二个栏目的RecyclerView
        mOwnedRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mOwnedAdapter = new OwnedMedalAdapter(getOwnedMedalData());
        mOwnedRecyclerView.setAdapter(mOwnedAdapter);
        mOwnedRecyclerView.setItemAnimator(null);

        // 进入页面后加载第一个栏目的数据
        NetworkTask firstLoadTask = new NetworkTask(this);
        // The call is asynchronous, so the grid stays empty until parseJsonData runs on the UI
        // thread with the reply.
        firstLoadTask.executeHttpRequest("https://app.example/rzy/grxz.json");

        // 创建任务实例并执行网络请求
        ownedTask = new LoadOwnedMedalsTask(this);
        // Page two's list starts loading here without checking the login flag; LoadOwnedMedalsTask
        // adds the Cookie header only when one is stored.
        ownedTask.executeHttpRequest("https://app.example/api/xunzck");
    }

    public void tuichu(View view) {
				// 调用finish方法退出当前Activity
        finish();
    }

    //第一个栏目切换显示事件
    public void txk(View view) {
      // Cancels only the previous txk reload; each tap then starts a fresh request whose result
      // replaces, rather than appends to, the first list.
      if (task != null) {
            task.cancelHttpRequest();
        }
        // 切换到第一个TAB显示图片
        viewPager.setCurrentItem(0);
        // 更新按钮文本颜色和内容
        TextView fxdj = findViewById(R.id.fxdj);
        TextView jhdj = findViewById(R.id.jhdj);
        fxdj.setTextColor(Color.parseColor("#000000")); // 黑色
        jhdj.setTextColor(Color.parseColor("#868686")); // 灰色

        LinearLayout fxyc = findViewById(R.id.fxyc);
        LinearLayout ycjh = findViewById(R.id.ycjh);
        fxyc.setVisibility(View.VISIBLE); // 显示第一个栏目
        ycjh.setVisibility(View.GONE); // 隐藏第二个栏目

        // 重新加载第一个栏目的数据
        task = new NetworkTask(this);
        task.executeHttpRequest("https://app.example/rzy/grxz.json");
    }

    //第二个栏目切换显示事件
    public void yytx(View view) {
			// 取消当前正在进行的网络请求
      if (ownedTask != null) {
            // Cancelling first means a reply from an earlier owned-list request cannot land after
            // the login check below has sent the user away.
            ownedTask.cancelHttpRequest();
        }
        // 点击第二个Tab时进行登录状态检查
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // 获取登录标志
        boolean isLoggedIn = preferences.getBoolean("isLoggedIn", false);
        // 检查用户是否登录
        if (!isLoggedIn) {
            // 如果用户未登录，显示提示弹窗
            createCustomToast(this, "你还没有登录，请先登录");
            // The toast is shown and then dljma is started without changing the ViewPager page, so
            // the current tab stays selected.
            showCustomToast();
            // 跳转到登录页面
            Intent intent = new Intent(this, dljma.class);
            startActivity(intent);
        } else {
            // 如果用户已登录，则执行切换显示图片的操作
        // 切换到第二个TAB显示图片
        viewPager.setCurrentItem(1);
        // 更新按钮文本颜色和内容
        TextView fxdj = findViewById(R.id.fxdj);
        TextView jhdj = findViewById(R.id.jhdj);
        fxdj.setTextColor(Color.parseColor("#868686")); // 灰色
        jhdj.setTextColor(Color.parseColor("#000000")); // 黑色

        LinearLayout fxyc = findViewById(R.id.fxyc);
        LinearLayout ycjh = findViewById(R.id.ycjh);
        fxyc.setVisibility(View.GONE); // 隐藏第一个栏目
        ycjh.setVisibility(View.VISIBLE); // 显示第二个栏目

				// 创建任务实例并执行网络请求
        ownedTask = new LoadOwnedMedalsTask(this);
        ownedTask.executeHttpRequest("https://app.example/api/xunzck");
       }
    }
// 在Activity的onDestroy()方法中取消当前正在进行的网络请求操作
    @Override
    protected void onDestroy() {
        // Cancelling a call makes OkHttp report an IOException to onFailure, and the error
        // runnables toast only for timeouts and connect failures, so cancellation here shows
        // nothing.
        super.onDestroy();
        // 关闭Toast显示并取消请求
         if (customToast != null) {
              customToast.cancel();
            }
         if (ownedTask != null) {
             ownedTask.cancelHttpRequest();
       }

         if (task != null) {
            task.cancelHttpRequest();
            }
    }

    /**
     * Runs on the UI thread from OwnedResultRunnable and expects {"data":[{"bt","nr","tp"},...]}.
     * With two valid items the adapter's list becomes exactly those two; an empty array empties
     * the grid; a missing key throws before addData, so the old items stay and the error toast
     * appears.
     */
    private void parseOwnedJsonData(String json) {
         // 在解析JSON数据之前检查Activity是否有效
        if (isFinishing() || isDestroyed()) {
        return;
        }
        List<OwnedMedal> medals = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                OwnedMedal medal = new OwnedMedal(itemObject);
                medals.add(medal);
            }
            // addData does not notify the RecyclerView itself, so the notifyDataSetChanged call
            // that follows is what makes the new list appear.
            mOwnedAdapter.addData(medals);
            // 更新Adapter数据
            mOwnedAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
           // createCustomToast must run before customToast.getView(), because it is the call that
           // assigns the field the animation is attached to.
           createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
            // 加载自定义的Animation
            Animation slideInFromTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            // 设置动画持续时间为0.5秒
            slideInFromTop.setDuration(500);
            // 应用动画到Toast的布局视图
            customToast.getView().startAnimation(slideInFromTop);
            showCustomToast();
        }
    }

    /**
     * Runs on the UI thread from ResultRunnable; on success the whole first list is replaced, and
     * on a JSON error the previously shown items are kept and only the toast appears.
     */
    private void parseJsonData(String json) {
        // 在解析JSON数据之前检查Activity是否有效
        if (isFinishing() || isDestroyed()) {
        return;
        }
        List<Medal> medals = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // "liebiao" must be an array, and each item needs all six keys read by Medal. A
            // single gap throws and none of the batch is shown.
            JSONArray jsonArray = jsonObject.getJSONArray("liebiao");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                Medal medal = new Medal(itemObject);
                medals.add(medal);
            }
            mAdapter.addData(medals);
            // 更新Adapter数据
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
           createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
            // 加载自定义的Animation
            Animation slideInFromTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            // 设置动画持续时间为0.5秒
            slideInFromTop.setDuration(500);
            // 应用动画到Toast的布局视图
            customToast.getView().startAnimation(slideInFromTop);
            showCustomToast();
        }
    }


    /**
     * Returns a new mutable list each call, so each adapter owns a separate list.
     */
    private List<Medal> getMedalData() {
        // 初始为空列表，数据由网络请求加载
        return new ArrayList<>();
    }

    private List<OwnedMedal> getOwnedMedalData() {
        // 初始为空列表，数据由网络请求加载
        return new ArrayList<>();
    }

    /**
     * Built from one JSON item; getString throws JSONException for any missing key, and the
     * Android org.json implementation turns non-string values such as numbers into their text.
     */
    public static class Medal {
        public String title;
        public String eid;
        private String content;
        private String summary;
        private String imageUrl;
        private String author;

        public Medal(JSONObject json) throws JSONException {
            this.title = json.getString("bt");
            this.eid = json.getString("eid");
            this.content = json.getString("nr");
            this.summary = json.getString("yw");
            this.imageUrl = json.getString("tp");
            this.author = json.getString("an");
        }
    }
    /**
     * Needs the keys "nr", "tp" and "bt"; a missing one throws and aborts the whole batch in
     * parseOwnedJsonData.
     */
    public static class OwnedMedal {
        public String title;
        private String content;
        private String imageUrl;

        public OwnedMedal(JSONObject json) throws JSONException {
            this.content = json.getString("nr");
            this.imageUrl = json.getString("tp");
            this.title = json.getString("bt");
        }
    }

    /**
     * Declared non-static so that its holders can reach grxz.this for Glide and share the
     * activity's dialog field.
     */
    public class MedalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_ITEM = 1;

        private List<Medal> mData;

        public MedalAdapter(List<Medal> data) {
            this.mData = data;
        }

            // 替换适配器中的数据并刷新
        public void setData(List<Medal> data) {
            // 清空当前数据
            mData.clear();
            // 添加新的数据项
            mData.addAll(data);
            // 通知适配器数据已更改
            notifyDataSetChanged();
        }
            // 添加数据到适配器中
        public void addData(List<Medal> data) {
            // 清空当前数据
            mData.clear();
            // 添加新的数据项
            mData.addAll(data);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so onCreateViewHolder ignores viewType.
            return VIEW_TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A throwaway LinearLayout serves only as the parent for resolving the row's layout
            // parameters; attachToRoot is false, so the view is not added to it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grzui, new LinearLayout(parent.getContext()), false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates this adapter's
            // ViewHolder.
            Medal medal = mData.get(position);
            ((ViewHolder) holder).bind(medal);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView infoView;
            private TextView authorView;
            private ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.name);
                imageView = itemView.findViewById(R.id.tx);
                infoView = itemView.findViewById(R.id.gmtx);
            }

            /**
             * Called again whenever a recycled holder is reused, so the click listener is replaced
             * with one bound to the item now shown in that row.
             */
            public void bind(Medal medal) {
                titleView.setText(medal.title);
                // Glide.with(activity) ties the image load to the activity's lifecycle, so loads
                // stop when the activity is destroyed.
                Glide.with(grxz.this).load(medal.imageUrl).into(imageView);
            // 获取最外层布局元素
                LinearLayout root = itemView.findViewById(R.id.tc);
                root.setOnClickListener(new ItemClickListener(medal));
            }

            class ItemClickListener implements View.OnClickListener {
                private final Medal medal;
                ItemClickListener(Medal medal) {
                    this.medal = medal;
                }

                @Override
                public void onClick(View v) {
                // A new dialog is built on every tap and stored in the shared field, replacing the
                // reference to any earlier one.
                AlertDialog.Builder builder = new AlertDialog.Builder(grxz.this); // 创建对话框构造器
                // 添加对话框布局
                View dialogView = getLayoutInflater().inflate(R.layout.grxztc, null); // 加载对话框布局
                builder.setView(dialogView); // 将布局设置给构造器
                // 创建对话框
                dialog = builder.create();
                // The transparent window background lets the grxztc layout draw its own shape
                // without the default dialog frame.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // 显示对话框
                dialog.show();
                // 获取终态板上的 UI 元素并进行赋值
               TextView dialogTextView = dialogView.findViewById(R.id.nra);
                // The views are looked up on the inflated dialogView, so filling them after show()
                // works the same as before it.
                dialogTextView.setText(medal.content);

                ImageView dialogImageView = dialogView.findViewById(R.id.tx2);
                Glide.with(grxz.this)
                .load(medal.imageUrl)
                .into(dialogImageView);

                TextView dialogTitleView = dialogView.findViewById(R.id.named);
                dialogTitleView.setText(medal.title);

                ImageView tui = dialogView.findViewById(R.id.tui);
                // Uses the close button inside the layout; the dialog's default cancel behavior is
                // not changed.
                tui.setOnClickListener(new DismissClickListener());
                }
                // 定义 OnClickListener 对象
                class DismissClickListener implements View.OnClickListener {
               @Override
               public void onClick(View v) {
                   // 关闭对话框
                   dialog.dismiss();
                  }
                }


         }
      }
   }

    /**
     * Mirrors MedalAdapter for the owned list, using the same row and dialog layouts, but it has
     * no setData and binds OwnedMedal items.
     */
    public class OwnedMedalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_ITEM = 1;

        private List<OwnedMedal> mData;

        public OwnedMedalAdapter(List<OwnedMedal> data) {
            this.mData = data;
        }

            // 添加数据到适配器中
        public void addData(List<OwnedMedal> data) {
            // 清空当前数据
            mData.clear();
            // 添加新的数据项
            mData.addAll(data);
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grzui, new LinearLayout(parent.getContext()), false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OwnedMedal medal = mData.get(position);
            ((ViewHolder) holder).bind(medal);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView infoView;
            private TextView authorView;
            private ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.name);
                imageView = itemView.findViewById(R.id.tx);
                infoView = itemView.findViewById(R.id.gmtx);
            }

            public void bind(OwnedMedal medal) {
                // Only title and image are shown in the grid; content appears only in the detail
                // dialog.
                titleView.setText(medal.title);
                Glide.with(grxz.this).load(medal.imageUrl).into(imageView);
            // 获取最外层布局元素
                LinearLayout root = itemView.findViewById(R.id.tc);
                root.setOnClickListener(new OwnedItemClickListener(medal));
            }

            class OwnedItemClickListener implements View.OnClickListener {
                private final OwnedMedal medal;
                OwnedItemClickListener(OwnedMedal medal) {
                    this.medal = medal;
                }

                @Override
                public void onClick(View v) {
                // As in the first list, each tap builds a new dialog and overwrites the shared
                // dialog field.
                AlertDialog.Builder builder = new AlertDialog.Builder(grxz.this); // 创建对话框构造器
                // 添加对话框布局
                View dialogView = getLayoutInflater().inflate(R.layout.grxztc, null); // 加载对话框布局
                builder.setView(dialogView); // 将布局设置给构造器
                // 创建对话框
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // 显示对话框
                dialog.show();
                // 获取终态板上的 UI 元素并进行赋值
                TextView dialogTextView = dialogView.findViewById(R.id.nra);
                dialogTextView.setText(medal.content);

                ImageView dialogImageView = dialogView.findViewById(R.id.tx2);
                Glide.with(grxz.this)
                .load(medal.imageUrl)
                .into(dialogImageView);

                TextView dialogTitleView = dialogView.findViewById(R.id.named);
                dialogTitleView.setText(medal.title);

                ImageView tui = dialogView.findViewById(R.id.tui);
                tui.setOnClickListener(new OwnedDismissClickListener());
                }
             // 定义 OnClickListener 对象
                class OwnedDismissClickListener implements View.OnClickListener {
               @Override
               public void onClick(View v) {
               // 关闭对话框
                dialog.dismiss();
                }
              }
         }
        }
     }
   

/**
 * Fetches the first list with a GET request; each instance builds its own OkHttpClient with a pool
 * of up to five idle connections kept for five minutes, and mCall holds only the call most
 * recently started.
 */
public class NetworkTask {

    private OkHttpClient client;
    private Call mCall;
    private Activity mActivity;

    public NetworkTask(Activity activity) {
        mActivity = activity;
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS) // 设置连接超时时间为 15 秒
                .readTimeout(15, TimeUnit.SECONDS) // 设置读取超时时间为 15 秒
                .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 设置连接池大小和过期时间
                .build();
    }

    /**
     * Calling this again replaces mCall, so cancelHttpRequest can then reach only the newer call.
     */
    public void executeHttpRequest(String url) {
        // 构建 Request
        Request request = new Request.Builder()
                .url(url)
                .build();

        mCall = client.newCall(request);

        // 异步发起 HTTP 请求
        mCall.enqueue(new ResponseCallback());
    }

    public void cancelHttpRequest() {
        // A no-op before executeHttpRequest has run, because mCall is still null.
        if (mCall!= null) {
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
                // string() reads the whole body into memory and closes it; a body that is not
                // valid JSON is caught later in parseJsonData.
                String result = response.body().string();
                parseResponse(result);
            } else {
                // A non-2xx status is read and the response closed without any message, so the
                // grid keeps its current contents.
                int statusCode = response.code();
                response.close();
            }
        }
    }


    private void handleException(Exception e) {
        mActivity.runOnUiThread(new ErrorRunnable(e));
    }

    private class ErrorRunnable implements Runnable {
        private final Exception exception;

        ErrorRunnable(Exception e) {
            this.exception = e;
        }

        @Override
        public void run() {
            // Only timeouts and refused connections produce the toast; an UnknownHostException,
            // for example, extends neither class, so a DNS failure stays silent.
            if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                // 请求超时或连接失败，显示 Toast
                createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                // 加载自定义的Animation
                Animation slideInFromTop = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                // 设置动画持续时间为0.5秒
                slideInFromTop.setDuration(500);
                // 应用动画到Toast的布局视图
                customToast.getView().startAnimation(slideInFromTop);
                showCustomToast();
            }
        }
    }


    private void parseResponse(String result) {
        // Hands the body to the UI thread, because parseJsonData touches the adapter and views.
        mActivity.runOnUiThread(new ResultRunnable(result));
    }

    private class ResultRunnable implements Runnable {
        private final String result;

        ResultRunnable(String result) {
            this.result = result;
        }

        @Override
        public void run() {
            // 在主线程中操作UI，显示请求结果
            parseJsonData(result);
        }
    }
}

/**
 * Same request flow as NetworkTask, but it sends the stored login cookie and routes successful
 * bodies to parseOwnedJsonData.
 */
public class LoadOwnedMedalsTask {
		private OkHttpClient client;
    private Call mCall;
    private Activity mActivity;

    public LoadOwnedMedalsTask(Activity activity) {
        mActivity = activity;
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS) // 设置连接超时时间为 15 秒
                .readTimeout(15, TimeUnit.SECONDS) // 设置读取超时时间为 15 秒
                .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 设置连接池大小和过期时间
                .build();
    }

    public void executeHttpRequest(String url) {
        
        // 构建 Request
        Request request = new Request.Builder()
                .url(url)
                .build();

        // getLoginCookie returns "" when nothing is stored, and then the request goes out without
        // a Cookie header.
        String cookie = getLoginCookie();
        if (!cookie.isEmpty()) {
            // 将 cookie 添加到请求的 cookies 头
            request = request.newBuilder()
                    .addHeader("Cookie", cookie)
                    .build();
        }
        mCall = client.newCall(request);

        // 异步发起 HTTP 请求
        mCall.enqueue(new OwnedResponseCallback());
    }

    public void cancelHttpRequest() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private class OwnedResponseCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            handleException(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // As in NetworkTask, a non-2xx reply is closed silently and the owned grid is left
            // unchanged.
            if (response.isSuccessful()) {
                String result = response.body().string();
                parseResponse(result);
            } else {
                int statusCode = response.code();
                response.close();
            }
        }
    }


    private void handleException(Exception e) {
        mActivity.runOnUiThread(new OwnedErrorRunnable(e));
    }

    private class OwnedErrorRunnable implements Runnable {
        private final Exception exception;

        OwnedErrorRunnable(Exception e) {
            this.exception = e;
        }

        @Override
        public void run() {
            // Cancellation from yytx, the swipe listener or onDestroy arrives here as an
            // IOException that matches neither class, so no toast is shown for it.
            if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                // 请求超时或连接失败，显示 Toast
                createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                // 加载自定义的Animation
                Animation slideInFromTop = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                // 设置动画持续时间为0.5秒
                slideInFromTop.setDuration(500);
                // 应用动画到Toast的布局视图
                customToast.getView().startAnimation(slideInFromTop);
                showCustomToast();
            }
        }
    }


    private void parseResponse(String result) {
        mActivity.runOnUiThread(new OwnedResultRunnable(result));
    }

    private class OwnedResultRunnable implements Runnable {
        private final String result;

        OwnedResultRunnable(String result) {
            this.result = result;
        }

        @Override
        public void run() {
            // 在主线程中操作UI，显示请求结果
            parseOwnedJsonData(result);
        }
    }
}

    /**
     * Sends a POST with the caller's RequestBody plus the stored cookie, and passes a successful
     * body to handleMessage on the UI thread.
     */
    public class PostTask {
        private OkHttpClient client;
        private Call mCall;
        private Activity mActivity;

        public PostTask(Activity activity) {
            mActivity = activity;
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS) // 设置连接超时时间为 15 秒
                    .readTimeout(15, TimeUnit.SECONDS) // 设置读取超时时间为 15 秒
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 设置连接池大小和过期时间
                    .build();
        } 

        public void executeHttpPostRequest(String url, RequestBody body) {
            // 构建 Request
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
       	    // The cookie is read when the request is built, so a login completed after this point
       	    // is not included.
       	    String cookie = getLoginCookie();
            if (!cookie.isEmpty()) {
            // 将 cookie 添加到请求的 cookies 头
            request = request.newBuilder()
                    .addHeader("Cookie", cookie)
                    .build();
            }

            mCall = client.newCall(request);
            // 异步发起 HTTP 请求
            mCall.enqueue(new PostResponseCallback());
        }

        public void cancelHttpRequest() {
            if (mCall!= null) {
                mCall.cancel();
            }
        }

        private class PostResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    parseResponse(result);
                } else {
                    int statusCode = response.code();
                }
            }
        }

        private void handleException(Exception e) {
            mActivity.runOnUiThread(new PostErrorRunnable(e));
        }

        private class PostErrorRunnable implements Runnable {
            private final Exception exception;

            PostErrorRunnable(Exception e) {
                this.exception = e;
            }

            @Override
            public void run() {
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                    // 请求超时或连接失败，显示 Toast
                    if (customToast != null) {
                       customToast.cancel();
                     }
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    // 加载自定义的Animation
                    Animation slideInFromTop = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    // 设置动画持续时间为0.5秒
                    slideInFromTop.setDuration(500);
                    // 应用动画到Toast的布局视图
                    customToast.getView().startAnimation(slideInFromTop);
                    showCustomToast();
                }
            }
        }

        private void parseResponse(String result) {
            // handleMessage checks the activity state itself, so a reply that arrives late is
            // ignored there.
            mActivity.runOnUiThread(new PostResultRunnable(result));
        }

        private class PostResultRunnable implements Runnable {
            private final String result;

            PostResultRunnable(String result) {
                this.result = result;
            }

            @Override
            public void run() {
                // 在这里处理POST请求的响应结果
                handleMessage(result);
            }
        }
    }

/**
 * Builds the toast but does not show it, and overwrites customToast; callers that animate it must
 * call this first, then start the animation, then showCustomToast.
 */
private void createCustomToast(Context context, String message) {
    // 创建自定义布局视图
    View toastView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);

    // 获取布局视图中的 TextView 并设置文本
    TextView textView = toastView.findViewById(R.id.toast_text);
    textView.setText(message);

    // 创建 Toast 并设置自定义视图
    Toast toast = new Toast(context);
    toast.setDuration(Toast.LENGTH_SHORT); // 设置显示时长
    // With zero offsets and both center flags, the toast sits in the middle of the screen rather
    // than at the default bottom position.
    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0); // 设置显示位置
    toast.setView(toastView); // 设置自定义视图
    customToast = toast;
}

private void showCustomToast() {
    // Guards only the case where no toast has been created yet; it shows whichever toast was
    // created most recently.
    if (customToast != null) {
        customToast.show();
    }
}

//获取登录标记
private String getLoginCookie() {
     // The stored string is sent unchanged as the Cookie header value, and the "" default is what
     // callers test with isEmpty.
     SharedPreferences preferences = this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
     return preferences.getString(KEY_COOKIE, "");
   }
/**
 * Shows the server's "msg" text as a toast; a valid reply without "msg" shows nothing, and a body
 * that is not a JSON object shows the network error toast.
 */
private void handleMessage(String json) {
    // 在解析JSON数据之前检查Activity是否有效
    if (isFinishing() || isDestroyed()) {
        return;
    }
    try {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("msg")) {
            // optString turns a non-string "msg", such as a number, into its text, so any "msg"
            // value can be shown.
            String msg = jsonObject.optString("msg");
            createCustomToast(this, msg);
            showCustomToast();
        }
    } catch (JSONException e) {
        // 关闭之前显示自定义 Toast
        if (customToast != null) {
            // The earlier toast is hidden before the error toast replaces the field, so the two
            // are not queued one after the other.
            customToast.cancel();
        }
        createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
        // 加载自定义的Animation
        Animation slideInFromTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        // 设置动画持续时间为0.5秒
        slideInFromTop.setDuration(500);
        // 应用动画到Toast的布局视图
        customToast.getView().startAnimation(slideInFromTop);
        showCustomToast();
    }
}


    /**
     * Same POST flow as PostTask, but a successful body goes to handleSubmitResult, which also
     * reloads the owned list.
     */
    public class gbsy {
        private OkHttpClient client;
        private Call mCall;
        private Activity mActivity;

        public gbsy(Activity activity) {
            mActivity = activity;
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS) // 设置连接超时时间为 15 秒
                    .readTimeout(15, TimeUnit.SECONDS) // 设置读取超时时间为 15 秒
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 设置连接池大小和过期时间
                    .build();
        } 

        public void executeHttpPostRequest(String url, RequestBody body) {
            // 构建 Request
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            // As in PostTask, the cookie is read when the request is built and is left out if it
            // is empty.
            String cookie = getLoginCookie();
            if (!cookie.isEmpty()) {
            // 将 cookie 添加到请求的 cookies 头
            request = request.newBuilder()
                    .addHeader("Cookie", cookie)
                    .build();
            }
            mCall = client.newCall(request);
            // 异步发起 HTTP 请求
            mCall.enqueue(new SubmitResponseCallback());
        }

        public void cancelHttpRequest() {
            if (mCall!= null) {
                mCall.cancel();
            }
        }

        private class SubmitResponseCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    parseResponse(result);
                } else {
                    int statusCode = response.code();
                }
            }
        }

        private void handleException(Exception e) {
            mActivity.runOnUiThread(new SubmitErrorRunnable(e));
        }

        private class SubmitErrorRunnable implements Runnable {
            private final Exception exception;

            SubmitErrorRunnable(Exception e) {
                this.exception = e;
            }

            @Override
            public void run() {
                // Timeouts and refused connections cancel the visible toast and show the
                // connection error; other failures, including cancellation, pass silently.
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                    // 请求超时或连接失败，显示 Toast
                    if (customToast != null) {
                       customToast.cancel();
                     }
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    // 加载自定义的Animation
                    Animation slideInFromTop = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    // 设置动画持续时间为0.5秒
                    slideInFromTop.setDuration(500);
                    // 应用动画到Toast的布局视图
                    customToast.getView().startAnimation(slideInFromTop);
                    showCustomToast();
                }
            }
        }

        private void parseResponse(String result) {
            // handleSubmitResult changes ownedTask and the adapters, so it must run on the UI
            // thread.
            mActivity.runOnUiThread(new SubmitResultRunnable(result));
        }

        private class SubmitResultRunnable implements Runnable {
            private final String result;

            SubmitResultRunnable(String result) {
                this.result = result;
            }

            @Override
            public void run() {
                // 在这里处理POST请求的响应结果
                handleSubmitResult(result);
            }
        }
    }

/**
 * On a reply with "msg", cancels the visible toast, starts the owned-list reload, then shows the
 * message. A reply without "msg" changes nothing, and invalid JSON shows the network error toast.
 */
private void handleSubmitResult(String json) {
    // 在解析JSON数据之前检查Activity是否有效
    if (isFinishing() || isDestroyed()) {
        return;
    }
    try {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("msg")) {
            String message = jsonObject.optString("msg");
             if (customToast != null) {
             customToast.cancel();
            }
            // 重新获取列表数据
            ownedTask = new LoadOwnedMedalsTask(grxz.this);
            // A reply carrying "msg" triggers a reload through LoadOwnedMedalsTask, whose result goes to
            // parseOwnedJsonData and must hold a "data" array. Assigning ownedTask here means any request
            // already in flight there can no longer be cancelled through the field.
            ownedTask.executeHttpRequest("https://app.example/api/txkd");
            // The reload is asynchronous, so this toast is created right away and does not wait
            // for the new list.
            createCustomToast(this, message);
            showCustomToast();
        }
    } catch (JSONException e) {
        // 关闭之前显示自定义 Toast
        if (customToast != null) {
            customToast.cancel();
        }
        createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
        // 加载自定义的Animation
        Animation slideInFromTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        // 设置动画持续时间为0.5秒
        slideInFromTop.setDuration(500);
        // 应用动画到Toast的布局视图
        customToast.getView().startAnimation(slideInFromTop);
        showCustomToast();
    }
        
}


/**
 * An inner class so that it can use the activity's views, preferences, ownedTask and toast
 * helpers; it reacts only to page selection.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 only restyles the tabs; the first list is not reloaded on a swipe, unlike a
        // txk tap.
        if (position == 0) {
            // 切换到第一个TAB显示图片
            TextView fxdj = findViewById(R.id.fxdj);
            TextView jhdj = findViewById(R.id.jhdj);
            fxdj.setTextColor(Color.parseColor("#000000")); // 黑色
            jhdj.setTextColor(Color.parseColor("#868686")); // 灰色

            LinearLayout fxyc = findViewById(R.id.fxyc);
            LinearLayout ycjh = findViewById(R.id.ycjh);
            fxyc.setVisibility(View.VISIBLE); // 显示第一个栏目
            ycjh.setVisibility(View.GONE); // 隐藏第二个栏目
        } else if (position == 1) {
       // 取消当前正在进行的网络请求
        if (ownedTask != null) {
            // Stops any owned-list request still in flight before the login check decides whether
            // to start a new one.
            ownedTask.cancelHttpRequest();
        }
       SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
       // 获取登录标志
       boolean isLoggedIn = preferences.getBoolean("isLoggedIn", false);
       // 检查用户是否登录
        if (!isLoggedIn) {
            // 如果用户未登录，显示提示弹窗
           createCustomToast(grxz.this, "你还没有登录，请先登录");
           showCustomToast();
           // 跳转到登录页面
           Intent intent = new Intent(grxz.this, dljma.class);
           startActivity(intent);
           // Snapping back to page 0 calls onPageSelected again with position 0, which restyles
           // the first tab while dljma opens on top.
           viewPager.setCurrentItem(0);
        } else {
            // This branch also runs when yytx calls setCurrentItem(1) and the page actually
            // changes. Both then start a request to the same address, and yytx replaces ownedTask with
            // its own task, so only the later request can be cancelled through the field.
            ownedTask = new LoadOwnedMedalsTask(grxz.this);
            ownedTask.executeHttpRequest("https://app.example/api/xunzck");
            // 切换到第二个TAB显示图片
            TextView fxdj = findViewById(R.id.fxdj);
            TextView jhdj = findViewById(R.id.jhdj);
            fxdj.setTextColor(Color.parseColor("#868686")); // 灰色
            jhdj.setTextColor(Color.parseColor("#000000")); // 黑色

            LinearLayout fxyc = findViewById(R.id.fxyc);
            LinearLayout ycjh = findViewById(R.id.ycjh);
            fxyc.setVisibility(View.GONE); // 隐藏第一个栏目
            ycjh.setVisibility(View.VISIBLE); // 显示第二个栏目
        }
    }
}

        /**
         * Scroll state is not used; all tab handling happens in onPageSelected.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
