/*
 * Runs a screen for composing a forum post: a title and a content field, a board chosen through
 * the xzbk activity, emoji tokens that display as inline images, and picked images that are
 * uploaded before the post is sent. A board pick comes back through onActivityResult as name and
 * id extras. A picked image is sent by UploadImageTask, and the server paths it returns build up
 * the comma-separated img field, which its delete buttons edit. On submit, title and content are
 * copied into fields that PublishTask reads on a worker thread, together with id and img, and sent
 * as a form post carrying the stored login cookie. The content field only gets working emoji
 * buttons after it first gains focus, because that is where initImageClickListener is called.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class fabiao extends Activity {
    /**
     * Matched in onActivityResult to start an upload of the returned image URI.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * Matched in onActivityResult to read the board's name and id extras returned by the xzbk
     * activity.
     */
    private static int REQUEST_CODE_SELECT_DATA = 2; // 定义请求码

    /**
     * The bar that KeyboardLayoutListener moves so it sits just above the soft keyboard, or at the
     * bottom of the screen when the keyboard is hidden.
     */
    private LinearLayout srkbLayout;
    /**
     * Only used to build the blue board label; stays null until a board is chosen.
     */
    private String name;
    /**
     * Sent unencoded as the forum parameter; while null, PublishTask sends an empty value.
     */
    private String id;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * title and content are set on the UI thread at submit time and read by PublishTask on its
     * worker thread.
     */
    private String title;
    private String content;
    /**
     * Comma-separated server paths of uploaded images, for example "a.jpg,b.jpg". It is appended
     * to after each successful upload and rewritten by RemoveImageListener, and PublishTask sends
     * it as the img parameter.
     */
    private String img = "";//设置图片默认空
    private Uri imageUri;
    /**
     * PublishTask reads the same preference file and key through its own literal strings, so the
     * two must change together.
     */
    private static final String PREF_NAME = "LoginPref";
    private static final String KEY_COOKIE = "cookie";
    /**
     * Replaced by createCustomToast each time a message is shown; showCustomToast shows whichever
     * toast was built last.
     */
    private Toast customToast;
    /**
     * Written by UploadImageTask on its worker thread and read in its onPostExecute.
     */
    private String msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, because Android refuses window
        // features once content has been added.
        super.onCreate(savedInstanceState);
        //透明状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Keeps the keyboard closed when the screen opens, so no field starts with the keyboard
        // over the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        //透明状态栏
        setContentView(R.layout.fatie);
        // 获取 LinearLayout 并设置点击事件监听器
        LinearLayout xzbkLayout = findViewById(R.id.xzbk);
        // The board result is handled in onActivityResult under REQUEST_CODE_SELECT_DATA.
        xzbkLayout.setOnClickListener(new OpenXzbkListener());
        LinearLayout fabuLayout = findViewById(R.id.fbtz);
        fabuLayout.setOnClickListener(new SubmitPostListener());
        titleEdit = findViewById(R.id.ftbt);
        // The title and the content field each get their own watcher instance, each with its own
        // token map.
        titleEdit.addTextChangedListener(new SmileyTextWatcher(titleEdit));//设置表情过滤器
        contentEdit = findViewById(R.id.ftnr);
        contentEdit.addTextChangedListener(new SmileyTextWatcher(contentEdit));//设置表情过滤器
        ImageView emojiButton = findViewById(R.id.biaoqing);
        LinearLayout fabtph = findViewById(R.id.fbtph);
        LinearLayout bycba = findViewById(R.id.bycba);
        // The two panel listeners take the same two layouts in opposite order, so showing one
        // panel always hides the other.
        emojiButton.setOnClickListener(new EmojiPanelToggleListener(bycba, fabtph));//点击弹出表情框
        ImageView photoButton = findViewById(R.id.fbtpl);
        photoButton.setOnClickListener(new PhotoPanelToggleListener(fabtph, bycba));
        // tit is the same view as titleEdit, since both come from R.id.ftbt, so these listeners
        // sit on the field that already has the smiley watcher.
        EditText tit = findViewById(R.id.ftbt);
        tit.setOnClickListener(new TitleClickListener());//点击关闭图像表情框
        tit.setOnFocusChangeListener(new TitleFocusListener());//获取标题焦点关闭表情框
        EditText timi = findViewById(R.id.ftnr);//获取内容使得EditText内容可动态改变页面跟随
        ScrollView scrollView = findViewById(R.id.lmwd);//获取ScrollView
        srkbLayout = findViewById(R.id.srkb);
        // 获取根视图
        View rootView = getWindow().getDecorView().getRootView();

        // 添加键盘弹出和收起的监听器
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(rootView, scrollView, timi));
        timi.setOnClickListener(new ContentClickListener());
        // Gaining focus here wires every emoji button to the content field; the title field never
        // gets emoji insertion from the panel.
        timi.setOnFocusChangeListener(new ContentFocusListener(timi));
    }
    /**
     * Takes a View so it matches a click handler; it only closes this screen.
     */
    public void tuichu(View view) {
        finish();
    }
    /**
     * Creates a new ImageClickListener for every emoji button on each call, replacing the one set
     * before. Each button inserts its bracket token, which SmileyTextWatcher then draws as an
     * image. Tokens that are in the watcher's map but have no button here, such as "[贼眉鼠眼]", still
     * show as images when typed by hand.
     */
    private void initImageClickListener(EditText editText) {
        // 初始化并设置点击事件监听器
        ImageView ziya = findViewById(R.id.ziya); // 龇牙
        ziya.setOnClickListener(new ImageClickListener("[龇牙]", editText));
        ImageView weixiao = findViewById(R.id.weixiao); // 微笑
        weixiao.setOnClickListener(new ImageClickListener("[微笑]", editText));
        ImageView xiaoku = findViewById(R.id.xiaoku); // 笑哭
        xiaoku.setOnClickListener(new ImageClickListener("[笑哭]", editText));
        ImageView yacila = findViewById(R.id.yacila); // 呀刺啦
        yacila.setOnClickListener(new ImageClickListener("[呀刺啦]", editText));
        ImageView wadaku = findViewById(R.id.wadaku); // 哇哇大哭
        wadaku.setOnClickListener(new ImageClickListener("[哇哇大哭]", editText));
        ImageView bizui = findViewById(R.id.bizui); // 闭嘴
        bizui.setOnClickListener(new ImageClickListener("[闭嘴]", editText));
        ImageView dakou = findViewById(R.id.dakou); // 大口
        dakou.setOnClickListener(new ImageClickListener("[大口]", editText));
        ImageView ziyaxianqi = findViewById(R.id.ziyaxianqi); // 龇牙嫌弃
        ziyaxianqi.setOnClickListener(new ImageClickListener("[龇牙嫌弃]", editText));
        ImageView zhuangkelian = findViewById(R.id.zhuangkelian); // 装可怜
        zhuangkelian.setOnClickListener(new ImageClickListener("[装可怜]", editText));
        ImageView yunl = findViewById(R.id.yunl); // 晕了
        yunl.setOnClickListener(new ImageClickListener("[晕了]", editText));
        ImageView gzw = findViewById(R.id.gzw); // 关注我
        gzw.setOnClickListener(new ImageClickListener("[关注我]", editText));
        ImageView hao = findViewById(R.id.hao); // 好
        hao.setOnClickListener(new ImageClickListener("[好]", editText));
        ImageView huaji = findViewById(R.id.huaji); // 滑稽
        huaji.setOnClickListener(new ImageClickListener("[滑稽]", editText));
        ImageView dongm = findViewById(R.id.dongm); // 懂吗
        dongm.setOnClickListener(new ImageClickListener("[懂吗]", editText));
        ImageView fanyan = findViewById(R.id.fanyan); // 翻眼
        fanyan.setOnClickListener(new ImageClickListener("[翻眼]", editText));
        ImageView aixin = findViewById(R.id.aixin); // 爱心
        aixin.setOnClickListener(new ImageClickListener("[爱心]", editText));
        ImageView fennu = findViewById(R.id.fennu); // 愤怒
        fennu.setOnClickListener(new ImageClickListener("[愤怒]", editText));
        ImageView haixiu = findViewById(R.id.haixiu); // 害羞
        haixiu.setOnClickListener(new ImageClickListener("[害羞]", editText));
        ImageView haokun = findViewById(R.id.haokun); // 好困
        haokun.setOnClickListener(new ImageClickListener("[好困]", editText));
        ImageView keliansi = findViewById(R.id.keliansi); // 可怜死
        keliansi.setOnClickListener(new ImageClickListener("[可怜死]", editText));
        ImageView kule = findViewById(R.id.kule); // 哭了
        kule.setOnClickListener(new ImageClickListener("[哭了]", editText));
        ImageView koubi = findViewById(R.id.koubi); // 抠鼻
        koubi.setOnClickListener(new ImageClickListener("[抠鼻]", editText));
        ImageView kunle = findViewById(R.id.kunle); // 困了
        kunle.setOnClickListener(new ImageClickListener("[困了]", editText));
        ImageView kusile = findViewById(R.id.kusile); // 哭死了
        kusile.setOnClickListener(new ImageClickListener("[哭死了]", editText));
        ImageView kuxiao = findViewById(R.id.kuxiao); // 哭笑
        kuxiao.setOnClickListener(new ImageClickListener("[哭笑]", editText));
        ImageView kusi = findViewById(R.id.kusi); // 哭死
        kusi.setOnClickListener(new ImageClickListener("[哭死]", editText));
        ImageView liunbiti = findViewById(R.id.liunbiti); // 流鼻涕
        liunbiti.setOnClickListener(new ImageClickListener("[流鼻涕]", editText));
        ImageView mojinxiao = findViewById(R.id.mojinxiao); // 墨镜笑
        mojinxiao.setOnClickListener(new ImageClickListener("[墨镜笑]", editText));
        ImageView mojin = findViewById(R.id.mojin); // 墨镜
        mojin.setOnClickListener(new ImageClickListener("[墨镜]", editText));
        ImageView qiuaixin = findViewById(R.id.qiuaixin); // 求爱心
        qiuaixin.setOnClickListener(new ImageClickListener("[求爱心]", editText));
        ImageView qiuni = findViewById(R.id.qiuni); // 求你
        qiuni.setOnClickListener(new ImageClickListener("[求你]", editText));
        ImageView qiezi = findViewById(R.id.qiezi); // 茄子
        qiezi.setOnClickListener(new ImageClickListener("[茄子]", editText));
        ImageView shengqi = findViewById(R.id.shengqi); // 生气
        shengqi.setOnClickListener(new ImageClickListener("[生气]", editText));
        ImageView shuashuai = findViewById(R.id.shuashuai); // 耍帅
        shuashuai.setOnClickListener(new ImageClickListener("[耍帅]", editText));
        ImageView sikao = findViewById(R.id.sikao); // 思考
        sikao.setOnClickListener(new ImageClickListener("[思考]", editText));
        ImageView tiaoxi = findViewById(R.id.tiaoxi); // 调戏
        tiaoxi.setOnClickListener(new ImageClickListener("[调戏]", editText));
        ImageView tuoxie = findViewById(R.id.tuoxie); // 拖鞋
        tuoxie.setOnClickListener(new ImageClickListener("[拖鞋]", editText));
        ImageView tuxie = findViewById(R.id.tuxie); // 吐血
        tuxie.setOnClickListener(new ImageClickListener("[吐血]", editText));
        ImageView zhita = findViewById(R.id.zhita); // 指他
        zhita.setOnClickListener(new ImageClickListener("[指他]", editText));
        ImageView wuzuixiao = findViewById(R.id.wuzuixiao); // 捂嘴笑
        wuzuixiao.setOnClickListener(new ImageClickListener("[捂嘴笑]", editText));
        ImageView dianzan = findViewById(R.id.dianzan); // 点赞
        dianzan.setOnClickListener(new ImageClickListener("[点赞]", editText));
        ImageView guzhang = findViewById(R.id.guzhang); // 鼓掌
        guzhang.setOnClickListener(new ImageClickListener("[鼓掌]", editText));
        ImageView qiunile = findViewById(R.id.qiunile); // 求你了
        qiunile.setOnClickListener(new ImageClickListener("[求你了]", editText));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or empty result falls through both branches and changes nothing.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            String url = "https://forum.example/?post/upload.html";
            // THREAD_POOL_EXECUTOR lets several uploads run side by side; AsyncTask.execute would
            // run them one after another on a serial executor.
            new UploadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUri, url);
            LinearLayout imageList = findViewById(R.id.tpbj);
            LayoutInflater inflater = LayoutInflater.from(this);
            // A tplh row is added at once as a placeholder. UploadImageTask.onPostExecute later
            // clears tpbj and rebuilds it from img, whether the upload succeeded or not.
            View imageRow = inflater.inflate(R.layout.tplh, null);
            imageList.addView(imageRow);
        }else if(requestCode == REQUEST_CODE_SELECT_DATA && resultCode == RESULT_OK && data != null) {
            // An absent extra gives null, which string concatenation below shows as the text
            // "null".
            name = data.getStringExtra("name");
            id = data.getStringExtra("id");
            TextView dqbk = findViewById(R.id.dqbk);
            String text = "当前板块: " + name;
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
            // Only the board name is coloured: the span starts after the six-character prefix. For
            // the name "游戏", the text has 8 characters and the span covers 6 to 8.
            spannableString.setSpan(colorSpan, "当前板块: ".length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dqbk.setText(spannableString);
        }

    }
    /**
     * Opens the gallery; the chosen image comes back to onActivityResult under
     * REQUEST_CODE_PICK_IMAGE and is uploaded there.
     */
    public void oAvatarClicked(View v) {
        // 打开系统图库选择图片
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Copies the stream in 1024-byte chunks into memory and decodes it with the platform default
     * charset. The caller keeps ownership of the stream; it is not closed here.
     */
    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int i;
        while ((i = is.read(buffer)) != -1) {
            bo.write(buffer, 0, i);
        }
        return bo.toString();
    }
    /**
     * Returns an empty string when no cookie was saved, and callers then leave out the Cookie
     * header.
     */
    private String getLoginCookie() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_COOKIE, "");
    }
    /**
     * Builds the toast but does not show it, so callers can start an animation on its view first
     * and then call showCustomToast.
     */
    private void createCustomToast(Context context, String message) {
        View toastView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView toastText = toastView.findViewById(R.id.toast_text);
        toastText.setText(message);

        customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_SHORT);//设置显示的时长
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(toastView);
    }
    private void showCustomToast() {
        // Without this check, a call made before any toast was built would throw.
        if (customToast != null) {
            customToast.show();
        }
    }
    // 自定义点击事件监听器
    class OpenXzbkListener implements View.OnClickListener {
        private final fabiao activity;

        public OpenXzbkListener() {
            this.activity = fabiao.this;
        }

        @Override
        public void onClick(View view) {
            // 打开 xzbk 活动
            Intent intent = new Intent(this.activity, xzbk.class);
            activity.startActivityForResult(intent, REQUEST_CODE_SELECT_DATA);
        }
    }
    class SubmitPostListener implements View.OnClickListener {
        private final fabiao activity;

        public SubmitPostListener() {
            this.activity = fabiao.this;
        }

        @Override
        public void onClick(View view) {
            // 获取输入的标题和内容
            title = activity.titleEdit.getText().toString();
            content = activity.contentEdit.getText().toString();
            // 启动发帖任务
            new PublishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }
    /**
     * Draws emoji tokens as inline images while the text is still stored as bracketed words, so
     * the field's plain text, and what is posted, keeps the tokens.
     */
    public class SmileyTextWatcher implements TextWatcher {
        private EditText mEditText;
        /**
         * Matches "[" followed by one or more characters other than "]", then "]". In "hi[微笑]x" it
         * finds "[微笑]" at offsets 2 to 6; "[]" does not match, and "[[a]" matches whole.
         */
        private static final String SMILEY_PATTERN = "\\[[^\\]]+\\]";
        private static final Pattern PATTERN = Pattern.compile(SMILEY_PATTERN);
        /**
         * Keys are full tokens including the brackets; text in brackets with no entry stays plain
         * text.
         */
        private Map<String, Integer> mSmileyMap;//存放图片和表情图片id

        public SmileyTextWatcher(EditText editText) {
            mEditText = editText;
            initSmileyMap();//初始化表情图片map
        }

        private void initSmileyMap() {
            mSmileyMap = new HashMap<>();
            // 加载表情和对应的图片
            mSmileyMap.put("[微笑]", R.drawable.weixiao);
            mSmileyMap.put("[爱心]", R.drawable.aixin);
            mSmileyMap.put("[流鼻涕]", R.drawable.liunbiti);
            mSmileyMap.put("[贼眉鼠眼]", R.drawable.zeimsy);
            mSmileyMap.put("[抠鼻]", R.drawable.koubi);
            mSmileyMap.put("[哭了]", R.drawable.kule);
            mSmileyMap.put("[哭笑]", R.drawable.kuxiao);
            mSmileyMap.put("[愤怒]", R.drawable.fennu);
            mSmileyMap.put("[龇牙]", R.drawable.ziya);
            mSmileyMap.put("[害羞]", R.drawable.haixiu);
            mSmileyMap.put("[调戏]", R.drawable.tiaoxi);
            mSmileyMap.put("[晕了]", R.drawable.yunl);
            mSmileyMap.put("[闭嘴]", R.drawable.bizui);
            mSmileyMap.put("[指他]", R.drawable.zhita);
            mSmileyMap.put("[点赞]", R.drawable.dianzan);
            mSmileyMap.put("[鼓掌]", R.drawable.guzhang);
            mSmileyMap.put("[求你了]", R.drawable.qiunile);
            mSmileyMap.put("[关注我]", R.drawable.gzw);
            mSmileyMap.put("[耍帅]", R.drawable.shuashuai);
            mSmileyMap.put("[茄子]", R.drawable.qizi);
            mSmileyMap.put("[拖鞋]", R.drawable.tuoxie);
            mSmileyMap.put("[呀刺啦]", R.drawable.yacila);
            mSmileyMap.put("[困了]", R.drawable.kunle);
            mSmileyMap.put("[求爱心]", R.drawable.qiuaixin);
            mSmileyMap.put("[好困]", R.drawable.haokun);
            mSmileyMap.put("[哭死了]", R.drawable.kusile);
            mSmileyMap.put("[好]", R.drawable.hao);
            mSmileyMap.put("[墨镜]", R.drawable.mojin);
            mSmileyMap.put("[捂嘴笑]", R.drawable.wuzuixiao);
            mSmileyMap.put("[思考]", R.drawable.sikao);
            mSmileyMap.put("[吐血]", R.drawable.tuxie);
            mSmileyMap.put("[装可怜]", R.drawable.zhuangkelian);
            mSmileyMap.put("[别说话]", R.drawable.bieshuohua);
            mSmileyMap.put("[生气]", R.drawable.shengqi);
            mSmileyMap.put("[笑哭]", R.drawable.xiaoku);
            mSmileyMap.put("[墨镜笑]", R.drawable.mojinxiao);
            mSmileyMap.put("[滑稽]", R.drawable.huaji);
            mSmileyMap.put("[大口]", R.drawable.dakou);
            mSmileyMap.put("[哭死]", R.drawable.kusi);
            mSmileyMap.put("[可怜死]", R.drawable.keliansi);
            mSmileyMap.put("[懂吗]", R.drawable.dongm);
            mSmileyMap.put("[哇哇大哭]", R.drawable.wadaku);
            mSmileyMap.put("[龇牙嫌弃]", R.drawable.ziyaxianqi);
            mSmileyMap.put("[求你]", R.drawable.qiuni);
            mSmileyMap.put("[翻眼]", R.drawable.fanyan);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 无需实现
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 无需实现
        }

        /**
         * Runs after every edit and scans the whole text, not only the changed part; a token that
         * already shows its image is left as it is.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            // Spans are set on the live Editable, so the text is never replaced and the cursor and
            // an input method's composing text stay where they are.
            Matcher matcher = PATTERN.matcher(editable);//正则表达式
            // find() moves left to right without overlap, so in "[a][微笑]" the two tokens are tried
            // one after the other.
            while (matcher.find()) {
                String key = matcher.group();//matcher.group() 是 Java 中正则表达式匹配（Regex Matching）功能的一部分，用于获取最近一次匹配成功的字符串。当使用 Matcher 类进行正则表达式匹配时，如果找到匹配的子字符串，可以使用 group() 方法来获取该子字符串。
                int resId = 0;
                try {
                    // Text in brackets that is not in the map returns null. Unboxing null throws,
                    // the catch keeps resId at 0, and the match is skipped below.
                    resId = mSmileyMap.get(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resId == 0) continue;//continue: 当 resId 为 0 时，不执行绘制操作，而是跳过剩余的代码，继续执行下一次循环或者方法调用。
                // Skips a token that already has an ImageSpan, so every later edit does not stack
                // another image on the same text.
                if (editable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) continue;
                Drawable drawable = mEditText.getContext().getResources().getDrawable(resId);
                if (drawable != null) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // The image is a square 1.4 times the text size; a 40-pixel text size gives a
                    // 56 by 56 drawable.
                    drawable.setBounds(0, 0, (int) (mEditText.getTextSize() * 1.4), (int) (mEditText.getTextSize() * 1.4));
                    // ALIGN_BOTTOM lines the image's bottom up with the bottom of the text line.
                    ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                    // EXCLUSIVE_EXCLUSIVE keeps characters typed right before or after the token
                    // out of the span.
                    editable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
    //点击弹出表情框
    class EmojiPanelToggleListener implements View.OnClickListener {
        private final fabiao activity;
        private final LinearLayout emojiPanel;
        private final LinearLayout photoPanel;

        EmojiPanelToggleListener(LinearLayout emojiPanel, LinearLayout photoPanel) {
            this.activity = fabiao.this;
            this.emojiPanel = emojiPanel;
            this.photoPanel = photoPanel;
        }

        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Toggles: a second tap closes the panel; opening it also closes the photo panel, so
            // at most one of the two is visible.
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                // 隐藏表情和图片编辑框
                emojiPanel.setVisibility(View.GONE);
                InputMethodManager closeImm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                closeImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                // 显示表情输入框，隐藏其他输入框
                emojiPanel.setVisibility(View.VISIBLE);
                photoPanel.setVisibility(View.GONE);
            }
        }
    }
    //点击弹出图片框
    class PhotoPanelToggleListener implements View.OnClickListener {
        private final fabiao activity;
        private final LinearLayout photoPanel;
        private final LinearLayout emojiPanel;

        PhotoPanelToggleListener(LinearLayout photoPanel, LinearLayout emojiPanel) {
            this.activity = fabiao.this;
            this.photoPanel = photoPanel;
            this.emojiPanel = emojiPanel;
        }

        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (photoPanel.getVisibility() == View.VISIBLE) {
                // 隐藏表情和图片编辑框
                photoPanel.setVisibility(View.GONE);
                InputMethodManager closeImm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                closeImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                // 显示图片输入框，隐藏其他输入框
                photoPanel.setVisibility(View.VISIBLE);
                emojiPanel.setVisibility(View.GONE);
            }
        }
    }
    //点击标题关闭表情和图片框
    class TitleClickListener implements View.OnClickListener {
        private final fabiao activity;

        TitleClickListener() {
            this.activity = fabiao.this;
        }

        @Override
        public void onClick(View view) {
            LinearLayout fbtph = activity.findViewById(R.id.fbtph);
            LinearLayout bycba = activity.findViewById(R.id.bycba);
            fbtph.setVisibility(View.GONE);
            bycba.setVisibility(View.GONE);
        }
    }
    //标题焦点变化时关闭表情和图片框
    class TitleFocusListener implements View.OnFocusChangeListener {
        private final fabiao activity;

        TitleFocusListener() {
            this.activity = fabiao.this;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            LinearLayout fbtph = activity.findViewById(R.id.fbtph);
            LinearLayout bycba = activity.findViewById(R.id.bycba);
            fbtph.setVisibility(View.GONE);
            bycba.setVisibility(View.GONE);
        }
    }
    //软键盘弹出和收起时调整布局
    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
        private final fabiao activity;
        private final View rootView;
        private final ScrollView scrollView;
        private final EditText contentInput;
        public KeyboardLayoutListener(View rootView, ScrollView scrollView, EditText contentInput){
            this.activity = fabiao.this;
            this.rootView = rootView;
            this.scrollView = scrollView;
            this.contentInput = contentInput;
        }
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);//获取当前可见区域矩形，并存储在 Rect 对象中
            int screenHeight = rootView.getHeight();
            // Height of the root view minus the bottom of the visible area. With a root height of
            // 2400 and a visible bottom of 1500, this gives 900.
            int keyboardHeight = screenHeight - rect.bottom;//计算软件盘的高度

            // Any positive difference counts as an open keyboard.
            if (keyboardHeight > 0) {
                // 键盘已弹出
                activity.srkbLayout.setY(screenHeight - keyboardHeight - activity.srkbLayout.getHeight());//上移 LinearLayout
                // Bottom padding equal to the keyboard height lets the last lines scroll up above
                // the keyboard instead of hiding under it.
                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), keyboardHeight);//调整 ScrollView 的底部填充，以适应键盘的高度
                if (contentInput.hasFocus()) {//当getSelectionStart EditText 的焦点时，自动滚动到光标位置。
                    int cursorPosition = contentInput.getSelectionStart();//软键盘高度计算完成后，我们可以使用 EditText.getLayout() 和 Layout.getLineForOffset() 方法来获取光标位置所在的行号。然后，使用该行号和 Layout 对象来计算光标位置的屏幕坐标。
                    Layout layout = contentInput.getLayout();
                    int line = layout.getLineForOffset(cursorPosition);
                    // Baseline plus ascent (ascent is negative) gives the top of the cursor's
                    // line, and adding the field's Y moves it into the parent's coordinates. A
                    // baseline of 300, an ascent of -40 and a Y of 200 give 460.
                    int cursorY = (int) (layout.getLineBaseline(line) + layout.getLineAscent(line) + contentInput.getY());

                    Rect rect1 = new Rect();
                    rect1.set(0, cursorY, 1, cursorY + 1);
                    // A one-pixel rectangle at the cursor line is enough to make the ScrollView
                    // scroll that line into view; true asks for the scroll to happen at once,
                    // without animation.
                    scrollView.requestRectangleOnScreen(rect1, true);
                }
            } else {
                // 键盘已隐藏
                activity.srkbLayout.setY(screenHeight - activity.srkbLayout.getHeight());//还原 LinearLayout
                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), 0);//移除 ScrollView 的底部填充
            }
        }
    }
    /**
     * A tap on the content field closes both panels even when the field already has focus, where
     * no focus change would fire.
     */
    class ContentClickListener implements View.OnClickListener{
        private final fabiao activity;
        ContentClickListener(){
            this.activity = fabiao.this;
        }
        @Override
        public void onClick(View view) {
            LinearLayout fbtph = activity.findViewById(R.id.fbtph);
            LinearLayout bycba = activity.findViewById(R.id.bycba);
            fbtph.setVisibility(View.GONE);
            bycba.setVisibility(View.GONE);
        }
    }
    /**
     * Until the content field first gains focus, the emoji buttons have no click listeners; each
     * time it gains focus they are wired again to this field.
     */
    class ContentFocusListener implements View.OnFocusChangeListener{
        private final EditText contentInput;
        private final fabiao activity;
        ContentFocusListener(EditText timi){
            this.activity =  fabiao.this;
            this.contentInput = timi;
        }
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                activity.initImageClickListener(contentInput);
                LinearLayout fbtph = activity.findViewById(R.id.fbtph);
                LinearLayout bycba = activity.findViewById(R.id.bycba);
                fbtph.setVisibility(View.GONE);
                bycba.setVisibility(View.GONE);
            }
        }
    }
    //初始化表情事件
    public class ImageClickListener implements View.OnClickListener {
        private EditText editText;
        private String textToInsert;

        public ImageClickListener(String textToInsert, EditText editText) {
            this.textToInsert = textToInsert;
            this.editText = editText;
        }

        @Override
        public void onClick(View view) {
            // getSelectionStart returns -1 when the field has no selection, and clamping to 0
            // makes the token go at the start.
            int start = Math.max(editText.getSelectionStart(), 0);// 获取光标所在位置
            int end = Math.max(editText.getSelectionEnd(), 0);
            // min and max handle a selection made backwards; a selection of 5 to 2 replaces
            // offsets 2 to 5 with the token. With no selection, start equals end and the token is
            // only inserted.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsert.length());// 在光标所在位置插入文字
        }
    }
    /**
     * Takes the image Uri and the upload address as its two parameters, posts the image as
     * multipart form data on a worker thread, and on the UI thread rebuilds the image row list
     * from img.
     */
    private class UploadImageTask extends AsyncTask<Object, Void, Boolean> {
        private final fabiao activity = fabiao.this;
        /**
         * Each task keeps its own returned path; it is only added to img in onPostExecute.
         */
        private String photoPath;

        public UploadImageTask() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // 获取图片 Uri
            Uri selectedImageUri = (Uri) params[0];
            // 获取上传地址
            String url = (String) params[1];
            try {
                // 设置网络连接
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Resolves to the activity's getLoginCookie, since this task defines none of its
                // own.
                String cookie = getLoginCookie();
                if (!cookie.isEmpty()) {
                    conn.setRequestProperty("Cookie", cookie);
                }

                // 构造请求数据
                String boundary = "----WebKitFormBoundarydgsJvXQRE7yVHH9l";
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                // 读取图片数据
                InputStream inputStream = getContentResolver().openInputStream(selectedImageUri);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
                byte[] imageData = byteArrayOutputStream.toByteArray();
                inputStream.close();
                byteArrayOutputStream.close();

                DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                // The body is: opening delimiter, part headers naming the field "photo" and a file
                // name taken from the URI's last path segment, a blank line, the image bytes, a
                // CRLF, and a closing delimiter ending in "--".
                outputStream.writeBytes("--" + boundary + "\r\n");//填充必要的数据头，然后写入图片数据和数据尾部。
                outputStream.writeBytes("Content-Disposition: form-data; name=\"photo\"; filename=\"" + selectedImageUri.getLastPathSegment() + "\"" + "\r\n");
                outputStream.writeBytes("Content-Type: image/jpeg" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.write(imageData);
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + boundary + "--" + "\r\n");
                outputStream.flush();
                outputStream.close();

                // Only status 200 counts as success; any other status returns false without
                // reading the body.
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    // 处理响应数据
                    InputStream is = conn.getInputStream();
                    String response = readStream(is);
                    // The reply must be JSON with both file_path and msg; a missing key throws
                    // JSONException, which the catch below turns into false.
                    JSONObject jsonObject = new JSONObject(response);
                    photoPath = jsonObject.getString("file_path");
                    // 获取相应中的信息
                    msg = jsonObject.getString("msg");
                    // The path is added to img in onPostExecute, on the UI thread, so uploads running
                    // side by side cannot overwrite each other's paths.
                } else {
                   return new Boolean(false);
                }
            } catch (Exception e) {
                // 处理异常
                e.printStackTrace();
                // Network, stream and JSON errors all end here with false, so onPostExecute shows
                // the failure toast and still rebuilds the list.
                return new Boolean(false);
            }

            return new Boolean(true);
        }
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // 上传成功，创建自定义 Toast
                createCustomToast(activity, msg);
                Animation slide = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                slide.setDuration(500);
                customToast.getView().startAnimation(slide);
                // 显示提示信息
                showCustomToast();
            } else {
                // 上传失败，显示错误信息
                Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
            LinearLayout imageList = activity.findViewById(R.id.tpbj);
            // Clears every row, including the placeholder added in onActivityResult, before the
            // list is rebuilt from img.
            imageList.removeAllViews();//清楚删除线性布局重新获取
            if (success) {
                // A comma is only added when img already holds entries. With img "a.jpg" and a new
                // path "b.jpg", img becomes "a.jpg,b.jpg".
                if (!activity.img.isEmpty()) {
                    activity.img += ",";
                }
                activity.img += photoPath;
            }
            // An empty img splits into a single empty string, which the isEmpty check below skips,
            // so no row is built.
            String[] images = activity.img.split(",");
            StringBuilder paths = new StringBuilder();
            // 遍历图片id的数组，将其显示在页面上
            for (int i = 0; i < images.length; i++) {
                String image = images[i];
                // 创建一个布局文件
                if (!image.isEmpty()) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View imageRow = inflater.inflate(R.layout.tplh, null);
                    ImageView Fbtp = imageRow.findViewById(R.id.tpfbd);
                    ImageView shanchu = imageRow.findViewById(R.id.shanchu);
                    shanchu.setVisibility(View.VISIBLE);
                    LinearLayout jzbt = imageRow.findViewById(R.id.jztpd);
                    //设置Glide参数
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .transforms(new CenterCrop(), new RoundedCorners(20)); // 20 为圆角半径，根据需求进行调整
                    // Glide loads the path string as its source; each image is center-cropped and
                    // then given corners with a 20-pixel radius.
                    Glide.with(activity).load(image).apply(options).into(Fbtp);
                    jzbt.setVisibility(View.GONE);
                    // 为删除按钮设置点击事件，点击时移除当前项图片
                    shanchu.setOnClickListener(new RemoveImageListener(imageList, imageRow, image));
                    imageList.addView(imageRow);
                    if (paths.length() > 0) {
                        paths.append(",");
                    }
                    paths.append(image);
                }
            }
            // Rewrites img from the rows actually built, so empty entries left by stray commas are
            // dropped.
            activity.img = paths.toString().trim();
        }
        // 为删除按钮设置点击事件的监听器类
        class RemoveImageListener implements View.OnClickListener {
            private final UploadImageTask task;
            private final LinearLayout imageList;
            private final View imageRow;
            private final String image;

            public RemoveImageListener(LinearLayout imageList, View imageRow, String image) {
                // The task reference is how this listener reaches the activity's img field.
                this.task = UploadImageTask.this;
                this.imageList = imageList;
                this.imageRow = imageRow;
                this.image = image;
            }

            @Override
            public void onClick(View v) {
                imageList.removeView(imageRow);
                StringBuilder paths = new StringBuilder();
                String[] images = task.activity.img.split(",");
                for (int i = 0; i < images.length; i++) {
                    if (!images[i].equals("") && !images[i].equals(image)) {
                        if (paths.length() > 0) {
                            paths.append(",");
                        }
                        paths.append(images[i]);
                    }
                }
                task.activity.img = paths.toString().trim();
            }
        }
    }

    /**
     * Sends the post as a form-encoded POST with the login cookie and returns either the server's
     * info text or an error message for onPostExecute to show.
     */
    private class PublishTask extends AsyncTask<String, Void, String> {
        private final fabiao activity = fabiao.this;

        @Override
        protected String doInBackground(String... params) {
            // The empty string passed by SubmitPostListener, sent as tgold.
            String gold = params[0];

            // 构建请求参数
            String postdata = "title=" + URLEncoder.encode(title) // 标题参数获取
                    + "&content=" + URLEncoder.encode(content) // 内容参数获取
                    + "&forum=" + (id == null ? "" : id) //板块id
                    + "&tmp_md5=kuqXm&fileid=&filegold=&filemess=&filehide=&img=" + URLEncoder.encode(img) //添加img参数
                    + "&thide=0&tgold=" + URLEncoder.encode(gold);
            String url = "https://forum.example/?post.html"; // 发帖接口地址
            String responseData = "";

            try {
                URL url1 = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setRequestMethod("POST");
                String cookie = getLoginCookie();
                if (!cookie.isEmpty()) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                conn.setDoOutput(true);
                // Fixed-length mode needs the exact byte count, and the write below calls the same
                // getBytes(), so the two lengths match.
                conn.setFixedLengthStreamingMode(postdata.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                out.write(postdata.getBytes());
                out.flush();
                out.close();

                int responseCode = conn.getResponseCode();
                // Any status other than 200 becomes a "请求失败：" message that includes the code, and
                // onPostExecute shows it.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops line breaks, which only removes whitespace between JSON
                    // tokens, so the joined text still parses.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    JSONObject json = new JSONObject(response.toString());

                    // A missing info key throws JSONException, which the catch turns into a
                    // "请求异常：" message.
                    String info = json.getString("info");
                    responseData = info;
                } else {
                    responseData = "请求失败：" + responseCode;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseData = "请求异常：" + e.getMessage();
            }

            return responseData;
        }

        /**
         * Shadows the activity's method of the same name inside this task, reading the same
         * preference file and key through the application context.
         */
        private String getLoginCookie() {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
            return prefs.getString("cookie", "");
        }

        @Override
        protected void onPostExecute(String result) {
            // "success" gets the wait-for-review text appended directly. "发表成功" gets it after a
            // comma; any other text, such as a refusal or an error message, is shown alone.
            if (result.equals("success")) {
                // Both branches build, animate and show the toast the same way; only the message
                // text differs.
                createCustomToast(activity, result + "请等待审核");
                Animation slide = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                slide.setDuration(500);
                customToast.getView().startAnimation(slide);
                showCustomToast();
                if (result.equals("发表成功")) {
                    // 关闭发帖界面
                    activity.finish();
                }
            } else {
                createCustomToast(activity, result + (result.equals("发表成功") ? "，请等待审核" : ""));
                Animation slide = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                slide.setDuration(500);
                customToast.getView().startAnimation(slide);
                showCustomToast();
                // Only the exact reply "发表成功" closes the screen; any other reply keeps the typed
                // title, content and images.
                if (result.equals("发表成功")) {
                    // 关闭发帖界面
                    activity.finish();

                }
            }

        }
    }
}
