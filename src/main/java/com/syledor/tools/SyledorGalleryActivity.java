/*
 * Reads the image URLs and optional previews from the launching intent and pairs them by index
 * into GalleryImage entries. A ViewPager adapter builds a fresh page view for each position and
 * removes it when the pager discards it. The pager is added to the content frame only after the
 * layout and toolbar are in place. It then moves to the clamped start position, and the
 * page-change listener keeps the action bar title in step with the page on screen.
 */
package com.syledor.tools;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.gallery.GalleryImage;
import com.syledor.tools.gallery.GalleryItemView2;

import java.util.ArrayList;

/**
 * The full-screen image gallery: one page per image (extra "data", the full image URLs; optional
 * "thumbs", their previews, loaded first), opened at "position". Each page (GalleryItemView2) shows
 * the preview, then the original, and zooms with pinch and double tap. The title shows "n / total".
 */
public class SyledorGalleryActivity extends BaseActivity {

    public static final String EXTRA_THUMBS = "thumbs";

    /**
     * Filled once in onCreate before the adapter is attached; getCount and showTitle both read its
     * size.
     */
    final ArrayList<GalleryImage> images = new ArrayList<GalleryImage>();
    ViewPager pager;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra("data");
        ArrayList<String> thumbs = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_THUMBS);
        // With no URLs there is nothing to page through, so the screen closes; the return keeps
        // the rest of onCreate from running on a finishing activity.
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            // A missing or shorter thumbs list gives null previews for the remaining images: 3
            // URLs with 1 thumb give a preview for index 0 only.
            String thumb = thumbs != null && i < thumbs.size() ? thumbs.get(i) : null;
            images.add(new GalleryImage(thumb, urls.get(i)));
        }
        pager = new ViewPager(this);
        // The framework saves and restores view state only for views with an id, so the pager
        // needs one to keep its page.
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key object, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GalleryItemView2 page = new GalleryItemView2(SyledorGalleryActivity.this, images.get(position));
                container.addView(page, new ViewPager.LayoutParams());
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        setContentView(R.layout.content_frame);
        setToolbar(findViewById(R.id.toolbar));
        ((ViewGroup) findViewById(R.id.content_frame)).addView(pager);
        // Clamps the requested start into the valid page range: with 5 images, position 7 becomes
        // 4 and -2 becomes 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), images.size() - 1));
        pager.setCurrentItem(position, false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // For position 0 the pager's page does not change, so this explicit call is what sets the
        // first title.
        showTitle(position);
    }

    void showTitle(int position) {
        if (getSupportActionBar() != null) {
            // Shows a 1-based index, so position 0 of 12 reads "1 / 12".
            getSupportActionBar().setTitle((position + 1) + " / " + images.size());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
