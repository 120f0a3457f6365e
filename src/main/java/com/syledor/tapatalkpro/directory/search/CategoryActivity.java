/*
 * Shows one interest category as a two-section expandable list and turns taps in it into
 * navigation or follow requests. onCreate wraps SearchCategoryAdapter in a
 * RecyclerViewExpandableItemManager, adds CategoryScrollListener and makes the loader. It then
 * asks for page 1 through loadData. loadData splits each answer into sub-category tags, which go
 * straight to the adapter, and groups, which go to a CategoryResultListener. The paging state
 * (isLoading, hasLoadedAll, page) and the layout manager and adapter are package-private, so
 * same-package helpers that receive this activity can reach them.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.action.e.ExploreModelLoader;
import com.syledor.tapatalkpro.action.e.ListResultCallback;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.ForumFollowHelper;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * One interest category of the explore page (extra "category", an InterestTag): its
 * sub-categories ("EXPLORE CATEGORIES", each opening its own page) and its groups ("GROUPS",
 * loaded page by page as the list is scrolled to its end). A group card opens the forum, its
 * follow button follows or unfollows it and its subforum lines open the subforum.
 */
public class CategoryActivity extends BaseActivity implements ViewClickListener {
    /**
     * Set to true in onCreate just before the first request is made.
     */
    boolean isLoading;
    boolean hasLoadedAll;
    /**
     * One-based number of the page of groups to ask for next; it drops back by one when a page
     * fails.
     */
    int page = 1;
    LinearLayoutManager layoutManager;
    SearchCategoryAdapter adapter;
    private InterestTag category;
    private ExploreModelLoader loader;
    private RecyclerViewExpandableItemManager expandManager;

    /** Marks whether every page of groups has been loaded. */
    static void loadPage(CategoryActivity activity, boolean loadedAll) {
        activity.hasLoadedAll = loadedAll;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is missing; the title then becomes an empty string.
        category = (InterestTag) getIntent().getSerializableExtra("category");
        RecyclerView recyclerView = new RecyclerView(this);
        com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity.withToolbar(this, recyclerView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The display name is used unless it is empty, in which case the raw tag is the title.
            getSupportActionBar().setTitle(category == null ? "" : StringUtils.isEmpty(category.getTagDisplay())
                    ? category.getTag() : category.getTagDisplay());
        }
        // A null saved state means no expanded or collapsed state is restored.
        expandManager = new RecyclerViewExpandableItemManager(null);
        adapter = new SearchCategoryAdapter(this, expandManager, this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The list gets the wrapped adapter, not the raw one, so the manager can turn a flat
        // adapter position into the group and child pair that onViewClick reads.
        recyclerView.setAdapter(expandManager.createWrappedAdapter(adapter));
        expandManager.attachRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new CategoryScrollListener(this));
        loader = new ExploreModelLoader(this);
        // Marked as loading before the first request, so the flag is already up while page 1 is in
        // flight.
        isLoading = true;
        loadData();
    }

    /** Asks for the current page; page 1 also brings the sub-categories. */
    void loadData() {
        // The page number is copied here because the page field can change before the answer
        // arrives. Page-1 handling below must test the page that was actually asked for.
        final int requested = page;
        final CategoryResultListener resultListener = new CategoryResultListener(this);
        loader.loadCategory(category, requested, new ListResultCallback() {
            @Override
            public void onResult(List<Object> result) {
                // On failure groups stays null instead of becoming an empty list, and it is passed
                // on as null. Every item of a successful answer that is not an InterestTag counts
                // as a group.
                List<Object> groups = result == null ? null : new ArrayList<>();
                List<InterestTag> tags = new ArrayList<>();
                if (result != null) {
                    for (Object item : result) {
                        if (item instanceof InterestTag) {
                            tags.add((InterestTag) item);
                        } else {
                            groups.add(item);
                        }
                    }
                }
                // Sub-categories are taken only from page 1 and only when it has some. Tags found
                // on any later page are dropped.
                if (requested == 1 && !tags.isEmpty()) {
                    adapter.setExploreTags(tags);
                }
                if (result == null) {
                    // A failed page can be asked for again by scrolling.
                    page = Math.max(1, page - 1);
                }
                resultListener.onResult(groups);
            }
        });
    }

    @Override
    public void onViewClick(View view, int position) {
        // The tapped position is a flat position in the wrapped list; the manager packs it into a
        // group index and a child index.
        long packed = expandManager.getExpandablePosition(position);
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        // A tap on a section header has no child index and is ignored, as is a position the
        // manager cannot place.
        if (groupPosition < 0 || childPosition < 0) {
            return;
        }
        // Group view type 1 is the sub-category section. A tapped category opens a new
        // CategoryActivity for it, so categories can nest page after page.
        if (adapter.getGroupItemViewType(groupPosition) == 1) {
            if (childPosition < adapter.getExploreCategories().getItems().size()) {
                Intent intent = new Intent(this, CategoryActivity.class);
                intent.putExtra("category", adapter.getExploreCategories().getItems().get(childPosition));
                startActivity(intent);
            }
            return;
        }
        // Both sections check the child index against their item lists before reading from them.
        if (childPosition >= adapter.getRecommendedGroups().getItems().size()) {
            return;
        }
        Object item = adapter.getRecommendedGroups().getItems().get(childPosition);
        // Only forum cards react; any other group item, such as a chat room, is left alone.
        if (!(item instanceof TapatalkForum)) {
            return;
        }
        final TapatalkForum forum = (TapatalkForum) item;
        int id = view.getId();
        if (id == R.id.follow_icon) {
            forum.setChannel("category");
            // The follow request is bound to this activity's lifecycle. When it reports a change,
            // every row is redrawn so the follow button shows the new state, and an error changes
            // nothing.
            new ForumFollowHelper(this).followForum(forum).compose(this.<Boolean>bindToLifecycle()).subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Boolean changed) {
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (id == R.id.subforum1 || id == R.id.subforum2 || id == R.id.subforum3 || id == R.id.subforum4 || id == R.id.subforum5) {
            // Maps the five subforum line ids to indexes 0 to 4; for example, a tap on subforum3
            // reads the forum's third recommended subforum, index 2, if it exists.
            int index = id == R.id.subforum1 ? 0 : id == R.id.subforum2 ? 1 : id == R.id.subforum3 ? 2 : id == R.id.subforum4 ? 3 : 4;
            if (StringUtils.isValidIndex(index, forum.getRecommendSubforums())) {
                Subforum subforum = (Subforum) forum.getRecommendSubforums().get(index);
                Intent intent = new Intent(this, SubForumActivity.class);
                intent.putExtra("subforum", subforum);
                intent.putExtra("tapatalkforum", forum);
                intent.putExtra("tapatalk_forum_id", forum.getId());
                startActivity(intent);
            }
        } else {
            // Any other tap inside the card, including the card itself, counts as opening the
            // forum from a category.
            TapatalkTracker.getInstance().trackEvent("explore_category_card");
            forum.setChannel("category");
            TapatalkForum.getForumFromAccount(this, forum).openTapatalkForum(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
