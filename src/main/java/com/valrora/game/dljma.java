/*
 * Runs a login screen. On creation it animates its views in, and if a stored flag says a login
 * already succeeded it opens the main screen and finishes. A login tap with both fields filled
 * shows a spinner that cannot be cancelled, then posts the credentials as a form on a worker
 * thread. The JSON reply decides between two outcomes: the username, a login flag and the returned
 * cookie are written to the shared preferences file and the main screen opens, or a message toast
 * is posted to the UI thread. The progress dialog is handed to each posted runnable so that
 * whichever runs dismisses it. The single customToast field is rebuilt by createCustomToast before
 * every showCustomToast call.
 */
package com.valrora.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class dljma extends Activity {

    private EditText etUsername, etPassword;
    private LinearLayout btnLogin;
   

    /**
     * The preference file name and cookie key match the ones grrz reads, so renaming either here
     * stops the cookie from reaching its requests.
     */
    private static final String PREF_NAME = "LoginPref";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_COOKIE = "cookie";

    /**
     * Assigned in onCreate before any listener is attached, so saveLoginData and the login-state
     * check can rely on it being set.
     */
    private SharedPreferences sharedPreferences;
    

    private ImageView imageView;
    


    
  

    private LinearLayout registerButton;
    
    private TextView tvTitle;
    private TextView tvDescription;

    // 声明Toast对象
    private Toast customToast;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 沉浸式全屏布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                                 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 保持布局稳定
                                     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 布局延伸到导航栏下方
                                     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 布局延伸到状态栏下方
                                     | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // 沉浸式粘性模式
           
        }
        setContentView(R.layout.dljm);

        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
       

        tvTitle = findViewById(R.id.tv_title); // 导航标题
        tvDescription = findViewById(R.id.tv_description); // 描述
        // Must be fetched before the isLoggedIn read below, which is the first use.
        sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        
        // 动画执行
        slideFromLeftAnimation(tvTitle, 0, 1000);
        slideFromLeftAnimation(tvDescription, 0, 1000);
        slideFromBottomAnimation(imageView, 0, 1000); // 从底部向上滑动
        
        

        /////////////////////////////////////////////////用户数据判断//////////////////////////////////////////////
        boolean isLoggedIn = sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false);
        // startMainActivity already finishes this activity, but onCreate does not return here, so
        // the listener and animation setup below still runs.
        if (isLoggedIn) {
            // 存在登录数据，启动主界面
            startMainActivity();
            
            // 关闭当前页面
            finish();
        }
        

        ////////////////////////////////////////////////////注册页面跳转////////////////////////////////////////////////
        LinearLayout zcButton = findViewById(R.id.zc);
        // RegisterClickListener resolves the registration screen by class name at tap time.
        zcButton.setOnClickListener(new RegisterClickListener());

        ///////////////////////////////////////////////////登录按钮被点击////////////////////////////////////////////////
        btnLogin.setOnClickListener(new LoginClickListener());

     
        btnLogin = findViewById(R.id.btn_login);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        // registerButton is only assigned here; the other three lookups return the same views
        // found above.
        registerButton = findViewById(R.id.zc);

        // 为登录按钮设置上滑出来动画
        slideUpAnimation(btnLogin, 600, 400);
        slideUpAnimation(etUsername, 300, 500);
        slideUpAnimation(etPassword, 400, 300);
        slideUpAnimation(registerButton, 700, 600);
    }

   
    // 创建一个方法来设置从左侧滑入动画
    private void slideFromLeftAnimation(TextView textView, long startDelay, long duration) {
        // 创建一个从左侧滑入动画
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(textView, "translationX", -500, 0);
        // translationX runs from -500 to 0 pixels, so the text starts 500 px left of its layout
        // position; the delay of 0 passed from onCreate starts it at once.
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    // 创建一个方法来设置上滑出来动画
    private void slideUpAnimation(View view, long delay, long duration) {
        // 创建一个从底部向上滑动的动画
        TranslateAnimation animation = new TranslateAnimation(
           Animation.RELATIVE_TO_SELF, 0, // fromXValue
           Animation.RELATIVE_TO_SELF, 0, // toXValue
           Animation.RELATIVE_TO_SELF, 1, // fromYValue
           Animation.RELATIVE_TO_SELF, 0); // toYValue
        // With RELATIVE_TO_SELF and a fromY of 1, the view starts one of its own heights lower; a
        // 120 px tall field begins 120 px down and rises to 0.
        animation.setStartOffset(delay); // 设置延迟时间
        animation.setDuration(duration); // 设置动画持续时间
        view.startAnimation(animation); // 将动画应用到View上
    }


    /**
     * Fades the image from transparent to opaque while it rises from 500 px below; the set's delay
     * and duration apply to both children because playTogether runs them side by side.
     */
    private void slideFromBottomAnimation(ImageView imageView, long startDelay, long duration) {
    // 创建透明度动画
    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);

    // 创建向上滑动动画
    ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(imageView, "translationY", 500f, 0f);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setStartDelay(startDelay);
    animatorSet.setDuration(duration);
    animatorSet.playTogether(alphaAnimator, slideUpAnimator);
    animatorSet.start();
}


    


    /**
     * The public signature with one View parameter is the shape an XML onClick handler needs;
     * finishing returns to the previous screen.
     */
    public void tuichu(View view) {
        finish();
    }


    //注册按钮被点击事件
    class RegisterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String activityName = "com.valrora.game.zhucel";
            Class<?> activityClass;

            try {
                // A missing class is rethrown as NoClassDefFoundError, an Error, so ordinary
                // exception handlers do not catch it and the tap crashes.
                activityClass = Class.forName(activityName);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }

            Intent registerIntent = new Intent(dljma.this, activityClass);
            startActivity(registerIntent); 
        }
    }
    

    //登录按钮被点击事件
    class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String username = etUsername.getText().toString();
            String password = etPassword.getText().toString();

            // Only truly empty fields are rejected; a field holding just spaces passes and is sent
            // to login.
            if (username.isEmpty() || password.isEmpty()) {

            // This call must come before customToast.getView(), because the field is only assigned
            // inside createCustomToast.
            createCustomToast(dljma.this, "请输入用户或和密码");

            // 为Toast应用动画
            Animation animation = AnimationUtils.loadAnimation(dljma.this, R.anim.slide_in_from_top);
            animation.setDuration(500); // 设置动画持续时间为500毫秒

            // 获取Toast的视图并设置动画
            customToast.getView().startAnimation(animation);

            // 显示Toast
            showCustomToast();

        } else {
            login(username, password);
        }
        }
    }


    // 登录请求网络
    private void login(String username, String password) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在登录，请稍候...");
        // Not cancelable, so the spinner stays until one of LoginTask's outcome paths dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // A new thread per tap keeps the blocking HTTP call off the main thread, where Android
        // refuses network access.
        new Thread(new LoginTask(username, password, progressDialog)).start();

    }

    // 登录任务类
    class LoginTask implements Runnable {
    private final String username;
    private final String password;
    private final ProgressDialog progressDialog;

    LoginTask(String username, String password, ProgressDialog progressDialog) {
        this.username = username;
        this.password = password;
        this.progressDialog = progressDialog;
    }

    public void run() {
    try {
        URL url = new URL("https://game-server.example/?Api/login");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // URLEncoder turns "a b&c" into "a+b%26c", so a name or password holding & or = cannot
        // split the form into extra fields.
        String params = "user=" + URLEncoder.encode(username, "UTF-8") + "&pass=" + URLEncoder.encode(password, "UTF-8");
        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        // writeBytes keeps only the low byte of each char, which loses nothing here because the
        // encoded string is pure ASCII.
        outputStream.writeBytes(params);
        outputStream.flush();
        outputStream.close();
        // Only exactly 200 is read; any other code, including other 2xx codes, goes to
        // ShowLoginErrorRunnable.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // 创建一个 BufferedReader，用于读取服务器返回的输入流
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // 创建一个 StringBuilder，用于构建服务器返回的字符串
            StringBuilder responseBuilder = new StringBuilder();
            // 读取服务器返回的每一行字符串，直到读取完所有数据
            String line;
            // readLine strips line breaks, which JSON parsing does not need.
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }
            // 关闭 BufferedReader
            reader.close();
            // 使用 JSONObject 来解析服务器返回的字符串
            JSONObject responseJson = new JSONObject(responseBuilder.toString());
            // 获取 JSON 对象中的 error 字段值
            boolean error = responseJson.getBoolean("error");
            // getBoolean throws when the field is missing or not a boolean, which sends the run to
            // the catch below and shows the network message.
            if (error) { // 如果 error 为 true，表示登录成功
                // 获取服务器返回的 Cookie 字符串
                String cookies = connection.getHeaderField("Set-Cookie");
                // 保存登录信息和 Cookie 到 SharedPreferences 中
                saveLoginData(username, password, cookies);
                // 关闭进度框（dismiss 可在工作线程调用，会转到其界面线程执行）
                progressDialog.dismiss();
                // 启动主页面
                startMainActivity();
                // 结束登录页面
                finish();
            } else { // 如果 error 为 false，表示登录失败
                // 获取 JSON 对象中的 msg 字段值
                String message = responseJson.getString("msg");
                // 创建一个 Runnable，用于在 UI 线程中更新 UI
                runOnUiThread(new ShowLoginMessageRunnable(progressDialog, message));
            }
        } else { // 如果服务器返回的响应码不是 200，表示登录失败
            // 创建一个 Runnable，用于在 UI 线程中更新 UI
            runOnUiThread(new ShowLoginErrorRunnable(progressDialog));
        }
    } catch (Exception e) { // 捕获网络请求异常
        // Catches I/O failures as well as malformed JSON or a missing msg field, so every one of
        // them ends in the network-error toast.
        e.printStackTrace();
        // 创建一个 Runnable，用于在 UI 线程中更新 UI
        runOnUiThread(new ShowNetworkErrorRunnable(progressDialog));
    }
}

    // 显示登录结果消息的任务类
    class ShowLoginMessageRunnable implements Runnable {
        private final ProgressDialog progressDialog;
        private final String message;

        ShowLoginMessageRunnable(ProgressDialog progressDialog, String message) {
            this.progressDialog = progressDialog;
            this.message = message;
        }

        /**
         * Posted with runOnUiThread, where views and toasts may be touched; the dialog is
         * dismissed first so the spinner is gone before the toast appears.
         */
        public void run() {
            progressDialog.dismiss();
            createCustomToast(dljma.this, message);
            Animation animation = AnimationUtils.loadAnimation(dljma.this, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }

    // 显示登录错误消息的任务类
    class ShowLoginErrorRunnable implements Runnable {
        private final ProgressDialog progressDialog;

        ShowLoginErrorRunnable(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        /**
         * Reached when the server answers with anything but 200; the server's body is not read.
         */
        public void run() {
            progressDialog.dismiss();
            createCustomToast(dljma.this, "登录失败，服务器返回错误");
            Animation animation = AnimationUtils.loadAnimation(dljma.this, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }

    // 显示网络错误消息的任务类
    class ShowNetworkErrorRunnable implements Runnable {
        private final ProgressDialog progressDialog;

        ShowNetworkErrorRunnable(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        /**
         * Reached for any exception in LoginTask, not only network ones.
         */
        public void run() {
            progressDialog.dismiss();
            createCustomToast(dljma.this, "登录失败请检查网络");
            Animation animation = AnimationUtils.loadAnimation(dljma.this, R.anim.slide_in_from_top);
            animation.setDuration(500);
            customToast.getView().startAnimation(animation);
            showCustomToast();
        }
    }
}


    // 创建一个方法来保存登录成功后的信息
    private void saveLoginData(String username, String password, String cookies) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later getBoolean in this process sees the login flag immediately.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_USERNAME, username);
        // 密码不以明文保存，并清除旧版本留下的明文密码；之后的请求只用 Cookie
        editor.remove(KEY_PASSWORD);
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        // If the server sends several Set-Cookie headers, getHeaderField returns only the last
        // one, and that single value is what gets stored.
        editor.putString(KEY_COOKIE, cookies);
        editor.apply();
    }
    
    //检测成功跳转主页面
    private void startMainActivity() {
        String activityName = "com.valrora.game.MainActivity";
        Class<?> activityClass;
    
            try {
                activityClass = Class.forName(activityName);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
    
            Intent mainIntent = new Intent(dljma.this, activityClass);
            // CLEAR_TOP removes any activities above an existing main-screen instance in the task
            // instead of stacking another one on top.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            // Removes the login screen from the back stack, so Back from the main screen does not
            // return here.
            finish();
        

        }
    //创建自定义Toast提示
    private void createCustomToast(Context context, String message) {
    // Inflating with a null root drops the layout params of the XML root element; the Toast
    // supplies its own placement.
    View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
    TextView textView = view.findViewById(R.id.toast_text);
    textView.setText(message);

    // Each call replaces the field, so showCustomToast always shows the most recently built toast.
    customToast = new Toast(context);
    customToast.setDuration(Toast.LENGTH_SHORT);
    customToast.setGravity(Gravity.CENTER, 0, 0); // 更改位置
    customToast.setView(view);
    }

    private void showCustomToast() {
        // Guards the case where no toast has been built yet.
        if (customToast != null) {
            customToast.show();
        }
    }
    

   


        
    
}
