/*
 * Pager adapter over fixed, caller-owned lists of search fragments and their tab titles, matched
 * by index; getItem returns the same instances instead of creating new ones.
 */
package com.syledor.tapatalkpro.directory.search;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

final class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private List<BaseSearchFragment> fragments;
    private List<String> titles;

    SearchPagerAdapter(FragmentManager fm, List<BaseSearchFragment> fragments, List<String>
            titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override public final Parcelable saveState() {
        // Returning null means the pager saves no fragment state to restore.
        return null;
    }

    @Override public final int getCount() {
        return fragments.size();
    }

    @Override public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override public final CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
