/*
 * Shows a forum's sub-forums in a list tab, taking the forum from the hosting SlidingMenuActivity.
 * The view is built in onCreateView, and onActivityCreated starts the first load, which may be
 * served from memory. onReselected reloads without the cache. Both go through load, whose callback
 * refills the shared list and the empty-view text. A row tap opens that sub-forum through
 * SubforumOpener.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.forum.ForumSubscribeAction;
import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The forum home's "Browse" tab (7003): the forum's top-level sub-forums (engine get_forum through
 * ForumSubscribeAction, from memory when fetched before). A tap opens the sub-forum; tapping the
 * tab again reloads the list from the forum.
 */
public class SubforumListTabFactory extends ForumTab {

    /**
     * The adapter's backing list: the adapter is built over this same instance, so clearing and
     * refilling it and then notifying the adapter is how rows change.
     */
    private final ArrayList<Subforum> subforums = new ArrayList<>();
    private ArrayAdapter<Subforum> adapter;
    private ListView listView;
    private TextView emptyView;

    public static SubforumListTabFactory newInstance() {
        return new SubforumListTabFactory();
    }

    /**
     * Null when the fragment is detached or hosted by any other activity; every caller then does
     * nothing.
     */
    private ForumStatus forumStatus() {
        return getActivity() instanceof SlidingMenuActivity ? ((SlidingMenuActivity) getActivity()).forumStatus : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A frame stacking the list and its empty view; setEmptyView lets the list hide itself and
        // show the text while it has no rows.
        android.widget.FrameLayout frame = new android.widget.FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        // 16 dp in pixels, e.g. density 2.0 gives 32 px on each side.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        emptyView.setPadding(pad, pad, pad, pad);
        frame.addView(listView);
        frame.addView(emptyView);
        listView.setEmptyView(emptyView);
        // Rows show the sub-forum's name instead of the adapter's default toString text.
        adapter = new ArrayAdapter<Subforum>(inflater.getContext(), android.R.layout.simple_list_item_1, subforums) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(subforums.get(position).getName());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored once the forum can no longer be found.
                ForumStatus forumStatus = forumStatus();
                if (forumStatus != null) {
                    new SubforumOpener(getActivity(), forumStatus).open(subforums.get(position));
                }
            }
        });
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load may be served from memory.
        load(true);
    }

    @Override
    public void onReselected() {
        super.onReselected();
        // Tapping the tab again skips the cache and asks the forum afresh.
        load(false);
    }

    private void load(boolean useCache) {
        ForumStatus forumStatus = forumStatus();
        if (forumStatus == null || getActivity() == null) {
            return;
        }
        new ForumSubscribeAction(getActivity()).load(forumStatus, useCache, new ForumSubscribeAction.SubforumsCallback() {
            @Override
            public void onSubforumsLoaded(ArrayList<Subforum> all, HashMap<String, ArrayList<Subforum>> children) {
                // The answer can arrive after the view is gone or the tab released; then it is
                // dropped.
                if (adapter == null || isReleased()) {
                    return;
                }
                // The entry under the empty key is taken as the top level; without it, every
                // returned sub-forum is listed.
                ArrayList<Subforum> top = children == null ? null : children.get("");
                subforums.clear();
                subforums.addAll(top != null ? top : all);
                // The "empty" text is set only after a load, so nothing reads as empty while the
                // first answer is pending.
                emptyView.setText(R.string.home_tab_empty);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSubforumsFailed(String message) {
                if (emptyView != null && !isReleased()) {
                    // A failure with no message falls back to the generic network-error text.
                    emptyView.setText(StringUtils.isEmpty(message) ? getString(R.string.network_error) : message);
                }
            }
        });
    }
}
