/*
 * Shows a bottom-anchored action dialog for one comment and carries out the chosen action: close,
 * report, pin or unpin, delete, or copy the text. initializeCommentDialog must run first, because
 * it stores the ids, permissions and text in fields that every listener and background task reads
 * later. Network actions run as AsyncTasks that POST form data with the login cookie from shared
 * preferences. Their JSON replies are turned into a custom toast on the main thread. The pin flow
 * passes its choice through the shared top field, which is set just before SetTopTask starts.
 */
package com.valrora.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class djhf {
    /**
     * Endpoint that SetTopTask posts the tid, id and top form fields to.
     */
    private static final String setTopUrl = "https://forum.example/api/zdpl";
    /**
     * Each showCommentDialog call creates a new dialog here, and every listener dismisses through
     * this field, so it always refers to the dialog shown most recently.
     */
    private Dialog commentDialog;
    /**
     * The three permission strings are only ever compared against the literal "true", so any other
     * value counts as no permission; they must be non-null before showCommentDialog runs, or
     * equals throws.
     */
    private String commenterPermission;
    private String adminPermission;
    private String authorPermission;
    /**
     * Thread id, sent as the tid extra by the report action, as tid by SetTopTask and as id by
     * SetStateTask.
     */
    private String tzdid;
    /**
     * Comment id, sent as the id form field by both the delete and the pin requests.
     */
    private String pid;

    private View itemLayout;
    private String userName;

    private String commentIndex;

    /**
     * Holds "1" for pin or "0" for unpin; written by the alert buttons right before SetTopTask is
     * started and read in its doInBackground.
     */
    private String top;

    private Activity activity;

    /**
     * Replaced by every createCustomToast call; showCustomToast shows whichever toast was built
     * last, or nothing if none was built yet.
     */
    private Toast customToast;
   private String threadState;
    private String commentContent;
    private static final String KEY_COOKIE ="cookie";
    /**
     * Preferences file that holds the isLoggedIn flag and, under KEY_COOKIE, the cookie string
     * each task attaches to its request.
     */
    private static final String PREF_NAME = "LoginPref";

    
    private static final String setStateUrl = "https://forum.example/?s=thread/set_state";

    private int loadMode=1;

    /**
     * Copies every argument into fields before any UI appears, because the listeners and tasks
     * read them only later, when the user taps.
     */
    public void initializeCommentDialog(Activity activity, String tzdid,String pid, String userName, String adminPermission, String authorPermission, String commenterPermission, String commentContent, View itemLayout, String commentIndex) {
       
        this.activity = activity;
        this.tzdid = tzdid;
        this.userName=userName;
        this.commenterPermission=commenterPermission;
        this.commentContent=commentContent;
        this.authorPermission=authorPermission;
        this.adminPermission=adminPermission;
        this.commentIndex=commentIndex;
        this.pid=pid;
        this.itemLayout = itemLayout;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // A missing flag counts as logged out; both branches still open the dialog.
        boolean isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false);
        if (isLoggedIn){
            showCommentDialog(activity);
        }else {
            // If no toast has been built yet in this object, this shows nothing; otherwise it
            // re-shows the last message.
            showCustomToast();
            showCommentDialog(activity);
        }



    }
/**
 * Builds but does not show a short, screen-centred toast from the custom layout; callers start its
 * animation and then call showCustomToast.
 */
private void createCustomToast(Context context,String info){
    LayoutInflater inflater = LayoutInflater.from(context);
    View layout = inflater.inflate(R.layout.custom_toast, null);
    TextView text = layout.findViewById(R.id.toast_text);
    text.setText(info);
    customToast = new Toast(context);
    customToast.setDuration(Toast.LENGTH_SHORT);
    customToast.setGravity(Gravity.CENTER, 0, 0);
    customToast.setView(layout);
}
    private void showCustomToast() {
        // Guards the first call, when no toast has been built yet.
        if (customToast != null) {
            customToast.show();
        }
    }


    /**
     * Builds the action sheet, shows it, then wires its rows; the rows for pinning and deleting
     * are made visible only for the permissions allowed below.
     */
    private void showCommentDialog(Activity activity) {
        commentDialog = new Dialog(activity);
        commentDialog.setContentView(R.layout.plgl);
        commentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        commentDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Rect rect = new Rect();
        activity.getWindow().getDecorView().getRootView().getWindowVisibleDisplayFrame(rect);

        Window window = commentDialog.getWindow();
        // Full width and content height, with gravity BOTTOM below, make the dialog sit as a sheet
        // along the bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        commentDialog.show();

        LinearLayout qdLayout = commentDialog.findViewById(R.id.qd);
        qdLayout.setOnClickListener(new DismissClickListener());

        LinearLayout jbLayout = commentDialog.findViewById(R.id.jb);
        jbLayout.setOnClickListener(new ReportClickListener(activity));

        TextView plde = commentDialog.findViewById(R.id.plde);
        // Title combines the commenter's name with a fixed suffix; a null userName would print as
        // "null".
        plde.setText(userName + "的评论");
        LinearLayout zdpl = commentDialog.findViewById(R.id.zdpl);
        // Pinning needs admin or author permission; the code only raises visibility here and never
        // hides the row, so the layout's own default applies otherwise.
        if (adminPermission.equals("true") ||authorPermission.equals("true")){
            zdpl.setVisibility(View.VISIBLE);
        }

        // The listener is attached whether or not the row is visible, and a hidden row cannot be
        // tapped.
        zdpl.setOnClickListener(new SetTopClickListener());

        LinearLayout sctz = commentDialog.findViewById(R.id.sctz);
        // Deleting is also allowed for the commenter, so this check is wider than the pin check by
        // one flag.
        if (adminPermission.equals("true") || authorPermission.equals("true")||commenterPermission.equals("true")){
            sctz.setVisibility(View.VISIBLE);
        }


        sctz.setOnClickListener(new DeleteCommentClickListener());

        LinearLayout plfz = commentDialog.findViewById(R.id.plfz);
        plfz.setOnClickListener(new CopyCommentClickListener(activity));
    }

    /**
     * Closes the sheet without any other effect.
     */
    class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            commentDialog.dismiss();
        }
    }

    /**
     * Opens the report screen for this thread, using the activity passed in when the sheet was
     * built.
     */
    class ReportClickListener implements View.OnClickListener {


        private final Activity activity;

        ReportClickListener(Activity activity) {

            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            commentDialog.dismiss();
            Class targetActivity;
            try {
                // The target class is looked up by name on each click; if it is absent, the
                // checked exception is rethrown as NoClassDefFoundError and the click crashes.
                targetActivity = Class.forName("com.valrora.game.jubaod");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            Intent intent = new Intent(activity, targetActivity);
            // Only the thread id is passed on; the comment id is not included in the intent.
            intent.putExtra("tid", tzdid);

            activity.startActivity(intent);
        }
    }

    /**
     * Opens the pin confirmation first and then closes the sheet; the confirmation is built on the
     * activity, so dismissing the sheet does not affect it.
     */
    class SetTopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showSetTopDialog();
            commentDialog.dismiss();
        }
    }
    /**
     * Three-way choice: the positive button pins, the negative button unpins, and the neutral
     * button does nothing but close.
     */
    private void showSetTopDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("提示");
        String alertmsg="确定置顶当前评论为置顶吗？";


        dialogBuilder.setMessage(alertmsg);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginDp = 16;
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, activity.getResources().getDisplayMetrics());
        linearLayoutParams.setMargins(marginPx, 0, marginPx, 0);

        // Each button listener sets top itself before starting the task, so the request always
        // carries the value of the button pressed.
        dialogBuilder.setPositiveButton("确定置顶", new SetTopConfirmListener());
        dialogBuilder.setNegativeButton("取消置顶", new SetTopCancelListener());
        dialogBuilder.setNeutralButton("取消操作", new SetTopDismissListener());

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
    class SetTopConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            top="1";
            // The thread-pool executor lets this run alongside other tasks instead of queueing on
            // the serial default; the empty string argument is ignored by doInBackground.
            new SetTopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        }
    }

    class SetTopCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            top="0";
            new SetTopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    class SetTopDismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
    class DeleteCommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The delete starts right away, with no confirmation step; the sheet is closed after
            // the task is queued.
            new DeleteCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            commentDialog.dismiss();
        }
    }


    

    /**
     * Copies the stored comment text to the clipboard and confirms with an animated toast.
     */
    class CopyCommentClickListener implements View.OnClickListener {

        private final Activity activity;

        CopyCommentClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            commentDialog.dismiss();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("plnr", commentContent);
            clipboard.setPrimaryClip(clip);
            // A fresh toast must be built before getView is called, because the animation is
            // attached to that new toast's view.
            createCustomToast(activity, "已成功复制评论");
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
            animation.setDuration(500); // set animation duration to 500 milliseconds
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }
    /**
     * Posts the comment id to the delete endpoint and shows the server's info text as a toast.
     */
    private class DeleteCommentTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // The value is not URL-encoded, so a pid containing & or = would change the form
            // fields sent.
            String data = "id=" + pid;
            HttpURLConnection urlConnection = null;
    
            try {
                URL url = new URL("https://forum.example/?s=post/del");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                
                // 添加登录 Cookie
                String loginCookie = getLoginCookie();
                // With no stored cookie the request goes out without a Cookie header and relies on
                // the server's reply.
                if (!loginCookie.isEmpty()) {
                    urlConnection.setRequestProperty("Cookie", loginCookie);
                }
                
                urlConnection.setDoOutput(true);
                // The fixed length must equal the number of bytes written below; both use
                // getBytes() with the platform default charset, so they match.
                urlConnection.setFixedLengthStreamingMode(data.getBytes().length);
                urlConnection.setRequestProperty("Accept", "application/json, text/javascript, */*;q=0.01");
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                urlConnection.setFixedLengthStreamingMode(data.getBytes().length);
                BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                out.write(data.getBytes());
                out.flush();
                out.close();
                // Reading the status sends the request; only HTTP 200 returns the body, joined
                // with its line breaks removed.
                int status = urlConnection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    return sb.toString();
                } else {
                    // Failure strings like this one are not JSON, so onPostExecute ends in its
                    // parse-error branch for them.
                    return "请求失败：" + status;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "请求异常：" + e.getMessage();
            } finally {
                // The connection is released on every path, including after an IOException.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        
        /**
         * Returns an empty string when no cookie was saved, which the caller treats as "send no
         * header".
         */
        private String getLoginCookie() {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getString(KEY_COOKIE, "" );
        }
    
        /**
         * Runs on the main thread; a toast is shown only when the reply has an info key, so a JSON
         * reply without it shows nothing.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response); try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("info")) {
                    String info = jsonObject.optString("info");
                    info = decodeUnicode(info);
                    createCustomToast(activity, info);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                    animation.setDuration(500); // set animation duration to 500 milliseconds
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
            }} catch (JSONException e) {
                e.printStackTrace();
                createCustomToast(activity, "解析错误，可能是无法链接到网络原因");
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                animation.setDuration(500); // set animation duration to 500 milliseconds
                customToast.getView().startAnimation(animation);
                showCustomToast();
                
            }

        }

        private String decodeUnicode(String encoded) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (true) {
                int start = encoded.indexOf("\\u", i);
                if (start == -1) {
                    sb.append(encoded.substring(i));
                    break;
                }
                sb.append(encoded, i, start);
                if (start + 5 < encoded.length()) {
                    // Non-hex digits make parseInt throw NumberFormatException, which the
                    // JSONException handler in onPostExecute does not catch.
                    sb.append((char) Integer.parseInt(encoded.substring(start + 2, start + 6), 16));
                    i = start + 6;
                } else {
                    // Too short for an escape: keep the rest as it is
                    sb.append(encoded.substring(start));
                    break;
                }
            }
            return sb.toString();
        }
    }
    
//置顶评论接口调用


    private class SetTopTask extends AsyncTask<String, Integer, String> {
        /**
         * SetTopTask posts tid, comment id and the top flag, using the same request and response
         * handling as the delete task.
         */
        @Override
        protected String doInBackground(String... params) {
            // Example: tzdid "12", pid "345" and top "1" give "tid=12&id=345&top=1"; none of the
            // values are URL-encoded.
            String data = "tid=" + tzdid + "&id=" + pid + "&top=" + top;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(setTopUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                
                // 添加登录 Cookie
                String loginCookie = getLoginCookie();
                if (!loginCookie.isEmpty()) {
                    urlConnection.setRequestProperty("Cookie", loginCookie);
                }
                
                urlConnection.setDoOutput(true);
                urlConnection.setFixedLengthStreamingMode(data.getBytes().length);
                urlConnection.setRequestProperty("Accept", "application/json, text/javascript, */*;q=0.01");
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                urlConnection.setFixedLengthStreamingMode(data.getBytes().length);
                BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                out.write(data.getBytes());
                out.flush();
                out.close();
                int status = urlConnection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    return sb.toString();
                } else {
                    return "请求失败：" + status;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "请求异常：" + e.getMessage();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        private String getLoginCookie() {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getString(KEY_COOKIE, "" );
        }
    
        /**
         * The msg key takes precedence and is shown as it is; the info key is shown only when msg
         * is absent, and only info gets escape decoding.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("msg")) {
                    String msg = jsonObject.optString("msg");
                    createCustomToast(activity, msg);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                    animation.setDuration(500); // set animation duration to 500 milliseconds
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
                } else if (jsonObject.has("info")) {
                    String info = jsonObject.optString("info");
                    String decodedInfo = decodeUnicode(info);
                    createCustomToast(activity, decodedInfo);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                    animation.setDuration(500); // set animation duration to 500 milliseconds
                    customToast.getView().startAnimation(animation);
                    showCustomToast();
                    // The comparison uses the raw info value rather than the decoded one; on a
                    // match the hosting activity is finished after the toast is shown.
                    if (info.equals("删除成功")) {
                        activity.finish();
                    }
            }} catch (JSONException e) {
                e.printStackTrace();
                createCustomToast(activity, "解析错误，可能是无法链接到网络原因");
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                animation.setDuration(500); // set animation duration to 500 milliseconds
                customToast.getView().startAnimation(animation);
                showCustomToast();
                
            }

        }

        /**
         * Same escape decoding as in DeleteCommentTask.
         */
        private String decodeUnicode(String encoded) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (true) {
                int start = encoded.indexOf("\\u", i);
                if (start == -1) {
                    sb.append(encoded.substring(i));
                    break;
                }
                sb.append(encoded, i, start);
                if (start + 5 < encoded.length()) {
                    sb.append((char) Integer.parseInt(encoded.substring(start + 2, start + 6), 16));
                    i = start + 6;
                } else {
                    // Too short for an escape: keep the rest as it is
                    sb.append(encoded.substring(start));
                    break;
                }
            }
            return sb.toString();
        }
    }

   //设置帖子状态接口
   private class SetStateTask extends AsyncTask<String, Integer, String> {
    /**
     * SetStateTask posts the thread id and state to the state endpoint, using the same header and
     * body handling as the other tasks.
     */
    @Override
    protected String doInBackground(String... params) {
        // The first execute argument is required; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String msg = params[0];
        
        // The encoded message is appended right after threadState with no separator;
        // URLEncoder.encode(String) uses the platform default charset.
        String data = "id=" + tzdid + "&state=" + threadState + URLEncoder.encode(msg);

        try {
            URL url = new URL(setStateUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            
            // 添加登录 Cookie
            String loginCookie = getLoginCookie();
            if (!loginCookie.isEmpty()) {
                urlConnection.setRequestProperty("Cookie", loginCookie);
            }
            
            urlConnection.setDoOutput(true);
            urlConnection.setFixedLengthStreamingMode(data.getBytes().length);
            urlConnection.setRequestProperty("Accept", "application/json, text/javascript, */*;q=0.01");
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setFixedLengthStreamingMode(data.getBytes().length);

            BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            out.write(data.getBytes());
            out.flush();
            out.close();

            // Unlike the other two tasks, this one has no finally block, so the connection is not
            // disconnected on any path.
            int status = urlConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                return sb.toString();
            } else {
                return "请求失败：" + status;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "请求异常：" + e.getMessage();
        }
    }
    private String getLoginCookie() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_COOKIE, "" );
    }

    /**
     * Same reply handling as SetTopTask: msg is shown first, decoded info second, and the activity
     * finishes when the raw info matches the fixed success text.
     */
    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("msg")) {
                String msg = jsonObject.optString("msg");
                createCustomToast(activity, msg);
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                animation.setDuration(500); // set animation duration to 500 milliseconds
                customToast.getView().startAnimation(animation);
                showCustomToast();
            } else if (jsonObject.has("info")) {
                String info = jsonObject.optString("info");
                String decodedInfo = decodeUnicode(info);
                createCustomToast(activity, decodedInfo);
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                animation.setDuration(500); // set animation duration to 500 milliseconds
                customToast.getView().startAnimation(animation);
                showCustomToast();
                if (info.equals("删除成功")) {
                    activity.finish();
                }
        }} catch (JSONException e) {
            e.printStackTrace();
            createCustomToast(activity, "解析错误，可能是无法链接到网络原因");
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                animation.setDuration(500); // set animation duration to 500 milliseconds
                customToast.getView().startAnimation(animation);
                showCustomToast();
            
        }

    }

    /**
     * Same escape decoding as in the other two tasks, including the six-char length check and the
     * NumberFormatException on bad hex digits.
     */
    private String decodeUnicode(String encoded) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (true) {
            int start = encoded.indexOf("\\u", i);
            if (start == -1) {
                sb.append(encoded.substring(i));
                break;
            }
            sb.append(encoded, i, start);
            if (start + 5 < encoded.length()) {
                sb.append((char) Integer.parseInt(encoded.substring(start + 2, start + 6), 16));
                i = start + 6;
            } else {
                // Too short for an escape: keep the rest as it is
                sb.append(encoded.substring(start));
                break;
            }
        }
        return sb.toString();
    }
}

}
