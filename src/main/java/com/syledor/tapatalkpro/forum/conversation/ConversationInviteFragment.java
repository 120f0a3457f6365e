/*
 * Lets the user pick more members for a conversation by typing names as chips, with suggestions
 * drawn first from users stored for this forum and then from searches run as the typed text grows.
 * The invite menu item collects the chips and drops any name the participants adapter already
 * holds. It then sends the remaining names with the conversation id in one request. On success it
 * adds them to that adapter and to the host's participants list, then returns. The host must be a
 * ParticipatesActivity, which supplies forumStatus, conversation, participants and goBack. The
 * adapter may be null, and every use checks for that.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.forumpm.UserSearchCallback;
import com.syledor.tapatalkpro.action.forumpm.UserSearcher;
import com.syledor.tapatalkpro.adapter.forum.conversation.ParticipatesAdapter;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.AutoCompleteDbHelper;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.RecipientsCompletionView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Invites more members to the conversation (invite_participant [names, conversation id]): their
 * names are typed as chips; those already in it are skipped. The invited join the participants
 * list shown before, and the conversation learns of it by RESULT_OK.
 */
public class ConversationInviteFragment extends BaseFragment2 {

    /**
     * Item id of the single action this fragment adds, placed in menu group 2.
     */
    static final int MENU_INVITE = 1;

    private ParticipatesAdapter adapter;
    private RecipientsCompletionView namesView;
    /**
     * True from the moment a request is issued until its response arrives, so repeated taps on
     * invite meanwhile send nothing.
     */
    private boolean sending;
    /**
     * Holds the dropdown's users: first the stored ones, then each search result replaces them.
     */
    private CreateMessageActivity.RecipientAdapter suggestions;
    private UserSearcher userSearcher;

    /**
     * The adapter is kept by reference, so participants added here appear in the same list the
     * previous screen shows.
     */
    public static ConversationInviteFragment newInstance(ParticipatesAdapter adapter) {
        ConversationInviteFragment fragment = new ConversationInviteFragment();
        fragment.adapter = adapter;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the invite item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 12dp turned into pixels by the screen density: at density 2.0 the padding is 24 px.
        int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        namesView = new RecipientsCompletionView(inflater.getContext());
        namesView.setHint(R.string.conversation_invite_hint);
        suggestions = new CreateMessageActivity.RecipientAdapter(inflater.getContext());
        namesView.setAdapter(suggestions);
        root.addView(namesView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here and again whenever the fragment is shown, since the host can hide
        // and show it without recreating it.
        updateTitle();
        final ParticipatesActivity activity = (ParticipatesActivity) getActivity();
        try {
            // Up to 20 stored users of this forum seed the suggestions before anything is typed;
            // any exception just leaves the list empty.
            suggestions.setUsers(AutoCompleteDbHelper.getInstance(activity).getForumUsersLimit(activity.forumStatus.getForumId(), 20));
        } catch (Exception e) {
            // no users seen before
        }
        userSearcher = new UserSearcher(activity.forumStatus, activity, new UserSearchCallback() {
            @Override
            public void onSearchResult(List<UserBean> users, String text, String resultText) {
                // The result can arrive after the fragment has left its activity; null results and
                // late results are ignored.
                if (users != null && getActivity() != null) {
                    suggestions.setUsers(users);
                    // The dropdown opens only while the field has focus, is attached to a window
                    // and there is at least one user to show.
                    if (namesView.hasFocus() && namesView.getWindowToken() != null && !users.isEmpty()) {
                        namesView.showDropDown();
                    }
                }
            }
        });
        namesView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the text after the last chip is searched, and only from two characters on:
                // "a" does nothing, "al" searches "al", and each further keystroke searches again.
                String key = namesView.getCurrentCompletionText();
                if (key.length() >= 2) {
                    userSearcher.searchUsers(key);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateTitle();
        }
    }

    private void updateTitle() {
        if (getActivity() instanceof ParticipatesActivity
                && ((ParticipatesActivity) getActivity()).getSupportActionBar() != null) {
            ((ParticipatesActivity) getActivity()).getSupportActionBar().setTitle(R.string.conversation_invite_send);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removing group 2 first keeps a repeated call from adding a second invite item.
        menu.removeGroup(2);
        menu.add(2, MENU_INVITE, 0, R.string.conversation_invite_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A hidden fragment leaves the item to other handlers by returning false.
        if (isHidden()) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                ((ParticipatesActivity) getActivity()).goBack();
                return true;
            case MENU_INVITE:
                invite();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** The names of the chips, without those already in the conversation. */
    final ArrayList<UserBean> chosenUsers() {
        // Text still being typed is settled first, so the chip objects read below reflect the
        // current input.
        namesView.completeCurrentText();
        ArrayList<UserBean> users = new ArrayList<UserBean>();
        for (Object object : namesView.getObjects()) {
            if (!(object instanceof UserBean)) {
                continue;
            }
            String name = nameOf((UserBean) object);
            // Empty names are dropped, and so are names the adapter already contains. With no
            // adapter nothing is filtered, and two chips with the same name both pass.
            if (!StringUtils.isEmpty(name) && (adapter == null || !adapter.contains(name))) {
                users.add((UserBean) object);
            }
        }
        return users;
    }

    static String nameOf(UserBean user) {
        // Trimming makes " ann " and "ann" the same name for the adapter check and the request.
        return CreateMessageActivity.nameOf(user).trim();
    }

    private void invite() {
        final ParticipatesActivity activity = (ParticipatesActivity) getActivity();
        // A request already in flight, or a fragment no longer attached, ends the call here.
        if (sending || activity == null) {
            return;
        }
        final ArrayList<UserBean> users = chosenUsers();
        // Happens when there are no chips or every chip names someone already in the conversation;
        // no request is sent.
        if (users.isEmpty()) {
            Toast.makeText(activity, R.string.createpmactivity_recipient_not_be_empty, Toast.LENGTH_LONG).show();
            return;
        }
        ForumStatus forumStatus = activity.forumStatus;
        // The first parameter is the array of encoded names, the second the conversation id.
        Object[] names = new Object[users.size()];
        for (int i = 0; i < users.size(); i++) {
            names[i] = ConversationFragment.utf8(nameOf(users.get(i)));
        }
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(names);
        params.add(activity.conversation.getConv_id());
        sending = true;
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                // Cleared before the activity check so the flag is reset even when the screen is
                // gone.
                sending = false;
                if (getActivity() == null) {
                    return;
                }
                Object answer = response.getResponse();
                // Success needs a successful response, a map as the answer, and a "result" that is
                // not false. A map without "result" also counts as success.
                if (response.isSuccess() && answer instanceof HashMap && !Boolean.FALSE.equals(((HashMap) answer).get("result"))) {
                    ArrayList<Participant> added = new ArrayList<Participant>();
                    // The new participants come from the local chips, not the server's reply; a
                    // user whose fuid is 0 or below gets a null id.
                    for (UserBean user : users) {
                        added.add(new Participant(user.getFuid() > 0 ? String.valueOf(user.getFuid()) : null,
                                nameOf(user), user.getForumAvatarUrl()));
                    }
                    if (adapter != null) {
                        adapter.addParticipants(added);
                    }
                    activity.participants.addAll(added);
                    // RESULT_OK tells the screen that opened this activity that its participants
                    // changed.
                    activity.setResult(Activity.RESULT_OK);
                    Toast.makeText(activity, R.string.conversation_invited, Toast.LENGTH_SHORT).show();
                    activity.goBack();
                } else {
                    String message = response.getErrorMessage();
                    // The server's message is shown when present, otherwise a generic forum error.
                    Toast.makeText(activity, StringUtils.isEmpty(message) ? activity.getString(R.string.forum_error_msg)
                            : message, Toast.LENGTH_LONG).show();
                }
            }
        }, forumStatus, activity).call("invite_participant", params);
    }
}
