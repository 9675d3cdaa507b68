/*
 * Opens a bottom-sheet task list when a trigger layout is tapped, but only for a logged-in user.
 * initializeTaskDialog must run first: it stores the activity and layout, builds the
 * non-cancelable progress dialog and attaches the click listener. A tap reads the login flag from
 * preferences and either starts a GetDataTask or shows a toast and opens the login screen. The
 * task opens an empty task dialog, fetches an HTML page on a worker thread with the stored cookie,
 * and scrapes titles, contents and badges into newline-joined strings. Back on the main thread it
 * inflates one row per string or, after an error, shows a toast and closes the dialog.
 */
package com.valrora.game;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class mrrw {
    /**
     * Name and key of the preference file that holds the login cookie.
     */
    private static String KEY_COOKIE = "cookie";
    private static String PREF_NAME = "LoginPref";

    /**
     * Created in each initializeTaskDialog call and reused by every GetDataTask: onPreExecute
     * shows it and onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;
    private LinearLayout triggerLayout;
    private Activity activity;
    /**
     * Replaced by a new Dialog each time showTaskDialog runs; onPostExecute fills whichever one is
     * current and hideTaskDialog dismisses it.
     */
    private Dialog taskDialog;

    /**
     * Must be called before any tap, since the listener and the task read activity and
     * progressDialog from these fields.
     */
    public void initializeTaskDialog(Activity activity, LinearLayout triggerLayout) {
        this.activity = activity;
        this.triggerLayout = triggerLayout;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("数据正在加载，请稍候...");
        // Back and outside taps can't close the spinner, so it stays until onPostExecute dismisses
        // it.
        progressDialog.setCancelable(false);

        triggerLayout.setOnClickListener(new LoginCheckClickListener(activity));
    }

    /**
     * A fresh instance is made on each tap, because an AsyncTask can execute only once; that is
     * also why requestFail always starts false.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<String>> {
        /**
         * Both flags are set together, and only when an IOException ends the request; either one
         * sends onPostExecute to the failure branch.
         */
        private boolean requestFail = false;
        private boolean isLoadingFail = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingFail = false; // 重置加载失败标志
            // The task dialog opens first with an empty list; rows are added to it only in
            // onPostExecute.
            showTaskDialog(activity);
            showSoftKeyboard(activity);
            progressDialog.show();
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> taskList = new ArrayList<>();

            try {
                // 首先获取完整的数据
                URL url = new URL("https://game-server.example/plugins/task.html");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                // 获取存储的Cookie
                String cookie = getLoginCookie();

                // 如果Cookie不为空，则将其添加到请求头中
                if (!cookie.isEmpty()) {
                    urlConnection.setRequestProperty("Cookie", cookie);
                }

                // getInputStream sends the request, and an HTTP error status of 400 or above makes
                // it throw, which lands in the catch below.
                InputStream in = urlConnection.getInputStream();
                String responseString = convertInputStreamToString(in);

                // 提取h1标签内容
                Pattern h1Pattern = Pattern.compile("<h1>(.*?)</h1>");
                // The whole page is a single line, so . can match across what were line breaks in
                // the HTML. Only bare h1 tags without attributes match, and each one becomes one
                // task entry, in page order.
                Matcher h1Matcher = h1Pattern.matcher(responseString);
                while (h1Matcher.find()) {
                    String h1Content = h1Matcher.group(1).trim(); // 获取h1标签内的文本内容
                    taskList.add(h1Content);
                }

                // 提取第一个<p>标签内容
                Pattern pPattern = Pattern.compile("<div class=\"content\">.*?<p>(.*?)</p>.*?</div>");
                // Each match runs from a content div to the next </div>, so only the first <p>
                // after each such div is captured, in page order.
                Matcher pMatcher = pPattern.matcher(responseString);
                List<String> pContents = new ArrayList<>();

                while (pMatcher.find()) {
                    String pContent = pMatcher.group(1).trim(); // 获取第一个<p>标签内的文本内容
                    pContents.add(pContent);
                }

                // 将第一个<p>标签内容添加到任务标题后面
                for (int i = 0; i < taskList.size(); i++) {
                    String taskItem = taskList.get(i);
                    if (i < pContents.size()) {
                        String pContent = pContents.get(i);
                        // A line break never occurs in responseString (readLine drops them), so it
                        // keeps the parts apart even when a title or content holds spaces.
                        taskItem += "\n" + pContent; // 在标题后面加上一个换行和第一个<p>标签内容
                    }
                    taskList.set(i, taskItem);
                }

                // 提取badge标签内容
                Pattern badgePattern = Pattern.compile("<div class=\"right\" class=\"actionsheet-item\">\\s*<span class=\"badge[^>]*>(.*?)<\\/span>");
                // The div must carry both class attributes written exactly like this, then
                // optional whitespace, then a span whose class starts with badge.
                Matcher badgeMatcher = badgePattern.matcher(responseString);
                List<String> badgeContents = new ArrayList<>();
                while (badgeMatcher.find()) {
                    String badgeContent = badgeMatcher.group(1).trim(); // 获取badge标签内的文本内容
                    badgeContents.add(badgeContent);
                }

                // 将badge标签内容添加到任务列表后面
                for (int i = 0; i < Math.min(taskList.size(), badgeContents.size()); i++) {
                    String taskItem = taskList.get(i);
                    String badgeContent = badgeContents.get(i);
                    taskItem += "\n" + badgeContent; // 在末尾加上一个换行和badge的内容
                    taskList.set(i, taskItem);
                }

            } catch (IOException e) {
                e.printStackTrace();
                requestFail = true; // 标记请求失败
                isLoadingFail = true; // 标记加载失败
            }
            return taskList;
        }

        @Override
        protected void onPostExecute(List<String> taskList) {
            super.onPostExecute(taskList);
            // Once the activity is destroyed (rotated or closed) its windows are gone, and
            // dismissing a dialog whose window has been removed throws.
            if (activity.isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            if (!requestFail && !isLoadingFail) {
                // rwa is a container in the nhrw layout that showTaskDialog set, and rows are
                // appended to it.
                LinearLayout linearLayout = taskDialog.findViewById(R.id.rwa);
                LayoutInflater inflater = LayoutInflater.from(activity);

                for (String task : taskList) {
                    View taskView = inflater.inflate(R.layout.item_textview, null);

                    TextView textView1 = taskView.findViewById(R.id.textView1);
                    TextView textView2 = taskView.findViewById(R.id.textView2);
                    TextView statusView = taskView.findViewById(R.id.rwwc);

                    // 将任务项分割成部分
                    String[] taskParts = task.split("\n", 3);
                    if (taskParts.length >= 1) {
                        textView1.setText(taskParts[0]); // 设置标题
                    }
                    if (taskParts.length >= 2) {
                        textView2.setText(taskParts[1]); // 设置内容
                    }
                    if (taskParts.length >= 3) {
                        statusView.setText(taskParts[2]); // 设置状态
                    }

                    linearLayout.addView(taskView);
                }
            } else {
                // 显示加载失败的 Toast
                createCustomToast(activity, "加载数据失败，无法打开任务列表");
                // createCustomToast has just replaced customToast, so getView returns the view
                // built for this message.
                Animation slideInFromTop = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                slideInFromTop.setDuration(500);
                customToast.getView().startAnimation(slideInFromTop);
                showCustomToast();
                // Dismissing triggers TaskDialogDismissListener.
                hideTaskDialog();
            }
        }

        /**
         * Returns an empty string when no cookie is stored, which makes the request go out without
         * a Cookie header.
         */
        private String getLoginCookie() {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
            return sharedPreferences.getString("cookie", "");
        }

        /**
         * Joins the lines with nothing between them and reads them with the platform default
         * charset. A read error stops reading and returns the text gathered so far; closing the
         * reader also closes the connection stream.
         */
        private String convertInputStreamToString(InputStream inputStream) {
            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return stringBuilder.toString();
        }
    }

    // 用于展示自定义 Toast 的方法
    private Toast customToast;

    /**
     * Both callers need this to run before they call customToast.getView(), and each call replaces
     * the previous toast.
     */
    private void createCustomToast(Context context, String message) {
        // 加载自定义布局作为 Toast 的视图
        View customToastView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView textView = customToastView.findViewById(R.id.toast_text);
        textView.setText(message);

        // 创建 Toast
        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0); // 居中
        customToast.setView(customToastView);
    }

    private void showCustomToast() {
        if (customToast != null) {
            customToast.show();
        }
    }

    /**
     * Builds a new dialog on each call. Its window fills the screen width, takes the height of its
     * content and sits at the bottom of the screen.
     */
    private void showTaskDialog(Activity activity) {
        taskDialog = new Dialog(activity);
        taskDialog.setContentView(R.layout.nhrw);

        Window window = taskDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // 设置 OnDismissListener 监听器
        taskDialog.setOnDismissListener(new TaskDialogDismissListener(activity));

        // 设置过渡动画
        window.setWindowAnimations(R.style.DialogAnimation);

        // A fully transparent background, so only the layout's own background shows.
        taskDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        taskDialog.getWindow().setNavigationBarColor(Color.WHITE); // 设置导航栏颜色为白色
        // 获取屏幕高度
        View contentView = activity.getWindow().getDecorView().getRootView();
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getHeight();
        int keyboardHeight = screenHeight - r.bottom;
        // 设置任务对话框的大小，使其宽度占满全屏，高度由内容决定
        taskDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置任务对话框的位置
        WindowManager.LayoutParams params = taskDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM; // 将对话框放置在屏幕底部
        taskDialog.getWindow().setAttributes(params);
        // 展示任务对话框
        taskDialog.show();
    }

    // 隐藏任务对话框的方法
    private void hideTaskDialog() {
        // showTaskDialog has always run by this point, because onPreExecute calls it before the
        // task starts.
        taskDialog.dismiss();
    }
    // 定义一个 OnClickListener 类
    class LoginCheckClickListener implements View.OnClickListener {
        private final Activity activity;

        // 构造方法保存 activity
        LoginCheckClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // 检查登录状态的逻辑
            SharedPreferences sharedPreferences = activity.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
            // The login flag and the cookie live in the same preference file, and a missing flag
            // counts as logged out.
            boolean isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false);

            if (isLoggedIn) {
                // 如果已经登录，执行展示任务对话框的操作
                new GetDataTask().execute();
            } else {
                // 如果未登录，执行登录相应的操作
                // 创建自定义 Toast
                createCustomToast(activity, "您还未登录账号，请先登录");
                Animation slideInFromTop = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                slideInFromTop.setDuration(500);
                customToast.getView().startAnimation(slideInFromTop);
                showCustomToast();
                // 打开登录页面
                Intent intent;
                try {
                    // The login activity is looked up by name at run time. A missing class is
                    // rethrown as the unchecked NoClassDefFoundError, so onClick needs no throws
                    // clause.
                    intent = new Intent(activity, Class.forName("com.valrora.game.dljma"));
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                activity.startActivity(intent);
            }
        }
    }

    // 定义一个 OnDismissListener 类
    class TaskDialogDismissListener implements DialogInterface.OnDismissListener {
        private final Activity activity;

        // 构造方法保存 activity
        TaskDialogDismissListener(Activity activity) {
            this.activity = activity;
        }

        /**
         * Runs on every dismissal of the task dialog, whether through hideTaskDialog or by the
         * user.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            // 在这里处理 Dialog 关闭后的操作
            hideSoftKeyboard(activity);
        }
    }
    private void showSoftKeyboard(Activity activity) {
        // 检查焦点是否在可编辑的视图上
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null) {
            // 如果没有焦点视图，可以选择将焦点置于一个合适的可编辑视图上
            // 例如，将焦点置于一个 EditText 上
            focusedView = new View(activity);
        }
    }

    private void hideSoftKeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
        }
    }
}
