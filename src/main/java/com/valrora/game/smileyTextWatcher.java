/*
 * Turns bracketed tags typed into an EditText into inline images. After every edit,
 * afterTextChanged scans the whole Editable with PATTERN, looks each match up in mSmileyMap, and
 * covers a known tag with an ImageSpan sized from the EditText's text size. The constructor stores
 * the EditText and builds the tag-to-drawable map, so both exist before the watcher gets its first
 * callback. The text itself is never rewritten; only spans are added. Ranges that already hold an
 * ImageSpan are left alone, so repeated scans do not stack images.
 */
package com.valrora.game;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情监听器
 */
public class smileyTextWatcher implements TextWatcher {

    //正则表达式
    private static final String SMILEY_PATTERN = "\\[[^\\]]+\\]";
    /**
     * Matches '[' followed by one or more characters other than ']', then ']'. In "a[微笑]b[x]" it
     * finds "[微笑]" and "[x]", while "[]" is not matched. A '[' inside is allowed, so "[[微笑]"
     * matches as a whole and then fails the map lookup.
     */
    private static final Pattern PATTERN = Pattern.compile(SMILEY_PATTERN);
    //编辑框
    private EditText mEditText;
    //定义保存emoji的map集合
    private Map<String, Integer> mSmileyMap;

    /**
     * The images are sized from this EditText's text size, so the watcher should be registered on
     * the same EditText passed in here.
     */
    public smileyTextWatcher(EditText editText) {
        // The EditText supplies both the Context used to load drawables and the text size that
        // sets the image bounds.
        mEditText = editText;
        initSmileyMap();
    }

    /**
     * Keys are the exact tag strings, brackets included, so lookup is an exact match: "[哭死]" and
     * "[哭死了]" are separate entries and neither matches the other. Values are drawable resource
     * ids, which are never 0, so afterTextChanged can use 0 to tell a miss from a hit.
     */
    private void initSmileyMap() {
        mSmileyMap = new HashMap<>();
        mSmileyMap.put("[微笑]", Integer.valueOf(R.drawable.weixiao));
        mSmileyMap.put("[爱心]", Integer.valueOf(R.drawable.aixin));
		mSmileyMap.put("[流鼻涕]", Integer.valueOf(R.drawable.liunbiti));
		mSmileyMap.put("[贼眉鼠眼]", Integer.valueOf(R.drawable.zeimsy));
		mSmileyMap.put("[抠鼻]", Integer.valueOf(R.drawable.koubi));
		mSmileyMap.put("[哭了]", Integer.valueOf(R.drawable.kule));
		mSmileyMap.put("[哭笑]", Integer.valueOf(R.drawable.kuxiao));
		mSmileyMap.put("[愤怒]", Integer.valueOf(R.drawable.fennu));
		mSmileyMap.put("[龇牙]", Integer.valueOf(R.drawable.ziya));
		mSmileyMap.put("[害羞]", Integer.valueOf(R.drawable.haixiu));
		mSmileyMap.put("[调戏]", Integer.valueOf(R.drawable.tiaoxi));
		mSmileyMap.put("[晕了]", Integer.valueOf(R.drawable.yunl));
		mSmileyMap.put("[闭嘴]", Integer.valueOf(R.drawable.bizui));
		mSmileyMap.put("[指他]", Integer.valueOf(R.drawable.zhita));
		mSmileyMap.put("[点赞]", Integer.valueOf(R.drawable.dianzan));
		mSmileyMap.put("[鼓掌]", Integer.valueOf(R.drawable.guzhang));
		mSmileyMap.put("[求你了]", Integer.valueOf(R.drawable.qiunile));
		mSmileyMap.put("[关注我]", Integer.valueOf(R.drawable.gzw));
		mSmileyMap.put("[耍帅]", Integer.valueOf(R.drawable.shuashuai));
		mSmileyMap.put("[茄子]", Integer.valueOf(R.drawable.qizi));
		mSmileyMap.put("[拖鞋]", Integer.valueOf(R.drawable.tuoxie));
		mSmileyMap.put("[呀刺啦]", Integer.valueOf(R.drawable.yacila));
		mSmileyMap.put("[困了]", Integer.valueOf(R.drawable.kunle));
		mSmileyMap.put("[求爱心]", Integer.valueOf(R.drawable.qiuaixin));
		mSmileyMap.put("[好困]", Integer.valueOf(R.drawable.haokun));
		mSmileyMap.put("[哭死了]", Integer.valueOf(R.drawable.kusile));
		mSmileyMap.put("[好]", Integer.valueOf(R.drawable.hao));
		mSmileyMap.put("[墨镜]", Integer.valueOf(R.drawable.mojin));
		mSmileyMap.put("[捂嘴笑]", Integer.valueOf(R.drawable.wuzuixiao));
		mSmileyMap.put("[思考]", Integer.valueOf(R.drawable.sikao));
		mSmileyMap.put("[吐血]", Integer.valueOf(R.drawable.tuxie));
		mSmileyMap.put("[装可怜]", Integer.valueOf(R.drawable.zhuangkelian));
		mSmileyMap.put("[别说话]", Integer.valueOf(R.drawable.bieshuohua));
		mSmileyMap.put("[生气]", Integer.valueOf(R.drawable.shengqi));
		mSmileyMap.put("[笑哭]", Integer.valueOf(R.drawable.xiaoku));
		mSmileyMap.put("[墨镜笑]", Integer.valueOf(R.drawable.mojinxiao));
		mSmileyMap.put("[滑稽]", Integer.valueOf(R.drawable.huaji));
		mSmileyMap.put("[大口]", Integer.valueOf(R.drawable.dakou));
		mSmileyMap.put("[哭死]", Integer.valueOf(R.drawable.kusi));
		mSmileyMap.put("[可怜死]", Integer.valueOf(R.drawable.keliansi));
		mSmileyMap.put("[懂吗]", Integer.valueOf(R.drawable.dongm));
		mSmileyMap.put("[哇哇大哭]", Integer.valueOf(R.drawable.wadaku));
		mSmileyMap.put("[龇牙嫌弃]", Integer.valueOf(R.drawable.ziyaxianqi));
		mSmileyMap.put("[求你]", Integer.valueOf(R.drawable.qiuni));
		mSmileyMap.put("[翻眼]", Integer.valueOf(R.drawable.fanyan));
    }

    /**
     * 文字更改
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    /**
     * Like onTextChanged, this callback does nothing; all the work happens in afterTextChanged,
     * when the Editable already holds the finished edit.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 文字更改之后,进行正则表达式,将文字替换成表情图片
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 图片直接设置在输入框自身的文本上，不替换文本，光标和输入法正在组字的文字都保持不变
        //正则表达式 筛选
        Matcher matcher = PATTERN.matcher(s);

        //循环
        while (matcher.find()) {
            //文字内容  如 [微笑]  [爱心]
            String group = matcher.group();
            //获取和你内容相对应的表情的id
            int resId =0;//没有那个表情的id就为0 相当于默认值
            // A tag that is not in the map returns null, and unboxing that into the int throws.
            // The catch keeps resId at 0, so that match is skipped and the scan goes on to the
            // next one.
            try {
				resId = mSmileyMap.get(group);
            } catch (Exception e) {
				e.printStackTrace();
            }
            //resId不为0就证明获取到表情id了
            if (resId != 0 && s.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length == 0) {
                Drawable drawable = mEditText.getContext().getResources().getDrawable(resId);
                // The bounds set below are square at 1.6 times the text size in pixels, truncated.
                // A 40px text size gives 64 by 64, so the image stands somewhat taller than the
                // letters around it.
                if (drawable != null) {
                    //获取文字 起始位置和结束位置
                    int start = matcher.start();
                    // With SPAN_EXCLUSIVE_EXCLUSIVE, characters typed right before or after the
                    // tag are not pulled into the image span.
                    int end = matcher.end();
                    //设置一个表情图片的宽 和 高
                    drawable.setBounds(0, 0, (int) (mEditText.getTextSize() * 1.6), (int) (mEditText.getTextSize() * 1.6));
                    //设置图片替换
                    ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                    //替换文字 类型为 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    s.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
    }
}
