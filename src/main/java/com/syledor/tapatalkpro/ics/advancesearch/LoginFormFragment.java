/*
 * Builds a forum search form in code and turns its fields into a search request for the results
 * screen. onCreateView lays out the form. onActivityCreated fills the subforum picker, first with
 * only the all-forums entry and then, once the forum session is known, with the forum's subforums.
 * The typed words are copied into query as the user types. startSearch reads query together with
 * the live state of the other widgets, so it must run only after onCreateView has built them.
 */
package com.syledor.tapatalkpro.ics.advancesearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.forum.ForumSubscribeAction;
import com.syledor.tapatalkpro.activity.forum.SearchActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.AdvancesearchContrast;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The search form of one forum (arguments "tapatalk_forum_id", "tapatalkforum"): the words, and
 * as advanced conditions the user who posted, the subforum to search in (from the forum's
 * subforum list), titles only, and posts instead of topics. The search button (or the keyboard's
 * search key) opens the results.
 */
public class LoginFormFragment extends BaseFragment2 {
    /** The words typed; "" while the box is empty. */
    String query = "";
    EditText queryInput;
    /** The advanced conditions of the last search. */
    HashMap<String, Object> searchParams = new HashMap<>();
    private EditText userInput;
    private CheckBox titleOnly;
    private CheckBox showPosts;
    private Spinner subforumPicker;
    /**
     * Subforums in picker order after the leading all-forums entry, so picker position p maps to
     * subforums.get(p - 1).
     */
    private final ArrayList<Subforum> subforums = new ArrayList<>();

    /**
     * Packs the forum id and the forum object as serializable arguments. forumId,
     * onActivityCreated and startSearch read them back, so both keys must match those reads.
     */
    public static LoginFormFragment newInstance(Integer forumId, TapatalkForum forum) {
        LoginFormFragment fragment = new LoginFormFragment();
        Bundle args = new Bundle();
        args.putSerializable("tapatalk_forum_id", forumId);
        args.putSerializable("tapatalkforum", forum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(inflater.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, reused for the form padding and, halved, for the header
        // spacing below.
        int padding = DensityUtils.dpToPx(inflater.getContext(), 16.0F);
        form.setPadding(padding, padding, padding, padding);
        queryInput = new EditText(inflater.getContext());
        queryInput.setHint(R.string.feedsearch_keyword);
        queryInput.setSingleLine(true);
        // Makes the keyboard show a search key, which the editor-action listener below handles.
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed on every change, so leading and trailing spaces never reach the search
                // and a box of only spaces leaves query empty.
                query = s.toString().trim();
            }
        });
        form.addView(queryInput);
        showPosts = new CheckBox(inflater.getContext());
        showPosts.setText(R.string.feedsearch_show_posts);
        form.addView(showPosts);
        TextView advanced = new TextView(inflater.getContext());
        advanced.setText(R.string.feedsearch_advanced);
        advanced.setPadding(0, padding, 0, padding / 2);
        form.addView(advanced);
        userInput = new EditText(inflater.getContext());
        userInput.setHint(R.string.feedsearch_username);
        userInput.setSingleLine(true);
        form.addView(userInput);
        titleOnly = new CheckBox(inflater.getContext());
        titleOnly.setText(R.string.feedsearch_title_only);
        form.addView(titleOnly);
        TextView inForum = new TextView(inflater.getContext());
        inForum.setText(R.string.feedsearch_in_forum);
        form.addView(inForum);
        subforumPicker = new Spinner(inflater.getContext());
        form.addView(subforumPicker);
        Button search = new Button(inflater.getContext());
        search.setText(R.string.feedsearch_search);
        search.setOnClickListener(new SearchClickListener(this));
        form.addView(search);
        // The keyboard's search key runs the same listener class as the button. Returning true
        // consumes the action; any other action falls through to the default handling.
        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    new SearchClickListener(LoginFormFragment.this).onClick(view);
                    return true;
                }
                return false;
            }
        });
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(form);
        return scroll;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called before any subforums are known, so the picker shows at least the all-forums entry
        // while the list loads.
        showSubforums();
        // The forum's session from the cache, else the forum is logged in to list its subforums.
        TapatalkForum forum = getArguments() == null ? null : (TapatalkForum) getArguments().getSerializable("tapatalkforum");
        // Looked up by the numeric forum id argument. When no session is cached and no forum
        // object was passed, the picker keeps only the all-forums entry.
        ForumStatus cached = ForumStatusCache.getInstance().getStatus(forumId());
        if (cached != null) {
            loadSubforums(cached);
        } else if (forum != null) {
            ForumStatusCache.getInstance().loadStatus(getActivity(), forum).subscribe(new rx.Subscriber<ForumStatus>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(ForumStatus status) {
                    // The session can arrive after the fragment has left its activity.
                    // loadSubforums needs getActivity, so the answer is dropped then.
                    if (getActivity() != null) {
                        loadSubforums(status);
                    }
                }
            });
        }
    }

    /**
     * Fetches the subforum list for the given session and replaces the picker contents with it. A
     * null list leaves the picker with only the all-forums entry, and a failure leaves the
     * previous contents as they were.
     */
    private void loadSubforums(ForumStatus status) {
        new ForumSubscribeAction(getActivity()).load(status, true, new ForumSubscribeAction.SubforumsCallback() {
            @Override
            public void onSubforumsLoaded(ArrayList<Subforum> all, HashMap<String, ArrayList<Subforum>> children) {
                // Cleared before adding, so a second load replaces the list instead of appending
                // to it.
                subforums.clear();
                if (all != null) {
                    subforums.addAll(all);
                }
                showSubforums();
            }

            @Override
            public void onSubforumsFailed(String message) {
            }
        });
    }

    private int forumId() {
        Object id = getArguments() == null ? null : getArguments().getSerializable("tapatalk_forum_id");
        // Accepts the id stored as any Number; any other value is turned into text and parsed with
        // StringUtils.toInt.
        return id instanceof Number ? ((Number) id).intValue() : StringUtils.toInt(String.valueOf(id));
    }

    private void showSubforums() {
        // Can run before the view exists or after detachment. Then nothing is drawn, and the next
        // call after loading redraws from the subforums field.
        if (getActivity() == null || subforumPicker == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        // Position 0 is always the all-forums entry, which startSearch treats as no subforum
        // condition.
        names.add(getString(R.string.feedsearch_all_forums));
        for (Subforum subforum : subforums) {
            names.add(subforum.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subforumPicker.setAdapter(adapter);
    }

    /** Opens the results of the words with the advanced conditions now set. */
    void startSearch(String query) {
        // A fresh map each time, so a condition set in an earlier search, such as a user name
        // since cleared, is not sent again.
        searchParams = new HashMap<>();
        String user = userInput.getText().toString().trim();
        if (user.length() > 0) {
            searchParams.put("searchuser", user);
        }
        int picked = subforumPicker.getSelectedItemPosition();
        // Position 0 adds no forum condition. For example, with three subforums, picking position
        // 2 sends the id of subforums.get(1). The upper bound keeps the lookup in range if the
        // picker holds more entries than the list.
        if (picked > 0 && picked <= subforums.size()) {
            searchParams.put("forumid", subforums.get(picked - 1).getSubforumId());
        }
        if (titleOnly.isChecked()) {
            searchParams.put("titleonly", 1);
        }
        AdvancesearchContrast contrast = new AdvancesearchContrast();
        // Prefers query and reads the box only when query is empty; either way the keyword is
        // trimmed.
        contrast.KEYWORD = query.trim().length() > 0 ? query.trim() : queryInput.getText().toString().trim();
        contrast.SHOWPOSTS = showPosts.isChecked();
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("contrast", contrast);
        // The map holds only the keys set above, so an empty map means a plain word search.
        intent.putExtra("search_filters", searchParams);
        intent.putExtra("tapatalk_forum_id", forumId());
        intent.putExtra("tapatalkforum", getArguments() == null ? null : getArguments().getSerializable("tapatalkforum"));
        intent.putExtra("data_from", "data_from_forum");
        startActivity(intent);
    }
}
