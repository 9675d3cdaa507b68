/*
 * Registration screen: on open it fetches a JSON setting and shows or hides the verification-code
 * row, the get-code button posts the typed email and keeps the HY_EMAILA and HY_EMAILT cookies
 * from the answer, and the register button posts all five inputs with those cookies. Network
 * answers come back on background threads, and every view change or toast is posted to the UI
 * thread. The cookie fields link the two requests, so a code must be requested before registering
 * for the cookies to go along. Each message replaces customToast with a new toast that slides in
 * from the top.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class zhucel extends Activity {

	/**
	 * Set from the R.id.mm input in zct and sent as pass1, while mmcfd from R.id.mmcf goes as
	 * pass2.
	 */
	private String mmd;
	/**
	 * Written both by zct and by hqyz, so each request sends whatever email is in R.id.yx at the
	 * moment of its click.
	 */
	private String yxd;
	/**
	 * Holds only the most recently built toast, because createCustomToast overwrites it every time
	 * a message is shown.
	 */
	private Toast customToast;
	private String mmcfd;
	private String code;
	private String username;
	// The HY_EMAILA and HY_EMAILT cookies of the last "get code" answer; they tie the code to the
	// session, so they go out with the next "get code" and with the registration.
	private String hyEmailA;
	private String hyEmailT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
		}
		setContentView(R.layout.zhuce);
		// Started after setContentView so R.id.yzmd exists when sczp runs on the answer.
		new LoadCodeSettingTask(this).executeHttpRequest("https://app.example/rzy/yzm.json");
	}
    
	public void tc(View view)
	{
		finish();
	}

	/**
	 * Reads every input on the UI thread before the task starts, because doInBackground uses these
	 * fields off the UI thread and must not touch views.
	 */
	public void zct(View view)
	{
		username = ((EditText)findViewById(R.id.mz)).getText().toString();
		yxd = ((EditText)findViewById(R.id.yx)).getText().toString();
		code = ((EditText)findViewById(R.id.yzm)).getText().toString();
		mmd = ((EditText)findViewById(R.id.mm)).getText().toString();
		mmcfd = ((EditText)findViewById(R.id.mmcf)).getText().toString();
		// 执行异步任务
		new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	/**
	 * Returns the text to show: the server's "info" on HTTP 200, or a message carrying the status
	 * code or the exception text.
	 */
	private class RegisterTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String[] params)
		{
			String resultStr;
			try {
				// 表单参数值需要URL编码
				String formData = "user=" + URLEncoder.encode(username, "UTF-8") + "&email=" + URLEncoder.encode(yxd, "UTF-8") + "&pass1=" + URLEncoder.encode(mmd, "UTF-8") + "&pass2=" + URLEncoder.encode(mmcfd, "UTF-8")
			        + "&codec=" + URLEncoder.encode(code, "UTF-8");
		        // Every value above is URL-encoded as UTF-8 so that & or = in an input cannot
		        // split the form, for example a password "a&b" is sent as "a%26b".
		        URL url = new URL("https://app.example/?user/add.html");
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		        // 设置请求方法为POST
		        connection.setRequestMethod("POST");
		        connection.setDoOutput(true);  // 允许输出流
		        connection.setRequestProperty("Accept", "application/json, text/javascript, */*;q=0.01");
		        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
		        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		        // The Cookie header is added only when both cookies were captured by an earlier
		        // get-code answer, otherwise registration goes without any.
		        if (hyEmailA != null && hyEmailT != null) {
		            connection.setRequestProperty("Cookie", hyEmailA + "; " + hyEmailT);
		        }

		        // 设置Content-Length
		        connection.setFixedLengthStreamingMode(formData.getBytes().length);
				// 写入表单数据到请求体
		        BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
		        // After URL-encoding the form is pure ASCII, so its byte count equals the length
		        // given to setFixedLengthStreamingMode just above.
		        os.write(formData.getBytes());
		        os.flush();
		        os.close();

		        // 获取服务器响应
		        int responseCode = connection.getResponseCode();
		        // Only 200 has its body read, while a code such as 400 becomes "请求失败：400".
		        if (responseCode == HttpURLConnection.HTTP_OK) {
		            InputStream responseStream = connection.getInputStream();
		            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
		            StringBuilder response = new StringBuilder();
		            String line;
		            while ((line = reader.readLine()) != null) {
		                response.append(line);
		            }
		            reader.close();
		            // The body must be JSON with an "info" string, and a missing key or non-JSON
		            // body throws JSONException, which becomes "请求异常：" plus the message.
		            return new JSONObject(response.toString()).getString("info");
		        } else {
		            resultStr = "请求失败：" + responseCode;
		        }

		    } catch ( IOException| JSONException e) {
		        e.printStackTrace();
		        resultStr = "请求异常：" + e.getMessage();
		    }
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// 在这里处理请求结果
			if(result!=null && result.equals("账号注册成功"))
			{
				// Only that exact info text closes the screen, and the toast below is still built
				// and shown after finish is requested.
				finish();
			}
			createCustomToast(zhucel.this, result);
			Animation animation = AnimationUtils.loadAnimation(zhucel.this,R.anim.slide_in_from_top);
			animation.setDuration(500); // 动画时长（毫秒）
			customToast.getView().startAnimation(animation); // 显示动画效果
			showCustomToast();
		}
		}

	// 自定义Toast显示
	private void createCustomToast(Context context, String text) {
	    // 创建自定义布局的Toast
	    LayoutInflater inflater = LayoutInflater.from(context);
	    // Inflated with no parent, so the layout's root attributes apply only as the toast itself
	    // sizes it.
	    View layout = inflater.inflate(R.layout.custom_toast, null);

	    // 获取Toast的文本视图并设置文本
	    TextView toastText = layout.findViewById(R.id.toast_text);
	    toastText.setText(text);

	    // 创建Toast对象并设置其视图、显示时长
	    customToast = new Toast(context);
	    customToast.setDuration(Toast.LENGTH_SHORT);
	    customToast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置
	    customToast.setView(layout);
	}

	// 显示自定义Toast
	private void showCustomToast() {
	    // Guards the case where no toast was ever built.
	    if (customToast != null) {
	        customToast.show();
	    }
	}
	/**
	 * Sends one GET for the code setting, and since OkHttp callbacks run on a background thread,
	 * both outcomes are posted through runOnUiThread before views are touched.
	 */
	public class LoadCodeSettingTask {
		private Activity mActivity;
		private OkHttpClient client;
		private Call mCall;
		public LoadCodeSettingTask(Activity activity) {
			mActivity = activity;
			// 创建一个OkHttpClient.Builder对象
			OkHttpClient.Builder builder = new OkHttpClient.Builder();

			// 配置超时时间和连接池
			client = builder
				.connectTimeout(15, TimeUnit.SECONDS) // 设置连接超时时间
				.readTimeout(15, TimeUnit.SECONDS) // 设置读取超时时间
				.connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 设置连接池，最大空闲连接数为5，保活时间为5分钟
				.build();
		}

		// 发起HTTP请求的方法
		public void executeHttpRequest(String url) {
			Request request = new Request.Builder().url(url).build();

			// The Call is kept so cancelHttpRequest can stop it while it is still in flight.
			mCall = client.newCall(request);
			mCall.enqueue(new VerificationCodeCallback());
		}

		// 取消HTTP请求的方法
		public void cancelHttpRequest() {
			if (mCall != null) {
				mCall.cancel();
			}
		}

		// 内部回调类，处理服务器响应
		class VerificationCodeCallback implements Callback {
			@Override
			public void onFailure(Call call, IOException e) {
				// 处理请求失败的情况
				handleException(e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx answer is closed with no message, so R.id.yzmd keeps the visibility
				// set in the layout.
				if (response.isSuccessful()) {
					// string() reads the whole body into memory and closes it.
					String responseBody = response.body().string();
					parseResponse(responseBody);
				} else {
					// 处理请求失败的情况
					response.close();
				}
			}
		}

		// 异常处理
		private void handleException(Exception e) {
			// 在UI线程中执行操作
			mActivity.runOnUiThread(new ConnectionErrorToastRunnable(e));
		}

		// 内部Runnable类，处理连接错误提示
		class ConnectionErrorToastRunnable implements Runnable {
			private final Exception exception;

			ConnectionErrorToastRunnable(Exception e) {
				exception = e;
			}

			@Override
			public void run() {
				//处理异常情况，如果出现超时或断开连接异常，显示Toast提示
				if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
					// Only timeouts and refused connections reach here, and any other IOException
					// shows nothing, while a toast still on screen is hidden before its
					// replacement is built.
					if(customToast != null) customToast.cancel();
					createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
					Animation animation = AnimationUtils.loadAnimation(mActivity,R.anim.slide_in_from_top);
					animation.setDuration(500); // 动画时长（毫秒）
					customToast.getView().startAnimation(animation); // 显示动画效果
					showCustomToast();
				}
			}
		}

		// 解析服务器响应
		private void parseResponse(String responseBody) {
			// 在UI线程中更新UI或执行其他操作
			mActivity.runOnUiThread(new ShowResultRunnable(responseBody));
		}

		// 内部Runnable类，用于在UI线程中更新UI
		class ShowResultRunnable implements Runnable {
			private final String result;

			ShowResultRunnable(String result) {
				this.result = result;
			}

			@Override
			public void run() {
				// 在UI线程中更新UI或执行其他操作
				sczp(result);
			}
		}
	}
	/**
	 * 解析JSON结果，根据"an"字段显示或隐藏验证码输入区域
	 * 
	 * @param result
	 */
	private void sczp(String result) {
		// The answer can arrive after the user has left the screen, and in that case the views are
		// left alone.
		if (isFinishing() || isDestroyed())return;
		JSONObject object=null;
		try {
			object = new JSONObject(result);
			// optString turns both "1" and the number 1 into "1" and show the row, while any other
			// value, including a missing key that yields "", hides it.
			if (object.optString("an").equals("1")) { findViewById(R.id.yzmd).setVisibility(View.VISIBLE); } else { findViewById(R.id.yzmd).setVisibility(View.GONE); }
		} catch (JSONException e) {
			// A body that is not JSON, such as an HTML error page, ends here.
			createCustomToast(zhucel.this, "数据加载失败，请检查你的网络是否链接成功");
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.slide_in_from_top);
			animation.setDuration(500); // 动画时长（毫秒）
			customToast.getView().startAnimation(animation); // 显示动画效果
			showCustomToast();
			return;
		}
	}
	public void hqyz(View v)
	{
		yxd = ((EditText)findViewById(R.id.yx)).getText().toString();
		// The email field is encoded by FormBody, which also supplies the form content type of the
		// request.
		RequestBody body = new FormBody.Builder()
			.add("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
			.add("email", yxd)
			.build();
		// Each click builds a new task with its own client, and only the cookie fields carry state
		// from one click to the next.
		new EmailCodeTask(this).executeHttpPostRequest("https://app.example/?user/getaddemailcode.html", body);
	}
	
	/**
	 * A new instance is created per hqyz click; the cookies it captures are kept in zhucel's
	 * fields, so the next instance and the registration send them.
	 */
	public class EmailCodeTask {
		private Activity mActivity;
		private OkHttpClient client;
		private Call mCall;

		public EmailCodeTask(Activity activity) {
			mActivity = activity;
			// 创建一个OkHttpClient.Builder对象
			OkHttpClient.Builder builder = new OkHttpClient.Builder();

			// 配置超时时间
			client = builder.connectTimeout(15, TimeUnit.SECONDS) // 设置连接超时时间
				.readTimeout(15, TimeUnit.SECONDS) // 设置读取超时时间
				.build();
		}

		// 发起HTTP请求的方法
		public void executeHttpPostRequest(String url, RequestBody body) {
			Request.Builder builder = new Request.Builder()
				.url(url)
				.post(body); // 使用POST请求，并将RequestBody添加到请求中

			// 添加Cookie到请求头
			if (hyEmailA != null && hyEmailT != null) {
				// Joined into one header in the form "HY_EMAILA=x; HY_EMAILT=y", matching how the
				// captured values are stored.
				String cookies = hyEmailA + "; " + hyEmailT;
				builder.addHeader("Cookie", cookies);
			}

			Request request = builder.build();

			mCall = client.newCall(request);
			mCall.enqueue(new CookieSaveCallback(url));
		}

		// 取消HTTP请求的方法
		public void cancelHttpRequest() {
			if (mCall != null) {
				mCall.cancel();
			}
		}

		// 内部回调类，处理服务器响应
		class CookieSaveCallback implements Callback {
			private final String url;

			CookieSaveCallback(String url) {
				this.url = url;
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// 处理请求失败的情况
				handleException(e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// Cookies are parsed against the request URL and handed to this client's
					// cookie jar, but later requests use the copies kept in the activity fields.
					List<Cookie> cookies = Cookie.parseAll(HttpUrl.parse(url), response.headers());
					client.cookieJar().saveFromResponse(HttpUrl.parse(url), cookies); // 保存响应中包含的Cookie

					String responseBody = response.body().string();
					// The Response is passed on so its headers can still be read on the UI thread
					// after the body has been consumed.
					parseResponse(response, responseBody);
				} else {
					// 处理请求失败的情况
					response.close();
				}
			}
		}

		// 异常处理
		private void handleException(Exception e) {
			// 在UI线程中执行操作
			mActivity.runOnUiThread(new ConnectionErrorToastRunnable(e));
		}

		// 解析服务器响应
		private void parseResponse(Response response, String responseBody) {
			// 在UI线程中更新UI或执行其他操作
			mActivity.runOnUiThread(new ResponseHandlerRunnable(response, responseBody));
		}

		// 内部Runnable类，处理成功响应
		class ResponseHandlerRunnable implements Runnable {
			private final Response response;
			private final String result;

			ResponseHandlerRunnable(Response response, String result) {
				this.response = response;
				this.result = result;
			}

			@Override
			public void run() {
				// 在UI线程中更新UI或执行其他操作
				List<String> cookies = response.headers().values("Set-Cookie");
				// Each Set-Cookie header is cut at the first semicolon to keep just name=value, so
				// "HY_EMAILA=abc; path=/" becomes "HY_EMAILA=abc", and a cookie absent from this
				// answer keeps its old value.
				for (String cookie : cookies) {
					// Matching uses contains and tests HY_EMAILA first, so a header whose text
					// mentions both names is stored as hyEmailA.
					if (cookie.contains("HY_EMAILA")) {
						hyEmailA = cookie.split(";")[0];
					} else if (cookie.contains("HY_EMAILT")) {
						hyEmailT = cookie.split(";")[0];
					}
				}

				// Runs after the cookies are stored, so a register click made once the message
				// shows sends the new values.
				hqyzm(result);
			}

		}

		// 内部Runnable类，处理连接错误提示
		class ConnectionErrorToastRunnable implements Runnable {
			private final Exception exception;

			ConnectionErrorToastRunnable(Exception e) {
				exception = e;
			}

			@Override
			public void run() {
				//处理异常情况，如果出现超时或断开连接异常，显示Toast提示
				if (exception instanceof SocketTimeoutException || exception instanceof ConnectException) {
					// Hides any toast still showing before the connection-failure message replaces
					// it.
					if(customToast != null) customToast.cancel();
					createCustomToast(mActivity, "服务器连接失败，请检查网络是否链接成功");
					Animation animation = AnimationUtils.loadAnimation(mActivity,R.anim.slide_in_from_top);
					animation.setDuration(500); // 动画时长（毫秒）
					customToast.getView().startAnimation(animation); // 显示动画效果
					showCustomToast();
				}
			}
		}
	}
	
	/**
	 * 解析result
	 * @param result
	 */
	private void hqyzm(String result)
	{
		// Skips the message when the screen is already closing, as in sczp.
		if (isFinishing() || isDestroyed())return;
		JSONObject object;
		try {
			object = new JSONObject(result);
			// A missing "info" key gives optString's empty string, so an empty toast is shown.
			createCustomToast(this, object.optString("info"));
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.slide_in_from_top);
			animation.setDuration(500); // 动画时长（毫秒）
			customToast.getView().startAnimation(animation); // 显示动画效果
			showCustomToast();
		} catch (JSONException e) {
			createCustomToast(this, "数据加载失败，请检查你的网络是否链接成功");
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.slide_in_from_top);
			animation.setDuration(500); // 动画时长（毫秒）
			customToast.getView().startAnimation(animation); // 显示动画效果
			showCustomToast();
			return;
		}
	}

	public void yiyou(View v)
	{
		// This screen is not finished, so pressing back from dljma returns here with the inputs
		// kept.
		startActivity(new Intent(this, dljma.class));
	}


}
