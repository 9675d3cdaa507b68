/*
 * Lists a user's forum posts page by page and opens a post's detail screen when a row is tapped.
 * onCreate writes the page-1 request body into the shared postParams field and starts a
 * LoadPostsTask. The scroll listener calls loadNextPageData at the bottom of the list, which moves
 * currentPage on, rewrites postParams and starts another task. Each task POSTs postParams off the
 * main thread, then onPostExecute clears isLoading, parses the JSON reply and appends one inflated
 * row per post to postContainer.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wdhf extends Activity {
	/**
	 * Taken from the "user" extra and put into the request body unencoded; a missing extra yields
	 * the text "user=null".
	 */
	private String userName;
	private LinearLayout postContainer;
	/**
	 * Request body for the next task: written on the main thread before execute, read by
	 * doInBackground on the worker thread.
	 */
	private String postParams;
	/**
	 * Holds only the page-1 task, which onDestroy cancels; tasks started by loadNextPageData are
	 * kept in local variables.
	 */
	private LoadPostsTask task;
	/**
	 * Page last requested; page 1 is requested directly in onCreate, and loadNextPageData
	 * increments first, so the first scroll load asks for page 2.
	 */
	private int currentPage = 1;
	private boolean isLoading = false;
	/**
	 * Time in ms of the last bottom-of-list trigger; starting at 0 lets the first trigger pass the
	 * 350 ms check.
	 */
	private long lastLoadTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets content draw under a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// setNavigationBarColor exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setNavigationBarColor(getResources().getColor(android.R.color.white));
		}
		
		setContentView(R.layout.wdhfg);
		
		ImageView closeButton = findViewById(R.id.tuichu);
        closeButton.setOnClickListener(new CloseClickListener());
		
		Intent intent = getIntent();
        userName = intent.getStringExtra("user");
        
        postContainer = findViewById(R.id.wdhfy);
        task = new LoadPostsTask();
        // the request body has to be ready before the task reads it on its worker thread;
        // isLoading holds scroll loads, which overwrite it, until page 1 has arrived
        isLoading = true;
        postParams = "user=" + userName + "&type=post&pageid=1";
        // The thread-pool executor lets tasks run in parallel; isLoading is what limits them to
        // one at a time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/api/user.html");
        
        ScrollView scrollView = findViewById(R.id.wdhfsx);
        
        // The listener fires on every scroll change, so it throttles and checks position itself.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollLoadListener(scrollView));
        
        
		
		}
		
	private void loadNextPageData() {
		// isLoading is cleared when the page arrives, so one page request runs at a time, pages
		// are appended in order and postParams is not overwritten while a task reads it.
		if (!isLoading) {
			isLoading = true;
			currentPage++;
			LoadPostsTask nextPageTask = new LoadPostsTask();
			postParams = "user=" + userName + "&type=post&pageid=" + currentPage;
			nextPageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/api/user.html");
						}
				}
		
		@Override
    protected void onDestroy() {
        super.onDestroy();
            if (task != null) {
                task.cancel(true);
            }
     }
		
		// Loads the next page once the scroll view reaches its bottom, at most once every 350 ms
		class ScrollLoadListener implements ViewTreeObserver.OnScrollChangedListener {
        private final ScrollView scrollView;
        private final wdhf activity = wdhf.this;

        public ScrollLoadListener(ScrollView scrollView) {
            this.scrollView = scrollView;
        }

        @Override
        public void onScrollChanged() {
            // Bottom test with the scroll view's single child, e.g. child height 2000 and viewport
            // 800: scrollY 1200 gives 2000 >= 2000 and triggers.
            if (scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getHeight()) {
                long currentTime = System.currentTimeMillis();
                // lastLoadTime is updated even when loadNextPageData returns early because a page
                // is still loading.
                if (currentTime - lastLoadTime > 350) {
                    activity.loadNextPageData();
                    lastLoadTime = currentTime;
                }
            }
        }
    }
		
		
		private class LoadPostsTask extends AsyncTask<String, Void, String> {
    private final wdhf activity = wdhf.this;
	
    @Override
	protected String doInBackground(String... urls) {
    	try {
            String url = urls[0];
            // Any IOException, including a failed connect or an error status on getInputStream,
            // makes this return null, which onPostExecute reports as a connection failure.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            // getBytes() uses the platform default charset.
            outputStream.write(postParams.getBytes());
            outputStream.flush();
            outputStream.close();
            
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
			// Lines are joined without newlines, which JSON parsing does not need.
			response.append(line);
			}
            reader.close();
            return response.toString();
			
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
			}
			
			@Override
    protected void onPostExecute(String response) {
        // Cleared before the checks, so a failed reply or a reply after the screen is closing
        // still allows the next scroll load.
        isLoading = false;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
                if (response != null) {
                    try {
                    	// Hides the loading indicator once any reply has arrived.
                    	LinearLayout loading = activity.findViewById(R.id.ycl);
                                    loading.setVisibility(View.GONE);
                    	
                    	JSONObject jsonObject = new JSONObject(response);
                        // Expected shape: data.post_data is the array of posts, and
                        // data.data.avatar.a holds the avatar URL.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray postDataArray = dataObject.getJSONArray("post_data");
                        JSONObject avatarObject = dataObject.getJSONObject("data");
                        
                        // getString throws on a missing key, which ends the loop; rows added
                        // before that stay in the list.
                        for (int i = 0; i < postDataArray.length(); i++) {
                        	JSONObject postObject = postDataArray.getJSONObject(i);
                        	String user = postObject.getString("user");
                        	String content = postObject.getString("content");
                        	String title = postObject.getString("title");
                        	String tid = postObject.getString("tid");
                        	String etime = postObject.getString("etime");
                        	
                        	
								// Read from the shared data object, not from the post, so every
								// row shows the same avatar.
								JSONObject avatarJson = avatarObject.getJSONObject("avatar");
                                String avatarUrl = avatarJson.getString("a");
                                View postLayout = LayoutInflater.from(activity).inflate(R.layout.grpl, null);
                        	
                        	TextView userTextView = postLayout.findViewById(R.id.hfmz);
                        	userTextView.setText(user);
                        	
                        	ImageView avatarImageView = postLayout.findViewById(R.id.hftxa);
                        	
                        	Glide.with(activity).load(avatarUrl).into(avatarImageView);
                                   
                            // The empty-state view is hidden only when at least one row is built;
                            // an empty post_data leaves it as it is.
                            LinearLayout kong = activity.findViewById(R.id.hgkkry);
                                    kong.setVisibility(View.GONE);
                        	
                        	TextView timestampTextView = postLayout.findViewById(R.id.hfsja);
                        	timestampTextView.setText(formatTimestamp(etime));
                        	
                        	TextView contentTextView = postLayout.findViewById(R.id.hfnr);
                        	SmileyParser smileyParser = new SmileyParser();
                        	CharSequence spannableContent = smileyParser.parseText(activity, content);
                        	contentTextView.setText(spannableContent);
                        	
                        	TextView titleTextView = postLayout.findViewById(R.id.hfbt);
                            titleTextView.setText(new SmileyParser().parseText(activity, title));
                            
                            LinearLayout tzLayout = postLayout.findViewById(R.id.grpltz);
                            // The post's tid is captured per row, so each row opens its own post.
                            tzLayout.setOnClickListener(new PostClickListener(tid));
                            
                            
							postContainer.addView(postLayout);
                        	}
                    } catch (JSONException e) {
						e.printStackTrace();
						// Shows the parser's message to the user.
						Toast.makeText(activity, "JSONException发生：" + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "服务器链接失败", Toast.LENGTH_SHORT).show();
                        // A null reply shows the empty-state view.
                        LinearLayout kong = activity.findViewById(R.id.hgkkry);
                        kong.setVisibility(View.VISIBLE);
					
					}
				} 
			}
			
			 class PostClickListener implements View.OnClickListener {
                    private final String tzid;
                    /**
                     * Refers to the enclosing task; activity.activity then reaches the wdhf
                     * instance.
                     */
                    private final LoadPostsTask activity = LoadPostsTask.this;
                    public PostClickListener(String tzid) {
                    	this.tzid = tzid;
                    }

                    @Override
                    public void onClick(View view) {
                            // tza receives the post id in the "tid" extra.
                            Intent intent = new Intent(activity.activity, tza.class);
intent.putExtra("tid", tzid);
                            activity.activity.startActivity(intent);
                    }
		}}
		
		
			class CloseClickListener implements View.OnClickListener {
    private final wdhf activity = wdhf.this;

    public CloseClickListener() {
        super();
    }

    @Override
    public void onClick(View view) {
        // Closes this screen.
        activity.finish();
    }
}
		
		// Turns a Unix timestamp in seconds into a relative "... ago" text
		private String formatTimestamp(String etime) {
    long timestamp = Long.parseLong(etime);
    long currentTime = System.currentTimeMillis() / 1000;
    long timeDiff = currentTime - timestamp;
    String formattedTimestamp;

    if (timeDiff < 60) {
        formattedTimestamp = timeDiff + "秒前";
    } else if (timeDiff < 3600) {
        long minutes = timeDiff / 60;
        formattedTimestamp = minutes + "分钟前";
    } else if (timeDiff < 86400) {
        long hours = timeDiff / 3600;
        formattedTimestamp = hours + "小时前";
    } else if (timeDiff < 604800) {
        long days = timeDiff / 86400;
        formattedTimestamp = days + "天前";
    } else if (timeDiff < 2592000) {
        // The week branch stops below 30 days, so it shows at most 4周前, e.g. 700000 s / 604800 =
        // 1周前.
        long weeks = timeDiff / 604800;
        formattedTimestamp = weeks + "周前";
    } else if (timeDiff < 31104000) {
        // A month counts as 30 days (2592000 s), e.g. 5184000 s gives 2个月前.
        long months = timeDiff / 2592000;
        formattedTimestamp = months + "个月前";
    } else {
        // A year counts as 12 such months, 360 days (31104000 s), so 31104000 s gives 1年前.
        long years = timeDiff / 31104000;
        formattedTimestamp = years + "年前";
    }

    return formattedTimestamp;
}
		
	}
