/*
 * Fills the moderation picker's ListView and records the user's choice for ModerateActivity. One
 * load fills all (flat), tree (children by parent id) and forumMap, and showLevel then shows the
 * roots, or in name mode every subforum sorted. Entering a subforum pushes the current rows onto
 * forumStack and shows that subforum first, above its children; goBack pops them. For merges,
 * TopicLoader appends pages of a subforum's topics to the same rows.
 */
package com.syledor.tapatalkpro.forum.moderator.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.forum.ForumSubscribeAction;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListManager;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.moderator.ModerateActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

/**
 * The list of the moderation picker (ModerateFragment): the forum's subforums by category (a tap
 * opens a category and selects a subforum; home steps back) or by name, or, to merge into, the
 * topics of a subforum page by page.
 */
public class ForumListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ListView listView;
    private final ForumStatus forumStatus;
    /** The rows shown: Subforum or Topic. */
    public ArrayList<Object> forums = new ArrayList<Object>();
    /** "forumId|" + subforum id → Subforum, for every subforum of the forum. */
    public HashMap<String, Object> forumMap = new HashMap<String, Object>();
    /** The levels above the one shown. */
    public Stack<ArrayList<Object>> forumStack = new Stack<ArrayList<Object>>();
    /**
     * selectedForum and selectedForumId are set together by a row tap or by selectForum;
     * ModerateActivity reads selectedForumId as the target of a move.
     */
    public Subforum selectedForum;
    public String selectedForumId;
    public ArrayList<Subforum> selectedForumList = new ArrayList<Subforum>();
    public Topic selectedTopic;
    /**
     * True from the start of a page request until its callback, whether it succeeds or fails.
     */
    public boolean isLoadingMore;
    public TopicLoader topicLoader;
    /**
     * Children by parent subforum id, with the roots under the empty key; null until loadForums
     * succeeds.
     */
    private HashMap<String, ArrayList<Subforum>> tree;
    private ArrayList<Subforum> all = new ArrayList<Subforum>();
    private boolean selectable = true;
    private int sortMode;

    /** Pages of a subforum's topics (merge targets). */
    public class TopicLoader {
        /**
         * page is the next page to fetch, counted from 1; totalPages is recomputed from each
         * answer.
         */
        public int page = 1;
        public int totalPages = 1;
        private final String subforumId;

        TopicLoader(String subforumId) {
            this.subforumId = subforumId;
        }

        public void loadMore() {
            // Pages hold 20 topics with inclusive bounds: page 1 asks for 0 to 19, page 3 for 40
            // to 59.
            final int start = (page - 1) * 20;
            new ForumListManager(forumStatus, activity).loadSubforumTopics(subforumId, start, start + 19, "",
                    new ForumListManager.TopicsCallback() {
                        @Override
                        public void onTopicsLoaded(ArrayList<Topic> topics, int total) {
                            isLoadingMore = false;
                            // Rounds up with at least one page: 45 topics give (45 + 19) / 20 = 3
                            // pages, and 0 topics give 1.
                            totalPages = Math.max(1, (total + 19) / 20);
                            page++;
                            for (Topic t : topics) {
                                // The topic being moderated is left out, so it never appears as
                                // its own merge target.
                                if (ModerateActivity.class.isInstance(activity) && ((ModerateActivity) activity).topic != null
                                        && t.getId() != null && t.getId().equals(((ModerateActivity) activity).topic.getId())) {
                                    continue;
                                }
                                forums.add(t);
                            }
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onTopicsFailed(String message) {
                            // page is not advanced on failure, so the next loadMore asks for the
                            // same range again.
                            isLoadingMore = false;
                        }
                    });
        }
    }

    public ForumListAdapter(Activity activity, ListView listView, ForumStatus forumStatus) {
        this.activity = activity;
        this.listView = listView;
        this.forumStatus = forumStatus;
        listView.setAdapter(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(forums.get(position));
            }
        });
    }

    /** The subforum tree of the forum (get_forum). */
    public void loadForums() {
        new ForumSubscribeAction(activity).load(forumStatus, true, new ForumSubscribeAction.SubforumsCallback() {
            @Override
            public void onSubforumsLoaded(ArrayList<Subforum> list, HashMap<String, ArrayList<Subforum>> children) {
                // A successful load replaces all, tree and forumMap together, then returns to the
                // top level by clearing forumStack; a failed load changes nothing.
                all = list;
                tree = children;
                forumMap.clear();
                for (Subforum s : list) {
                    forumMap.put("forumId|" + s.getSubforumId(), s);
                }
                forumStack.clear();
                showLevel();
            }

            @Override
            public void onSubforumsFailed(String message) {
            }
        });
    }

    private void showLevel() {
        forums.clear();
        // Name mode shows every subforum in one flat list sorted case-insensitively;
        // String.valueOf turns a null name into "null", so the comparison does not throw.
        if (sortMode == 1) {
            ArrayList<Subforum> sorted = new ArrayList<Subforum>(all);
            Collections.sort(sorted, new Comparator<Subforum>() {
                @Override
                public int compare(Subforum a, Subforum b) {
                    return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
                }
            });
            forums.addAll(sorted);
        } else if (tree != null && tree.get("") != null) {
            forums.addAll(tree.get(""));
        }
        notifyDataSetChanged();
    }

    /** The topics of the moderated topic's subforum, as merge targets. */
    public void loadTopics() {
        Topic topic = activity instanceof ModerateActivity ? ((ModerateActivity) activity).topic : null;
        forums.clear();
        // Merge targets come from the moderated topic's subforum; with no topic, the empty id is
        // requested.
        topicLoader = new TopicLoader(topic == null ? "" : topic.getForumId());
        isLoadingMore = true;
        topicLoader.loadMore();
    }

    /** The topics to merge posts into: those of target's subforum. */
    public void loadMergeTargets(Topic target) {
        forums.clear();
        topicLoader = new TopicLoader(target == null ? "" : target.getForumId());
        isLoadingMore = true;
        topicLoader.loadMore();
    }

    private void onRowClick(Object row) {
        if (row instanceof Topic) {
            selectedTopic = (Topic) row;
            if (activity instanceof ModerateActivity) {
                ((ModerateActivity) activity).onTopicPicked(selectedTopic);
            }
            return;
        }
        Subforum subforum = (Subforum) row;
        // A row still opens its children when it cannot be selected, as with a sub-only subforum
        // or with selection turned off.
        if (selectable && !subforum.isSubOnly()) {
            selectedForum = subforum;
            selectedForumId = subforum.getSubforumId();
        }
        // Name mode never descends, because the flat list has no levels.
        ArrayList<Subforum> children = tree == null || sortMode == 1 ? null : tree.get(subforum.getSubforumId());
        // The check on forums.get(0) stops a tap on the current level's header row, the parent
        // shown first, from pushing the same level again.
        if (children != null && !children.isEmpty() && !(!forumStack.isEmpty() && forums.get(0) == subforum)) {
            // A copy of the current rows is pushed so goBack can restore them after forums is
            // cleared.
            forumStack.push(new ArrayList<Object>(forums));
            forums.clear();
            forums.add(subforum);
            forums.addAll(children);
        }
        notifyDataSetChanged();
        activity.invalidateOptionsMenu();
    }

    /** Step back to the level above. */
    public void goBack() {
        if (!forumStack.isEmpty()) {
            forums.clear();
            forums.addAll(forumStack.pop());
            notifyDataSetChanged();
        }
    }

    /** The subforum chosen for the new topic: handed back to the caller. */
    public void selectForum(Subforum subforum) {
        // A null subforum is ignored; otherwise the choice goes to ModerateActivity, which acts on
        // it only in mode 0.
        if (subforum == null) {
            return;
        }
        selectedForum = subforum;
        selectedForumId = subforum.getSubforumId();
        if (activity instanceof ModerateActivity) {
            ((ModerateActivity) activity).onForumPicked(subforum);
        }
    }

    public void updateSelection() {
        notifyDataSetChanged();
        activity.invalidateOptionsMenu();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** 0 by category, 1 by name. */
    public void setSortMode(int mode) {
        sortMode = mode;
        // Levels do not carry over between modes, so switching starts from the top of the new
        // list.
        forumStack.clear();
        showLevel();
    }

    public String getShareTarget() {
        // The selected subforum's name in double quotes, or empty text when none is selected.
        return selectedForum == null ? "" : "\"" + selectedForum.getName() + "\"";
    }

    @Override
    public int getCount() {
        return forums.size();
    }

    @Override
    public Object getItem(int position) {
        return forums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // 14 dp of padding converted to pixels: at density 2 that is 28 pixels on each side.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(16);
        Object row = forums.get(position);
        if (row instanceof Topic) {
            text.setText(((Topic) row).getTitle());
            text.setAlpha(1f);
            text.setBackgroundColor(row == selectedTopic ? 0x3300AAFF : Color.TRANSPARENT);
        } else {
            Subforum s = (Subforum) row;
            // Marks a row as enterable by the same rule onRowClick uses: category mode, non-empty
            // children, and not the header row at position 0 inside a level.
            boolean hasChildren = tree != null && sortMode == 0 && tree.get(s.getSubforumId()) != null
                    && !tree.get(s.getSubforumId()).isEmpty() && !(position == 0 && !forumStack.isEmpty());
            text.setText(s.getName() + (hasChildren ? "  \u203A" : ""));
            // Sub-only subforums are dimmed, and the selected subforum or topic gets a tinted
            // background.
            text.setAlpha(s.isSubOnly() ? 0.6f : 1f);
            text.setBackgroundColor(s.equals(selectedForum) ? 0x3300AAFF : Color.TRANSPARENT);
        }
        return text;
    }
}
