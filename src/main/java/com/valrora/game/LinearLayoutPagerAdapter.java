/*
 * Serves a ViewPager from a list of ready-made LinearLayouts, appended one at a time and reused as
 * page views and keys rather than inflated on each call.
 */
package com.valrora.game;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class LinearLayoutPagerAdapter extends PagerAdapter {
    private List<LinearLayout> linearLayouts;

    public LinearLayoutPagerAdapter() {
        linearLayouts = new ArrayList<>();
    }

    public void addLinearLayout(LinearLayout linearLayout) {
        linearLayouts.add(linearLayout);
    }

    @Override
    public int getCount() {
        return linearLayouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout linearLayout = linearLayouts.get(position);
        // The layout must have no parent at this point, since addView rejects a child that is
        // already attached elsewhere.
        container.addView(linearLayout);
        return linearLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching leaves the layout in the list, so the same instance is added again when the
        // page returns.
        container.removeView((View) object);
    }
}
