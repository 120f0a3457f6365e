/*
 * Backs the tab pager with the owning list fragment's child fragments and tab titles, reading both
 * on every call. The fragments list and the tabTitles array must therefore be filled, and in the
 * same order, before the pager queries them.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class PmPagerAdapter extends FragmentStatePagerAdapter {
    PrivateMessageListFragment fragment;

    public PmPagerAdapter(PrivateMessageListFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override public Fragment getItem(int position) {
        return fragment.fragments.get(position);
    }

    @Override public int getCount() {
        return fragment.fragments.size();
    }

    @Override public CharSequence getPageTitle(int position) {
        return fragment.tabTitles[position];
    }
}
