package com.syledor.tapatalkpro.activity.directory.ics;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.ui.base.BaseFragment2;

/**
 * A page whose content can be scrolled back to its start. Subclasses call super.scrollToTop()
 * and then scroll their own list.
 */
public class ScrollableFragment extends BaseFragment2 {

    /**
     * Brings the host's collapsing app bar back into view, so the toolbar shows again together
     * with the top of the list. A host without an AppBarLayout is left alone.
     */
    public void scrollToTop() {
        if (getActivity() == null) {
            return;
        }
        AppBarLayout appBar = findAppBar(getActivity().getWindow().getDecorView());
        if (appBar != null) {
            appBar.setExpanded(true, true);
        }
    }

    private static AppBarLayout findAppBar(View view) {
        if (view instanceof AppBarLayout) {
            return (AppBarLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AppBarLayout found = findAppBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
