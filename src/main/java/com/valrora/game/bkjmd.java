/*
 * Shows a board's details passed in by Intent extras: its name in two places, its introduction,
 * rules and icon, and a grid of images from a JSON array of URLs, five per row. A missing or empty
 * introduction or rules text gets fixed placeholder text. The back action just finishes the
 * activity.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;

public class bkjmd extends Activity
{
    private String forumName;
    private String introduction;
    private String bangui;
    private String forumPictures;
    private String icon;

    //创建Activity
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示Activity的标题
        Window window = getWindow();
        //获取Window对象，设置透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //隐藏软键盘
        // setNavigationBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        setContentView(R.layout.bkjs);

        Intent intent = getIntent();
        forumName = intent.getStringExtra("forumName");
        introduction = intent.getStringExtra("bkjs");
        bangui = intent.getStringExtra("bangui");
        forumPictures = intent.getStringExtra("bktpdh");
        icon = intent.getStringExtra("icon");
        // The same name is shown in both xg1 and xg2.
        TextView t = findViewById(R.id.xg1);
        t.setText(forumName);
        t = findViewById(R.id.xg2);
        t.setText(forumName);
        t = findViewById(R.id.js);
        // "bkjs" is null when bkqd's header is tapped before the board info came.
        if(introduction == null || introduction.isEmpty())
            t.setText("暂时没有介绍哦!");
        else
            t.setText(introduction);
        t = findViewById(R.id.bg);
        if(bangui == null || bangui.isEmpty())
            t.setText("暂时没有版规哦!");
        else
            t.setText(bangui);
        ImageView iv = findViewById(R.id.tpd);
        Glide.with(this).load(icon).into(iv);

        //创建动态导航条
        LinearLayout moderatorRows = findViewById(R.id.bkdhb);
        try
        {
            // forumPictures must be a JSON array of strings. A parse failure here leaves the image
            // area empty, while a bad element later in the loop leaves the rows built so far.
            JSONArray arr = new JSONArray(forumPictures);
            int count = 0;
            //每个线性布局里最多放5个图片
            LinearLayout layout = null;
            for(int i=0;i<arr.length();i++)
            {
                String url = arr.getString(i).trim();
                // Starts a new horizontal row every fifth image: with 7 URLs, counts 0 and 5 open
                // rows, giving rows of 5 and 2.
                if(count%5 == 0)
                {
                    layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    moderatorRows.addView(layout);
                }
                // Inflated with no parent, so the item's root layout params are not applied when
                // it is added to the row.
                View view = LayoutInflater.from(this).inflate(R.layout.bkquanzhu, null);
                iv = view.findViewById(R.id.qztx);
                Glide.with(this).load(url).fitCenter().into(iv);
                layout.addView(view);
                count++;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Closes the screen; the View parameter lets it serve as a click handler.
     */
    public void tuichu(View v)
    {
        finish();
    }
}
