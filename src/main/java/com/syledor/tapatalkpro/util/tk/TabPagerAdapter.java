/*
 * Adapts a list of fragments to a ViewPager through FragmentPagerAdapter, which calls getItem only
 * for pages whose fragment the manager does not hold yet.
 */
package com.syledor.tapatalkpro.util.tk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pages over a fixed list of fragments, one page each, in list order. */
public class TabPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private final ArrayList<T> fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<T> fragments) {
        super(fragmentManager);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.fragments = fragments == null ? new ArrayList<T>() : fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance; a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
