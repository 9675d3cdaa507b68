/*
 * Runs a single HTTP GET off the main thread, attaches the stored login cookie, and hands the body
 * text back to a listener on the main thread. The caller builds GetRequestTask with a context and
 * listener and executes it with the URL as the first parameter. doInBackground does the network
 * work and onPostExecute delivers the result. The cookie comes from the same LoginPref preferences
 * that the settings screen clears on logout, so after a logout no Cookie header is sent.
 */
package com.valrora.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class shenhequ {
    private static String PREF_NAME = "LoginPref";
    private static String KEY_COOKIE = "cookie";

    public static class GetRequestTask extends AsyncTask<String, Void, String> {
        private Context context;
        private OnGetResponseListener listener;

        public GetRequestTask(Context context, OnGetResponseListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            // null is returned for a non-200 status or any exception, so the listener can tell
            // failure from an empty body.
            String response = null;
            HttpURLConnection connection = null;

            try {
                // Only the first parameter is used; with none, the index error is caught below and
                // null is returned.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // 读取登录信息并将Cookie添加到请求头中
                String cookie = getLoginCookie(context);
                // The empty default stands for no stored cookie, and then the header is left out.
                if (!cookie.isEmpty()) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        // readLine strips line breaks, so lines are joined with no separator: a
                        // body with lines a and b comes back as ab.
                        sb.append(line);
                    }

                    reader.close();
                    response = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including after an exception, so the connection is always
                // released.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return response;
        }

        /**
         * Called on the main thread; result may be null, and with a null listener it is dropped.
         */
        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.onResponse(result);
            }
        }

        private static String getLoginCookie(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_COOKIE, "");
        }
    }

    public interface OnGetResponseListener {
        void onResponse(String response);
    }
}
