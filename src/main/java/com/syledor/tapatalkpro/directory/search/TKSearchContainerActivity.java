/*
 * Hosts the search screen: ExploreFragment and ForumSearchFragment share one container, and the
 * visible one follows the query, explore for an empty query on a normal launch and forum search
 * otherwise. Typing flows through SearchTextWatcher, which switches fragments at once and posts a
 * delayed message that ContainerHandler turns into a keyword, while SearchKeyListener re-applies
 * the query on Enter. Forums load on a background thread into the forums list. While forum search
 * shows, vertical drags slide the app bar up or down through its top margin.
 */
package com.syledor.tapatalkpro.directory.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalkpro.view.TtfTypeEditText;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TKSearchContainerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment tags are the fragment classes' simple names, used to find existing instances.
     */
    private static final String userFragmentTag = ExploreFragment.class.getSimpleName();
    private static final String forumFragmentTag = ForumSearchFragment.class.getSimpleName();

    public TtfTypeEditText searchEdit;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * The fragment now shown; ContainerHandler reads it to decide whether to push the keyword.
     */
    BaseFragment2 currentFragment;
    private String addMoreType;
    private boolean isFromAddMore;
    private boolean isSchemeLink;
    private boolean isFromForumFeed;
    private String initialKeyword = "";
    private FragmentManager fragmentManager;
    /**
     * Raw coordinates of the previous touch event, used to compute drag deltas.
     */
    private float lastX;
    private float lastY;
    /**
     * Width in pixels of the left-edge strip excluded from app-bar dragging.
     */
    private int touchSlop;
    View clearButton;
    Handler searchHandler;
    /**
     * This and currentQuery are written by SearchTextWatcher and read by ContainerHandler.
     */
    long lastInputTime;
    String currentQuery = "";
    /**
     * Filled by ForumLoadRunnable off the main thread.
     */
    List<TapatalkForum> forums = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tk_search_container);
        // Forum loading starts before the views are set up and runs alongside them.
        new Thread(new ForumLoadRunnable(this)).start();
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        // The handler is created on the main thread, so its delayed messages run there.
        searchHandler = new ContainerHandler(this);
        float density = getResources().getDisplayMetrics().density;
        // 10 dp converted to pixels and rounded: at density 3.0, 10 * 3 + 0.5 = 30.5, truncated to
        // 30.
        touchSlop = (int) ((10 * density) + 0.5f);
        addMoreType = getIntent().getStringExtra("addmoretype");
        isFromAddMore = getIntent().getBooleanExtra("isfromaddmore", false);
        isSchemeLink = getIntent().getBooleanExtra("schemelink", false);
        isFromForumFeed = getIntent().getBooleanExtra("forumfeedtrend", false);
        initialKeyword = getIntent().getStringExtra("queryKeyword");
        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        searchEdit = (TtfTypeEditText) findViewById(R.id.search);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnKeyListener(new SearchKeyListener(this));
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the search box brings a slid-up app bar fully back and shows the
                // cursor; returning false lets the box still handle the touch.
                if (appBarLayout != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                    if (params.topMargin != 0) {
                        params.topMargin = 0;
                        appBarLayout.setLayoutParams(params);
                    }
                }
                searchEdit.setCursorVisible(true);
                return false;
            }
        });
        fragmentManager = getSupportFragmentManager();
        // Picks the first fragment with an empty query; any of the three entry flags makes this
        // forum search.
        updateFragment("");
        if (isFromForumFeed || isSchemeLink || isFromAddMore) {
            // setText fires the text watcher, which switches fragments and schedules the keyword
            // through the handler.
            setQuery(initialKeyword);
        }
    }

    /**
     * Adds each fragment only if none exists under its tag, then shows the first and hides the
     * second in one commit; both stay attached, so switching back keeps their state.
     * currentFragment is set before the commit.
     */
    private void switchFragment(BaseFragment2 fragment1, String tag1, BaseFragment2 fragment2, String tag2) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        currentFragment = fragment1;
        if (fragmentManager.findFragmentByTag(tag1) == null && fragment1 != null) {
            transaction.add(R.id.fragment_container, fragment1, tag1);
        }
        if (fragmentManager.findFragmentByTag(tag2) == null && fragment2 != null) {
            transaction.add(R.id.fragment_container, fragment2, tag2);
        }
        if (fragment1 != null) {
            transaction.show(fragment1);
        }
        if (fragment2 != null) {
            transaction.hide(fragment2);
        }
        transaction.commit();
    }

    void updateFragment(String query) {
        // Explore shows only for an empty query on a normal launch; opening from a scheme link,
        // forum feed or add-more always shows forum search.
        if (!isSchemeLink && !isFromForumFeed && !isFromAddMore && StringUtils.isEmpty(query)) {
            // Nothing changes when the wanted fragment is already current, so typing does not
            // commit a transaction on every keystroke.
            if (!(currentFragment instanceof ExploreFragment)) {
                ExploreFragment exploreFragment = (ExploreFragment) fragmentManager.findFragmentByTag(userFragmentTag);
                ForumSearchFragment forumSearchFragment = (ForumSearchFragment) fragmentManager.findFragmentByTag(forumFragmentTag);
                if (exploreFragment == null) {
                    exploreFragment = new ExploreFragment();
                }
                if (forumSearchFragment == null) {
                    forumSearchFragment = new ForumSearchFragment();
                }
                switchFragment(exploreFragment, userFragmentTag, forumSearchFragment, forumFragmentTag);
            }
        } else {
            if (!(currentFragment instanceof ForumSearchFragment)) {
                ExploreFragment exploreFragment = (ExploreFragment) fragmentManager.findFragmentByTag(userFragmentTag);
                ForumSearchFragment forumSearchFragment = (ForumSearchFragment) fragmentManager.findFragmentByTag(forumFragmentTag);
                // A ForumSearchFragment made here carries the launch flags; one made first in the
                // explore branch uses the plain constructor and is reused from then on.
                if (forumSearchFragment == null) {
                    forumSearchFragment = ForumSearchFragment.newInstance(isSchemeLink, isFromForumFeed, isFromAddMore, addMoreType);
                }
                if (exploreFragment == null) {
                    exploreFragment = new ExploreFragment();
                }
                switchFragment(forumSearchFragment, forumFragmentTag, exploreFragment, userFragmentTag);
            }
        }
    }

    public final void setQuery(String query) {
        if (searchEdit != null)
            searchEdit.setText(query);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Drag handling runs only in forum search, when not opened from add-more, and for touches
        // right of the edge strip; other touches go to the gesture detector.
        if (!isFromAddMore && currentFragment instanceof ForumSearchFragment && ev.getRawX() > touchSlop) {
            final int action = MotionEventCompat.getActionMasked(ev);
            boolean isHandle = false;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float rawX = ev.getRawX();
                    float rawY = ev.getRawY();
                    float deltaX = rawX - lastX;
                    float deltaY = rawY - lastY;
                    lastX = rawX;
                    lastY = rawY;
                    // Mostly horizontal moves are left to the views.
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        break;
                    }
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                    // A downward move lowers the bar toward a top margin of 0 and stops there.
                    if (deltaY > 0) {
                        if (layoutParams.topMargin == 0) {
                            break;
                        }
                        layoutParams.topMargin = (int) (layoutParams.topMargin + deltaY);
                        if (layoutParams.topMargin > 0) {
                            layoutParams.topMargin = 0;
                        }
                        appBarLayout.setLayoutParams(layoutParams);
                        isHandle = true;
                        break;
                    } else {
                        // An upward move raises the bar until the margin reaches minus the toolbar
                        // height: with height 150 and margin -140, a delta of -20 gives -160,
                        // clamped to -150.
                        if (Math.abs(layoutParams.topMargin) >= toolbar.getHeight()) {
                            break;
                        }
                        layoutParams.topMargin = (int) (layoutParams.topMargin + deltaY);
                        if (Math.abs(layoutParams.topMargin) > toolbar.getHeight()) {
                            layoutParams.topMargin = -toolbar.getHeight();
                        }
                        appBarLayout.setLayoutParams(layoutParams);
                        isHandle = true;
                        break;
                    }
                }
                case MotionEvent.ACTION_UP: {
                    lastX = 0;
                    lastY = 0;
                    break;
                }
            }
            // Moves that shifted the bar are consumed and not passed on to the child views.
            if (isHandle) {
                return true;
            }
        } else {
            GestureDetectorCompat detectorCompat = getTouchHelper();
            detectorCompat.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // An open keyboard is hidden and focus cleared before the default back action.
        if (StringUtils.isKeyboardShown(this)) {
            KeyboardUtil.hideKeyboard(this, searchEdit);
            searchEdit.clearFocus();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                // Clear restores the app bar, then empties the text, which through the text
                // watcher can bring back the explore fragment.
                if (params.topMargin != 0) {
                    params.topMargin = 0;
                }
                appBarLayout.setLayoutParams(params);
                searchEdit.setText("");
                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
