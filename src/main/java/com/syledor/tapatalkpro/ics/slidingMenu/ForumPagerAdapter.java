/*
 * Supplies a ViewPager with the ForumTab fragments given to setFragments and takes each page title
 * from its tab. The list is created only in setFragments, so that method must run before the pager
 * asks for a count. getItemPosition always answers POSITION_NONE, so every notifyDataSetChanged
 * recreates all pages, and saveState returns null, so no fragment state is saved for restoring.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;

import java.util.ArrayList;
import java.util.List;

public final class ForumPagerAdapter extends FragmentStatePagerAdapter {
    private List<ForumTab> fragments;

    public ForumPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the given tabs into a list this adapter owns, so later changes to the caller's list
     * do not reach the pager; a null argument keeps the current tabs, or an empty list on the
     * first call.
     */
    public final void setFragments(List<ForumTab> fragments) {
        if(this.fragments == null){
            this.fragments = new ArrayList<>();
        }
        if(fragments != null){
            this.fragments.clear();
            this.fragments.addAll(fragments);
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        // Any exception from the base finishUpdate is caught and only printed, so a failed
        // fragment transaction does not crash the pager.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }

    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.fragments.get(position).getTitle();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }
}
