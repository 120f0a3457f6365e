/*
 * Lists blog categories as plain text rows, puts a check mark on the current one and reports the
 * row the user taps. onCreate shows the cached list at once, then reloads the list from the CMS
 * and shows the fresh one when it is not empty. Both lists go through setCategories, which
 * rebuilds the shared categories list and works out the checked row again. A tap posts the chosen
 * item and its index on the default EventBus and closes the screen.
 */
package com.syledor.tapatalkpro.activity.forum;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.blog.BlogListLoader;
import com.syledor.tapatalkpro.action.blog.CategoryListListener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Picks the category of a forum's blog list. Extras: "category_url" (the CMS's category list),
 * "current_category" (a BlogListItem, or none for all), "tapatalk_forum_id" and
 * "select_position" (the row now picked). The list is "all categories" followed by the forum's
 * categories, from the cache first and then from the CMS. A pick is posted as the event
 * "…|update_bloglist" with "bloglistItem" and "position", and the screen closes.
 */
public class BlogCategoryActivity extends BaseActivity {
    /**
     * Shared with the adapter. Row 0 is always the all-categories item, so each loaded category
     * sits one row below its place in the loaded list.
     */
    private final ArrayList<BlogListItem> categories = new ArrayList<>();
    /**
     * Row that gets the check mark. It starts from the select_position extra and changes only when
     * the current category is found in the list.
     */
    private int selectPosition;
    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String categoryUrl = getIntent().getStringExtra("category_url");
        BlogListItem current = (BlogListItem) getIntent().getSerializableExtra("current_category");
        selectPosition = getIntent().getIntExtra("select_position", 0);
        ListView list = new ListView(this);
        com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity.withToolbar(this, list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.feedsearch_categories);
        }
        adapter = new CategoryAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
        // An empty category_url skips both the cache and the network, leaving only the
        // all-categories row. A cached value is used only if it is an ArrayList.
        Object cached = StringUtils.isEmpty(categoryUrl) ? null : CacheManager.getInstance(this).get(categoryUrl);
        setCategories(cached instanceof ArrayList ? (ArrayList<BlogListItem>) cached : null, current);
        if (!StringUtils.isEmpty(categoryUrl)) {
            final BlogListItem selected = current;
            new BlogListLoader(this, null).loadCategories(categoryUrl, new CategoryListListener() {
                @Override
                public void onCategoriesLoaded(ArrayList<BlogListItem> loaded) {
                    // A load that arrives after the screen began closing, or that brings no
                    // categories, keeps the list already shown.
                    if (!isFinishing() && !StringUtils.isEmpty(loaded)) {
                        setCategories(loaded, selected);
                    }
                }
            });
        }
    }

    /** "All categories" first; the picked row follows the current category when it is listed. */
    private void setCategories(ArrayList<BlogListItem> loaded, BlogListItem current) {
        categories.clear();
        BlogListItem all = new BlogListItem();
        all.setIsCatagory(true);
        all.setCategoryId("0");
        all.setCategoryName(getString(R.string.blogsallcategories));
        categories.add(all);
        if (loaded != null) {
            categories.addAll(loaded);
        }
        if (current != null) {
            for (int i = 0; i < categories.size(); i++) {
                // Ids are compared as strings, so an id of 0 matches the all-categories row. The
                // loop does not stop at a match, so the last matching row wins.
                if (String.valueOf(current.getCategoryId()).equals(categories.get(i).getCategoryId())) {
                    selectPosition = i;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void pick(int position) {
        RequestParams params = new RequestParams("com.syledor.tapatalksdnmcharge.activity|update_bloglist");
        params.putParam("bloglistItem", categories.get(position));
        params.putParam("position", position);
        // The screen finishes right after, so the pick reaches the blog list only through this
        // event.
        EventBus.getDefault().post(params);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, the same index that pick receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView. Padding, gravity and colour are
            // set again every time.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(BlogCategoryActivity.this);
            int padding = DensityUtils.dpToPx(BlogCategoryActivity.this, 16.0F);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            BlogListItem category = categories.get(position);
            // A category named News with a count of 12 shows as News (12). Row 0, and any row
            // without a count, gets no suffix.
            String count = position == 0 || StringUtils.isEmpty(category.getCategoryCount()) ? "" : " (" + category.getCategoryCount() + ")";
            row.setText((position == selectPosition ? "\u2713 " : "") + category.getCategoryName() + count);
            // Dark text on a light theme, light text otherwise.
            row.setTextColor(ThemeSettings.isLightTheme(BlogCategoryActivity.this) ? 0xFF222222 : 0xFFEEEEEE);
            return row;
        }
    }
}
