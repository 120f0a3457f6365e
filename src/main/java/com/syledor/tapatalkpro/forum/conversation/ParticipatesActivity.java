package com.syledor.tapatalkpro.forum.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The participants of a conversation (ParticipatesFragment), from where more members are invited
 * (ConversationInviteFragment) and the conversation is left. The screens are kept on a stack of
 * their own; Up and Back go one screen back. Started by the conversation for a result: 29 when
 * the user left it, RESULT_OK when members were invited.
 */
public class ParticipatesActivity extends BaseForumActivity {

    public ForumStatus forumStatus;
    public Conversation conversation;
    public boolean isGroup;
    public ArrayList<Participant> participants;
    public boolean canInvite;
    public final Stack<BaseFragment2> fragmentStack = new Stack<BaseFragment2>();

    public static void open(Fragment from, ForumStatus forumStatus, Conversation conversation,
            ArrayList<Participant> participants, boolean canInvite, int requestCode) {
        Intent intent = new Intent(from.getActivity(), ParticipatesActivity.class);
        intent.putExtra("tapatalk_forum_id", forumStatus.getId().intValue());
        intent.putExtra("tapatalkforum", forumStatus.tapatalkForum);
        intent.putExtra("conversation", conversation);
        intent.putExtra("participants", new ArrayList<Participant>(participants));
        intent.putExtra("can_invite", canInvite);
        intent.putExtra("is_group", participants.size() > 2);
        ForumStatusCache.getInstance().putStatus(forumStatus);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setToolbar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        forumStatus = getForumStatus();
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        participants = (ArrayList<Participant>) getIntent().getSerializableExtra("participants");
        canInvite = getIntent().getBooleanExtra("can_invite", false);
        isGroup = getIntent().getBooleanExtra("is_group", false);
        if (forumStatus == null || conversation == null) {
            finish();
            return;
        }
        showFragment(ParticipatesFragment.newInstance(), true);
    }

    /** Shows the screen (already on the stack). */
    public void showFragment(BaseFragment2 fragment) {
        showFragment(fragment, false);
    }

    /** Shows the screen, hiding the others; addToStack puts it on top of the stack first. */
    public void showFragment(BaseFragment2 fragment, boolean addToStack) {
        if (addToStack) {
            fragmentStack.push(fragment);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment other : getSupportFragmentManager().getFragments()) {
            if (other == null || other == fragment) {
                continue;
            }
            if (fragmentStack.contains(other)) {
                transaction.hide(other);
            } else {
                // a screen taken off the stack
                transaction.remove(other);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.content_frame, fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Back one screen: removes the top one and shows the one below; the last closes. */
    public void goBack() {
        if (fragmentStack.size() > 1) {
            fragmentStack.pop();
            showFragment(fragmentStack.peek());
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fragmentStack.size() > 1) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
