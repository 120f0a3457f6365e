/*
 * Opens the invite screen when the participants list header is tapped, handing it the fragment's
 * adapter; the header is added only in the branch that builds that adapter, so the adapter is set
 * by then.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.view.View;

final class ParticipatesHeaderClickListener implements View.OnClickListener {
    private final ParticipatesFragment fragment;

    ParticipatesHeaderClickListener(ParticipatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ConversationInviteFragment fragment = ConversationInviteFragment.newInstance(this.fragment.adapter);
        ((ParticipatesActivity) this.fragment.getActivity()).showFragment(fragment, true);
    }
}
