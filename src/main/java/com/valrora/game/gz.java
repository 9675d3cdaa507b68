/*
 * Shows a list of users: onCreate reads a user id and a list type from the launching intent, sets
 * the title and starts one LoadUserListTask for page 1 on the thread pool. The task fetches JSON
 * with the stored login cookie off the UI thread. Back on the UI thread it turns each pagedList
 * entry into a UserItem, appends it to the shared adapter and refreshes the ListView. Tapping a
 * row opens grjm with that row's user name, and an empty response shows a centered custom toast
 * instead.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gz extends Activity
{
    /**
     * Inserted into the request query string as the fs parameter without any encoding.
     */
    private String userId;
    private String listType;
    private ListView listView;
    /**
     * Filled only from LoadUserListTask.onPostExecute, which runs on the UI thread, so its list
     * never changes on the background thread.
     */
    private MyAdapter adapter;
    /**
     * Built by createCustomToast and shown by showCustomToast; it stays null until the first
     * build.
     */
    private Toast customToast;
	private static String KEY_COOKIE = "cookie";
	private static String PREF_NAME = "LoginPref";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		// The translucent status bar lets the layout draw behind it, and the navigation bar color
		// call exists only from Lollipop on, hence the version check.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
        // 设置布局内容视图
        setContentView(R.layout.gzjm);
        Intent intent = getIntent();
        userId = intent.getStringExtra("uid");
        listType = getIntent().getStringExtra("uid2");
        // 初始化ListView
        listView = findViewById(R.id.gzd);
        // 初始化Adapter
        adapter = new MyAdapter();
        // The adapter is attached while empty, and rows appear once the task calls
        // notifyDataSetChanged.
        listView.setAdapter(adapter);
		ImageView jz = findViewById(R.id.gifhjz);
		// Glide loads the resource id as a drawable resource, so an
		// animated loading image plays until a response arrives.
		Glide.with(this).load(R.drawable.jzz).into(jz);
		// listType picks which list and title to show. Only "1" and "2" start a request; any other
		// value leaves the list empty and the loading view showing.
		if (listType.equals("1")) {
			((TextView) findViewById(R.id.gzmz)).setText("关注列表");
			// THREAD_POOL_EXECUTOR runs this request in parallel instead of queuing it behind
			// other AsyncTasks on the default serial executor.
			new LoadUserListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/api/fensi?fs=" + userId + "&pageid=1");
		}
		if (listType.equals("2")) {
			((TextView) findViewById(R.id.gzmz)).setText("粉丝列表");
			new LoadUserListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/api/guanzhu?fs=" + userId + "&pageid=1");
		}
    }

    private class MyAdapter extends BaseAdapter
    {
	   /**
	    * Captured so the inflater and the row click listener can use the activity as their
	    * context.
	    */
	   private final gz activity = gz.this;
	   private List<UserItem> items = new ArrayList<UserItem>() ;
		public MyAdapter()
		{
		}
		public void addItem(UserItem item)
		{
			items.add(item);
		}
		@Override
		public int getCount()
		{
			return items.size();
		}
		@Override
		public Object getItem(int pos)
		{
			return items.get(pos);
		}
		@Override
		public long getItemId(int position)
		{
			// Ids equal positions, and since items are only appended, a row keeps its id.
			return position;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			View view = convertView;
			// A recycled row from the ListView is reused and only a missing one is inflated, so
			// every field below must be rebound on each call.
			if (view == null)
			{
				view = LayoutInflater.from(activity).inflate(R.layout.gzui, null);
			}
			UserItem item = (UserItem) getItem(pos); // 从适配器中获取User对象
			((TextView) view.findViewById(R.id.mz)).setText(item.userName);
			// A new listener on every bind replaces the one left from the row's previous item, so
			// a recycled row opens the user it now shows.
			view.findViewById(R.id.dj).setOnClickListener(new UserClickListener(item));
			((TextView) view.findViewById(R.id.fs)).setText("粉丝:" + item.followCount);
			// 加载头像
			ImageView imageView = view.findViewById(R.id.tx);
			// Glide ties the load to the activity's lifecycle and clears any earlier request on
			// this ImageView, so a recycled row does not show a stale avatar.
			Glide.with(activity).load(item.avatarUrl).into(imageView);
			TextView qm = view.findViewById(R.id.qm);
			// The else branch is needed as well, or a recycled row would keep the previous user's
			// signature.
			if (item.signature.isEmpty()) {qm.setText("这个人还没有签名！");
			} else {qm.setText(item.signature);}
			return view;
		}
		
		class UserClickListener implements View.OnClickListener
		{
			private final UserItem item;

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, grjm.class);
				intent.putExtra("user", item.userName);
				activity.startActivity(intent);
			}

			UserClickListener(UserItem item)
			{
				this.item = item;
			}
		}
    }
	
    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    public void tuichu(View v)
    {
        finish();
    }

    public int dp2px(float dp)
    {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, for example 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int)(dp * scale + 0.5f);
    }

	// 定义用户条目类
	private class UserItem
	{
		public String userName;
		public String signature;
		public int followCount;
		public String avatarUrl ;

		public UserItem(String userName, String signature, int followCount, String avatarUrl)
		{
			this.userName = userName;
			this.signature = signature;
			this.followCount = followCount;
			this.avatarUrl = avatarUrl;
		}

	}
	/**
	 * Only builds the toast and replaces any earlier one; showCustomToast must follow to display
	 * it.
	 */
	private void createCustomToast(Context context, String message)
	{
		// 创建自定义Toast布局
		View customToastView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);

		// 设置Toast的文本内容
		TextView toastTextView = customToastView.findViewById(R.id.toast_text);
		toastTextView.setText(message);
		// 创建Toast对象
		customToast = new Toast(context);
		customToast.setDuration(Toast.LENGTH_SHORT); // Toast显示时长
		customToast.setGravity(Gravity.CENTER, 0, 0);
		customToast.setView(customToastView);
	}
	private void showCustomToast()
	{
		if (customToast != null)
		{
			customToast.show();
		}
	}
	private class LoadUserListTask extends AsyncTask<String, Void, String>
	{
		private final gz activity = gz.this;
		@Override
		protected String doInBackground(String... urls)
		{
			// Stays empty on a non-200 code or an IOException, and onPostExecute treats an empty
			// string as a failed connection.
			String result = "";
			String apiUrl = urls[0];
			HttpURLConnection connection = null;

			try
			{
				URL url = new URL(apiUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");

				// 获取登录Cookie并添加到请求头中
				String loginCookie = getLoginCookie();
				// An empty string means no saved login, so the request goes out without a Cookie
				// header.
				if (!loginCookie.isEmpty())
				{
					connection.setRequestProperty("Cookie", loginCookie);
				}

				// getResponseCode sends the request and blocks until the status line arrives.
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					InputStream inputStream = connection.getInputStream();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					String line;
					while ((line = bufferedReader.readLine()) != null)
					{
						// Line breaks are dropped, which JSON parsing does not need.
						result += line;
					}
					bufferedReader.close();
					inputStreamReader.close();
					inputStream.close();
				}
				else
				{
					// 处理失败情况
					Log.e("HTTP", "HTTP request failed. Response Code: " + responseCode);
				}
			}
			catch (IOException e)
			{
				Log.e("HTTP", "Error in HTTP request", e);
			}
			finally
			{
				// Null when the URL failed to parse before openConnection ran.
				if (connection != null)
				{
					connection.disconnect();
				}
			}

			return result;
		}
		private String getLoginCookie()
		{
			SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// 检索 Cookie
			return prefs.getString(KEY_COOKIE, "");
		}
		@Override
		protected void onPostExecute(String result)
		{
			if (result != null && !result.isEmpty())
			{
				try
				{
					// The loading view is hidden before parsing, so it is gone even when the JSON
					// turns out malformed.
					activity.findViewById(R.id.gifh).setVisibility(View.GONE);
					// 解析 JSON 数据
					JSONObject jsonObject = new JSONObject(result);

					// 获取 pagedList 数组
					JSONArray pagedList = jsonObject.getJSONArray("pagedList");

					// 遍历用户数据并添加到Adapter
					for (int i = 0; i < pagedList.length(); i++)
					{
						// A missing key in any entry throws JSONException, which ends the loop;
						// the catch prints it and shows the rows added so far.
						JSONObject user = pagedList.getJSONObject(i);

						String userName = user.getString("user");
						String signature = user.getString("ps");
						int followCount = user.getInt("follow");
						JSONObject avatar = user.getJSONObject("avatar");
						String avatarUrl = avatar.getString("a");
						// 创建UserItem对象并添加到Adapter中
						UserItem userItem = new UserItem(userName, signature, followCount, "https://forum.example/" + avatarUrl);
						activity.adapter.addItem(userItem);
					}
					// 刷新ListView
					activity.adapter.notifyDataSetChanged();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					activity.adapter.notifyDataSetChanged();
				}
			}
			else
			{
				// 请求失败
				activity.createCustomToast(activity, "服务器连接失败，可能是你的网络有问题");
				activity.showCustomToast();
			}
		}
	}
}
