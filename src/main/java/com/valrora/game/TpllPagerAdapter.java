/*
 * Pager adapter that shows one page per URL in the given array, each page an ImageView filled by
 * Glide.
 */
package com.valrora.game;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class TpllPagerAdapter extends PagerAdapter
{
    private String[] imgList;
    private TextView  pageIndicator;

    public TpllPagerAdapter(String[] images, TextView indicator)
    {
        imgList = images;
        pageIndicator = indicator;
    }

    @Override
    public int getCount()
    {
        return imgList.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        // Pages are the ImageViews themselves, so identity comparison matches a page to its key.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        // Glide loads asynchronously, so the view is added empty and filled once the image
        // arrives.
        Glide.with(container.getContext()).load(imgList[position]).fitCenter().into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Reporting every page as gone makes the pager destroy and rebuild all pages on each data
        // change.
        return POSITION_NONE;
    }
}
