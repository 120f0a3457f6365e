/*
 * Shows a conversation's participants inside ParticipatesActivity and offers a way to leave the
 * conversation. onCreateView builds the list. onActivityCreated then copies the forum status,
 * conversation, group flag and participants from the host activity, adds an invite header when
 * inviting is allowed, and builds the adapter. The up button walks back through the activity's
 * fragment stack, and the overflow item deletes the conversation; LeaveConversationCallback closes
 * the activity on success.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syledor.tapatalkpro.action.forumpm.ConversationManager;
import com.syledor.tapatalkpro.adapter.forum.conversation.ParticipatesAdapter;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class ParticipatesFragment extends BaseFragment2 {

    public ParticipatesAdapter adapter = null;
    private ListView listView = null;
    private ActionBar actionBar = null;
    private ProgressDialog progressDialog = null;
    private String title = null;
    private ParticipatesActivity activity;
    /**
     * Set in onActivityCreated from the host; LeaveConversationCallback reads it together with
     * conversation.
     */
    ForumStatus forumStatus;
    Conversation conversation;
    public boolean isGroup;

    public static ParticipatesFragment newInstance() {
        return new ParticipatesFragment();
    }

    private void updateTitle() {
        if (activity != null) {
            // activity is only set in onActivityCreated, so an earlier call leaves the title
            // unchanged.
            title = activity.getResources().getString(R.string.add_people);
            actionBar = activity.getSupportActionBar();
            actionBar.setTitle(title);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View v = inflater.inflate(R.layout.ics_participates_layout, null);
        listView = (ListView) v.findViewById(R.id.participates_list);
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ParticipatesActivity) getActivity();
        updateTitle();
        forumStatus = ((ParticipatesActivity) getActivity()).forumStatus;
        conversation = ((ParticipatesActivity) getActivity()).conversation;
        isGroup = ((ParticipatesActivity) getActivity()).isGroup;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.processing));
        // Without participants, no header or adapter is made and adapter stays null; the header
        // click listener relies on the header existing only in this branch.
        if (((ParticipatesActivity) getActivity()).participants != null) {
            if (activity.canInvite) {
                View view = LayoutInflater.from(activity).inflate(R.layout.participates_header_layout, null);
                view.setOnClickListener(new ParticipatesHeaderClickListener(this));
                listView.addHeaderView(view);
            }
            adapter = new ParticipatesAdapter(getActivity(), forumStatus, listView, ((ParticipatesActivity) getActivity()).participants);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Group 0 is cleared before adding, so repeated menu creation leaves a single
        // delete-and-unfollow item with id 1, which onOptionsItemSelected handles.
        menu.removeGroup(0);
        menu.add(0, 1, 1, getString(R.string.delete_and_unfollow)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is set again each time the fragment is shown, because the action bar belongs
        // to the activity and is shared.
        if (!hidden) {
            updateTitle();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Example: with stack [participants, invite] the size is 2, so invite is popped
                // and participants is shown again; with only one entry the activity finishes.
                if (((ParticipatesActivity) getActivity()).fragmentStack.size() > 1) {
                    ((ParticipatesActivity) getActivity()).fragmentStack.pop();
                    BaseFragment2 currentFragment = ((ParticipatesActivity) getActivity()).fragmentStack.peek();
                    ((ParticipatesActivity) getActivity()).showFragment(currentFragment);
                } else {
                    getActivity().finish();
                }
                return true;

            case 1:
                // Delete runs only while attached; LeaveConversationCallback later either finishes
                // the activity or shows the message as a toast.
                if (getActivity() != null) {
                    ConversationManager conversationManager = new ConversationManager(forumStatus, getActivity());
                    conversationManager.deleteConversation(conversation.getConv_id(), new LeaveConversationCallback(this));
                }
                // falls through to the base handling

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
