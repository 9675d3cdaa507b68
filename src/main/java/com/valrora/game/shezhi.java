/*
 * Settings screen that shows or hides account rows by the stored login flag, reports and clears
 * the app's internal cache, logs out, and opens several other screens. onCreate reads the user
 * name and email from the launching Intent and wires each row to an inner listener. The listeners
 * share the cacheSize and customToast fields. Cache handling walks getCacheDir recursively:
 * getFolderSize sums file lengths, getFormatSize turns the byte count into a label, and
 * deleteCache removes the directory's contents. Logging out empties LoginPref and returns to
 * MainActivity.
 */
package com.valrora.game;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;

public class shezhi extends Activity {
    private LinearLayout mClearCacheButton;
    private String cacheSize;
    private TextView mCacheSizeTextView;
    private SharedPreferences sharedPreferences;
    private static final String PREF_NAME = "LoginPref";
    private Toast customToast;
    @SuppressLint("ObsoleteSdkInt")
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置窗口属性，去掉标题并使状态栏透明
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置导航栏颜色
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
        }

        setContentView(R.layout.shezhi);

        Intent intent = getIntent();
        String userName = intent.getStringExtra("user");
        String email = intent.getStringExtra("email");

        // This local shadows the sharedPreferences field, which stays null until clearLoginData
        // assigns it.
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // A missing flag counts as logged out, so a fresh install or a cleared preference file
        // hides all six account rows.
        boolean isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false);

        LinearLayout tcdlLayout = findViewById(R.id.tcdl);
        LinearLayout bjzlLayout = findViewById(R.id.bjzl);
        LinearLayout yxLayout = findViewById(R.id.yx);
        LinearLayout bjzllLayout = findViewById(R.id.bjzl1);
        LinearLayout xgmmdLayout = findViewById(R.id.xgmmd);
        xgmmdLayout.setOnClickListener(new OpenPasswordListener());
        LinearLayout yxllLayout = findViewById(R.id.yx1);

        if (!isLoggedIn) {
            // 未登录，隐藏相应的 LinearLayout
            tcdlLayout.setVisibility(View.GONE);
            bjzlLayout.setVisibility(View.GONE);
            xgmmdLayout.setVisibility(View.GONE);
            bjzllLayout.setVisibility(View.GONE);
            yxllLayout.setVisibility(View.GONE);
            yxLayout.setVisibility(View.GONE);
        } else {
            // 已登录，显示相应的 LinearLayout
            bjzlLayout.setVisibility(View.VISIBLE);
            tcdlLayout.setVisibility(View.VISIBLE);
            yxLayout.setVisibility(View.VISIBLE);
            bjzllLayout.setVisibility(View.VISIBLE);
            yxllLayout.setVisibility(View.VISIBLE);
            xgmmdLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout bbLayout = findViewById(R.id.bb);
        bbLayout.setOnClickListener(new VersionCheckListener());
        LinearLayout syxyLayout = findViewById(R.id.syxy);
        syxyLayout.setOnClickListener(new UserAgreementListener());
        mCacheSizeTextView = findViewById(R.id.qlhc);
        try {
            // The cleared-size toast reports the size ClearCacheListener measures just before clearing.
            cacheSize = getCacheSize(getCacheDir()); // 更新缓存大小
            mCacheSizeTextView.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
            // 处理异常
        }



        TextView emailView = findViewById(R.id.yxd);
        // setText treats null as empty text, so a launch without an email extra shows an empty
        // field.
        emailView.setText(email);


        // The captured user name, possibly null, is passed on unchanged when the edit row is
        // tapped.
        bjzlLayout.setOnClickListener(new EditProfileListener(userName));
        tcdlLayout.setOnClickListener(new LogoutListener());

        mClearCacheButton = findViewById(R.id.ql);
        updateCacheSize(); // 获取初始缓存大小

        mClearCacheButton.setOnClickListener(new ClearCacheListener());

    }
    /**
     * Has the View-parameter signature of a click handler and only closes this screen.
     */
    public void tuichu(View view) {
        finish();
    }
    /**
     * Removes every key in LoginPref, not just the flag, so the stored cookie goes too. commit
     * writes synchronously, so the state is gone before MainActivity starts.
     */
    private void clearLoginData() {
        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear(); // 清除所有登录信息
        editor.commit(); // 提交更改
    }

    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    // 获取文件夹的大小
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        // listFiles returns null for a missing or unreadable directory. The loop then throws
        // NullPointerException, which the callers of getCacheSize catch, leaving the label
        // unchanged.
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                // Recurses into subdirectories, so the result is the total length of every regular
                // file below file; directories themselves add nothing.
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    class LogoutListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 清除登录数据
            clearLoginData();

            // 返回MainActivity
            Intent intent = new Intent(shezhi.this, MainActivity.class);
            // CLEAR_TOP reuses a MainActivity already in the task and removes the activities above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void updateCacheSize() {
        try {
            String cacheSize = getCacheSize(getCacheDir()); // 获取缓存大小
            mCacheSizeTextView.setText(cacheSize); // 在TextView中显示缓存大小
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ClearCacheListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // If measuring fails, cacheSize keeps its previous value and the toast reports that.
            try {
                cacheSize = getCacheSize(getCacheDir()); // 清除前的缓存大小
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Measure, delete, measure again: the label then shows what is left, and the toast
            // shows what was there before.
            deleteCache(getCacheDir()); // 清除缓存
            updateCacheSize(); // 更新界面上的缓存大小
            createCustomToast(shezhi.this, "已清除:" + cacheSize);
            showCustomToast();
        }
    }

    /**
     * Deletes the contents depth-first, so each subdirectory is empty when its own delete runs.
     * The directory passed in is kept, and delete's boolean result is not read.
     */
    private static void deleteCache(File file) {
        if (file == null || !file.isDirectory()) {
            return;
        }

        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    deleteCache(fileList[i]);
                }
                fileList[i].delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 处理异常
        }
    }
    class EditProfileListener implements View.OnClickListener {
        private final String userName;

        EditProfileListener(String user) {
            this.userName = user;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(shezhi.this, bjzld.class);
            intent.putExtra("user", userName);
            startActivity(intent);
        }
    }
    class UserAgreementListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Fixed address passed to neizhi under the "url" extra.
            String ggxyUrl = "https://content.example/ggxy/syxy.html";


            Intent intent = new Intent(shezhi.this, neizhi.class);
            intent.putExtra("url", ggxyUrl);
            startActivity(intent);
        }
    }
    /**
     * Shows the fixed up-to-date message; no version is checked.
     */
    class VersionCheckListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 弹出Toast提示
            createCustomToast(shezhi.this, "已是最新版本");
            showCustomToast();
        }
    }
       class OpenPasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(shezhi.this, xgmm.class);
            startActivity(intent);
        }
    }

    /**
     * Treats size as bytes and divides by 1024 per step, stopping at the first unit below 1024;
     * values under 1024 bytes get no unit suffix. Examples: 5 gives 5, 512 gives 512.00, 1536
     * gives 1.5KB, 15360 gives 15.00KB.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {

            return formatDecimal(size, !(size >= 10)) + "";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {

            return formatDecimal(kiloByte, !(kiloByte >= 10)) + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {

            return formatDecimal(megaByte, !(megaByte >= 10)) + "MB";
        }

        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {

            return formatDecimal(gigaByte, !(gigaByte >= 10)) + "GB";
        }

        return formatDecimal(teraByte, !(teraByte >= 10)) + "TB";
    }

    /**
     * Below ten, at most one decimal with a trailing zero dropped: 2.0 gives 2, and 1.25 gives 1.2
     * under half-even rounding. From ten up, exactly two decimals: 15 gives 15.00.
     */
    private static String formatDecimal(double size, boolean belowTen) {
        DecimalFormat df;
        if (belowTen) {

            df = new DecimalFormat("#.#");
        } else {

            df = new DecimalFormat("#.00");
        }
        return df.format(size);
    }

    /**
     * Builds a new centred, short Toast from the custom_toast layout on each call; showCustomToast
     * must follow to display it.
     */
    private void createCustomToast(Context context, String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_toast, null);

        TextView toastText = view.findViewById(R.id.toast_text);
        toastText.setText(message);

        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(view);
    }

    /**
     * customToast is null only before the first createCustomToast.
     */
    private void showCustomToast() {
        if (customToast != null) {
            customToast.show();
        }
    }

}
