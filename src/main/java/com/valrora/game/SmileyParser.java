/*
 * Turns bracketed tags in a string into inline images. The constructor fills a map from each tag,
 * brackets included, to a drawable resource id. parseText scans the text for anything between
 * square brackets, asks getSmileyDrawable for the matching image, and lays an ImageSpan over the
 * tag's characters. Tags not in the map are left as text, so the returned string always has the
 * same characters as the input.
 */
package com.valrora.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser
{

    /**
     * Keys keep their brackets, so lookups must use the full tag such as "[好]", not its inner
     * word.
     */
    private Map<String, Integer> mSmileyMap;

    public SmileyParser()
    {
        // Only map insertion runs here; any exception is printed and construction still finishes
        // with whatever entries were added.
        try
        {
            mSmileyMap = new HashMap<String, Integer>();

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
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks the tag up in the map and loads its resource. It falls back to a transparent
     * ColorDrawable when the tag is unknown or its resource id cannot be found.
     */
    public Drawable getSmileyDrawable(Context context, String key)
    {
        if (mSmileyMap.containsKey(key))
        {
            try
            {
                Integer icon = mSmileyMap.get(key);
                return context.getResources().getDrawable(icon.intValue());
            }catch (Resources.NotFoundException  e)
            {
                e.printStackTrace();
            }
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }

    public CharSequence parseText(Context context, String s)
    {
        SpannableString ss = new SpannableString(s);

        // Matches one opening bracket, at least one character that is not a closing bracket, then
        // a closing bracket. "[]" does not match. In "[a[好]" the match starts at the first
        // bracket, so the key "[a[好]" is not found, and the inner "[好]" is never tried because the
        // search resumes after the match.
        String regex = "\\[[^\\]]+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(s);
        while (matcher.find())
        {
            int first = matcher.start();
            int last = matcher.end();
            // Strips the outer brackets, which the next line puts back, so the key equals the
            // matched text. For "ab [好]", start is 3 and end is 6, substring(4, 5) is "好", and the
            // key becomes "[好]".
            String key = s.substring(first + 1, last - 1);

            key = "[" + key + "]";
            // A tag with no entry gets no span and stays as plain text; its transparent
            // ColorDrawable would be drawn 0 by 0 and hide the text.
            Drawable d = getSmileyDrawable(context, key);
            if (d != null && mSmileyMap.containsKey(key))
            {
                // Images are drawn at 22% of their intrinsic size, truncated: a 100 by 90 drawable
                // becomes 22 by 19, since 19.8 is cut down.
                d.setBounds(0, 0, (int)(d.getIntrinsicWidth() * 0.22), (int)(d.getIntrinsicHeight() * 0.22));
                // Exclusive at both ends, so text typed at either edge is not
                // taken into the image.
                ss.setSpan(new ImageSpan(d), first, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }
}
