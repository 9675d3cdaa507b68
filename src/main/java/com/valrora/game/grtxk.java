/*
 * Shows a two-page avatar-frame shop: page 0 is a grid of catalog items loaded from a JSON
 * endpoint, and page 1 is a grid of the user's owned frames loaded with the stored login cookie.
 * Four nested task classes each build their own OkHttp client and enqueue one call. Each hands its
 * reply back through runOnUiThread to a parse or response method on this activity, which replaces
 * adapter contents or shows a toast. Tapping a catalog item opens a dialog that posts a purchase.
 * Tapping an owned item posts an id to equip it, or id 0 to unequip, and a reply carrying msg
 * triggers a reload of the owned list. The activity fields ownedTask, useTask, task, dialog and
 * customToast are shared by the listeners and tasks, and createCustomToast must run before
 * showCustomToast or any getView call on the toast.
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
 * 头像框商城页面
 * 
 * 主要功能：
 * 1. 展示可兑换的头像框商品，支持使用易玩币购买
 * 2. 管理用户已拥有的头像框，提供装备/取消装备功能
 * 3. 双标签页设计：商品列表（左）和已拥有（右）
 * 
 * 页面结构：
 * - 用户信息区：头像、昵称、易玩币数量
 * - 标签栏：商品列表 和 已拥有
 * - ViewPager：左滑/右滑切换两个列表页
 * - 列表页1：商品列表（网格布局3列）
 * - 列表页2：已拥有商品列表（网格布局3列，可装备）
 * 
 * 交互逻辑：
 * - 点击标签切换页面
 * - 商品列表页：点击商品弹出购买对话框
 * - 已拥有页：点击"使用"按钮装备，点击"关闭"取消装备
 * - 已装备的商品显示"使用中"标识
 * 
 * 技术要点：
 * - RecyclerView + RecyclerViewPagerAdapter实现网格列表
 * - ViewPager支持左右滑动切换页面
 * - OkHttp异步网络请求
 * - org.json解析JSON数据
 * - 沉浸式状态栏设计
 * 
 * @see RecyclerViewPagerAdapter - ViewPager适配器
 * @see ShopFrameAdapter - 商品列表适配器
 * @see OwnedFrameAdapter - 已拥有商品适配器
 */
public class grtxk extends Activity { 
    
    // ==================== UI组件 ====================  
    /** 商品列表RecyclerView（网格布局3列） */
    private RecyclerView mRecyclerView;
    /** 已拥有列表RecyclerView（网格布局3列） */
    private RecyclerView mOwnedRecyclerView;
    /** 商品列表适配器 */
    private ShopFrameAdapter mAdapter;
    /** 已拥有列表适配器 */
    private OwnedFrameAdapter mOwnedAdapter;
    /** RecyclerView适配器（支持ViewPager） */
    private RecyclerViewPagerAdapter adapter;
    /** ViewPager容器（切换两个列表页） */
    private ViewPager viewPager;

    // ==================== 网络请求 ====================  
    /** 获取商品列表的网络任务 */
    private NetworkTask task;
    /** 获取已拥有商品列表的网络任务 */
    private LoadOwnedFramesTask ownedTask;
    /** 使用/取消装备的网络任务 */
    private gbsy useTask;

    // ==================== 对话框和提示 ====================  
    /** 商品详情和购买确认对话框 */
    private AlertDialog dialog;
    /** 自定义Toast提示 */
    private Toast customToast;  
   
	/**
	 * Sets up the window, binds the user extras, wires both grids into the pager and starts the
	 * first catalog and owned-list requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ========== 设置沉浸式状态栏 ==========
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		// The requestWindowFeature call above must come before setContentView, because Android
		// rejects feature requests once content has been added, so window setup is done before the
		// layout is inflated.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 透明状态栏
		
		// Android 5.0+ 设置导航栏颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setNavigationBarColor exists only from API 21, so older devices keep their default
			// navigation bar.
			getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white)); // 白色导航栏
		}
		
		// ========== 加载页面布局 ==========
		setContentView(R.layout.txk); // 加载头像框商城页面布局
		
		// ========== 获取传递的用户数据 ==========
		Intent intent = getIntent();
		// getStringExtra returns null for a missing key, and that null is passed on unchanged to
		// Glide and the text views below.
		String name = intent.getStringExtra("name"); // 用户昵称
		String tx = intent.getStringExtra("tx");     // 用户头像URL
		String jb = intent.getStringExtra("jb");     // 用户易玩币数量
		
		// ========== 设置用户信息 ==========
		// 使用Glide加载头像
		ImageView avatarView = findViewById(R.id.tx);
		// Glide.with(this) ties the load to this activity's lifecycle, so the request stops when
		// the activity is destroyed.
		Glide.with(this).load(tx).into(avatarView);
		
		// 显示用户昵称和易玩币
		TextView nameView = findViewById(R.id.name);
		// When the name extra is absent, null is passed to setText.
		nameView.setText(name);
		TextView jbView = findViewById(R.id.jb);
		// If the jb extra is absent, the text "null" shows after the label.
		jbView.setText("易玩币:" + jb);
		
		// ========== 初始化ViewPager和列表 ==========
		viewPager = findViewById(R.id.viewPager);  // ViewPager容器
		mOwnedRecyclerView = findViewById(R.id.txyy);  // 已拥有列表
		mRecyclerView = findViewById(R.id.txklb);  // 商品列表
		// The order of the two addRecyclerView calls fixes the page indexes: the catalog is 0 and
		// the owned list is 1. txk, yytx and PagerListener all hard-code these indexes.
		adapter = new RecyclerViewPagerAdapter();
		adapter.addRecyclerView(mRecyclerView);   // 添加第一页：商品列表
		adapter.addRecyclerView(mOwnedRecyclerView);  // 添加第二页：已拥有
		// The adapter is set before the listener is attached, so the initial page 0 selection does
		// not run the tab-styling code.
		viewPager.setAdapter(adapter);
		// From here on, any change to page 1, by swipe or by setCurrentItem, runs the login check
		// and owned-list request in PagerListener.
		viewPager.addOnPageChangeListener(new PagerListener());  // 监听页面切换
		
		// ========== 配置商品列表 ==========
		// 网格布局，每行3个商品
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		// getShopFrameData supplies the list that the adapter keeps and mutates, so parseJsonData
		// later fills this same list through addData.
		mAdapter = new ShopFrameAdapter(getShopFrameData()); // 初始化适配器（空数据）
		mRecyclerView.setAdapter(mAdapter);
		// With no item animator, the full notifyDataSetChanged refresh redraws items directly,
		// without change animations.
		mRecyclerView.setItemAnimator(null);  // 关闭条目动画
		
		// ========== 配置已拥有列表 ==========
		// 网格布局，每行3个商品
		mOwnedRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		// The owned adapter likewise keeps the empty list from getOwnedFrameData and is refilled
		// in place by parseOwnedJsonData.
		mOwnedAdapter = new OwnedFrameAdapter(getOwnedFrameData()); // 初始化适配器（空数据）
		mOwnedRecyclerView.setAdapter(mOwnedAdapter);
		mOwnedRecyclerView.setItemAnimator(null);  // 关闭条目动画
		
		// ========== 加载商品列表数据 ==========
		// 加载商品列表（该任务不保存到task字段）
		new NetworkTask(this).executeHttpRequest("https://api.example/rzy/grtxk.json");
		
		// 加载已拥有商品列表
		ownedTask = new LoadOwnedFramesTask(this);
		// The task is stored so that yytx, PagerListener, the use listeners and onDestroy can
		// cancel it. The request is sent even when the user is not logged in; with no stored
		// cookie, it simply carries no Cookie header.
		ownedTask.executeHttpRequest("https://api.example/api/txkd");
		
	}  
 
    
    /**
     * 返回按钮点击事件
     * 
     * 关闭当前Activity，返回上一页面
     * 
     * @param v 返回按钮视图
     */
    public void tuichu(View v){
    	// Ends the activity. onDestroy then cancels the stored requests.
    	finish();
    } 
    
    /**
     * 切换到商品列表标签页
     * 
     * 功能：
     * 1. 切换ViewPager到第一页（商品列表）
     * 2. 更新标签样式（商品列表为黑色，已拥有为灰色）
     * 3. 显示商品列表标识，隐藏已拥有标识
     * 4. 重新请求商品列表
     * 
     * @param v 标签按钮视图
     */
    public void txk(View v) {
    	// 取消之前的请求
    	if (task != null) {
    		// Cancelling makes OkHttp report onFailure with a plain IOException. That exception is
    		// neither a timeout nor a ConnectException, so ExceptionRunnable shows nothing and the
    		// old reply never reaches parseJsonData.
    		task.cancelHttpRequest();
    	}
    	
    	// 切换ViewPager到第一页
    	viewPager.setCurrentItem(0);
    	
    	// 更新标签样式：商品列表激活（黑色），已拥有未激活（灰色）
    	TextView fxdj = findViewById(R.id.fxdj); // 商品列表标签
    	// The tab colours and marker visibility set here match what PagerListener sets for page 0,
    	// so both entry points leave the tabs in the same state.
    	fxdj.setTextColor(Color.parseColor("#000000")); // 黑色
    	TextView jhdj = findViewById(R.id.jhdj); // 已拥有标签
    	jhdj.setTextColor(Color.parseColor("#868686")); // 灰色
    	
    	// 切换可见性
    	LinearLayout fxyc = findViewById(R.id.fxyc);
    	// fxyc and ycjh are the two markers under the tabs; exactly one is visible at a time.
    	fxyc.setVisibility(View.VISIBLE);
    	LinearLayout ycjh = findViewById(R.id.ycjh);
    	ycjh.setVisibility(View.GONE);
    	
    	// 重新请求商品列表
    	task = new NetworkTask(this);
    	// A new task is created on every tap, and the field keeps only the latest one, so only
    	// that call can be cancelled by the next tap or by onDestroy.
    	task.executeHttpRequest("https://api.example/rzy/grtxk.json");
    }

    /**
     * 切换到"已拥有"标签页
     * 
     * 功能：
     * 1. 检查用户登录状态，未登录跳转到登录页
     * 2. 切换ViewPager到第二页（已拥有列表）
     * 3. 更新标签样式（已拥有为黑色，商品列表为灰色）
     * 4. 显示已拥有标识，隐藏商品列表标识
     * 5. 请求已拥有商品列表
     * 
     * @param v 标签按钮视图
     */
    public void yytx(View v) { 
    	// 取消之前的请求
    	if (ownedTask != null) {
    		// The pending owned request is cancelled before the login check, so it is dropped even
    		// when the user turns out not to be logged in.
    		ownedTask.cancelHttpRequest();
    	}
    	
    	// 检查登录状态
    	SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    	// A missing isLoggedIn key reads as false, so a fresh install is treated as logged out.
    	boolean isLoggedIn = prefs.getBoolean("isLoggedIn", false);
    	
    	// When logged out, the pager is left on its current page and the login screen opens on top
    	// of this one, which stays in the back stack.
    	if (!isLoggedIn) {
    		// 未登录，提示并跳转到登录页
    		createCustomToast(this, "你还没有登录，请先登录");
    		showCustomToast();
    		// This activity is not finished, so backing out of dljma returns here.
    		Intent intent = new Intent(grtxk.this, dljma.class);
    		startActivity(intent);
    	} else {
    		// 已登录，切换到已拥有页
    		viewPager.setCurrentItem(1);
    		
    		// 更新标签样式：已拥有激活（黑色），商品列表未激活（灰色）
    		TextView fxdj = findViewById(R.id.fxdj);
    		// The catalog tab is greyed and the owned tab is darkened, the reverse of txk.
    		fxdj.setTextColor(Color.parseColor("#868686")); // 灰色
    		TextView jhdj = findViewById(R.id.jhdj);
    		jhdj.setTextColor(Color.parseColor("#000000")); // 黑色
    		
    		// 切换可见性
    		LinearLayout fxyc = findViewById(R.id.fxyc);
    		// The catalog marker is hidden and the owned marker is shown, mirroring what
    		// PagerListener does for page 1.
    		fxyc.setVisibility(View.GONE);
    		LinearLayout ycjh = findViewById(R.id.ycjh);
    		ycjh.setVisibility(View.VISIBLE);
    		
    		// 请求已拥有商品列表
    		ownedTask = new LoadOwnedFramesTask(this);
    		// The field is overwritten with this new task, so later cancel calls reach this
    		// request.
    		ownedTask.executeHttpRequest("https://api.example/api/txkd");
    	}
    }
	
    /**
     * 页面销毁回调
     * 
     * 清理资源（取消请求 + 隐藏Toast）
     */
    @Override
    protected void onDestroy() {
        // Cleanup runs after the superclass call. Replies already posted to the UI thread are
        // still dropped by the isFinishing/isDestroyed checks in the parse methods.
        super.onDestroy();
        
        // ========== 清理Toast ==========
        if (customToast != null) {
            // Hides any toast still on screen so it does not outlive the page.
            customToast.cancel();
        }
        
        // ========== 取消网络请求 ==========
        if (ownedTask != null) {
            // Cancelled calls end in onFailure with a non-timeout IOException, so no error toast
            // follows the close.
            ownedTask.cancelHttpRequest();
        }
        // task is only set by txk, so it stays null unless the catalog tab was tapped. The
        // onCreate catalog request is not held here.
        if (task != null) {
            task.cancelHttpRequest();
        }
    }
    
 
    /**
     * 解析已拥有商品列表JSON数据
     * 
     * 数据格式：根对象的"data"数组，每项包含：
     * - mz: 商品名称
     * - txid: 头像框ID
     * - syz: 正在使用的头像框ID（txid=syz表示正在使用）
     * 
     * @param jsonData 服务器返回的JSON字符串
     */
    private void parseOwnedJsonData(String jsonData) {
        // 安全检查
        if (!isFinishing() && !isDestroyed()) {
            // A reply that arrives after the activity has started finishing is ignored, because
            // its views and adapters are being torn down.
            List<OwnedFrame> frames = new ArrayList<>();
            // Items are collected into a local list first, so any JSONException stops the whole
            // update and the grid keeps its previous contents. For example, if the third element
            // lacks txid, addData is never reached.
            try {
                // ========== 1. 解析JSON数据 ==========
                JSONObject rootObject = new JSONObject(jsonData);
                // getJSONArray throws when data is missing or is not an array, and that path ends
                // in the error toast below.
                JSONArray liebiaoArray = rootObject.getJSONArray("data");

                // ========== 2. 遍历解析每个商品 ==========
                for (int i = 0; i < liebiaoArray.length(); i++) {
                    JSONObject itemObject = liebiaoArray.getJSONObject(i);
                    frames.add(new OwnedFrame(itemObject));
                }

                // ========== 3. 更新适配器数据 ==========
                mOwnedAdapter.addData(frames);
                // addData does not notify, so this call is what makes the RecyclerView re-read
                // getItemCount. An empty data array clears the grid.
                mOwnedAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // ========== 4. 异常处理 ==========
                createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
                // The animation is started on the toast's own view just before it is shown, so the
                // toast slides in from the top.
                Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
                slideIn.setDuration(500);
                // customToast was assigned by createCustomToast two lines above, so the field
                // refers to the new toast here.
                customToast.getView().startAnimation(slideIn);
                showCustomToast();
            }
        }
    }

    /**
     * 解析商品列表JSON数据
     * 
     * 数据格式：根对象的"liebiao"数组，每项包含：
     * - bt: 商品名称（显示标题）
     * - eid: 商品类型ID（1-8对应不同图片）
     * - nr: 商品详细描述
     * - yw: 商品价格（易玩币）
     * - an: 为"关闭"时隐藏对话框中的免费按钮
     * 
     * @param jsonData 服务器返回的JSON字符串
     */
    private void parseJsonData(String jsonData) {
        // 安全检查
        if (!isFinishing() && !isDestroyed()) {
            // The isFinishing/isDestroyed guard drops catalog replies that arrive after the page
            // has begun closing.
            List<ShopFrame> frames = new ArrayList<>();
            // As in parseOwnedJsonData, frames is only handed to the adapter after every element
            // parses, so one bad item leaves the previous catalog on screen.
            try {
                // ========== 1. 解析JSON数据 ==========
                JSONObject rootObject = new JSONObject(jsonData);
                // The catalog reply keeps its items under liebiao, not data, so the two parsers
                // accept different reply shapes.
                JSONArray liebiaoArray = rootObject.getJSONArray("liebiao");

                // ========== 2. 遍历解析每个商品 ==========
                for (int i = 0; i < liebiaoArray.length(); i++) {
                    JSONObject itemObject = liebiaoArray.getJSONObject(i);
                    // The ShopFrame constructor requires bt, eid, nr, yw and an on every item, and
                    // a missing key throws into the catch below.
                    frames.add(new ShopFrame(itemObject));
                }

                // ========== 3. 更新适配器数据 ==========
                mAdapter.addData(frames);
                // This call makes the grid redraw, because ShopFrameAdapter.addData replaces the
                // list without notifying.
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // ========== 4. 异常处理 ==========
                createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
                Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
                slideIn.setDuration(500);
                customToast.getView().startAnimation(slideIn);
                showCustomToast();
            }
        }
    }
    
    /**
     * 获取商品数据（用于适配器初始化）
     * 
     * @return 返回空列表，数据通过addData()动态添加
     */
    private List<ShopFrame> getShopFrameData() {
        // The returned list must be mutable, because the adapter keeps it and addData calls clear
        // and addAll on it.
        return new ArrayList<>();
    }

    /**
     * 获取已拥有商品数据（用于适配器初始化）
     * 
     * @return 返回空列表，数据通过addData()动态添加
     */
    private List<OwnedFrame> getOwnedFrameData() {
        // A new mutable list, kept by OwnedFrameAdapter and refilled in place on every load.
        return new ArrayList<>();
    }
     
    /**
     * 购买响应处理
     * 
     * 功能：
     * 1. 解析服务器返回的购买结果
     * 2. 显示服务器返回的提示信息
     */
    private void onBuyResponse(String responseBody) { 
        // 安全检查
        if (!isFinishing() && !isDestroyed()) {
            // The purchase reply only produces a toast. Neither list nor the balance text is
            // reloaded here.
            try {
                JSONObject rootObject = new JSONObject(responseBody);
                // A reply without msg shows nothing at all.
                if (rootObject.has("msg")) {
                    // optString converts non-string values to text, so a numeric msg such as 5 is
                    // shown as "5".
                    String msg = rootObject.optString("msg");
                    createCustomToast(this, msg);
                    showCustomToast();
                }
            } catch (JSONException e) {
                // The old toast is cancelled first because createCustomToast overwrites the field,
                // and the previous toast could no longer be reached afterwards.
                if (customToast != null) {
                    customToast.cancel();
                }
                createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
                Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
                slideIn.setDuration(500);
                customToast.getView().startAnimation(slideIn);
                showCustomToast();
            }
        } 
    }
    
    /**
     * 使用/取消使用响应处理
     * 
     * 功能：
     * 1. 解析服务器返回的操作结果
     * 2. 显示操作提示
     * 3. 刷新已拥有列表（更新使用状态）
     * 
     * @param responseBody 服务器返回的JSON字符串
     */
    private void onUseResponse(String responseBody) { 
        // 安全检查
        if (!isFinishing() && !isDestroyed()) {
            // Parses the equip or unequip reply. Only a reply carrying msg refreshes the owned
            // list.
            try {
                JSONObject rootObject = new JSONObject(responseBody);
                // Without msg, neither a reload nor a toast happens, so the grid keeps whatever
                // state the tap set locally.
                if (rootObject.has("msg")) {
                    String msg = rootObject.optString("msg");
                    if (customToast != null) {
                        // Removes the previous toast before a new one replaces the field.
                        customToast.cancel();
                    }
                    
                    // 重新请求已拥有列表（更新使用状态显示）
                    ownedTask = new LoadOwnedFramesTask(this);
                    // The reload re-reads syz from the server, and OwnedFrameAdapter.bind
                    // recomputes which item shows the in-use marker and the 关闭 label from it.
                    ownedTask.executeHttpRequest("https://api.example/api/txkd");
                    
                    // 显示操作提示
                    createCustomToast(this, msg);
                    // The server's msg text is shown as sent.
                    showCustomToast();
                }
            } catch (JSONException e) {
                if (customToast != null) {
                    customToast.cancel();
                }
                // Any JSON error in the reply, including a non-JSON body, ends here with the
                // generic load-failure text.
                createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
                Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
                slideIn.setDuration(500);
                customToast.getView().startAnimation(slideIn);
                showCustomToast();
            }
        } 
    } 
    
    /**
     * 创建自定义Toast
     * 
     * 从布局文件加载Toast视图，设置文字
     * 
     * @param context 上下文
     * @param message 提示文字
     */
    private void createCustomToast(Context context, String message) {
        // The toast view is inflated from custom_toast with no parent, and its text is set before
        // the Toast is built.
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.custom_toast, null);
        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(message);
        // Every call creates a new Toast and replaces the field without cancelling the old one, so
        // callers that need the old one gone cancel it first.
        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);
        // The toast is centred on screen with no offset.
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(layout);
    }

    /**
     * 显示自定义Toast
     */
    private void showCustomToast() {
        // The field is null until the first createCustomToast call, and in that case nothing is
        // shown.
        if (customToast != null) {
            customToast.show();
        }
    }

    // ==================== 常量 ====================  
    /** SharedPreferences名称 */
    private static final String PREF_NAME = "LoginPref";
    /** 登录Cookie在SharedPreferences中的键 */
    private static final String KEY_COOKIE = "cookie";

    /**
     * 从SharedPreferences读取登录Cookie
     * 
     * Cookie用于HTTP请求时的身份认证
     * 
     * @return 登录Cookie字符串，未登录返回空字符串
     */
    private String getLoginCookie() {
        // These are the same preferences that hold isLoggedIn, read by yytx and PagerListener.
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The empty-string default lets the request builders test isEmpty and skip the Cookie
        // header.
        return prefs.getString(KEY_COOKIE, "");
    }
    
    /**
     * ViewPager页面切换监听器
     * 
     * 功能：
     * 1. 监听ViewPager页面切换事件
     * 2. 更新标签样式（激活/未激活状态）
     * 3. 切换标识可见性
     * 4. 切换到已拥有页时检查登录并请求数据
     * 
     * 页面索引：
     * - 0: 商品列表页（左侧）
     * - 1: 已拥有页（右侧）
     */
	class PagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Holds the enclosing activity explicitly so the listener can reach its private fields and
		 * inner task classes.
		 */
		private final grtxk activity = grtxk.this;
    	
		/**
		 * No work is done while the page is scrolling.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// 页面滚动中不处理
		}

		/**
		 * Scroll-state changes are not used.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			// 页面滚动状态改变不处理
		}

		/**
		 * Runs both for swipes and for programmatic setCurrentItem calls from txk, yytx and the
		 * logged-out branch below.
		 */
		@Override
		public void onPageSelected(int position) {
			// ========== 页面0：商品列表 ==========
			if (position == 0) {
				// 更新标签样式
				TextView fxdj = activity.findViewById(R.id.fxdj);
				// Page 0 styling: the catalog tab is darkened and the owned tab is greyed.
				fxdj.setTextColor(Color.parseColor("#000000")); // 黑色激活
				TextView jhdj = activity.findViewById(R.id.jhdj);
				jhdj.setTextColor(Color.parseColor("#868686")); // 灰色未激活
				// 切换可见性
				LinearLayout fxyc = activity.findViewById(R.id.fxyc);
				// The catalog marker is shown and the owned marker is hidden.
				fxyc.setVisibility(View.VISIBLE);
				LinearLayout ycjh = activity.findViewById(R.id.ycjh);
				ycjh.setVisibility(View.GONE);
			} 
			// ========== 页面1：已拥有 ==========
			else if (position == 1) {
				// 取消之前的请求
				if (activity.ownedTask != null) {
					// A pending owned-list call is cancelled before the login check, so a
					// logged-out swipe also drops it.
					activity.ownedTask.cancelHttpRequest();
				}
				
				// 检查登录状态
				SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
				// A missing isLoggedIn key counts as logged out.
				boolean isLoggedIn = prefs.getBoolean("isLoggedIn", false);
				
				// When logged out, the listener shows a toast, opens the login screen and sends
				// the pager back to page 0.
				if (!isLoggedIn) {
					// 未登录，提示并跳转到登录页
					activity.createCustomToast(activity, "你还没有登录，请先登录");
					// The toast is shown before the login activity starts.
					activity.showCustomToast();
					// The login screen opens on top. This activity is not finished.
					Intent intent = new Intent(activity, dljma.class);
					activity.startActivity(intent);
					activity.viewPager.setCurrentItem(0); // 跳转回商品列表页
				} else {
					// 已登录，请求已拥有列表
					activity.ownedTask = activity.new LoadOwnedFramesTask(activity);
					// Swiping to page 1 while logged in always sends a fresh owned-list request.
					activity.ownedTask.executeHttpRequest("https://api.example/api/txkd");
					// 更新标签样式
					TextView fxdj = activity.findViewById(R.id.fxdj);
					// Page 1 styling, the reverse of page 0.
					fxdj.setTextColor(Color.parseColor("#868686")); // 灰色未激活
					TextView jhdj = activity.findViewById(R.id.jhdj);
					jhdj.setTextColor(Color.parseColor("#000000")); // 黑色激活
					// 切换可见性
					LinearLayout fxyc = activity.findViewById(R.id.fxyc);
					// The owned marker is shown and the catalog marker is hidden.
					fxyc.setVisibility(View.GONE);
					LinearLayout ycjh = activity.findViewById(R.id.ycjh);
					ycjh.setVisibility(View.VISIBLE);
				}
			}
		}
    }
    
    /**
     * 商品列表网络请求任务
     * 
     * 功能：
     * 1. 使用OkHttp发送GET请求获取商品列表
     * 2. 异步执行，不阻塞UI
     * 3. 通过runOnUiThread在主线程处理结果
     * 4. 处理请求异常
     */
	public class NetworkTask {
		/** OkHttp客户端实例 */
		private OkHttpClient client;
		/** OkHttp请求调用实例，用于取消请求 */
		private Call mCall;
		/**
		 * Every caller constructs this task with the grtxk itself, so activity and mActivity refer
		 * to the same object. activity is used for the private toast and parse methods, and
		 * mActivity for runOnUiThread.
		 */
		private final grtxk activity = grtxk.this;
		/** 宿主Activity，用于切回主线程 */
		private Activity mActivity;
		
        /**
         * 构造函数 - 初始化网络请求客户端
         * 
         * 配置：
         * - 连接超时：15秒
         * - 读取超时：15秒
         * - 连接池：5个空闲连接，保持5分钟
         * 
         * @param activity 宿主Activity
         */
		public NetworkTask(Activity activity) {
			// Each task builds its own OkHttpClient with its own connection pool, so no
			// connections are shared between tasks.
			mActivity = activity;
			client = new OkHttpClient.Builder()
					.connectTimeout(15, TimeUnit.SECONDS)  // 连接超时15秒
					.readTimeout(15, TimeUnit.SECONDS)     // 读取超时15秒
					.connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 连接池配置
					.build();
		}
		
        /**
         * 执行HTTP GET请求
         * 
         * @param url 请求地址
         */
		public void executeHttpRequest(String url) {
			// With no method set, Request.Builder produces a GET. OkHttp's url(String) throws
			// IllegalArgumentException for a string that is not an http or https URL.
			Request request = new Request.Builder().url(url).build();
			// mCall keeps only the latest call, and cancelHttpRequest acts on it.
			mCall = client.newCall(request);
			// enqueue runs ResponseCallback on an OkHttp background thread, which is why results
			// are posted back with runOnUiThread.
			mCall.enqueue(new ResponseCallback()); // 异步执行请求
		}
		
        /**
         * 取消当前HTTP请求
         */
		public void cancelHttpRequest() {
			// mCall is null until executeHttpRequest has run. Cancelling a call that has already
			// finished has no effect.
			if (mCall != null) {
				mCall.cancel();
			}
		}
		
        /**
         * 处理网络异常
         * 
         * @param e 异常对象
         */
		private void handleException(Exception e) {
			// Views and toasts can only be touched on the main thread, so the exception is handled
			// inside a posted Runnable.
			mActivity.runOnUiThread(new ExceptionRunnable(e));
		}
		
        /**
         * 解析HTTP响应结果
         * 
         * @param responseString 响应内容字符串
         */
		private void parseResponse(String responseString) {
			// The JSON is parsed on the main thread, because parseJsonData updates the adapter
			// directly.
			mActivity.runOnUiThread(new ResultRunnable(responseString));
		}
		
        // ========== 内部类 ==========
		
        /**
         * 响应回调接口实现
         * 
         * 处理：
         * - onFailure：请求失败时调用handleException
         * - onResponse：请求成功时调用parseResponse
         */
		class ResponseCallback implements okhttp3.Callback {
            /**
             * Covers timeouts, refused connections and cancellation. Only the first two produce a
             * visible message.
             */
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true only for status codes 200 to 299. Any other status posts
                // nothing to the UI thread, so the list stays as it was.
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it, on the background
                    // thread.
                    String responseString = response.body().string();
                    parseResponse(responseString);
                } else {
                    response.code();
                }
            }
        }

        /**
         * 异常处理Runnable
         * 
         * 在主线程显示网络连接失败提示
         */
        class ExceptionRunnable implements Runnable {
            /**
             * The exception is kept so its type can be tested on the main thread.
             */
            private final Exception exception;
            ExceptionRunnable(Exception exception) {
                this.exception = exception;
            }
            
            @Override
            public void run() {
                // Only timeouts and refused connections show the connection-failure toast. Other
                // IOExceptions, including the one produced by cancelHttpRequest, are silent.
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                	// The toast is created with mActivity as its context, which is the same
                	// activity as activity.
                	activity.createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    Animation slideIn = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    slideIn.setDuration(500);
                    activity.customToast.getView().startAnimation(slideIn);
                    activity.showCustomToast();
                }
            }
        }
        
        /**
         * 结果解析Runnable
         * 
         * 在主线程调用parseJsonData解析商品列表
         */
        class ResultRunnable implements Runnable {
            /**
             * Holds the raw body text until the main thread runs this Runnable.
             */
            private final String result;
            ResultRunnable(String result) {
                this.result = result;
            }
            
            @Override
            public void run() {
            	// parseJsonData re-checks isFinishing and isDestroyed, so a reply posted after the
            	// page closed is dropped there.
            	activity.parseJsonData(result);
            }
        }
	}
	
    /**
     * 已拥有商品网络请求任务
     * 
     * 功能：
     * 1. 使用OkHttp发送GET请求获取已拥有商品列表
     * 2. 有登录Cookie时添加为请求头
     * 3. 异步执行，不阻塞UI
     * 4. 通过runOnUiThread在主线程处理结果
     * 
     * 与NetworkTask的区别：
     * - 需要登录（添加Cookie请求头）
     * - 调用parseOwnedJsonData解析已拥有商品列表
     */
	public class LoadOwnedFramesTask {
		/** OkHttp客户端实例 */
		private OkHttpClient client;
		/** OkHttp请求调用实例，用于取消请求 */
		private Call mCall;
		/**
		 * Same outer-instance reference as in NetworkTask; it is used for the cookie lookup and
		 * parseOwnedJsonData.
		 */
		private final grtxk activity = grtxk.this;
		/** 宿主Activity，用于切回主线程 */
		private Activity mActivity;
		
        /**
         * 构造函数 - 初始化网络请求客户端
         * 
         * 配置：
         * - 连接超时：15秒
         * - 读取超时：15秒
         * - 连接池：5个空闲连接，保持5分钟
         * 
         * @param activity 宿主Activity
         */
		public LoadOwnedFramesTask(Activity activity) {
			// Each instance owns a separate client and pool, built the same way as in NetworkTask.
			mActivity = activity;
			client = new OkHttpClient.Builder()
					.connectTimeout(15, TimeUnit.SECONDS)  // 连接超时15秒
					.readTimeout(15, TimeUnit.SECONDS)     // 读取超时15秒
					.connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 连接池配置
					.build();
		}
		
        /**
         * 执行HTTP GET请求（带登录Cookie）
         * 
         * 功能：
         * 1. 构建GET请求
         * 2. 添加登录Cookie为请求头（用于身份认证）
         * 3. 异步执行请求
         * 
         * @param url 请求地址
         */
		public void executeHttpRequest(String url) {
			// The GET is built first and then rebuilt below only when a cookie is stored.
			Request request = new Request.Builder().url(url).build();
			
			// 添加登录 Cookie 到请求头
			String cookie = activity.getLoginCookie();
			// An empty stored cookie sends the request with no Cookie header.
			if (!cookie.isEmpty()) {
				// newBuilder copies the built request so the header can be added without changing
				// the original.
				request = request.newBuilder()
						.addHeader("Cookie", cookie)  // 添加Cookie请求头用于身份认证
						.build();
			}
		
			// The call reference is kept so yytx, PagerListener, the use listeners and onDestroy
			// can cancel it.
			mCall = client.newCall(request);
			// The reply arrives on an OkHttp worker thread and is forwarded to the main thread
			// below.
			mCall.enqueue(new ResponseCallback()); // 异步执行请求
		}
		
        /**
         * 取消当前HTTP请求
         */
		public void cancelHttpRequest() {
			// Safe to call before any request has been sent, because mCall is only set in
			// executeHttpRequest.
			if (mCall != null) {
				mCall.cancel();
			}
		}
		
        /**
         * 处理网络异常
         * 
         * @param e 异常对象
         */
		private void handleException(Exception e) {
			// The exception is forwarded to the UI thread, where only timeouts and refused
			// connections are shown.
			mActivity.runOnUiThread(new ExceptionRunnable(e));
		}
		
        /**
         * 解析HTTP响应结果
         * 
         * @param responseString 响应内容字符串
         */
		private void parseResponse(String responseString) {
			// parseOwnedJsonData must run on the main thread because it updates mOwnedAdapter.
			mActivity.runOnUiThread(new ResultRunnable(responseString));
		}
		
        // ========== 内部类 ==========
		
        /**
         * 响应回调接口实现
         * 
         * 处理：
         * - onFailure：请求失败时调用handleException
         * - onResponse：请求成功时调用parseResponse
         */
		class ResponseCallback implements okhttp3.Callback {
            /**
             * Cancellation arrives here too, as a plain IOException.
             */
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status codes 200 to 299 are parsed. Other statuses leave the owned grid
                // unchanged.
                if (response.isSuccessful()) {
                    // The whole body is read into memory and closed on the worker thread.
                    String responseString = response.body().string();
                    parseResponse(responseString);
                } else {
                    response.code();
                }
            }
        }

        /**
         * 异常处理Runnable
         * 
         * 在主线程显示网络连接失败提示
         */
        class ExceptionRunnable implements Runnable {
            /**
             * Stored so its type can be tested when the Runnable runs.
             */
            private final Exception exception;
            ExceptionRunnable(Exception exception) {
                this.exception = exception;
            }
            
            @Override
            public void run() {
                // A cancelled owned-list call fails with a plain IOException, so swiping or
                // tapping repeatedly does not flash error toasts.
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                	activity.createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    Animation slideIn = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    slideIn.setDuration(500);
                    activity.customToast.getView().startAnimation(slideIn);
                    activity.showCustomToast();
                }
            }
        }
        
        /**
         * 结果解析Runnable
         * 
         * 在主线程调用parseOwnedJsonData解析已拥有商品列表
         */
        class ResultRunnable implements Runnable {
            /**
             * The body text is kept until the Runnable runs on the main thread.
             */
            private final String result;
            ResultRunnable(String result) {
                this.result = result;
            }
            
            @Override
            public void run() {
            	// Hands the body to parseOwnedJsonData, which repeats the finishing check.
            	activity.parseOwnedJsonData(result);
            }
        }
	}
	
    /**
     * 商品数据实体类 - 商品列表
     * 
     * 用于JSON解析和适配器数据传递
     * 
     * 字段说明：
     * - title: 商品名称
     * - eid: 商品类型ID
     * - detail: 商品详细描述
     * - price: 商品价格（易玩币）
     * - closeText: 为"关闭"时隐藏免费按钮
     */
    public static class ShopFrame {
        /**
         * The frame name, shown in the list and sent as mz when the frame is bought.
         */
        public String title;          // 商品名称
        /**
         * detail fills the dialog's nr text.
         */
        private String detail;        // 商品详细描述
        /**
         * price is kept as text and shown with 易玩币 appended. For example, yw "30" is shown as
         * "30易玩币".
         */
        private String price;         // 商品价格
        /**
         * Compared exactly with 关闭 to hide the dialog's mf button.
         */
        private String closeText;     // 免费按钮开关
        /**
         * Held as a string and compared with "1" to "8" in ShopFrameAdapter.ViewHolder.bind. It is
         * also sent as the id form field when buying.
         */
        public String eid;            // 商品类型ID（1-8对应不同图片）
        
        /**
         * Each getString throws JSONException when its key is missing, so an item needs all five
         * keys.
         */
        public ShopFrame(JSONObject json) throws JSONException {
            // getString converts numbers to text, so a numeric eid of 3 becomes "3" and still
            // matches the string checks in bind.
            this.title = json.getString("bt");        // 解析标题
            this.eid = json.getString("eid");         // 解析类型ID
            this.detail = json.getString("nr");       // 解析详细描述
            this.price = json.getString("yw");        // 解析价格
            this.closeText = json.getString("an");    // 解析免费按钮开关
        }
    }
    
    /**
     * 商品数据实体类 - 已拥有
     * 
     * 用于JSON解析和适配器数据传递
     * 
     * 字段说明：
     * - title: 商品名称
     * - eid: 商品类型ID
     * - inUse: 正在使用的ID（eid=inUse表示正在使用）
     */
    public static class OwnedFrame {
        /**
         * title is shown as the item name in the owned grid.
         */
        public String title;          // 商品名称
        /**
         * Compared with inUse to decide whether this item is the one currently equipped.
         */
        public int eid;               // 商品类型ID
        /**
         * inUse carries the syz value from the reply, and bind compares it with eid.
         */
        private int inUse;            // 使用状态
        
        public OwnedFrame(JSONObject json) throws JSONException {
            // mz, txid and syz are all required, and txid and syz are read as ints. The in-use
            // check in OwnedFrameAdapter compares the two directly.
            this.title = json.getString("mz");        // 解析标题
            // getInt also accepts numeric strings, so txid "4" and txid 4 both become 4.
            this.eid = json.getInt("txid");           // 解析类型ID
            // If syz is 0, no item with a nonzero txid is shown as in use.
            this.inUse = json.getInt("syz");          // 解析使用状态
        }
    }


    /**
     * 商品列表适配器
     * 
     * 功能：
     * 1. 管理商品数据列表
     * 2. 为每个列表项创建ViewHolder
     * 3. 绑定数据到视图
     * 4. 处理购买按钮点击事件
     * 
     * 列表项包含：
     * - 商品图标（根据eid选择不同图片）
     * - 商品名称
     * - 购买按钮
     */
    public class ShopFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /** 数据列表 */
        private List<ShopFrame> mData;
        /**
         * The grid has a single row type, so getItemViewType always returns this value.
         */
        private static final int VIEW_TYPE_ITEM = 1;
        /**
         * The explicit outer reference gives the nested ViewHolder and listeners access to the
         * activity's private dialog and task classes.
         */
        private final grtxk activity = grtxk.this;
        
        /**
         * The list is kept by reference, so setData and addData mutate the same list that was
         * passed in.
         */
        public ShopFrameAdapter(List<ShopFrame> data) {
            mData = data;
        }
        
        /**
         * 设置数据（清空并添加新数据）
         * 
         * @param data 新数据列表
         */
        public void setData(List<ShopFrame> data) {
            // setData clears the list before adding, so passing mData itself would leave the list
            // empty.
            mData.clear();
            mData.addAll(data);
            // Unlike addData, this version refreshes the grid itself.
            notifyDataSetChanged();
        }
        
        /**
         * 替换数据（清空并添加新数据）
         * 
         * 注意：此方法不调用notifyDataSetChanged
         * 
         * @param data 新数据列表
         */
        public void addData(List<ShopFrame> data) {
            // The contents are replaced without notifying; parseJsonData calls
            // notifyDataSetChanged right after.
            mData.clear();
            mData.addAll(data);
        }
        
        @Override
        public int getItemViewType(int position) {
            // Always the same type, so every holder can be cast to this adapter's ViewHolder.
            return VIEW_TYPE_ITEM;
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A throwaway LinearLayout is passed as the parent so the layout's root attributes can
            // be resolved, and attachToRoot is false, so the view is not added to it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.txkui, new LinearLayout(parent.getContext()), false);
            // Every row uses the txkui layout, the same one OwnedFrameAdapter inflates.
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position comes from RecyclerView and lies within 0 to size minus 1 of the current
            // list.
            ShopFrame data = mData.get(position);
            // The cast holds because onCreateViewHolder only ever returns this adapter's
            // ViewHolder.
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bind(data);
        }
        
        @Override
        public int getItemCount() {
            // The count reads the live list, so it changes as soon as addData runs, even before
            // notifyDataSetChanged.
            return mData.size();
        }
        
        /**
         * 列表项ViewHolder
         * 
         * 持有列表项的所有视图引用：
         * - 商品图标
         * - 商品名称
         * - 购买按钮
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
        	/**
        	 * Gives the listeners below access to the adapter's activity reference.
        	 */
        	private final ShopFrameAdapter adapter = ShopFrameAdapter.this;
            private TextView titleTextView;
            /**
             * freeButton is only assigned inside BuyClickListener.onClick, from the dialog's
             * layout, not from the row.
             */
            private TextView freeButton;
            private ImageView frameView;
            private TextView gm;
            
            public ViewHolder(View itemView) {
                super(itemView);
                // Looked up once per holder and reused across binds.
                this.titleTextView = itemView.findViewById(R.id.bt);
                this.frameView = itemView.findViewById(R.id.txkd);
                this.gm = itemView.findViewById(R.id.gmtx);
            }
            
            /**
             * Sets the title, picks the frame image by eid and installs a new buy listener on each
             * bind.
             */
            public void bind(ShopFrame data) {
                titleTextView.setText(data.title);
                // The eid checks are independent ifs, but the values are distinct, so at most one
                // of them matches. For any eid other than "1" to "8", no load is issued and the
                // ImageView keeps its current drawable.
                if(data.eid.equals("1")) {
                	// Glide loads the local drawable resource into the row's frame view.
                	Glide.with(activity).load(R.drawable.txkhk).into(frameView);
                }
                if(data.eid.equals("2")) {
                	Glide.with(activity).load(R.drawable.sheng).into(frameView);
                }
                if(data.eid.equals("3")) {
                	Glide.with(activity).load(R.drawable.xiong).into(frameView);
                }
                if(data.eid.equals("4")) {
                	Glide.with(activity).load(R.drawable.xingxing).into(frameView);
                }
                if(data.eid.equals("5")) {
                	Glide.with(activity).load(R.drawable.duying).into(frameView);
                }
                if(data.eid.equals("6")) {
                	Glide.with(activity).load(R.drawable.yuansu).into(frameView);
                }
                if(data.eid.equals("7")) {
                	Glide.with(activity).load(R.drawable.xfch).into(frameView);
                }
                if(data.eid.equals("8")) {
                	Glide.with(activity).load(R.drawable.cao).into(frameView);
                }
                
                // 设置点击事件
                LinearLayout gm = itemView.findViewById(R.id.gm);
                // The listener is set on every bind because a recycled holder would otherwise keep
                // the listener, and the ShopFrame, of the item it showed before.
                gm.setOnClickListener(new BuyClickListener(data));
            }
            
            /**
             * 购买按钮点击监听器
             * 
             * 功能：
             * 1. 创建并显示购买确认对话框
             * 2. 显示商品详情和价格
             * 3. 处理确认购买按钮点击
             * 4. 处理免费按钮点击
             */
            class BuyClickListener implements View.OnClickListener {
                /**
                 * The item is captured when the row is bound, so the dialog shows the item the row
                 * displayed at tap time.
                 */
                private final ShopFrame data;
                BuyClickListener(ShopFrame data) {
                    this.data = data;
                }
                
                @Override
                public void onClick(View view) {
                    // 创建购买对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                    // The dialog layout is inflated with the activity's inflater and no parent;
                    // the builder's setView attaches it.
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // Each tap inflates a new gmtx layout, so state such as a hidden mf button
                    // does not carry over to the next dialog.
                    View dialogLayout = inflater.inflate(R.layout.gmtx, null);
                    builder.setView(dialogLayout);
                    // The dialog is stored on the activity so ConfirmBuyListener can dismiss it. A
                    // later tap replaces the reference.
                    adapter.activity.dialog = builder.create();
                    // The transparent window background lets only the custom layout's own
                    // background show.
                    adapter.activity.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The views are looked up in dialogLayout directly, so filling them in after
                    // show still updates the visible dialog.
                    adapter.activity.dialog.show();
                    // 设置商品详情
                    TextView contentText = dialogLayout.findViewById(R.id.nr);
                    // The dialog shows the detail text taken from the item's nr value.
                    contentText.setText(data.detail);
                    // Calling show on a dialog that is already showing does not open a second
                    // window.
                    adapter.activity.dialog.show();
                    // 设置免费按钮可见性
                    freeButton = dialogLayout.findViewById(R.id.mf);
                    // The comparison is exact: any other an value, including an empty string,
                    // leaves the mf button visible.
                    if(data.closeText.equals("关闭")){
                   	 freeButton.setVisibility(View.GONE);
					}
                    // 设置购买按钮
                    TextView gm = dialogLayout.findViewById(R.id.gmtx);
                    // The price is shown as stored, with 易玩币 appended as a suffix.
                    gm.setText(data.price + "易玩币");
                    // The purchase starts only from this button, not from opening the dialog.
                    gm.setOnClickListener(new ConfirmBuyListener(data));
                    
                    // 设置免费按钮点击事件
					TextView mf = dialogLayout.findViewById(R.id.mf);  
					// mf opens a web page instead of sending a purchase.
					mf.setOnClickListener(new FreeClickListener());  
                }
                
                /**
                 * 确认购买监听器
                 * 
                 * 功能：发送购买请求到服务器
                 */
                class ConfirmBuyListener implements View.OnClickListener {
                    /**
                     * This is the same ShopFrame the dialog was opened for.
                     */
                    private final ShopFrame data;
                    ConfirmBuyListener(ShopFrame data) {
                        this.data = data;
                    }
                    
                    /**
                     * Sends eid and title as the form fields id and mz. For example, eid "2" and
                     * title T send id=2 and mz=T.
                     */
                    @Override
                    public void onClick(View view) {
                        // 构建请求体
                        RequestBody requestBody = new FormBody.Builder()
                            .add("id", data.eid)
                            .add("mz", data.title)
                            .build();
                        // 关闭对话框并发送购买请求
                        adapter.activity.dialog.dismiss();
                        // Each purchase uses a new BuyFrameTask that is not stored, so it cannot
                        // be cancelled from here. Its reply goes to onBuyResponse.
                        BuyFrameTask buyTask = activity.new BuyFrameTask(activity);
                        buyTask.executeHttpPostRequest("https://api.example/api/gmtxk", requestBody);
                    }
                }
                
                /**
                 * 免费按钮监听器
                 * 
                 * 功能：打开内置网页页面
                 */
                class FreeClickListener implements View.OnClickListener {
                    /**
                     * Opens neizhi with a fixed url extra. The purchase dialog stays open
                     * underneath.
                     */
                    @Override
                    public void onClick(View view) {
                        // 构建页面URL
                        String url = "https://api.example/mf/mf.html";
                        // 跳转到内置网页页面
                        Intent intent = new Intent(activity, neizhi.class);
                        // neizhi receives the page address under the key "url".
                        intent.putExtra("url", url);
                        // Starts neizhi through the outer activity.
                        adapter.activity.startActivity(intent);
                    }
                }
            }
         
        }
        
       
    }
    
    /**
     * 已拥有商品列表适配器
     * 
     * 功能：
     * 1. 管理已拥有商品数据列表
     * 2. 为每个列表项创建ViewHolder
     * 3. 绑定数据到视图
     * 4. 处理使用/取消使用按钮点击事件
     * 
     * 列表项包含：
     * - 商品图标（根据eid选择不同图片）
     * - 商品名称
     * - 使用/关闭按钮
     * - "使用中"标识（当前使用的商品）
     */
    public class OwnedFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /** 数据列表 */
        private List<OwnedFrame> mData;
        /**
         * A single row type, as in ShopFrameAdapter.
         */
        private static final int VIEW_TYPE_ITEM = 1;
        /**
         * The outer activity reference gives the click listeners access to ownedTask, useTask and
         * gbsy.
         */
        private final grtxk activity = grtxk.this;
        
        /**
         * The list passed in is kept and mutated by addData, not copied.
         */
        public OwnedFrameAdapter(List<OwnedFrame> data) {
            mData = data;
        }
        
        /**
         * 替换数据（不调用notifyDataSetChanged）
         * 
         * @param data 新数据列表
         */
        public void addData(List<OwnedFrame> data) {
            // This replaces the contents of the constructor's list in place, without notifying.
            // parseOwnedJsonData calls notifyDataSetChanged right after. Passing mData itself would
            // empty it, since clear runs first.
            mData.clear();
            // After this call the list holds exactly the parsed frames, in server order.
            mData.addAll(data);
        }
        
        @Override
        public int getItemViewType(int position) {
            // Always the same type, so the cast in onBindViewHolder holds.
            return VIEW_TYPE_ITEM;
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Same txkui row layout and throwaway-parent inflation as the shop grid.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.txkui, new LinearLayout(parent.getContext()), false);
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position is within the current list as last notified.
            OwnedFrame data = mData.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // bind resets the button label, listener and in-use marker on every call.
            viewHolder.bind(data);
        }
        
        @Override
        public int getItemCount() {
            // Reflects the live list size.
            return mData.size();
        }
        
        /**
         * 列表项ViewHolder
         * 
         * 持有列表项的所有视图引用：
         * - 商品图标
         * - 商品名称
         * - 使用/关闭按钮
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
        	/**
        	 * Lets the listeners reach the adapter's activity reference.
        	 */
        	private final OwnedFrameAdapter adapter = OwnedFrameAdapter.this;
            private TextView titleTextView;
            private ImageView frameView;
            private TextView gm;
            private LinearLayout gmd;
            private TextView priceTextView;
            
            public ViewHolder(View itemView) {
                super(itemView);
                // The txkui row's views are reused with different roles here: gmd wraps R.id.gm,
                // the container the shop list makes clickable, and gm holds the gmdmz label.
                this.titleTextView = itemView.findViewById(R.id.bt);
                this.gm = itemView.findViewById(R.id.gmdmz);
                this.gmd = itemView.findViewById(R.id.gm);
                this.frameView = itemView.findViewById(R.id.txkd);
                this.priceTextView = itemView.findViewById(R.id.gmtx);
            }
            
            /**
             * Sets the title and picks the image by eid, then chooses between the equip and
             * unequip actions.
             */
            public void bind(OwnedFrame data) {
                titleTextView.setText(data.title);
                // The int eid is turned into text for the same "1" to "8" checks as the shop grid.
                // For example, 5 becomes "5" and selects duying. Any other value loads nothing.
                if(String.valueOf(data.eid).equals("1")) {
                	Glide.with(activity).load(R.drawable.txkhk).into(frameView);
                }
                if(String.valueOf(data.eid).equals("2")) {
                	Glide.with(activity).load(R.drawable.sheng).into(frameView);
                }
                if(String.valueOf(data.eid).equals("3")) {
                	Glide.with(activity).load(R.drawable.xiong).into(frameView);
                }
                if(String.valueOf(data.eid).equals("4")) {
                	Glide.with(activity).load(R.drawable.xingxing).into(frameView);
                }
                if(String.valueOf(data.eid).equals("5")) {
                	Glide.with(activity).load(R.drawable.duying).into(frameView);
                }
                if(String.valueOf(data.eid).equals("6")) {
                	Glide.with(activity).load(R.drawable.yuansu).into(frameView);
                }
                if(String.valueOf(data.eid).equals("7")) {
                	Glide.with(activity).load(R.drawable.xfch).into(frameView);
                }
                if(String.valueOf(data.eid).equals("8")) {
                	Glide.with(activity).load(R.drawable.cao).into(frameView);
                }
                
                // 根据使用状态设置按钮样式
                if(data.inUse==data.eid){
                	// Both branches set the label, the listener and the in-use marker, so a
                	// recycled row never keeps the previous item's state.
                	this.gm.setText("关闭"); 	// 显示"关闭"按钮
                	// In the equipped branch, tapping the row sends the unequip request.
                	gmd.setOnClickListener(new UnequipClickListener()); // 取消使用
                	LinearLayout syd = itemView.findViewById(R.id.syd);
                    // syd is looked up on each bind instead of being cached in the holder.
                    syd.setVisibility(View.VISIBLE); // 显示"使用中"标识
                	
                	}
                else
                {
                	// UseClickListener captures this row's item so the tap sends its txid.
                	gmd.setOnClickListener(new UseClickListener(data)); // 使用商品
                	LinearLayout syd = itemView.findViewById(R.id.syd);
                    // Without this, a recycled row could still show the in-use marker of the item
                    // it held before.
                    syd.setVisibility(View.GONE); // 隐藏"使用中"标识
                	// The label is set last, after the listener and marker have been updated.
                	this.gm.setText("使用");   // 显示"使用"按钮
                	}
            }
            
            /**
             * 取消使用监听器
             * 
             * 功能：
             * 1. 取消正在进行的旧请求（ownedTask和useTask）
             * 2. 发送"不使用任何头像框"请求（id=0）
             * 3. 隐藏"使用中"标识
             */
            class UnequipClickListener implements View.OnClickListener {
                /**
                 * Cancels the pending owned-list and use calls, posts id 0, and hides this row's
                 * in-use marker before the server replies.
                 */
                @Override
                public void onClick(View view) {
                    // 取消之前的请求
                    if (adapter.activity.ownedTask != null) {
                    	// Stops an in-flight reload so an older reply cannot overwrite the grid
                    	// after this change.
                    	adapter.activity.ownedTask.cancelHttpRequest();
                    }
                    if (adapter.activity.useTask != null) {
                    	// Cancelling the previous use request means its reply never reaches
                    	// onUseResponse, so it triggers no extra reload or toast.
                    	adapter.activity.useTask.cancelHttpRequest();
                    }
                    
                    // 构建请求体（id=0表示不使用头像框）
                    RequestBody requestBody = new FormBody.Builder()
                        .add("id", "0")
                        .build();
                    // The new gbsy is stored in useTask so that the next use or unuse tap can cancel
                    // it.
                    adapter.activity.useTask = activity.new gbsy(activity);
                    // The reply goes to onUseResponse, which reloads the owned list when msg is
                    // present.
                    adapter.activity.useTask.executeHttpPostRequest("https://api.example/api/txksy", requestBody);
                    // 隐藏"使用中"标识
                    LinearLayout syd = itemView.findViewById(R.id.syd);
                    // Only the marker changes locally. The button still reads 关闭 until the reload
                    // rebinds the row.
                    syd.setVisibility(View.GONE);
                }
            }
            
            /**
             * 使用商品监听器
             * 
             * 功能：
             * 1. 取消正在进行的旧请求（ownedTask和useTask）
             * 2. 发送"使用商品"请求（id=商品ID）
             */
            class UseClickListener implements View.OnClickListener {
                /**
                 * The item whose txid is sent.
                 */
                private final OwnedFrame data;
                UseClickListener(OwnedFrame data) {
                    this.data = data;
                }
                
                /**
                 * Unlike UnequipClickListener, this changes nothing on screen. The new state only
                 * appears after onUseResponse reloads the list.
                 */
                @Override
                public void onClick(View view) {
                    // 取消之前的请求
                    if (adapter.activity.ownedTask != null) {
                    	// Same cancellation order as the unequip listener: the reload first, then
                    	// the previous use call.
                    	adapter.activity.ownedTask.cancelHttpRequest();
                    }
                    if (adapter.activity.useTask != null) {
                    	// Only the latest use call is tracked, so the most recent tap is the one
                    	// whose reply is handled.
                    	adapter.activity.useTask.cancelHttpRequest();
                    }
                    
                    // 构建请求体（id=商品ID表示使用该头像框）
                    RequestBody requestBody = new FormBody.Builder()
                        .add("id", String.valueOf(data.eid))
                        .build();
                    // Stored so the next tap on either button can cancel it.
                    adapter.activity.useTask = activity.new gbsy(activity);
                    // The id form field carries the txid as decimal text. For example, txid 4 is
                    // sent as id=4.
                    adapter.activity.useTask.executeHttpPostRequest("https://api.example/api/txksy", requestBody);
                }
            } 
        } 
    }

    
    /**
     * 使用/取消使用头像框网络请求任务
     * 
     * 功能：
     * 1. 使用OkHttp发送POST请求
     * 2. 有登录Cookie时添加为请求头
     * 3. 异步执行，不阻塞UI
     * 4. 通过runOnUiThread在主线程处理结果
     * 
     * 请求内容：
     * - id=0: 取消使用
     * - id=商品ID: 使用该头像框
     */
    public class gbsy {
        /** OkHttp客户端实例 */
        private OkHttpClient client;
        /** OkHttp请求调用实例，用于取消请求 */
        private Call mCall;
        /**
         * Used for the cookie lookup, the toast helpers and onUseResponse.
         */
        private final grtxk activity = grtxk.this;
        /** 宿主Activity，用于切回主线程 */
        private Activity mActivity;
        
        /**
         * 构造函数 - 初始化网络请求客户端
         * 
         * 配置：
         * - 连接超时：15秒
         * - 读取超时：15秒
         * - 连接池：5个空闲连接，保持5分钟
         * 
         * @param activity 宿主Activity
         */
        public gbsy(Activity activity) {
            // The client is built per instance, with the same settings as the other tasks.
            mActivity = activity;
            // 15-second connect and read limits. A limit that is exceeded surfaces as
            // SocketTimeoutException, which shows the connection-failure toast.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)  // 连接超时15秒
                    .readTimeout(15, TimeUnit.SECONDS)     // 读取超时15秒
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 连接池配置
                    .build();
        }

        /**
         * 执行HTTP POST请求（带登录Cookie）
         * 
         * 功能：
         * 1. 构建POST请求，包含请求体（FormBody）
         * 2. 添加登录Cookie为请求头（用于身份认证）
         * 3. 异步执行请求
         * 
         * @param url 请求地址
         * @param body 请求体（包含id参数）
         */
        public void executeHttpPostRequest(String url, RequestBody body) {
            // 构建POST请求
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            // 添加登录 Cookie 到请求头
            String cookie = activity.getLoginCookie();
            // An empty stored cookie sends the POST with no Cookie header.
            if (!cookie.isEmpty()) {
                // newBuilder copies the request, including its POST body, before the header is
                // added.
                request = request.newBuilder()
                        .addHeader("Cookie", cookie)  // 添加Cookie请求头用于身份认证
                        .build();
            }
            
            // The call is kept so the use listeners can cancel it through the activity's useTask
            // field.
            mCall = client.newCall(request);
            // The callback runs on an OkHttp worker thread.
            mCall.enqueue(new ResponseCallback()); // 异步执行请求
        }
        
        /**
         * 取消当前HTTP请求
         */
        public void cancelHttpRequest() {
            // Does nothing before the first request. Called from both use listeners before they
            // replace useTask.
            if (mCall != null) {
                mCall.cancel();
            }
        }

        /**
         * 处理网络异常
         * 
         * @param e 异常对象
         */
        private void handleException(Exception e) {
            // The error is handled on the main thread, where the toast is shown.
            mActivity.runOnUiThread(new ExceptionRunnable(e));
        }

        /**
         * 解析HTTP响应结果
         * 
         * @param responseString 响应内容字符串
         */
        private void parseResponse(String responseString) {
            // onUseResponse touches the toast and starts a reload, so it runs on the main thread.
            mActivity.runOnUiThread(new ResultRunnable(responseString));
        }
        
        // ========== 内部类 ==========
        
        /**
         * 响应回调接口实现
         */
        class ResponseCallback implements okhttp3.Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancellation by a newer tap also lands here as a plain IOException and shows
                // nothing.
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status codes 200 to 299 reach onUseResponse. For any other status, no
                // reload happens.
                if (response.isSuccessful()) {
                    // The body is read fully and closed on the worker thread.
                    String responseString = response.body().string();
                    parseResponse(responseString);
                } else {
                    response.code();
                }
            }
        }

        /**
         * 异常处理Runnable
         * 
         * 在主线程显示网络连接失败提示
         */
        class ExceptionRunnable implements Runnable {
            /**
             * Stored so its type can be tested when the Runnable runs.
             */
            private final Exception exception;
            ExceptionRunnable(Exception exception) {
                this.exception = exception;
            }
            
            @Override
            public void run() {
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                	 // The existing toast is cancelled before the field is replaced, so two toasts
                	 // do not overlap.
                	 if (activity.customToast != null) {
                     	activity.customToast.cancel();
                     	}
                	 // mActivity is the toast's context; it is the same activity as activity.
                	 activity.createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                     Animation slideIn = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                     slideIn.setDuration(500);
                     activity.customToast.getView().startAnimation(slideIn);
                     activity.showCustomToast();
                } 
            }
        }
        
        /**
         * 结果解析Runnable
         * 
         * 在主线程调用onUseResponse处理操作结果
         */
        class ResultRunnable implements Runnable {
            /**
             * Holds the body text until the main thread runs.
             */
            private final String result;
            ResultRunnable(String result) {
                this.result = result;
            }
            
            @Override
            public void run() {
            	// onUseResponse checks isFinishing and isDestroyed before acting.
            	activity.onUseResponse(result);
            }
        }
    }
    

    
    /**
     * 购买商品网络请求任务
     * 
     * 功能：
     * 1. 使用OkHttp发送POST请求
     * 2. 有登录Cookie时添加为请求头
     * 3. 异步执行，不阻塞UI
     * 4. 通过runOnUiThread在主线程处理结果
     * 
     * 请求内容：
     * - id: 商品类型ID
     * - mz: 商品名称
     */
    public class BuyFrameTask {
        /** OkHttp客户端实例 */
        private OkHttpClient client;
        /** OkHttp请求调用实例，用于取消请求 */
        private Call mCall;
        /**
         * Used for the cookie lookup and for onBuyResponse.
         */
        private final grtxk activity = grtxk.this;
        /** 宿主Activity，用于切回主线程 */
        private Activity mActivity;

        /**
         * 构造函数 - 初始化网络请求客户端
         * 
         * 配置：
         * - 连接超时：15秒
         * - 读取超时：15秒
         * - 连接池：5个空闲连接，保持5分钟
         * 
         * @param activity 宿主Activity
         */
        public BuyFrameTask(Activity activity) {
            // Each purchase builds a new task and client, since ConfirmBuyListener creates one per
            // tap.
            mActivity = activity;
            // Same timeouts and pool settings as the other tasks.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)  // 连接超时15秒
                    .readTimeout(15, TimeUnit.SECONDS)     // 读取超时15秒
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 连接池配置
                    .build();
        }

        /**
         * 执行HTTP POST请求（带登录Cookie）
         * 
         * 功能：
         * 1. 构建POST请求，包含请求体（FormBody）
         * 2. 添加登录Cookie为请求头（用于身份认证）
         * 3. 异步执行请求
         * 
         * @param url 请求地址
         * @param body 请求体（包含id和mz参数）
         */
        public void executeHttpPostRequest(String url, RequestBody body) {
            // 构建POST请求
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            // 添加登录 Cookie 到请求头
            String cookie = activity.getLoginCookie();
            // The purchase is sent without a Cookie header when none is stored.
            if (!cookie.isEmpty()) {
                // The rebuilt request keeps the id and mz form body.
                request = request.newBuilder()
                        .addHeader("Cookie", cookie)  // 添加Cookie请求头用于身份认证
                        .build();
            }
            
            // The call is kept in mCall, but the task itself is not stored by its caller.
            mCall = client.newCall(request);
            // The reply is handled on an OkHttp worker thread, then passed to the main thread.
            mCall.enqueue(new ResponseCallback()); // 异步执行请求
        }
        
        /**
         * 取消当前HTTP请求
         */
        public void cancelHttpRequest() {
            // Nothing stores this task, so this method is never reached for a purchase.
            if (mCall != null) {
                mCall.cancel();
            }
        }

        /**
         * 处理网络异常
         * 
         * @param e 异常对象
         */
        private void handleException(Exception e) {
            // Posts the failure to the main thread.
            mActivity.runOnUiThread(new ExceptionRunnable(e));
        }

        /**
         * 解析HTTP响应结果
         * 
         * @param responseString 响应内容字符串
         */
        private void parseResponse(String responseString) {
            // onBuyResponse builds toasts, so it runs on the main thread.
            mActivity.runOnUiThread(new ResultRunnable(responseString));
        }
        
        // ========== 内部类 ==========
        
        /**
         * 响应回调接口实现
         */
        class ResponseCallback implements okhttp3.Callback {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts arrive here.
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status codes 200 to 299 show the server's msg. Other statuses show nothing.
                if (response.isSuccessful()) {
                    // The body is read in full and closed.
                    String responseString = response.body().string();
                    parseResponse(responseString);
                } else {
                    response.code();
                }
            }
        }

        /**
         * 异常处理Runnable
         * 
         * 在主线程显示网络连接失败提示
         */
        class ExceptionRunnable implements Runnable {
            /**
             * Stored so its type can be tested when the Runnable runs.
             */
            private final Exception exception;
            ExceptionRunnable(Exception exception) {
                this.exception = exception;
            }
            
            @Override
            public void run() {
                if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
                    // customToast and createCustomToast are reached here through the implicit
                    // outer instance, the same object as activity.
                    if (customToast != null) {
                    	customToast.cancel();
                    }
                    // The new toast replaces the field only after the old one has been cancelled.
                    createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
                    Animation slideIn = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_top);
                    slideIn.setDuration(500);
                    customToast.getView().startAnimation(slideIn);
                    showCustomToast();
                }
            }
        }
        
        /**
         * 结果解析Runnable
         * 
         * 在主线程调用onBuyResponse处理购买结果
         */
        class ResultRunnable implements Runnable {
            /**
             * Holds the purchase reply body until the main thread runs.
             */
            private final String result;
            ResultRunnable(String result) {
                this.result = result;
            }
            
            @Override
            public void run() {
            	// onBuyResponse only shows the msg toast; it does not reload either list.
            	activity.onBuyResponse(result);
            	
            }
        }
    }
  
}
