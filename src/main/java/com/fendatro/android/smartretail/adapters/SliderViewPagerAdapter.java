/*
 * Gives a ViewPager one image page per URL. instantiateItem makes an ImageView, adds it to the
 * pager and queues a Volley request tagged with that view. destroyItem cancels that request before
 * it removes the view. The ImageView itself is the page key, so isViewFromObject only compares
 * identity. Every adapter instance shares one request queue, built lazily on the application
 * context.
 */
package com.fendatro.android.smartretail.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * The pages of the product preview slider: one image per URL, loaded when its page is created.
 * A page whose image fails to load stays empty.
 */
public class SliderViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] imageUrls;
    private RequestQueue queue;
    /**
     * Static, so pages of every slider in the process go through one queue; it is built on the
     * application context, so no screen is kept alive by it.
     */
    private static RequestQueue sharedRequestQueue;

    public SliderViewPagerAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (queue == null) {
            // The queue is fetched on the first page, not in the constructor, so an adapter whose
            // pager never shows a page never creates one.
            queue = sharedQueue(context);
        }
        // Width and height 0 leave Volley to decode the bitmap at full size. The view's FIT_CENTER
        // then scales it to the page. The success listener puts the bitmap straight into this
        // page's view.
        ImageRequest request = new ImageRequest(imageUrls[position], imageView::setImageBitmap,
                0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, error -> { });
        // Tagging with the view lets destroyItem cancel by the same object it receives, since
        // instantiateItem returns this view.
        request.setTag(imageView);
        queue.add(request);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (queue != null) {
            // This cancels only the request of the page being removed, so a late answer never
            // fills a view that has left the pager.
            queue.cancelAll(object);
        }
        container.removeView((View) object);
    }

    /**
     * Synchronized, so two adapters built on different threads still end up with a single queue.
     */
    private static synchronized RequestQueue sharedQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
