/*
 * Attached to an EditText as a TextWatcher, it turns bracketed tokens that match keys of a fixed
 * table into inline images. onTextChanged records the cursor end, then afterTextChanged scans the
 * whole text with a regex, puts an ImageSpan over each recognized token, and writes the styled
 * text back while detached from the EditText, then restores the cursor. Unknown bracketed tokens
 * stay as plain text.
 */
package com.valrora.game;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyEditText implements TextWatcher {
    /**
     * Matches "[" then one or more characters other than "]" then "]"; in "a[xy]b[]" only "[xy]"
     * matches, from 1 to 5, since "[]" has nothing inside.
     */
    private static final String SMILEY_PATTERN = "\\[[^\\]]+\\]";
    private static final Pattern PATTERN = Pattern.compile(SMILEY_PATTERN);
    private EditText mEditText;
    /**
     * Keys include the brackets, so matched text is looked up exactly as found.
     */
    private Map<String, Integer> mSmileyMap;
    private int mEditTextSelection;

    public SmileyEditText(EditText editText) {
        mEditText = editText;
        initSmileyMap();
    }

    private void initSmileyMap() {
        mSmileyMap = new HashMap<>();
        mSmileyMap.put("[微笑]", R.drawable.weixiao);
        mSmileyMap.put("[爱心]", R.drawable.aixin);
        mSmileyMap.put("[流鼻涕]",R.drawable.liunbiti );
        mSmileyMap.put("[贼眉鼠眼]",R.drawable.zeimsy );
        mSmileyMap.put("[抠鼻]",R.drawable.koubi );
        mSmileyMap.put("[哭了]",R.drawable.kule );
        mSmileyMap.put("[哭笑]",R.drawable.kuxiao );
        mSmileyMap.put("[愤怒]",R.drawable.fennu );
        mSmileyMap.put("[龇牙]",R.drawable.ziya );
        mSmileyMap.put("[害羞]",R.drawable.haixiu );
        mSmileyMap.put("[调戏]",R.drawable.tiaoxi );
        mSmileyMap.put("[晕了]",R.drawable.yunl );
        mSmileyMap.put("[闭嘴]",R.drawable.bizui );
        mSmileyMap.put("[指他]",R.drawable.zhita );
        mSmileyMap.put("[点赞]",R.drawable.dianzan );
        mSmileyMap.put("[鼓掌]",R.drawable.guzhang );
        mSmileyMap.put("[求你了]",R.drawable.qiunile );
        mSmileyMap.put("[关注我]",R.drawable.gzw );
        mSmileyMap.put("[耍帅]",R.drawable.shuashuai );
        mSmileyMap.put("[茄子]",R.drawable.qizi );
        mSmileyMap.put("[拖鞋]",R.drawable.tuoxie );
        mSmileyMap.put("[呀刺啦]",R.drawable.yacila );
        mSmileyMap.put("[困了]",R.drawable.kunle );
        mSmileyMap.put("[求爱心]",R.drawable.qiuaixin );
        mSmileyMap.put("[好困]",R.drawable.haokun );
        mSmileyMap.put("[哭死了]",R.drawable.kusile );
        mSmileyMap.put("[好]",R.drawable.hao );
        mSmileyMap.put("[墨镜]",R.drawable.mojin );
        mSmileyMap.put("[捂嘴笑]",R.drawable.wuzuixiao );
        mSmileyMap.put("[思考]",R.drawable.sikao );
        mSmileyMap.put("[吐血]",R.drawable.tuxie );
        mSmileyMap.put("[装可怜]",R.drawable.zhuangkelian );
        mSmileyMap.put("[别说话]",R.drawable.bieshuohua );
        mSmileyMap.put("[生气]",R.drawable.shengqi );
        mSmileyMap.put("[笑哭]",R.drawable.xiaoku );
        mSmileyMap.put("[墨镜笑]",R.drawable.mojinxiao );
        mSmileyMap.put("[滑稽]",R.drawable.huaji );
        mSmileyMap.put("[大口]",R.drawable.dakou );
        mSmileyMap.put("[哭死]",R.drawable.kusi);
        mSmileyMap.put("[可怜死]",R.drawable.keliansi);
        mSmileyMap.put("[懂吗]",R.drawable.dongm);
        mSmileyMap.put("[哇哇大哭]",R.drawable.wadaku);
        mSmileyMap.put("[龇牙嫌弃]",R.drawable.ziyaxianqi);
        mSmileyMap.put("[求你]",R.drawable.qiuni);
        mSmileyMap.put("[翻眼]",R.drawable.fanyan);
        }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Saved here because the setText call in afterTextChanged resets the cursor; the value is
        // put back after the rewrite.
        mEditTextSelection = mEditText.getSelectionEnd();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Works on a copy of the current text, so all spans are gathered first and then applied by
        // a single setText.
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        Matcher matcher = PATTERN.matcher(s);
        while (matcher.find()) {
            String smiley = matcher.group();
            int resId=0;
            try {
                // An unknown token gets null from the map, and unboxing it to int throws
                // NullPointerException, which the catch logs, leaving resId at 0 so the token is
                // skipped.
                resId = mSmileyMap.get(smiley);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resId!=0){
                Drawable drawable = mEditText.getContext().getResources().getDrawable(resId);
                if (drawable != null) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // Sizes the image to 1.4 times the text size, truncated; a 40-pixel text size
                    // gives a 56 by 56 box.
                    drawable.setBounds(0, 0, (int)(mEditText.getTextSize()*1.4), (int)(mEditText.getTextSize()*1.4));
                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // EXCLUSIVE_EXCLUSIVE keeps the span from spreading over text typed just
                    // before or after the token.
                    builder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Without detaching, setText would call afterTextChanged again and recurse without end.
        mEditText.removeTextChangedListener(this);
        mEditText.setText(builder);
        mEditText.setSelection(mEditTextSelection);
        mEditText.addTextChangedListener(this);
    }
}
