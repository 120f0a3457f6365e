package com.syledor.tapatalkpro.ics;

import android.view.View;

/**
 * The sent-box tab of the message container: shows page 1 and colours its tab.
 */
final class SendboxTabClickListener implements View.OnClickListener {
    private final PmContainerFragment fragment;

    SendboxTabClickListener(PmContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.pageContainer != null) {
            fragment.pageContainer.setCurrentItem(1);
        }
        fragment.updateTabColors(1);
    }
}
