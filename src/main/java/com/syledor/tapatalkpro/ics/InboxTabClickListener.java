package com.syledor.tapatalkpro.ics;

import android.view.View;

/**
 * The inbox tab of the message container: shows page 0 and colours its tab.
 */
final class InboxTabClickListener implements View.OnClickListener {
    private final PmContainerFragment fragment;

    InboxTabClickListener(PmContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.pageContainer != null) {
            fragment.pageContainer.setCurrentItem(0);
        }
        fragment.updateTabColors(0);
    }
}
