/*
 * Builds the search results screen as a ViewPager of BaseSearchFragment tabs under a TabLayout and
 * keeps one keyword for all tabs. newInstance stores the launch flags as arguments, and
 * onCreateView reads them to decide which tabs exist and which tab is shown first. setKeyword
 * stores the keyword and pushes it to every tab already made. A lifecycle callback set up in
 * onCreate gives the keyword to tabs created later. Suggestions come from a separate web request
 * whose parsed words go to a SuggestionListener.
 */
package com.syledor.tapatalkpro.directory.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syledor.tapatalkpro.action.SuggestionListener;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results of the search screen: tabs for groups, discussions and people, each
 * searching the keyword the screen passes in, plus keyword suggestions (at most three, from the
 * web services' "/api/search/suggest?keyword=") shown on every tab. Opened from "add more" it has
 * the groups tab only; opened from a tag of the feed it starts on discussions.
 */
public class ForumSearchFragment extends BaseFragment2 {
    /**
     * Never null: setKeyword turns null into an empty string, and the lifecycle callback relies on
     * this when it reads the length.
     */
    String keyword = "";
    /**
     * Null until onCreateView runs. Until then passKeyword has no tabs to update.
     */
    List<BaseSearchFragment> fragments;
    private ViewPager pager;

    public static ForumSearchFragment newInstance(boolean schemeLink, boolean fromForumFeed, boolean fromAddMore, String addMoreType) {
        ForumSearchFragment fragment = new ForumSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("schemelink", schemeLink);
        args.putBoolean("forumfeedtrend", fromForumFeed);
        args.putBoolean("isfromaddmore", fromAddMore);
        args.putString("addmoretype", addMoreType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(inflater.getContext());
        tabs.setId(R.id.tabs);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pager = new ViewPager(inflater.getContext());
        pager.setId(R.id.view_pager);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Without arguments every flag takes its default, so the fragment shows all three tabs.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        boolean fromAddMore = args.getBoolean("isfromaddmore", false);
        String addMoreType = args.getString("addmoretype");
        fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // The groups tab always comes first. It searches the type given by "add more", or "all"
        // when no type is given.
        fragments.add(MixedSearchFragment.newInstance(getActivity(), fromAddMore, addMoreType == null ? "all" : addMoreType));
        titles.add(getString(R.string.feedsearch_tab_groups));
        if (!fromAddMore) {
            fragments.add(DiscussionSearchFragment.newInstance(getActivity()));
            titles.add(getString(R.string.feedsearch_tab_discussions));
            fragments.add(SearchFragment.newInstance(getActivity()));
            titles.add(getString(R.string.feedsearch_tab_people));
        } else {
            // In "add more" mode only the groups tab exists, so the tab strip is hidden.
            tabs.setVisibility(View.GONE);
        }
        // The offscreen limit equals the tab count, so the pager keeps every tab alive and each
        // one can take a new keyword even while off screen.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(new SearchPagerAdapter(getChildFragmentManager(), fragments, titles));
        tabs.setupWithViewPager(pager);
        // Opening from a feed tag selects index 1, the discussions tab. The size check skips this
        // in "add more" mode, where index 1 doesn't exist.
        if (args.getBoolean("forumfeedtrend", false) && fragments.size() > 1) {
            pager.setCurrentItem(1);
        }
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tab can search only once its list exists (after its onActivityCreated); a tab made
        // after the keyword was set gets it then.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment fragment, Bundle state) {
                // An empty keyword is not passed on, so a new tab doesn't start a search for
                // nothing.
                if (fragment instanceof BaseSearchFragment && keyword.length() > 0) {
                    ((BaseSearchFragment) fragment).setKeyword(keyword);
                }
            }
        }, false);
    }

    /** Every tab searches the keyword from page 1; suggestions for it are asked for. */
    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
        passKeyword();
        // Suggestions need a context to build the request, so none are asked for while the
        // fragment is detached. None are asked for when the keyword is empty either.
        if (this.keyword.length() > 0 && getActivity() != null) {
            requestSuggestions(this.keyword, new SuggestionCallback(this));
        }
    }

    private void passKeyword() {
        if (fragments != null) {
            for (BaseSearchFragment fragment : fragments) {
                fragment.setKeyword(keyword);
            }
        }
    }

    private void requestSuggestions(final String key, final SuggestionListener listener) {
        // The keyword is encoded with Uri.encode, so spaces or '&' can't break the query; for
        // example "a b" is sent as "a%20b".
        String url = ForumRequestBuilder.build(getActivity(), ForumRequestBuilder.DEFAULT_BASE_URL + "/api/search/suggest")
                + "&keyword=" + Uri.encode(key);
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                ArrayList<String> suggestions = new ArrayList<>();
                // Any answer that is not a JSON object, or that lacks data.keywords, gives an
                // empty list. The listener is still called with that list and the key it was asked
                // for.
                JSONObject data = obj instanceof JSONObject ? ((JSONObject) obj).optJSONObject("data") : null;
                JSONArray words = data == null ? null : data.optJSONArray("keywords");
                for (int i = 0; words != null && i < words.length(); i++) {
                    suggestions.add(words.optString(i));
                }
                listener.onSuggestions(key, suggestions);
            }
        });
    }
}
