/*
 * Shows a list of forum threads fetched from a fixed URL, reloading it on every resume and on
 * pull-to-refresh. onCreate finds the container and the SwipeRefreshLayout. onResume then starts a
 * JsonParsingTask: its doInBackground downloads the body, and its onPostExecute, back on the main
 * thread, clears the container and inflates one row per entry of "thread_list". Each row shows
 * text fields, two relative times built from Unix-second fields and an avatar loaded by Glide, and
 * a tap opens tza with the entry's tid. The kkrya view is shown at each load and hidden once any
 * entry has shenhe equal to 1.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tzsh extends Activity {
    /**
     * Filled by each JsonParsingTask, which rebuilds its children from scratch on every load.
     */
    private LinearLayout linearLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // From KitKat on, the layout extends under the status and navigation bars, and sticky
        // immersive mode keeps the bars hidden until the user swipes them back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        setContentView(R.layout.shenhe);
        // Both fields are set here, before onResume uses them, since the lifecycle always calls
        // onCreate first.
        linearLayout = findViewById(R.id.shenhea);
        swipeRefreshLayout = findViewById(R.id.tzsha);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown at the start of every load. Only onPostExecute hides it, when an entry has shenhe
        // 1, so it stays visible if no entry has that value or the load fails.
        LinearLayout kkrya = findViewById(R.id.kkrya);
        kkrya.setVisibility(View.VISIBLE);
        // An AsyncTask instance can execute only once, so each load creates a new one. The thread
        // pool executor lets several loads run at the same time. Each finishing task clears the
        // list and rebuilds it, so the last task to finish decides what stays on screen.
        JsonParsingTask task = new JsonParsingTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://forum.example/api/shtza");
        // The spinner is stopped as soon as the task starts, without waiting for its result.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Pull-to-refresh reruns onResume directly, which shows kkrya again and starts a new load.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // 执行刷新的操作
            onResume();
        }
    }


    private class JsonParsingTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the status is anything other than 200 or an IOException occurs;
            // onPostExecute then leaves the list empty.
            String response = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    // readLine drops line breaks, so the lines are joined without them. JSON
                    // allows line breaks only as whitespace between tokens, so the parsed result
                    // is the same.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        responseBuilder.append(line);
                    }
                    reader.close();
                    response = responseBuilder.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the stream and socket on every path, a failed read included.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // 清空LinearLayout中已有的视图
            linearLayout.removeAllViews();
            // The container is cleared before the null check, so a failed download leaves an empty
            // list. A missing or mistyped field throws JSONException, which ends the loop; rows
            // added before that point stay on screen.
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("thread_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        String title = jsonItem.getString("title");
                        String user = jsonItem.getString("user");
                        String summary = jsonItem.getString("summary");
                        String views = jsonItem.getString("views");
                        int shenhe = jsonItem.getInt("shenhe");
                        String btime = jsonItem.getString("btime");
                        String posts = jsonItem.getString("posts");
                        String goods = jsonItem.getString("goods");
                        String atime = jsonItem.getString("atime");
                        JSONObject avatarObject = jsonItem.getJSONObject("avatar");
                        // The avatar field holds an object whose "a" value is a path appended to
                        // the site root.
                        String avatar = "https://forum.example/" + avatarObject.getString("a");
                        String tid = jsonItem.getString("tid");

                        // With a null parent, the root's layout_* attributes from the XML are
                        // dropped; addView later gives the row the container's default layout
                        // params.
                        View view = LayoutInflater.from(tzsh.this).inflate(R.layout.item_layout, null);
                        TextView btimea = view.findViewById(R.id.btime);
                        btimea.setText(formatTimestamp(btime));

                        TextView atimea = view.findViewById(R.id.atime);
                        atimea.setText(formatPublishedTime(atime));

                        TextView goodsa = view.findViewById(R.id.goods);
                        goodsa.setText(goods);

                        TextView titleView = view.findViewById(R.id.title_textview);
                        titleView.setText(title);

                        TextView summaryView = view.findViewById(R.id.summary_textview);
                        LinearLayout tztzs = view.findViewById(R.id.tztz);
                        ImageView dsah = view.findViewById(R.id.dsah);
                        // shenhe 1 shows the dsah badge and tztz and hides the activity-level
                        // kkrya. A value of 2 hides tztz, and any other value shows it. dsah
                        // changes only in the first case; otherwise it keeps its visibility from
                        // the layout.
                        if (shenhe == 1) {
                            dsah.setVisibility(View.VISIBLE);
                            tztzs.setVisibility(View.VISIBLE);
                            LinearLayout kkrya = findViewById(R.id.kkrya);
                            kkrya.setVisibility(View.GONE);
                        } else if (shenhe == 2) {
                            tztzs.setVisibility(View.GONE);
                        } else {
                            tztzs.setVisibility(View.VISIBLE);
                        }
                        // Summaries longer than 51 UTF-16 chars are cut to 51 and get five dots
                        // appended, so a 60-char summary shows as 56 chars.
                        if (summary.length() > 51) {
                            summary = summary.substring(0, 51) + ".....";
                        }
                        summaryView.setText(summary);

                        TextView postsView = view.findViewById(R.id.posts);
                        postsView.setText(posts);

                        TextView userView = view.findViewById(R.id.user);
                        userView.setText(user);

                        TextView viewsView = view.findViewById(R.id.views);
                        viewsView.setText(views);

                        ImageView avatarView = view.findViewById(R.id.avatar_imageview);
                        // Glide.with(activity) ties the request to this activity's lifecycle, so
                        // loads for a destroyed activity are cancelled.
                        Glide.with(tzsh.this).load(avatar).into(avatarView);
                        // Each row gets its own listener that holds that entry's tid.
                        view.setOnClickListener(new ThreadClickListener(tid));

                        linearLayout.addView(view);// 将数据样式添加到LinearLayout中
                        // Runs once for every row added; a failed load or an empty thread_list
                        // never reaches it.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * atime is in Unix seconds and is compared with the current time in seconds. The buckets
         * use integer division, so values truncate. For example, 5000 seconds is under a day and
         * gives 5000/3600 = 1, "发布于1小时前", while 20 days gives 1728000/604800 = 2 weeks. Months
         * count as 30 days and years as 360. A time in the future gives a negative difference and
         * falls into the seconds bucket.
         */
        private String formatPublishedTime(String atime) {
            long timestamp = Long.parseLong(atime);
            long currentTimestamp = System.currentTimeMillis() / 1000;
            long diffSeconds = currentTimestamp - timestamp;
            if (diffSeconds < 60) {
                return "发布于" + diffSeconds + "秒前";
            } else if (diffSeconds < 60 * 60) {
                return "发布于" + diffSeconds / 60 + "分钟前";
            } else if (diffSeconds < 24 * 60 * 60) {
                return "发布于" + diffSeconds / (60 * 60) + "小时前";
            } else if (diffSeconds < 7 * 24 * 60 * 60) {
                return "发布于" + diffSeconds / (24 * 60 * 60) + "天前";
            } else if (diffSeconds < 30 * 24 * 60 * 60) {
                return "发布于" + diffSeconds / (7 * 24 * 60 * 60) + "周前";
            } else if (diffSeconds < 12 * 30 * 24 * 60 * 60) {
                return "发布于" + diffSeconds / (30 * 24 * 60 * 60) + "个月前";
            } else {
                return "发布于" + diffSeconds / (12 * 30 * 24 * 60 * 60) + "年前";
            }
        }

        /**
         * Same buckets as formatPublishedTime, with the "最后回复" wording in brackets, for the btime
         * field.
         */
        private String formatTimestamp(String btime) {
            // Example: a btime 90000 seconds ago is at least a day but under a week, giving
            // 90000/86400 = 1 and "[最后回复1天前]".
            long timestamp = Long.parseLong(btime);
            long currentTimestamp = System.currentTimeMillis() / 1000;
            long diffSeconds = currentTimestamp - timestamp;
            if (diffSeconds < 60) {
                return "[最后回复" + diffSeconds + "秒前]";
            } else if (diffSeconds < 60 * 60) {
                return "[最后回复" + diffSeconds / 60 + "分钟前]";
            } else if (diffSeconds < 24 * 60 * 60) {
                return "[最后回复" + diffSeconds / (60 * 60) + "小时前]";
            } else if (diffSeconds < 7 * 24 * 60 * 60) {
                return "[最后回复" + diffSeconds / (24 * 60 * 60) + "天前]";
            } else if (diffSeconds < 30 * 24 * 60 * 60) {
                return "[最后回复" + diffSeconds / (7 * 24 * 60 * 60) + "周前]";
            } else if (diffSeconds < 12 * 30 * 24 * 60 * 60) {
                return "[最后回复" + diffSeconds / (30 * 24 * 60 * 60) + "个月前]";
            } else {
                return "[最后回复" + diffSeconds / (12 * 30 * 24 * 60 * 60) + "年前]";
            }
        }

        /**
         * As an inner class of the task, it reaches the activity through tzsh.this to build the
         * Intent; tza receives the tid as a String extra.
         */
        class ThreadClickListener implements View.OnClickListener {
            private final String tid;

            ThreadClickListener(String tid) {
                this.tid = tid;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(tzsh.this, tza.class);
                intent.putExtra("tid", tid);
                startActivity(intent);
            }
        }
    }
}
