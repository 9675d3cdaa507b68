/*
 * Feeds a ViewPager with pages that each show one remote image, loaded through Glide with rounded
 * corners. Two parallel lists drive it: imageUrls sets the page count and the picture, and urls
 * holds, at the same index, the value passed to the neizhi activity when that image is tapped, so
 * urls must be at least as long as imageUrls.
 */
package com.valrora.game;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> urls;
    private List<String> imageUrls;
    private LayoutInflater layoutInflater;

    public ImagePagerAdapter(Context context, List<String> imageUrls, List<String> urls) {
        this.context = context;
        this.urls = urls;
        this.imageUrls = imageUrls;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflates a fresh page on every call with attachToRoot false and then adds it here, so
        // the returned view is both the page and the key checked by isViewFromObject.
        View itemView = layoutInflater.inflate(R.layout.image_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageview);
        imageView.setOnClickListener(new ImageClickListener(position));
        // RoundedCorners(40) rounds the bitmap with a 40-pixel radius before it is shown.
        Glide.with(context).load(imageUrls.get(position)).apply(RequestOptions.bitmapTransform(new RoundedCorners(40))).into(imageView);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    class ImageClickListener implements View.OnClickListener {
        /**
         * Fixed when the page is built, so a tap opens the link at that page's own index.
         */
        private final int position;
        ImageClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, neizhi.class);
            intent.putExtra("url", urls.get(position));
            context.startActivity(intent);
        }
    }
}
