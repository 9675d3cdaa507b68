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

/**
 * Watches an EditText and shows bracketed tags such as "[微笑]" as inline images; register it with
 * addTextChangedListener.
 */
public class SmileyEditText implements TextWatcher {
    /**
     * One "[", one or more non-"]" characters, then "]". In "hi[微笑]!" it matches "[微笑]" from 2 to
     * 6; "[]" never matches.
     */
    private static final String SMILEY_PATTERN = "\\[[^\\]]+\\]";
    private static final Pattern PATTERN = Pattern.compile(SMILEY_PATTERN);
    private EditText mEditText;
    private Map<String, Integer> mSmileyMap;
    private int mEditTextSelection;

    public SmileyEditText(EditText editText) {
        mEditText = editText;
        initSmileyMap();
    }

    /**
     * Keys include the brackets and must equal the whole match exactly; tags not listed stay as
     * plain text.
     */
    private void initSmileyMap() {
        mSmileyMap = new HashMap<>();
        mSmileyMap.put("[微笑]", new Integer(R.drawable.weixiao));
        mSmileyMap.put("[爱心]", new Integer(R.drawable.aixin));
        mSmileyMap.put("[流鼻涕]",new Integer(R.drawable.liunbiti) );
        mSmileyMap.put("[贼眉鼠眼]",new Integer(R.drawable.zeimsy) );
        mSmileyMap.put("[抠鼻]",new Integer(R.drawable.koubi) );
        mSmileyMap.put("[哭了]",new Integer(R.drawable.kule) );
        mSmileyMap.put("[哭笑]",new Integer(R.drawable.kuxiao) );
        mSmileyMap.put("[愤怒]",new Integer(R.drawable.fennu) );
        mSmileyMap.put("[龇牙]",new Integer(R.drawable.ziya) );
        mSmileyMap.put("[害羞]",new Integer(R.drawable.haixiu) );
        mSmileyMap.put("[调戏]",new Integer(R.drawable.tiaoxi) );
        mSmileyMap.put("[晕了]",new Integer(R.drawable.yunl) );
        mSmileyMap.put("[闭嘴]",new Integer(R.drawable.bizui) );
        mSmileyMap.put("[指他]",new Integer(R.drawable.zhita) );
        mSmileyMap.put("[点赞]",new Integer(R.drawable.dianzan) );
        mSmileyMap.put("[鼓掌]",new Integer(R.drawable.guzhang) );
        mSmileyMap.put("[求你了]",new Integer(R.drawable.qiunile) );
        mSmileyMap.put("[关注我]",new Integer(R.drawable.gzw) );
        mSmileyMap.put("[耍帅]",new Integer(R.drawable.shuashuai) );
        mSmileyMap.put("[茄子]",new Integer(R.drawable.qizi) );
        mSmileyMap.put("[拖鞋]",new Integer(R.drawable.tuoxie) );
        mSmileyMap.put("[呀刺啦]",new Integer(R.drawable.yacila) );
        mSmileyMap.put("[困了]",new Integer(R.drawable.kunle) );
        mSmileyMap.put("[求爱心]",new Integer(R.drawable.qiuaixin) );
        mSmileyMap.put("[好困]",new Integer(R.drawable.haokun) );
        mSmileyMap.put("[哭死了]",new Integer(R.drawable.kusile) );
        mSmileyMap.put("[好]",new Integer(R.drawable.hao) );
        mSmileyMap.put("[墨镜]",new Integer(R.drawable.mojin) );
        mSmileyMap.put("[捂嘴笑]",new Integer(R.drawable.wuzuixiao) );
        mSmileyMap.put("[思考]",new Integer(R.drawable.sikao) );
        mSmileyMap.put("[吐血]",new Integer(R.drawable.tuxie) );
        mSmileyMap.put("[装可怜]",new Integer(R.drawable.zhuangkelian) );
        mSmileyMap.put("[别说话]",new Integer(R.drawable.bieshuohua) );
        mSmileyMap.put("[生气]",new Integer(R.drawable.shengqi) );
        mSmileyMap.put("[笑哭]",new Integer(R.drawable.xiaoku) );
        mSmileyMap.put("[墨镜笑]",new Integer(R.drawable.mojinxiao) );
        mSmileyMap.put("[滑稽]",new Integer(R.drawable.huaji) );
        mSmileyMap.put("[大口]",new Integer(R.drawable.dakou) );
        mSmileyMap.put("[哭死]",new Integer(R.drawable.kusi));
        mSmileyMap.put("[可怜死]",new Integer(R.drawable.keliansi));
        mSmileyMap.put("[懂吗]",new Integer(R.drawable.dongm));
        mSmileyMap.put("[哇哇大哭]",new Integer(R.drawable.wadaku));
        mSmileyMap.put("[龇牙嫌弃]",new Integer(R.drawable.ziyaxianqi));
        mSmileyMap.put("[求你]",new Integer(R.drawable.qiuni));
        mSmileyMap.put("[翻眼]",new Integer(R.drawable.fanyan));
        }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Saved here because setText in afterTextChanged resets the selection; the value is
        // restored afterwards.
        mEditTextSelection = mEditText.getSelectionEnd();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Copies s along with its spans; every pass rescans the whole text, not just the changed
        // range.
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        Matcher matcher = PATTERN.matcher(s);
        while (matcher.find()) {
            String smiley = matcher.group();
            int resId=0;
            try {
                // An unlisted tag gives null, and unboxing it throws; the catch leaves resId at 0,
                // so the tag is skipped.
                resId = mSmileyMap.get(smiley);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resId!=0){
                Drawable drawable = mEditText.getContext().getResources().getDrawable(resId);
                if (drawable != null) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // Square image 1.4 times the text size, e.g. 40px text gives a 56px image.
                    drawable.setBounds(0, 0, (int)(mEditText.getTextSize()*1.4), (int)(mEditText.getTextSize()*1.4));
                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // Exclusive at both ends so characters typed at the edges stay outside the
                    // image.
                    builder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Detached during setText, which would otherwise call afterTextChanged again and recurse
        // without end.
        mEditText.removeTextChangedListener(this);
        mEditText.setText(builder);
        // Index comes from the same edit and builder keeps the text length unchanged, so it stays
        // in range.
        mEditText.setSelection(mEditTextSelection);
        mEditText.addTextChangedListener(this);
    }
}
