/*
 * Shows one user's forum threads as a list that grows a page at a time. The extra "uid2" picks the
 * source: "1" is the user's own threads and "2" is the favorites. onCreate starts a ThreadListTask
 * for page 1. The task POSTs to the server with the stored login cookie, and its onPostExecute
 * turns data.thread_data into inflated rows appended to linearLayout. ScrollLoadListener calls
 * loadNextPageData when the scroll view reaches the bottom. The isLoading flag is set before each
 * request and cleared when its result arrives, so loadNextPageData never starts a page while
 * another is pending.
 */
package com.valrora.game;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wdtzh extends Activity {
	private LinearLayout linearLayout;
	/**
	 * Starts at 1 because onCreate requests page 1. loadNextPageData increments it before building
	 * the request, so the first scroll load asks for page 2.
	 */
	private int currentPage = 1; 
	/**
	 * Request body for the next POST: form fields for list "1", and empty for list "2", whose page
	 * number goes in the query string.
	 */
	private String postParams;
	/**
	 * Together with PREF_NAME, names the preference file and key that getLoginCookie reads. If the
	 * key is missing it yields "", and no Cookie header is sent.
	 */
	private static String KEY_COOKIE = "cookie";
	private static String PREF_NAME = "LoginPref";
	private String userName;
	private String listType;
	/**
	 * Reassigned for every row in onPostExecute; it holds that row's comma-separated image URLs
	 * after cleanup.
	 */
	private String img;
	/**
	 * Time in milliseconds of the last bottom-of-list trigger, used by ScrollLoadListener's 350 ms
	 * throttle.
	 */
	private long lastLoadTime = 0;
	private boolean isLoading = false;
	/**
	 * Only the most recently started task is kept here, and onDestroy cancels only that one.
	 */
	private ThreadListTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// setNavigationBarColor exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
		}
		setContentView(R.layout.wdtz);
		final ImageView back = findViewById(R.id.tuichu);
		back.setOnClickListener(new BackClickListener());
		linearLayout = findViewById(R.id.wdtza);
		Intent intent = getIntent();
		userName = intent.getStringExtra("user");
		// The caller must supply "uid2", because listType.equals is called on it directly below
		// and again for every row and page.
		listType =  intent.getStringExtra("uid2");
		// "1" and "2" select the two list sources. Any other value sets no title and starts no
		// request. isLoading holds scroll loads until page 1 has arrived.
		isLoading = true;
		if(listType.equals("1")) {
		((TextView)findViewById(R.id.wdtzaa)).setText("我的帖子");
		
		postParams = "user=" + userName +"&type=thread&pageid=1";
		task = new ThreadListTask();
		// THREAD_POOL_EXECUTOR runs the request in parallel rather than on AsyncTask's default
		// serial executor, which every task in the process shares.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/api/user.html");
		}
		if(listType.equals("2")) {
			((TextView)findViewById(R.id.wdtzaa)).setText("我的收藏");
			
			postParams = "";
			task = new ThreadListTask();
			// For favorites the page number travels in the URL and the body stays empty.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/api/wdsc?pageid=1");
			}
		ScrollView scrollView = findViewById(R.id.wdtzsx);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollLoadListener(scrollView));

	}

	
	// Loads the next page when the list is scrolled to the bottom, at most once every 350 ms.
	class ScrollLoadListener implements ViewTreeObserver.OnScrollChangedListener {
		private final ScrollView scrollView;

		ScrollLoadListener(ScrollView scrollView) {
			this.scrollView = scrollView;
		}

		@Override
		public void onScrollChanged() {
			int scrollY = scrollView.getScrollY();
			int viewHeight = scrollView.getHeight();
			// A ScrollView has a single child, so its height is the full content height.
			int contentHeight = scrollView.getChildAt(0).getHeight();

			// Example: with a 1200 px viewport and 3000 px of content, this fires once scrollY
			// reaches 1800.
			if (scrollY + viewHeight >= contentHeight) {

				long currentTime = System.currentTimeMillis();
				// lastLoadTime advances even when loadNextPageData then does nothing because
				// isLoading is still set.
				if (currentTime - lastLoadTime > 350) {
					lastLoadTime = currentTime;
					loadNextPageData();
				}
			}
		}

	}
	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			wdtzh.this.finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			// cancel(true) interrupts the worker thread. A cancelled task's onPostExecute is not
			// called, so no rows are added after teardown.
			task.cancel(true);
		}
	}
	private class ThreadListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				// params[0] is the full endpoint URL, with the page number included for favorites.
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");

				String cookie = getLoginCookie(); 
				if (!cookie.isEmpty()) {
					connection.setRequestProperty("Cookie", cookie);
				}

				// Output must be enabled before getOutputStream is called, or the connection
				// refuses to send a body.
				connection.setDoOutput(true);

				// postParams is a shared field read here on the worker thread; isLoading keeps
				// loadNextPageData from writing it until this page has arrived.
				connection.getOutputStream().write(postParams.getBytes());
				connection.getOutputStream().flush();
				connection.getOutputStream().close();

				// HttpURLConnection throws IOException here for error status codes, so a 4xx or
				// 5xx reply ends up as a null result.
				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder result = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine strips line breaks, so the lines are joined without them, which
					// does not affect JSON parsing.
					result.append(line);
				}
				reader.close();

				return result.toString(); 
			} catch (IOException e) {
				e.printStackTrace();
				// null is the only failure signal; onPostExecute shows the connection-failure
				// state for it.
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		private String getLoginCookie() {
			// Called on the worker thread for each request, so a cookie saved by a fresh login is
			// picked up by the next page load.
			SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
			return prefs.getString(KEY_COOKIE, "");
		}

		@Override
		protected void onPostExecute(String result) {
		    // Cleared before the lifecycle check, so a result that arrives late still unblocks
		    // loadNextPageData.
		    isLoading = false;
		    // Skips all view work once the activity is finishing or destroyed.
		    if (!isFinishing() && !isDestroyed()) {
		    if (result != null) {
		        try {
		            ProgressBar progressBar = findViewById(R.id.wdtzjz);
		            progressBar.setVisibility(View.GONE);
		            final LinearLayout ycl = findViewById(R.id.ycl);
		            ycl.setVisibility(View.GONE);
		            // Expects {"data":{"thread_data":[...]}}. A missing key or a wrong type throws
		            // JSONException. Rows already built for earlier array entries stay appended,
		            // because the exception leaves the loop partway.
		            JSONObject jsonObject = new JSONObject(result);
		            JSONObject dataObject = jsonObject.getJSONObject("data");
		            JSONArray threadDataArray = dataObject.getJSONArray("thread_data");

		            for (int i = 0; i < threadDataArray.length(); i++) {
		                JSONObject threadObject = threadDataArray.getJSONObject(i);
		                // getString and getInt throw when a field is absent, so every field read
		                // here is required for the row. Only "tid" below is optional: optString
		                // returns "" when it is missing.
		                String user = threadObject.getString("user");
		                String summary = threadObject.getString("summary");
		                String views = threadObject.getString("views");
		                String title = threadObject.getString("title");

		            
		                int shenhe= threadObject.getInt("shenhe");
		                String rzmz= threadObject.getString("rzmz");
		                String rzys= threadObject.getString("rzys");
		                String bktp= threadObject.getString("bktp");
		                String userlv= threadObject.getString("userlv");
		                String rzResult= threadObject.getString("result");
		                String bkmz= threadObject.getString("bkmz");
		                String atime= threadObject.getString("atime");
		                String posts= threadObject.getString("posts");
		                String goods= threadObject.getString("goods");
		                String tzid = threadObject.optString("tid"); 
		                JSONObject avatarObject = threadObject.getJSONObject("avatar");
		                String avatarUrl = avatarObject.getString("a");
		                img = threadObject.getString("img"); 
		                // Collapses doubled commas and strips spaces after commas, e.g.
		                // "a.jpg,,b.jpg, c.jpg" becomes "a.jpg,b.jpg,c.jpg".
		                img = img.replaceAll(",,", ",");
		                img = img.replaceAll(",\\s+", ",");

		                // With a null parent, the item root's own layout params are not applied
		                // when it is inflated.
		                View itemView = LayoutInflater.from(wdtzh.this).inflate(R.layout.item_layout, null);
		                ImageView imageView = itemView.findViewById(R.id.tpui);
		                ImageView imageView2 = itemView.findViewById(R.id.tpui2);
		                ImageView imageView3 = itemView.findViewById(R.id.tpui3);
		                LinearLayout imageLayout = itemView.findViewById(R.id.tztplj);
		                ImageView[] imageViews = { imageView, imageView2, imageView3 };
		                

		                if (!img.isEmpty()) {
		                    // split drops trailing empty strings, so "a.jpg," gives one URL and
		                    // takes the single-image branch.
		                    String[] imageUrls = img.split(",");
		                    if (imageUrls.length == 1) {
		                        imageLayout.setVisibility(View.GONE);
		                        LinearLayout yztpd = itemView.findViewById(R.id.yztpd);
		                        yztpd.setVisibility(View.VISIBLE);
		                        ImageView yztpImageView = itemView.findViewById(R.id.yztp);

		            
		                                // A single image uses the large yztp view with 10 px
		                                // corners, while the grid below uses 20 px corners.
		                                RequestOptions options = new RequestOptions()
		                                    .placeholder(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 设置占位符为纯色
		                                    .error(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 设置加载失败时显示的纯色
		                                    .transforms(new CenterCrop(), new RoundedCorners(10)); // 设置圆角半径为10像素

		                                Glide.with(wdtzh.this)
		                                    .load(imageUrls[0])
		                                    .apply(options)
		                                    .into(yztpImageView);
		                            

		                    } else {
		                        imageLayout.setVisibility(View.VISIBLE);

		                        // Fills at most three slots: five URLs load only the first three,
		                        // and two URLs leave the third view unloaded.
		                        for (int j = 0; j < Math.min(imageUrls.length, 3); j++) {

		  
		                                RequestOptions options = new RequestOptions()
		                                    .placeholder(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 设置占位符为纯色
		                                    .error(new ColorDrawable(Color.parseColor("#f2f2f2"))) // 设置加载失败时显示的纯色
		                                    .transforms(new CenterCrop(), new RoundedCorners(20)); // 设置圆角半径为20像素

		                                Glide.with(wdtzh.this)
		                                    .load(imageUrls[j])
		                                    .apply(options)
		                                    .into(imageViews[j]);
		                            

		                        }
		                    }
		                } else {
		                    imageLayout.setVisibility(View.GONE);
		                }
		                LinearLayout tztz = itemView.findViewById(R.id.tztz); 
		                ImageView dsah = itemView.findViewById(R.id.dsah); 
		                // shenhe 1 shows the dsah badge along with tztz, 2 hides tztz, and any
		                // other value shows tztz without touching dsah.
		                if (shenhe == 1) {
		                    dsah.setVisibility(View.VISIBLE); 
		                    tztz.setVisibility(View.VISIBLE); 
		                } else if (shenhe == 2) {
		                    tztz.setVisibility(View.GONE); 
		                } else {
		                    tztz.setVisibility(View.VISIBLE);
		                    
		                }

		                int customColor;
		                try {
		                    // A colour string that won't parse falls back to white.
		                    customColor = Color.parseColor(rzys);
		                } catch (IllegalArgumentException e) {
		                    customColor = Color.WHITE; 
		                }

		               

		                // Only the exact string "#FFFFFF" hides the rzbj block. "#ffffff" or an
		                // unparseable value goes to the else branch and is drawn as a white badge.
		                if (rzys.equals("#FFFFFF")) {
		                   
		                    LinearLayout rzbjLayout = itemView.findViewById(R.id.rzbj);
		                    rzbjLayout.setVisibility(View.GONE);
		                } else {
		                    LinearLayout rzysLayout = itemView.findViewById(R.id.rzys);
		                    rzysLayout.setBackgroundColor(customColor);

		                    TextView rzmzTextView = itemView.findViewById(R.id.rzmz);
		                    Drawable roundRectDrawable = getRoundRectDrawable(8, customColor);
		                    // The rounded 8 px drawable replaces the plain background colour set
		                    // just above.
		                    rzysLayout.setBackground(roundRectDrawable);
		                    rzmzTextView.setText(rzmz);

		                    LinearLayout rzbjLayout = itemView.findViewById(R.id.rzbj);
		                    rzbjLayout.setVisibility(View.VISIBLE);
		      
		                }

		                // Only the exact result "rz" shows the rzbz badge. Otherwise rzbz keeps
		                // its layout visibility.
		                if (rzResult.equals("rz")) { 
		                    ImageView rzbz = itemView.findViewById(R.id.rzbz);
		                    rzbz.setVisibility(View.VISIBLE);
		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.rz)
		                            .into(rzbz);
		                }

		                ImageView tzdj = itemView.findViewById(R.id.tzdj);
		                // Levels map one step down: "Lv:1" loads ic_lv0 and so on up to "Lv:Max",
		                // which loads ic_lv9. Any other string leaves tzdj with its layout image.
		                if (userlv.equals("Lv:1")) {
		    
		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv0)
		                            .into(tzdj);
		                }
		                if (userlv.equals("Lv:2")) {
	    
		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv1)
		                            .into(tzdj);
		                }
		                if (userlv.equals("Lv:3")) {
			    
		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv2)
		                            .into(tzdj);
		                }
		                if (userlv.equals("Lv:4")) {

		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv3)
		                            .into(tzdj);
		                }
		                if (userlv.equals("Lv:5")) {
			
		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv4)
		                            .into(tzdj);
		                }
		                if (userlv.equals("Lv:6")) {
	    
		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv5)
		                            .into(tzdj);
		                }
		                if (userlv.equals("Lv:7")) {

		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv6)
		                            .into(tzdj);
		                }
		                if (userlv.equals("Lv:8")) {

		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv7)
		                            .into(tzdj);
		                }
		                if (userlv.equals("Lv:9")) {

		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv8)
		                            .into(tzdj);
		                }
		                if (userlv.equals("Lv:Max")) {
	 
		                    Glide.with(wdtzh.this)
		                            .load(R.drawable.ic_lv9)
		                            .into(tzdj);
		                }
		                ImageView bktx = itemView.findViewById(R.id.bktx);
		                Glide.with(wdtzh.this)
		                        .load(bktp)
		                        .into(bktx);
		                TextView bkmzTextView = itemView.findViewById(R.id.bkmz);
		                bkmzTextView.setText(bkmz);
		                TextView atimeTextView = itemView.findViewById(R.id.atime);
		                // atime is read as Unix seconds; see formatTimestamp for the wording.
		                atimeTextView.setText(formatTimestamp(atime));
		                TextView goodscount = itemView.findViewById(R.id.goods);
		                goodscount.setText(goods);

		                TextView titleTextView = itemView.findViewById(R.id.title_textview);
		                // Title and summary each go through their own SmileyParser instance.
		                SmileyParser parser = new SmileyParser();
		                CharSequence parsedText = parser.parseText(wdtzh.this, title);
		                titleTextView.setText(parsedText);
		                TextView summaryTextView = itemView.findViewById(R.id.summary_textview);
		 
		                SmileyParser summaryParser = new SmileyParser();
		                CharSequence parsedSummary = summaryParser.parseText(wdtzh.this, summary);
		                summaryTextView.setText(parsedSummary);
		                // kkdtz is the activity-level error view. It is hidden again for every row
		                // built, so a successful page clears an earlier error.
		                final LinearLayout kkd = findViewById(R.id.kkdtz);
		                kkd.setVisibility(View.GONE);
		                TextView postsTextView = itemView.findViewById(R.id.posts);
		                postsTextView.setText(posts);

		                TextView userTextView = itemView.findViewById(R.id.user);
		                userTextView.setText(user);

		                TextView viewsTextView = itemView.findViewById(R.id.views);
		                viewsTextView.setText(views);

		                ImageView avatarImageView = itemView.findViewById(R.id.avatar_imageview);
		                TextView btime = itemView.findViewById(R.id.btime); 
		                btime.setVisibility(View.GONE);
		                // List "1" returns absolute avatar URLs, while list "2" returns a path
		                // that is prefixed with the site root.
		                if (listType.equals("1")) {
		                    Glide.with(wdtzh.this)
		                            .load(avatarUrl)
		                            .into(avatarImageView);
		                }  
		                
		                if (listType.equals("2")) {
		                    Glide.with(wdtzh.this)
		                            .load("https://forum.example/" + avatarUrl)
		                            .into(avatarImageView);
		                } 

		                // Each row gets its own listener holding that row's tid.
		                itemView.setOnClickListener(new ThreadItemClickListener(tzid));
		                // Rows are only appended, never cleared, so pages pile up in load order.
		                linearLayout.addView(itemView);
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		            final LinearLayout kkd = findViewById(R.id.kkdtz);
		            kkd.setVisibility(View.VISIBLE);
		            // The parser's message is shown to the user in the toast.
		            Toast.makeText(wdtzh.this, "JSONException发生：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		            
		        }
		    } else {
		        // A null result hides the loading views and shows the error view with a
		        // connection-failure toast. isLoading was already cleared above, so the next
		        // scroll retries.
		        findViewById(R.id.wdtzjz).setVisibility(View.GONE);
		        findViewById(R.id.ycl).setVisibility(View.GONE);
		        final LinearLayout kkd = findViewById(R.id.kkdtz);
		        kkd.setVisibility(View.VISIBLE);
				Toast.makeText(wdtzh.this, "服务器链接失败", Toast.LENGTH_SHORT).show();
		    }
		    }
		}

		class ThreadItemClickListener implements View.OnClickListener {
			private final String tzid;

			ThreadItemClickListener(String tzid) {
				this.tzid = tzid;
			}

			@Override
			public void onClick(View view) {
				// Opens the tza activity with the row's tid as the "tid" extra. The extra is ""
				// when the server sent no tid.
				Intent threadIntent = new Intent(wdtzh.this, tza.class);
				threadIntent.putExtra("tid", tzid);
				wdtzh.this.startActivity(threadIntent);
			}
		}
	}
	private void loadNextPageData() {
	    // Does nothing while a page is pending. For a "uid2" other than "1" or "2", isLoading
	    // stays true from onCreate, so this never runs.
	    if (!isLoading) {
	        // The page number is advanced before the request and not restored on failure, so the
	        // next attempt asks for the page after it.
	        currentPage++;
	        isLoading = true;
	        ProgressBar progressBar = findViewById(R.id.wdtzjz);
	        // The bar is hidden again in onPostExecute, whether the result is null or not.
	        progressBar.setVisibility(View.VISIBLE);
	        
	        if(listType.equals("1")) {
			postParams = "user=" + userName + "&type=thread&pageid=" + currentPage;
			task = new ThreadListTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/api/user.html");
	        } 
	        if(listType.equals("2")) {
	        	postParams ="";
				task = new ThreadListTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/api/wdsc?pageid=" + currentPage);
		        } 
	        
	    }
	}
	private int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}
	private String formatTimestamp(String atimeString) {
		String formattedTime = "";
		// atime must be a decimal number of seconds. parseLong throws NumberFormatException for
		// anything else.
		long atime = Long.parseLong(atimeString);
		// Divided by 1000 so that "now" is in seconds, the same unit as atime.
		long currentTime = System.currentTimeMillis() / 1000; 
		long duration = currentTime - atime;
		// A timestamp in the future gives a negative duration and lands here, showing negative
		// seconds.
		if (duration < 60) {
			formattedTime = "发布于" + duration + "秒前";
		} else if (duration < 3600) {
			formattedTime = "发布于" + (duration / 60) + "分钟前";
		} else if (duration < 86400) {
			// Example: a duration of 90000 s fails this test (not under 86400) and gives 90000 /
			// 86400 = 1 in the day branch.
			formattedTime = "发布于" + (duration / 3600) + "小时前";
		} else if (duration < 604800) {
			formattedTime = "发布于" + (duration / 86400) + "天前";
		} else if (duration < 2592000) {
			// Months are counted as 30 days (2592000 s) and years as 360 days (31104000 s), so 365
			// days shows "1年前".
			formattedTime = "发布于" + (duration / 604800) + "周前";
		} else if (duration < 31104000) {
			formattedTime = "发布于" + (duration / 2592000) + "个月前";
		} else {
			formattedTime = "发布于" + (duration / 31104000) + "年前";
		}
		return formattedTime;
	}
	private GradientDrawable getRoundRectDrawable(float cornerRadius, int backgroundColor) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		// setCornerRadii takes x and y radii for the four corners in order, so eight equal values
		// round every corner alike, in pixels.
		float[] radii = new float[8];
		radii[0] = cornerRadius; 
		radii[1] = cornerRadius;
		radii[2] = cornerRadius;
		radii[3] = cornerRadius; 
		radii[4] = cornerRadius;
		radii[5] = cornerRadius;
		radii[6] = cornerRadius; 
		radii[7] = cornerRadius;
		gradientDrawable.setCornerRadii(radii);
		gradientDrawable.setColor(backgroundColor);
		return gradientDrawable;
	}
}
