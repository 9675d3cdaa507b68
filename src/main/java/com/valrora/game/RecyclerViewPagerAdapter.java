/*
 * Pages a ViewPager through RecyclerViews registered with addRecyclerView, each one used as its
 * own page key and attached to the pager only when it isn't already a child of it.
 */
package com.valrora.game;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPagerAdapter extends PagerAdapter {
    private List<RecyclerView> recyclerViews;

    public RecyclerViewPagerAdapter() {
        recyclerViews = new ArrayList<>();
    }

    public void addRecyclerView(RecyclerView recyclerView) {
        recyclerViews.add(recyclerView);
    }

    @Override
    public int getCount() {
        return recyclerViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView recyclerView = recyclerViews.get(position);
        // grtxk and grxz find their pages in their layout, already inside the pager.
        if (recyclerView.getParent() != container) {
            container.addView(recyclerView);
        }
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages that started inside the layout are removed like any other; when such a page
        // returns, the parent check above adds it back.
        container.removeView((RecyclerView) object);
    }
}
