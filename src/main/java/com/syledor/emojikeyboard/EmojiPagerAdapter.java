/*
 * Builds the emoji keyboard's pages, each a GridView of eight columns made when the ViewPager asks
 * for it. namesOf picks the names a page shows: the caller's recent list for page 0, or a run of
 * PER_PAGE generated names for the others. Each cell shows the drawable of that name or a text
 * fallback, and a tap passes the name to the listener. The grid of page 0 is remembered while it
 * exists, so that refreshRecent can redraw it after the caller changes the recent list.
 */
package com.syledor.emojikeyboard;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Pages of the emoji keyboard: page 0 the recently used emojis, then the emojis by group. An
 * emoji is named "emojiN" and drawn from the drawable of that name (its name when there is none);
 * a tap tells the EmojiClickListener.
 */
public class EmojiPagerAdapter extends PagerAdapter {
    /** Emojis per group page. */
    static final int PER_PAGE = 40;
    /** How many emojis the keyboard offers (emoji1 .. emoji{COUNT}). */
    static final int COUNT = 160;

    /**
     * Used for views, resources and the density that turns 36 into pixels.
     */
    private final Activity activity;
    private final EmojiClickListener listener;
    private final int service;
    /**
     * The caller's own list is kept, not copied, so emojis the caller adds to it appear on page 0
     * after refreshRecent; a null list gives an empty page.
     */
    private final ArrayList<String> recent;
    /**
     * The grid of page 0 while the pager holds it; null before it is built and after it is
     * destroyed.
     */
    private GridView recentGrid;

    public EmojiPagerAdapter(Activity activity, EmojiClickListener listener, int service, ArrayList<String> recent) {
        this.activity = activity;
        this.listener = listener;
        this.service = service;
        this.recent = recent == null ? new ArrayList<String>() : recent;
    }

    @Override
    public int getCount() {
        // One recent page plus the group pages, rounded up: 1 + (160 + 39) / 40 = 1 + 4 = 5 pages.
        return 1 + (COUNT + PER_PAGE - 1) / PER_PAGE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 gets a fixed symbol as its title and the group pages their numbers, e.g. "1" for
        // the first group.
        return position == 0 ? "\u231A" : String.valueOf(position);
    }

    private ArrayList<String> namesOf(int position) {
        if (position == 0) {
            return recent;
        }
        ArrayList<String> names = new ArrayList<String>();
        // Page 2 starts at (2 - 1) * 40 + 1 = 41 and lists emoji41 to emoji80; the bound i <=
        // COUNT stops a last page that would run past emoji160.
        int first = (position - 1) * PER_PAGE + 1;
        for (int i = first; i < first + PER_PAGE && i <= COUNT; i++) {
            names.add("emoji" + i);
        }
        return names;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so that the cell and tap code below read this page's list; on page 0 it is the
        // live recent list.
        final ArrayList<String> names = namesOf(position);
        GridView grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public Object getItem(int i) {
                return names.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                String name = names.get(i);
                int size = (int) (36 * activity.getResources().getDisplayMetrics().density);
                // The drawable is looked up by the emoji's name; 0 means the app has no drawable
                // of that name.
                int resId = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
                if (resId != 0) {
                    ImageView image = new ImageView(activity);
                    Drawable drawable = activity.getResources().getDrawable(resId);
                    image.setImageDrawable(drawable);
                    image.setMinimumHeight(size);
                    return image;
                }
                TextView text = new TextView(activity);
                // Without a drawable the name is shown as text, e.g. "emoji12" as ":12".
                text.setText(name.replace("emoji", ":"));
                text.setGravity(Gravity.CENTER);
                text.setMinHeight(size);
                return text;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (listener != null) {
                    // Reads the name at tap time, so on page 0 it follows the recent list as it is
                    // now.
                    listener.onEmojiClick(names.get(i));
                }
            }
        });
        if (position == 0) {
            // Kept for refreshRecent, which has no other way to reach the grid's adapter.
            recentGrid = grid;
        }
        container.addView(grid);
        // The grid is both the page's view and its key object, which isViewFromObject relies on.
        return grid;
    }

    /** Redraws the recent page after emojis were inserted. */
    public void refreshRecent() {
        if (recentGrid != null && recentGrid.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) recentGrid.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the reference makes refreshRecent do nothing while page 0 is off screen; the
        // grid is rebuilt from the list when the page comes back.
        if (object == recentGrid) {
            recentGrid = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
