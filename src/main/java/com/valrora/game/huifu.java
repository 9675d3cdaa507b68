/*
 * Collects a reply text in a dialog and posts it to the forum. showInputDialog builds the dialog,
 * and its confirm handler trims the text into the static content field and, when that is
 * non-empty, starts a ReplyTask on the thread pool. The task sends a form-encoded POST with the
 * saved login cookie off the UI thread. It then hands the response body, or an empty string on
 * failure, to the caller's listener on the UI thread. Cancel or empty text sends nothing.
 */
package com.valrora.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class huifu {
	/**
	 * Set by the dialog's click handler; each ReplyTask copies it when it is created, so a
	 * later confirm cannot change the text of a task already queued.
	 */
	private static String content;
	private static String KEY_COOKIE = "cookie";
	private static String PREF_NAME = "LoginPref";
    /**
     * Returns right after showing the dialog; the result arrives later through listener, and only
     * if the user confirms non-empty text.
     */
    public static void showInputDialog(Context context, String account, final OnGetResponseListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请输入回复内容");

        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // The handler keeps the EditText and reads its text only when the button is clicked.
        builder.setPositiveButton("确定", new PositiveClickListener(input, context, listener));

        builder.setNegativeButton("取消", new CancelClickListener());

        builder.show();
    }
    static class PositiveClickListener implements DialogInterface.OnClickListener {
        private final EditText input;
		private final OnGetResponseListener listener;
		private final Context context;
		PositiveClickListener(EditText input, Context context, OnGetResponseListener listener) {
			this.input = input;
			this.context = context;
			this.listener = listener;
		}
        @Override
        public void onClick(DialogInterface dialog, int which) {
			// Trimming makes whitespace-only input count as empty, so it starts no request.
			content = input.getText().toString().trim();
            if (!content.isEmpty()) {
                // 发起回复请求
                ReplyTask replyTask = new ReplyTask(context, listener);
                String apiUrl = "https://forum.example/api/post_post";
                // Runs on the parallel pool rather than queuing behind other AsyncTasks on the
                // serial executor.
                replyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiUrl);
            }
        }
    }

    static class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog without starting any request.
            dialog.cancel();
        }
    }

    public static class ReplyTask extends AsyncTask<String, Void, String> {
        private OnGetResponseListener listener;
        private Context context;
        private final String content = huifu.content;

        public ReplyTask(Context context, OnGetResponseListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpURLConnection connection = null;

            try {
                String urlString = params[0];
                // pid is fixed; content is URL-encoded as UTF-8 so characters such as & or =
                // cannot split the form fields, for example a&b becomes a%26b.
                String postData = "pid=153&content=" + URLEncoder.encode(content, "UTF-8");

                // 创建URL对象
                URL url = new URL(urlString);

                // 创建HttpURLConnection对象
                connection = (HttpURLConnection) url.openConnection();

                // 设置请求方法为 POST
                connection.setRequestMethod("POST");
                // Must be set before getOutputStream, which otherwise refuses to give a stream for
                // the request body.
                connection.setDoOutput(true);

                // 从 SharedPreferences 中获取 Cookie
                String loginCookie = getLoginCookie(context);
                // An empty string means no saved login, so no Cookie header is sent.
                if (!loginCookie.isEmpty()) {
                    connection.setRequestProperty("Cookie", loginCookie);
                }

                // 发送POST请求数据
                connection.getOutputStream().write(postData.getBytes("UTF-8"));

                // 获取响应码
                int responseCode = connection.getResponseCode();

                // Only a 200 response fills result; any other code leaves it empty and logs
                // nothing.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 创建一个BufferedReader来读取响应数据
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    reader.close();

                    result = response.toString();
                }

            } catch (Exception e) {
                // Any exception, including an encoding or network failure, is printed, and the
                // empty result is returned.
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // The listener cannot tell a failed request from an empty body, because both arrive as
            // an empty string.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the listener may update views directly; with a null
            // listener the result is dropped.
            if (listener != null) {
                listener.onResponse(result);
            }
        }

        // 从 SharedPreferences 中获取登录Cookie
        private static String getLoginCookie(Context context) {
            // Uses the same preference name and key as gz, so both screens send the same stored
            // cookie.
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return prefs.getString(KEY_COOKIE, "");
        }
    }

    /**
     * Called at most once per ReplyTask, with the raw response body or an empty string.
     */
    public interface OnGetResponseListener {
        void onResponse(String response);
    }
}
