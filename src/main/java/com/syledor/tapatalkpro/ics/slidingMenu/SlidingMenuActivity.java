/*
 * Hosts one forum's home screen: a ViewPager of configurable tabs under a TabLayout, a drawer
 * holding LeftMenuFragment, a floating action button and an options menu. onCreate finds the
 * TapatalkForum from the intent, local storage or a network fetch. loadRebrandingConfig then loads
 * the forum and calls initForum, which clears its push notifications and hands over to
 * checkLoginExpire. Login outcomes, event-bus messages and activity results end in rebuildTabs or
 * refreshAccount, which recreate tabItems and tabIds as parallel lists from TabConfigManager.
 * forumStatus is the shared state that login callbacks and events replace, and onStop saves it
 * with the last visited tab id.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braunster.chatsdk.dao.BThread;
import com.braunster.chatsdk.dao.core.DaoCore;
import com.jauker.widget.BadgeView;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.action.ActionTask;
import com.syledor.tapatalkpro.action.BaseActionStringCallback;
import com.syledor.tapatalkpro.action.BlogInfoAction;
import com.syledor.tapatalkpro.action.ForumClearAction;
import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.ForumLoginHelper;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.action.LocationAction;
import com.syledor.tapatalkpro.action.MailAction;
import com.syledor.tapatalkpro.action.RebrandingConfigFetcher;
import com.syledor.tapatalkpro.action.account.GuestAccountAction;
import com.syledor.tapatalkpro.action.forum.ForumInfoFetcher;
import com.syledor.tapatalkpro.action.forum.TabCountLoader;
import com.syledor.tapatalkpro.action.meta.ForumMetaLoader;
import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;
import com.syledor.tapatalkpro.activity.directory.ics.RebrandingHelper;
import com.syledor.tapatalkpro.activity.forum.ForumMenuActivity;
import com.syledor.tapatalkpro.activity.forum.ForumMenuHelper;
import com.syledor.tapatalkpro.activity.forum.feed.ForumTopicTabFactory;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumListItem;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumOpener;
import com.syledor.tapatalkpro.activity.forum.more.MoreTabFactory;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumListTabFactory;
import com.syledor.tapatalkpro.activity.forum.tab.CustomizationTabBean;
import com.syledor.tapatalkpro.activity.forum.tab.TabConfigManager;
import com.syledor.tapatalkpro.adapter.feed.FeedItemType;
import com.syledor.tapatalkpro.ads.InterstitialAds;
import com.syledor.tapatalkpro.bean.ForumMetaBean;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PushDataBean;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.byo.ByoManager;
import com.syledor.tapatalkpro.cache.CacheStore;
import com.syledor.tapatalkpro.cache.ForumCacheUtil;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.PushNotificationDao;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.chat.ChatLoginAction;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chat.ChatRoomTabFactory;
import com.syledor.tapatalkpro.directory.search.TKSearchContainerActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.home.ForumNotifyFragment;
import com.syledor.tapatalkpro.forum.home.blog.BlogListFragment2;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.forum.search.ForumSearchActivity;
import com.syledor.tapatalkpro.forum.sso.SsoStatus.ErrorStatus;
import com.syledor.tapatalkpro.forum.thread.ForumSwitcher;
import com.syledor.tapatalkpro.ics.PmContainerFragment;
import com.syledor.tapatalkpro.ics.conversation.ConversationTabFactory;
import com.syledor.tapatalkpro.ics.feed.ForumHomeTabFactory;
import com.syledor.tapatalkpro.ics.home.DiscussionTab;
import com.syledor.tapatalkpro.ics.home.HomeTabFactory;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginFlow;
import com.syledor.tapatalkpro.ics.slidingMenu.login.PrefetchAccountInfo;
import com.syledor.tapatalkpro.ics.slidingMenu.login.sso.SsoAccountFetcher;
import com.syledor.tapatalkpro.net.CloudFlareWebActivity;
import com.syledor.tapatalkpro.settings.SettingsActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.AdvertisingIdUtil;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.BadgeDrawable;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tapatalkpro.util.ForumFollowHelper;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.util.tk.ShapeHelper;
import com.syledor.tapatalkpro.view.FloatingActionButton;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ActionBarSetter;
import com.syledor.tools.DataListener;
import com.syledor.tools.TrackLogger;
import com.syledor.tools.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syledor.tools.net.BundleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the app bar offset listener, which shows or hides the menu as the bar collapses. It
 * also implements DataListener, whose onEvent receives the event-bus messages handled further
 * down.
 */
public class SlidingMenuActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, DataListener {
    public static boolean restartNeeded = false;
    /**
     * Cleared by popFragment. When it is a Fragment it receives permission results, and after a
     * sub-forum pick (request code 8) it may set up the action bar again.
     */
    public BaseFragment2 contentFragment = null;
    public Subforum subscribeForum = null;
    /**
     * Also guards the mark-all-read prompt. It goes false when the prompt opens and true again on
     * cancel, on the negative button or when the task finishes, so repeated events open only one
     * dialog. loadForumInfo overwrites it from the forum's is_mark_forum setting.
     */
    public boolean showMarkAsRead = true;
    /**
     * Only onConfigurationChanged changes this, and only on tablets. Phones keep true, so the
     * request-code-8 result path removes the current fragment on every phone.
     */
    public boolean isPortrait = true;
    public static boolean isForeground = false;
    /**
     * Intent flags read in onCreate. isFromPush makes showStartPage and setDefaultTab jump to a
     * push tab, and isPmPush picks tab 1093 instead of 1094.
     */
    private boolean isFromPush = false;
    private boolean isPmPush = false;
    private boolean isNotificationPush = false;
    boolean isShortcut = false;
    String shortcutUrl = null;
    /**
     * The SSO failure dialog. handleSsoFailure builds it once and shows it again on later failures
     * instead of building a new one.
     */
    AlertDialog errorDialog = null;
    private String forumId;
    TapatalkForum tapatalkForum;
    PushDataBean pushData;
    /**
     * Sub-forum id of a shortcut launch. The value open_categories means there is no sub-forum to
     * open.
     */
    private String shortcutId = "";
    /**
     * Set only when the forum meta has a chat URL and the room lookup returns a room with a name.
     * onCreateOptionsMenu offers the chat item only while this is non-null.
     */
    ChatRoomListBean chatRoom = null;
    /**
     * Set by the sliding_menu_fliter_login event and used up by the next onResume, which reloads
     * forum info and the start page.
     */
    private boolean needsReload = false;
    /**
     * Set after the CloudFlareWebActivity result so the next ForumLoginTask reuses this
     * forumStatus and its cookies. loadRebrandingConfig clears it once used.
     */
    private boolean needsCookieReload = false;
    /**
     * Set by the same result. The next forum-meta callback in rebuildTabs runs one more rebuild
     * and clears it.
     */
    boolean needsRebrandReload = false;
    /**
     * Tab ids in pager order, kept parallel to tabItems. rebuildTabs appends to both lists only
     * for non-null tabs, so a position found in one list is valid in the other.
     */
    List<Integer> tabIds = new ArrayList<>();
    public boolean flag = false;
    /**
     * Lets openShortcutForum open its sub-forum only once per activity instance. Only onDestroy
     * resets it.
     */
    private boolean isLoadingForum = false;
    /**
     * Pager position of the selected tab, updated by the tab listener. onStop maps it through
     * tabIds and stores a tab id, not a position.
     */
    int currentTabIndex = 0;

    ViewPager viewPager;
    List<ForumTab> tabItems;
    private ForumPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private LeftMenuFragment homeFragment;
    private TapaTalkLoading loadingView;
    /**
     * onCreateOptionsMenu recreates these each time it runs. chatItem keeps the latest menu's item
     * so setChatBadgeCount can redraw its icon.
     */
    private MenuItem unfollowItem;
    private MenuItem followItem;
    private MenuItem refreshItem;
    private MenuItem notificationItem;
    private MenuItem shareItem;
    private MenuItem chatItem;
    private Dialog dialog;
    private Subforum subforum;
    private ArrayList<Subforum> subforums;
    ImageView feedIcon;
    ImageView subforumIcon;
    ImageView discussionIcon;
    ImageView inboxIcon;
    ImageView notificationIcon;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private DrawerLayout drawerLayout;
    /**
     * Receives show and hide calls from onOffsetChanged, but only when it is non-null.
     */
    private MenuStateListener offsetHandler;
    /**
     * Created in checkLoginExpire only when the login has expired. handleSsoSuccess and
     * handleSsoFailure call it, so they rely on that path having run first.
     */
    ForumLoginHelper loginHelper;
    /**
     * setupTabs creates these lazily for the tabs that exist. setInboxBadgeCount and
     * setDiscussionBadgeCount do not check for null, so their callers check first, as
     * loadTabCounts does.
     */
    BadgeView inboxBadge;
    BadgeView notificationBadge;
    BadgeView discussionBadge;
    public ActionBar actionBar;
    public ForumStatus forumStatus;
    /**
     * A tab id, not a position. Rebuilds convert it with tabIds.indexOf and fall back to the first
     * page when the id is absent.
     */
    public int defaultTab;
    public boolean isShare;
    private boolean openSubforumFromUrl;
    /**
     * Passed unchanged to each ForumLoginFlow call the activity starts.
     */
    public PrefetchAccountInfo accountInfo;
    private UserSession ssoManager;
    public Fragment currentFragment;
    public boolean forumLoaded;
    /**
     * Per-forum ImageLoader that hideLoadingAfterLogin fetches. onResume resumes it when present.
     */
    public ImageLoader forumHelper;
    /**
     * Replaced by every getCustomizationTabs call. The 9001 More tab reads its tab list, so the
     * load has to happen before that tab is built.
     */
    private TabConfigManager tabFactory;
    int unreadCount;
    int chatUnreadCount;
    /**
     * Only the reduce-unread event changes this: it decrements the value while above zero and
     * retitles the unread tab.
     */
    int unreadTopicCount;
    int pendingCount;
    /**
     * Set by handleSsoPending and cleared by the 1024 menu action.
     */
    boolean pendingRefresh;
    SharedPreferences prefs;
    /**
     * A MenuHandler bound to this activity. onDestroy removes its callbacks and messages.
     */
    private Handler handler;

    /**
     * Runs after the forum loads, and again from the SSO failure dialog's retry. With an expired
     * login it picks one of three paths: password login, guest, or SSO. Otherwise it selects the
     * default tab and, when signed in, loads the forum's config.
     */
    final void checkLoginExpire() {
        // Records whether rebuildTabs was handed to the SSO account callback, so the guest path
        // rebuilds the tabs exactly once.
        boolean fetchingSsoAccount = false;
        TrackLogger.info("track_account", "Sliding.los_expire = " + this.forumStatus.loginExpire);
        if (forumStatus.loginExpire) {
            this.loginHelper = new ForumLoginHelper(SlidingMenuActivity.this, forumStatus);
            // Password or guest when the forum is not SSO, has no stored user name, or has a
            // password. SSO login only for an SSO forum with a user name and no password. Example:
            // SSO forum, user stored, no password → the SSO branch below.
            if (((!forumStatus.isSsoSign() && !forumStatus.isSsoLogin()) || StringUtils.isEmpty(forumStatus.tapatalkForum.getUserName()) ||
                    forumStatus.tapatalkForum.hasPassword())) {

                // With both a user name and a password stored, it logs in again with them. The
                // listener sends each outcome to the matching handle method.
                if (!StringUtils.isEmpty(this.forumStatus.tapatalkForum.getUserName()) && this.forumStatus.tapatalkForum.hasPassword()) {
                    TrackLogger.info("track_account", "Sliding.login begin");
                    this.loginHelper.setRegisterEmail(forumStatus.getRegisterEmail());
                    loginHelper.login(forumStatus.tapatalkForum.getUserName(), forumStatus.tapatalkForum.getPassword(), false, false, false, new ActivityStatusCallback(SlidingMenuActivity.this, true), new ForumLoginHelper.OnLoginListener() {
                        @Override
                        public void onLoginSuccess(ForumStatus status) {
                            handleLoginSuccess(status);
                        }

                        @Override
                        public void onLoginFailure(String errMsg, String status, boolean isTimeout) {
                            handleLoginFailure(errMsg, status, isTimeout);
                        }

                        @Override
                        public void onForumUnavailable(boolean unavailable) {
                            handleForumUnavailable(unavailable);
                        }

                        @Override
                        public void onForumConfigError(boolean unavailable, boolean unpublished) {
                            handleForumConfigError(unavailable, unpublished);
                        }
                    });
                } else {
                    // No usable password: start a guest session (blog-only forums skip it) and
                    // show the tabs.
                    TrackLogger.info("track_account", "Sliding.unSign Begin");
                    if (!forumStatus.tapatalkForum.isBlogOnly()) {
                        new GuestAccountAction(this, forumStatus).start(false, false, true);
                    }
                    // If a signed-in SSO session has a token but this forum has no user or display
                    // name, SsoAccountFetcher is asked for the account first. The tabs are rebuilt
                    // when it answers, whatever the status.
                    if (this.forumStatus.isSsoLogin() && ssoManager.isLoggedIn() && ssoManager.hasSsoToken() && StringUtils.isNotEmpty(this.ssoManager.getToken()) && this.forumStatus.tapatalkForum.getUserNameOrDisplayName().equals("")) {
                        final ForumStatus forumStatus = this.forumStatus;
                        if (forumStatus.isSsoLogin() || forumStatus.isSsoSign()) {
                            String ssoToken = this.ssoManager.getToken();
                            if (this.ssoManager.isLoggedIn() && this.ssoManager.hasSsoToken() && !StringUtils.isEmpty(ssoToken)) {
                                new SsoAccountFetcher(forumStatus, this).fetchAccount(ssoToken, new com.syledor.tapatalkpro.listener.OnStatusChangeListener() {
                                    @Override
                                    public void onRequestFinish(int status, Object obj) {
                                        rebuildTabs();
                                    }
                                });
                                fetchingSsoAccount = true;
                            }
                        }
                        if (!fetchingSsoAccount) {
                            rebuildTabs();
                        }
                    } else {
                        rebuildTabs();
                    }
                    hideLoadingAfterLogin();
                }
            } else {
                TrackLogger.info("track_account", "Sliding.sso begin");
                // handleSsoSuccess and handleSsoFailure undo setSsoLoading(true).
                this.loginHelper.setSsoLoading(true);
                this.loginHelper.ssoLogin(this.forumStatus.tapatalkForum.getUserName(), null, false, false, null, new ActivityStatusCallback(SlidingMenuActivity.this, false), new ForumLoginHelper.OnSsoLoginListener() {
                    @Override
                    public void onSsoSuccess(ForumStatus status) {
                        handleSsoSuccess(status);
                    }

                    @Override
                    public void onSsoFailure(String errMsg, String status, boolean isTimeout) {
                        handleSsoFailure(errMsg, status, isTimeout);
                    }

                    @Override
                    public boolean onSsoPending(boolean waiting) {
                        return handleSsoPending(waiting);
                    }
                });
            }
        } else {
            // Login still valid: setDefaultTab rebuilds the tabs for the stored default tab id.
            setDefaultTab(this.defaultTab);
            if (this.forumStatus.isLogin()) {
                this.loadForumInfo();
            }
            this.hideLoadingAfterLogin();
        }
    }

    /**
     * Builds a fresh TabConfigManager for the current forumStatus on each call and stores it in
     * tabFactory before returning its tabs.
     */
    private ArrayList<CustomizationTabBean> getCustomizationTabs() {
        this.tabFactory = new TabConfigManager(this, this.forumStatus);
        this.tabFactory.load();
        return this.tabFactory.getTabs();
    }

    /**
     * Shows the tabs, then starts the account-info login flow through setShortcutId(false). That
     * flow calls refreshAccount when it succeeds.
     */
    final void resetTabs() {
        this.rebuildTabs();
        setShortcutId(false);
    }

    /**
     * Acts only once the menu exists, because followForumWithMenu takes the follow item. Site type
     * 3 is tracked as Blog. The subscription is bound to the activity lifecycle and redraws the
     * menu when it completes; errors are dropped.
     */
    private void followForum() {
        if (this.forumStatus != null && forumStatus.tapatalkForum != null && this.followItem != null) {
            ForumFollowHelper helper = new ForumFollowHelper(this);
            helper.setTrackerInfo("ForumHome", forumStatus.tapatalkForum.getSiteType() == 3 ? "Blog" : "Forum", null, 0);
            helper.followForumWithMenu(forumStatus.tapatalkForum, followItem).compose(bindToLifecycle()).subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    invalidateOptionsMenu();
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Boolean result) {
                }
            });
        }
    }

    /**
     * Shared end of a successful login: rebuild the start page, reload forum config, fetch the
     * image loader, then redraw the menu and the FAB for the current tab.
     */
    final void refreshAccount() {
        this.showStartPage();
        this.loadForumInfo();
        this.hideLoadingAfterLogin();
        invalidateOptionsMenu();
        this.updateFab();
    }

    private void openShortcutForum() {
        // open_categories names no single sub-forum, so nothing is opened for it.
        if (!this.shortcutId.equals("open_categories")) {
            if (this.subforum == null) {
                // The sub-forum cache may not be filled yet at start. Returning here leaves
                // subforum null, and the get_forum event calls this method again once the cache is
                // filled.
                this.subforum = SubforumCache2.getInstance().getSubforum(this.forumStatus.getForumId(), this.shortcutId);
                if (this.subforum == null) {
                    return;
                }
            }
            this.hideLoading();
            Log.i("test call", "forum click");
            // isLoadingForum is not cleared before onDestroy, so calls from both showStartPage and
            // the get_forum event open the sub-forum only once.
            if (!isLoadingForum) {
                isLoadingForum = true;
                new SubforumOpener(this, SlidingMenuActivity.this.forumStatus).open(this.subforum);
            }
        }
    }

    /**
     * The message depends on whether the forum is unpublished. Nothing is shown while finishing,
     * because a dialog needs a live window.
     */
    final void showForumErrorDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.forumStatus.tapatalkForum.isUnpublished() ? R.string.site_configuration_problem : R.string.site_plugin_unavailable);
            builder.setTitle(this.forumStatus.tapatalkForum.getName());
            builder.setPositiveButton(this.getString(R.string.post_countdown_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Dismisses through the field that builder.show() below assigned.
                    if (SlidingMenuActivity.this.dialog != null) {
                        SlidingMenuActivity.this.dialog.dismiss();
                    }
                }

            });
            builder.setNegativeButton(this.getString(R.string.report_to_us), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    new MailAction(SlidingMenuActivity.this, SlidingMenuActivity.this.forumStatus.tapatalkForum).reportForumError(SlidingMenuActivity.this.dialog, SlidingMenuActivity.this.forumStatus);
                }

            });
            // show() can throw when the window is gone. The failure is swallowed and dialog keeps
            // its old value.
            try {
                dialog = builder.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Composing needs a login and an SSO status outside the three permission states. ssoCode stays
     * 0 when there is no TapatalkForum. Otherwise handleSsoError either starts a login or explains
     * the missing permission.
     */
    final void openNewTopic() {
        int ssoCode = 0;
        if (this.forumStatus.tapatalkForum != null) {
            ssoCode = this.forumStatus.tapatalkForum.getSsoStatus().value();
        }
        if (this.forumStatus.isLogin() && ssoCode != ErrorStatus.FORUM_APPROVAL_REQUIRED.value() && ssoCode != ErrorStatus.FORUM_AUTHENTICATION_REQUIRED.value() && ssoCode != ErrorStatus.FORUM_VALIDATING_REQUIRED.value()) {
            Intent intent = new Intent(this, CreateTopicActivity.class);
            intent.putExtra("tapatalk_forum_id", this.forumStatus.getId());
            intent.putExtra("newtopicFromHome", true);
            intent.putExtra("forumid", this.forumStatus.getForumId());
            intent.putExtra("forum", this.forumStatus.tapatalkForum);
            intent.putExtra("isShare", this.isShare);
            intent.putExtra("compose_channel", 1);
            // Request code 2002 brings the result back to onActivityResult, which shows a message
            // and opens the chosen sub-forum.
            startActivityForResult(intent, 2002);
            return;
        }
        this.handleSsoError(ssoCode);
    }

    // Rebuilds the tabs when there are none, or when a configured sub-forum tab is missing.
    private void refreshTabsIfNeeded() {
        invalidateOptionsMenu();
        new ForumLoader().getAllForums(this).contains(forumStatus.tapatalkForum);
        StringUtils.isProVersion();
        boolean needRefresh;
        // Example: tabs [2002, 1093] with no SubforumListItem, while the config holds a SUB-FORUM
        // entry → needRefresh is true and showStartPage rebuilds. An empty or null tab list always
        // rebuilds.
        if (!StringUtils.isListEmpty(this.tabItems)) {
            boolean hasSubforumTab = false;
            for (ForumTab item : tabItems) {
                if (item instanceof SubforumListItem) {
                    hasSubforumTab = true;
                    break;
                }
            }

            needRefresh = false;
            if (!hasSubforumTab) {
                List<CustomizationTabBean> fixedTabItems = this.getCustomizationTabs();
                for (CustomizationTabBean tab : fixedTabItems) {

                    if ("SUB-FORUM".equalsIgnoreCase(tab.getTabType())) {
                        needRefresh = true;
                        break;
                    }
                }
            }
        } else {
            needRefresh = true;
        }
        if (needRefresh) {
            this.showStartPage();
        }
    }

    /**
     * Gives the five known tab ids icon views in place of the default tab views, and wires
     * selection, icon swapping and the FAB. tabLayout must hold one tab per tabItems entry in the
     * same order. rebuildTabs ensures this by calling setupWithViewPager just before.
     */
    private void setupTabs() {
        if (tapatalkForum.isBlogOnly()) return;
        // The constants 0 and 1 are TabLayout.GRAVITY_FILL and TabLayout.MODE_FIXED, which replace
        // the scrollable mode that rebuildTabs set.
        this.tabLayout.setTabGravity(0);
        this.tabLayout.setTabMode(1);
        boolean customTheme = ThemeSettings.isCustomTheme(this);
        StringUtils.isBrandedVersion();
        // Light icons are used only for a custom theme with a light color style; otherwise the
        // _dark variants.
        boolean isLight = customTheme && ByoManager.isLightColorStyle(this);
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < this.tabItems.size(); ++i) {
            View view = mInflater.inflate(R.layout.account_custom_tab_view, null, false);
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            int resourceId;
            // Tabs with other ids keep the text view from setupWithViewPager and get no icon
            // field, so selectTabIcon and unselectTabIcon pass over them.
            switch (tabItems.get(i).getTabId()) {
                case 7003:
                    this.subforumIcon = (ImageView) view.findViewById(R.id.tab_icon);
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_subforum, R.drawable.account_icon_subforum_dark);
                    this.subforumIcon.setImageResource(resourceId);
                    tab.setCustomView(view);
                    break;
                case 1092:
                    this.discussionIcon = (ImageView) view.findViewById(R.id.tab_icon);
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_discussion, R.drawable.account_icon_discussion_dark);
                    this.discussionIcon.setImageResource(resourceId);
                    // A badge survives rebuilds and is only moved to the new icon view, keeping
                    // its count and visibility.
                    if (this.discussionBadge == null) {
                        this.discussionBadge = this.createBadgeView();
                    }
                    this.discussionBadge.setTargetView(this.discussionIcon);
                    tab.setCustomView(view);
                    break;
                case 1094:
                    this.notificationIcon = (ImageView) view.findViewById(R.id.tab_icon);
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_notifications, R.drawable.account_icon_notifications_dark);
                    this.notificationIcon.setImageResource(resourceId);
                    if (this.notificationBadge == null) {
                        this.notificationBadge = this.createBadgeView();
                    }
                    this.notificationBadge.setTargetView(this.notificationIcon);
                    tab.setCustomView(view);
                    break;
                case 1093:
                    this.inboxIcon = (ImageView) view.findViewById(R.id.tab_icon);
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_inbox, R.drawable.account_icon_inbox_dark);
                    this.inboxIcon.setImageResource(resourceId);
                    if (this.inboxBadge == null) {
                        this.inboxBadge = this.createBadgeView();
                    }
                    this.inboxBadge.setTargetView(this.inboxIcon);
                    tab.setCustomView(view);
                    break;
                case 2002:
                    this.feedIcon = (ImageView) view.findViewById(R.id.tab_icon);
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_feed, R.drawable.account_icon_feed_dark);
                    this.feedIcon.setImageResource(resourceId);
                    tab.setCustomView(view);
                    break;
                default:
                    break;
            }
        }
        // Selecting a tab jumps the pager without animation, swaps the icons and records the
        // position for onStop and the FAB.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
                selectTabIcon(tab.getPosition());
                currentTabIndex = tab.getPosition();
                updateFab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                unselectTabIcon(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // defaultTab is a tab id. Example: tabIds [2002, 7003, 1093] with defaultTab 1093 gives
        // position 2; an absent id gives -1 and so position 0.
        this.currentTabIndex = tabIds.indexOf(this.defaultTab);
        if (this.currentTabIndex == -1) {
            this.currentTabIndex = 0;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(this.currentTabIndex);
        if (tab != null)
            tab.select();
        this.selectTabIcon(this.currentTabIndex);
        this.updateFab();
        if (tapatalkForum.isBlogOnly())
            return;

        // The FAB follows the tab at the stored position. Tabs 2002, 7003 and 1092 open the topic
        // composer, 1093 opens the message composer, and 1094 does nothing.
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int type = tabItems.get(currentTabIndex).getTabId();
                switch (type) {
                    case 2002:
                        openNewTopic();
                        break;
                    case 7003:
                        openNewTopic();
                        break;
                    case 1093:
                        openNewMessage();
                        break;
                    case 1094:
                        break;
                    case 1092:
                        openNewTopic();
                        break;
                }
            }
        });

    }

    /**
     * Places the badge top-centre on its icon with margins from dimension resources and 8-unit
     * text. It starts in the unselected style until selectTabIcon restyles it.
     */
    private BadgeView createBadgeView() {
        BadgeView badge = new BadgeView(this);
        badge.setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badge.setBadgeMargin((int) getResources().getDimension(R.dimen.account_bageview_maginleft), (int) getResources().getDimension(R.dimen.dimen_1), 0, 0);
        badge.setTextSize(8);
        styleBadge(badge, false);
        return badge;
    }

    /**
     * Blog-only forums never show the FAB. A position past the list leaves the FAB as it is, and
     * so does any tab id outside the five handled here.
     */
    final void updateFab() {
        if (fab == null) return;
        if (forumStatus.tapatalkForum.isBlogOnly()) {
            fab.setVisibility(View.GONE);
            return;
        }
        if (tabItems == null || currentTabIndex >= tabItems.size()) return;
        int type = tabItems.get(currentTabIndex).getTabId();
        if (type == 2002 || type == 7003 || type == 1092) {
            fab.setImageResource(R.drawable.icon_new_topic);
            fab.setVisibility(View.VISIBLE);
        } else if (type == 1093) {
            fab.setImageResource(R.drawable.icon_new_message);
            fab.setVisibility(View.VISIBLE);
        } else if (type == 1094) {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a fragment into the fragment_content slot, tagged with its hash code.
     * commitAllowingStateLoss lets callbacks that arrive after onSaveInstanceState still commit
     * instead of throwing; other exceptions are printed.
     */
    private void showFragment(Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
                fragmentTransaction.replace(R.id.fragment_content, fragment, String.valueOf(fragment.hashCode())); // replace: an add still pending from a rebuild just before is not found yet
            } else {
                fragmentTransaction.replace(R.id.fragment_content, fragment, String.valueOf(fragment.hashCode()));
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Custom themes draw a round background from the primary color: white when selected, or the
     * primary color under 0x99 (about 60%) opaque white when not, with primary-colored text.
     * Default themes use fixed drawables and one text color.
     */
    final void styleBadge(BadgeView badge, boolean selected) {
        if (badge == null) {
            return;
        }
        if (ThemeSettings.isCustomTheme(this)) {
            final int color = ByoManager.getPrimaryColor(this);
            if (selected) {
                badge.setBackground(ShapeHelper.createRoundBackground(this, ActivityCompat.getColor(this, R.color.all_white), color));
                badge.setTextColor(color);
            } else {
                badge.setBackground(ShapeHelper.createRoundBackground(this, ColorUtils.compositeColors(0x99ffffff, color), color));
                badge.setTextColor(color);
            }
        } else {
            if (selected) {
                badge.setBackgroundResource(R.drawable.home_tab_dark_bg_select);
                badge.setTextColor(getResources().getColor(R.color.join_button_color));
            } else {
                badge.setBackgroundResource(R.drawable.home_tab_dark_bg);
                badge.setTextColor(getResources().getColor(R.color.join_button_color));
            }
        }
    }

    /**
     * Tab views carry their position as a tag from bindTabClicks. Tapping the page already shown
     * calls onReselected on that tab instead of moving the pager. Blog-only forums ignore the tap.
     */
    final void onTabClick(View view) {
        if (!tapatalkForum.isBlogOnly()) {
            int currentItem = viewPager.getCurrentItem();
            if (view.getTag() != null) {
                int position = (Integer) view.getTag();
                if (currentItem != position) {
                    viewPager.setCurrentItem(position);
                } else {
                    tabItems.get(position).onReselected();
                }
            }
        }
    }

    /**
     * Takes on the status returned by login before refreshAccount rebuilds everything with it.
     */
    final void handleLoginSuccess(ForumStatus status) {
        this.forumStatus = status;
        TrackLogger.info("track_account", "Sliding.login success");
        this.refreshAccount();
    }

    /**
     * On failure the tabs are rebuilt and the interactive login flow starts, so the user can sign
     * in by hand.
     */
    final void handleLoginFailure(String errMsg, String status, boolean isTimeout) {
        TrackLogger.error("track_account", "Sliding.login failure : " + status + " -> " + errMsg);
        this.hideLoading();
        this.resetTabs();
    }

    /**
     * Both forum error callbacks end in the same dialog, whose text depends on the forum's
     * unpublished flag.
     */
    final void handleForumUnavailable(boolean unavailable) {
        this.showForumErrorDialog();
    }

    final void handleForumConfigError(boolean unavailable, boolean unpublished) {
        this.showForumErrorDialog();
    }

    /**
     * Clears loginExpire on the returned status, so later checkLoginExpire calls take the
     * not-expired path. Also closes any SSO failure dialog still showing.
     */
    final void handleSsoSuccess(ForumStatus status) {
        this.forumStatus = status;
        TrackLogger.info("track_account", "Sliding.sso success");
        this.loginHelper.setSsoLoading(false);
        if (this.errorDialog != null && this.errorDialog.isShowing()) {
            this.errorDialog.dismiss();
        }
        status.loginExpire = false;
        this.refreshAccount();
    }

    /**
     * Marks the login as expired and stops the SSO spinner. A definite answer (not a timeout, with
     * a message or a status) goes straight to the login flow. A timeout, or an answer with
     * neither, shows the tabs and a retry dialog. Example: isTimeout false with only a status →
     * resetTabs; isTimeout true → dialog whatever the message.
     */
    final void handleSsoFailure(String errMsg, String status, boolean isTimeout) {
        TrackLogger.error("track_account", "Sliding.sso failure : " + status + " -> " + errMsg);
        StringUtils.reportError("Sliding.sso failure -> errMsg = " + errMsg + " , status = " + status + " , isTimeOut = " + isTimeout, this.forumStatus);
        this.loginHelper.setSsoLoading(false);
        this.hideLoading();
        this.forumStatus.loginExpire = true;
        if (!isTimeout && (!StringUtils.isEmpty(errMsg) || !StringUtils.isEmpty(status))) {
            this.resetTabs();
        } else {
            this.rebuildTabs();
            if (!isFinishing()) {
                // An existing dialog is shown again as it is, so its listener is the one built on
                // the first failure.
                if (this.errorDialog != null && !isFinishing()) {
                    try {
                        this.errorDialog.show();
                    } catch (Exception e) {
                    }
                } else {
                    // Try again reruns checkLoginExpire; because loginExpire was set above, it
                    // repeats the SSO path. Sign-in opens the login flow, and cancel only closes
                    // the dialog.
                    final SsoFailureDialog.Listener listener = new SsoFailureDialog.Listener() {
                        @Override
                        public void onTryAgain() {
                            if (errorDialog != null) {
                                errorDialog.dismiss();
                            }
                            checkLoginExpire();
                        }

                        @Override
                        public void onCancel() {
                            if (errorDialog != null) {
                                errorDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSignIn() {
                            if (errorDialog != null) {
                                errorDialog.dismiss();
                            }
                            setShortcutId(false);
                        }
                    };
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_policy, null);
                    View title = view.findViewById(R.id.title);
                    TextView description = (TextView) view.findViewById(R.id.description);
                    TextView positiveButton = (TextView) view.findViewById(R.id.positive_btn);
                    TextView negativeButton = (TextView) view.findViewById(R.id.negative_btn);
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setView(view);
                    alertDialog.setCanceledOnTouchOutside(true);
                    // Back is handled on key-up and reported as cancel. Returning true stops the
                    // dialog's own back handling, so cancel is not reported a second time.
                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                listener.onCancel();
                                return true;
                            }
                            return false;
                        }
                    });
                    // setCanceledOnTouchOutside(true) makes a touch outside the dialog cancel it,
                    // and that cancel arrives here.
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            listener.onCancel();
                        }
                    });
                    title.setVisibility(View.GONE);
                    positiveButton.setText(getString(R.string.try_again).toUpperCase());
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTryAgain();
                        }
                    });
                    negativeButton.setText(getString(R.string.cancel).toUpperCase());
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onCancel();
                        }
                    });
                    // The sign_in target is never opened as a link; the movement method below
                    // takes the touch first.
                    description.setText(Html.fromHtml(getString(R.string.sso_sign_on_failure_part1)
                            + "<a href='sign_in'>"
                            + getString(R.string.sso_sign_on_failure_part2)
                            + "</a>."));
                    // The "sign_in" link inside the description opens the login flow
                    description.setMovementMethod(new LinkMovementMethod() {
                        // Any ACTION_UP on the description text is taken as a sign-in tap and
                        // consumed. Other events get normal link handling.
                        @Override
                        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                listener.onSignIn();
                                return true;
                            }
                            return super.onTouchEvent(widget, buffer, event);
                        }
                    });
                    // Stored before show, so the listener can dismiss it and later failures can
                    // reuse it.
                    this.errorDialog = alertDialog;
                    if (!isFinishing()) {
                        try {
                            this.errorDialog.show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Records that a refresh is pending and answers true to the helper. The 1024 menu action
     * clears the flag.
     */
    final boolean handleSsoPending(boolean waiting) {
        this.pendingRefresh = true;
        return true;
    }

    /**
     * Runs after the forum has loaded. It picks the default tab, shows interstitials from the
     * rebranding config, clears this forum's notifications, sets up the action bar and then checks
     * the login.
     */
    final void initForum() {
        this.loadDefaultTab();
        StringUtils.isBrandedVersion();
        if (this.forumStatus.getRebrandingConfig() != null) {
            new InterstitialAds(this).show(this.forumStatus, this.forumStatus.getRebrandingConfig().getInterstitials());
        }
        // A shortcut launch overrides the tab just loaded with 0 and marks forumStatus, so
        // showStartPage later opens the shortcut's sub-forum. Without a forum the activity ends.
        if (!StringUtils.isEmpty(this.shortcutUrl) || this.isShortcut) {
            this.defaultTab = 0;
            this.forumStatus.setStartByShortCut(true);
            if (this.forumStatus.tapatalkForum == null) {
                this.finish();
                return;
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification that launched this activity. Without that extra the id is 0.
        notificationManager.cancel(getIntent().getIntExtra("push_notification_id", 0));
        StringUtils.isBrandedVersion();
        // Each stored push of the four listed types is cancelled under three notification ids,
        // built from the hash codes of its joined fields. It is then deleted from the store. A row
        // that fails is skipped, so the rest are still handled.
        PushNotificationDao dao = SubforumCache2.getPushNotificationDao();
        dao.init();
        ArrayList<String> types = new ArrayList<>();
        types.add("blog");
        types.add("newtopic");
        types.add("sub");
        types.add("chat_summary");
        ArrayList<PushNotification> notifications = (ArrayList<PushNotification>) dao.queryByTypes(types);
        if (notifications != null) {
            for (int i = 0; i < notifications.size(); i++) {
                try {
                    PushNotification notification = notifications.get(i);
                    notificationManager.cancel((notification.getForum_chat_id() + notification.getDid()
                            + notification.getType()).hashCode());
                    notificationManager.cancel((notification.getForum_chat_id() + notification.getDid()
                            + notification.getPid() + notification.getType()).hashCode());
                    notificationManager.cancel((notification.getForum_chat_id() + notification.getSubfid()
                            + notification.getType()).hashCode());
                    dao.deleteByKey(notification.getId());
                } catch (Exception e) {
                }
            }
        }
        notificationManager.cancel("message_keyid".hashCode());
        SlidingMenuHelper.clearPushNotifications(this, this.forumStatus, this.pushData, this.prefs);
        // Drops the cached entry stored under the key built from the forum URL and an empty
        // suffix.
        CacheStore.removeCache(this, CacheStore.buildKey(this.forumStatus.getUrl(), ""));
        if (this.actionBar == null) {
            this.actionBar = getSupportActionBar();
        }
        StringUtils.isProVersion();
        this.actionBar.setTitle(StringUtils.getAppName(this));
        StringUtils.isProVersion();
        this.actionBar.setDisplayHomeAsUpEnabled(false);
        this.actionBar.setHomeButtonEnabled(false);
        // Forums flagged with a configuration exception get the error dialog, unless blog-only.
        if (this.forumStatus.isExceptionConfig() && !this.forumStatus.tapatalkForum.isBlogOnly()) {
            this.showForumErrorDialog();
        }
        this.checkLoginExpire();
    }

    /**
     * Puts back the themed icon and the unselected badge style for the tab at position. A negative
     * position is ignored. Icon fields exist only for tabs that setupTabs customised.
     */
    final void unselectTabIcon(int position) {
        if (position >= 0) {
            boolean customTheme = ThemeSettings.isCustomTheme(this);
            StringUtils.isBrandedVersion();
            boolean isLight = customTheme && ByoManager.isLightColorStyle(this);
            int resourceId;
            switch (this.tabItems.get(position).getTabId()) {
                case 1092:
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_discussion, R.drawable.account_icon_discussion_dark);
                    this.discussionIcon.setImageResource(resourceId);
                    this.styleBadge(this.discussionBadge, false);
                    break;
                case 1093:
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_inbox, R.drawable.account_icon_inbox_dark);
                    this.inboxIcon.setImageResource(resourceId);
                    this.styleBadge(this.inboxBadge, false);
                    break;
                case 1094:
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_notifications, R.drawable.account_icon_notifications_dark);
                    this.notificationIcon.setImageResource(resourceId);
                    this.styleBadge(this.notificationBadge, false);
                    break;
                case 2002:
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_feed, R.drawable.account_icon_feed_dark);
                    this.feedIcon.setImageResource(resourceId);
                    break;
                case 7003:
                    resourceId = ThemeUtils.selectByFlag(isLight, R.drawable.account_icon_subforum, R.drawable.account_icon_subforum_dark);
                    this.subforumIcon.setImageResource(resourceId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the count to the 1013 tab's title, capped at 99+. Example: 5 gives "(5)", 150 gives
     * "(99+)", and zero or less leaves the plain title.
     */
    private void updateUnreadTabTitle(int count) {
        if (this.tabIds.contains(1013)) {
            int index = this.tabIds.indexOf(1013);
            if (index < 0) index = 0;
            TabLayout.Tab tab = this.tabLayout.getTabAt(index);
            if (tab != null) {
                if (count > 0) {
                    if (count > 99) {
                        tab.setText(getString(R.string.home_page_unread) + " (99+)");
                    } else {
                        tab.setText(getString(R.string.home_page_unread) + " (" + count + ")");
                    }
                } else {
                    tab.setText(getString(R.string.home_page_unread));
                }
            }
        }
    }

    /**
     * Clears the forum account, with rebuildTabs running when the clear finishes. defaultTab is
     * set to 0 at once, before that asynchronous clear completes.
     */
    final void logoutForum() {
        this.showLoading();
        ForumClearAction.logout(this, this.forumStatus, new ForumClearAction.OnClearListener() {
            @Override
            public void onCleared() {
                hideLoading();
                rebuildTabs();
            }
        });
        this.defaultTab = 0;
    }

    /**
     * For the three permission states, only a long toast is shown, since signing in again would
     * not help. Every other code starts the ForumLoginFlow for this forum.
     */
    final void handleSsoError(int ssoCode) {
        if (ssoCode != ErrorStatus.FORUM_APPROVAL_REQUIRED.value() && ssoCode != ErrorStatus.FORUM_AUTHENTICATION_REQUIRED.value() && ssoCode != ErrorStatus.FORUM_VALIDATING_REQUIRED.value()) {
            ForumLoginFlow.newInstance(this).loginForum(this.forumStatus);
        } else {
            Toast.makeText(this, getText(R.string.forum_no_permission_tip), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike logoutForum it passes no listener and rebuilds straight away. It also posts a
     * delete-or-logout event for the forum and then opens the login flow.
     */
    final void switchAccount() {
        ForumClearAction.logout(this, this.forumStatus, null);
        EventBusPoster.delOrLogoutForum(this.forumStatus.getForumId());
        this.defaultTab = 0;
        this.rebuildTabs();
        this.setShortcutId(false);
    }

    /**
     * Checks the position against both ends of the list. The selected drawables are the same for
     * every theme, unlike the unselected ones.
     */
    final void selectTabIcon(int position) {
        if (position >= 0 && this.tabItems.size() > position) {
            switch (this.tabItems.get(position).getTabId()) {
                case 1092:
                    this.discussionIcon.setImageResource(R.drawable.account_icon_discussion_select);
                    this.styleBadge(this.discussionBadge, true);
                    break;
                case 1093:
                    this.inboxIcon.setImageResource(R.drawable.account_icon_inbox_select);
                    this.styleBadge(this.inboxBadge, true);
                    break;
                case 1094:
                    this.notificationIcon.setImageResource(R.drawable.account_icon_notifications_select);
                    this.styleBadge(this.notificationBadge, true);
                    break;
                case 2002:
                    this.feedIcon.setImageResource(R.drawable.account_icon_feed_select);
                    break;
                case 7003:
                    this.subforumIcon.setImageResource(R.drawable.account_icon_subforum_select);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same login and SSO gate as openNewTopic. Forums that support conversations open the
     * conversation composer with request code 53, others the PM composer with 58. onActivityResult
     * forwards either code to tab 1093 when that tab is current.
     */
    final void openNewMessage() {
        int ssoCode = 0;
        if (this.forumStatus.tapatalkForum != null) {
            ssoCode = this.forumStatus.tapatalkForum.getSsoStatus().value();
        }
        if (this.forumStatus.isLogin() && ssoCode != ErrorStatus.FORUM_APPROVAL_REQUIRED.value() && ssoCode != ErrorStatus.FORUM_AUTHENTICATION_REQUIRED.value() && ssoCode != ErrorStatus.FORUM_VALIDATING_REQUIRED.value()) {
            ForumStatus status = this.forumStatus;
            TapatalkTracker.getInstance();
            TapatalkTracker.trackEvent("Forum Profile: : ForumPM", TapatalkTracker.TrackerType.ALL);
            if (status.isSupportConversation()) {
                CreateMessageActivity.startConversation((Activity) this, status.getId(), (UserBean) null, 53);
            } else {
                CreateMessageActivity.startPm((Activity) this, status.getId(), (UserBean) null, 58);
            }
        } else {
            this.handleSsoError(ssoCode);
        }
    }

    /**
     * Clears contentFragment and pops the top entry of the fragment back stack, if there is one.
     */
    final void popFragment() {
        this.contentFragment = null;
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Gives each tab view a TabClickListener and tags it with its position, so onTabClick can
     * compare it with the pager. The TabLayout's first child is taken as the strip that holds one
     * view per tab, in tab order.
     */
    private void bindTabClicks() {
        if (!this.tapatalkForum.isBlogOnly()) {
            for (int i = 0; i < this.tabItems.size(); i++) {
                View tabView = ((ViewGroup) this.tabLayout.getChildAt(0)).getChildAt(i);
                tabView.setTag(i);
                tabView.setOnClickListener(new TabClickListener(this));
            }
        }
    }

    /**
     * Works in two phases. Without a config it fetches one and calls itself again when it arrives.
     * With a config it applies the branding and, once a TapatalkForum is known, loads the forum
     * and then runs initForum. If onCreate's forum fetch has not finished, only the branding is
     * applied; the fetch callback calls this again.
     */
    final void loadRebrandingConfig() {
        if (this.forumStatus != null) {
            StringUtils.isProVersion();
            if (this.forumStatus.getRebrandingConfig() == null) {
                new RebrandingConfigFetcher().fetch(new RebrandingConfigFetcher.OnConfigLoadedListener() {
                    @Override
                    public void onConfigLoaded() {
                        // Calls itself again only if a config actually arrived, so a failed fetch
                        // stops here instead of looping.
                        if (forumStatus.getRebrandingConfig() != null) {
                            loadRebrandingConfig();
                        }
                    }
                });
            } else {
                StringUtils.isProVersion();
                new RebrandingHelper(this).apply(this.forumStatus.getRebrandingConfig());
                if (this.tapatalkForum != null && this.forumStatus.tapatalkForum != null) {
                    // Site type 3 loads blog info instead of logging in to a forum; both paths end
                    // in initForum.
                    if (this.tapatalkForum.getSiteType() == 3) {
                        BlogInfoAction blogAction = new BlogInfoAction(this, this.tapatalkForum);
                        this.showLoading();
                        blogAction.load(new BlogInfoAction.OnBlogLoadedListener() {
                            @Override
                            public void onBlogLoaded() {
                                hideLoading();
                                initForum();
                            }
                        });
                    } else if (this.tapatalkForum != null) {
                        // Uses the locally stored copy of the forum when one exists and keeps the
                        // current one otherwise.
                        TapatalkForum forum = new ForumLoader().getForumById(this, this.tapatalkForum.getId());
                        if (forum != null) {
                            this.tapatalkForum = forum;
                        }
                        ForumLoginTask loginTask = new ForumLoginTask(this, this.tapatalkForum);
                        // After a CloudFlare page returns, the task reuses this forumStatus with
                        // its cookies; the flag is cleared here.
                        if (this.needsCookieReload) {
                            loginTask.forumStatus = this.forumStatus;
                            this.needsCookieReload = false;
                        }
                        this.showLoading();
                        loginTask.start(false, new ForumLoginTask.OnForumLoadedListener() {
                            @Override
                            public void onForumLoaded() {
                                hideLoading();
                                initForum();
                            }
                        });
                    }
                    StringUtils.isBrandedVersion();
                    // A share launch opens the composer straight away, without waiting for the
                    // login task to finish.
                    if (this.isShare) {
                        this.openNewTopic();
                    }
                }
            }
        }
    }

    /**
     * Fetches the image loader for this forum's id into forumHelper. It does not touch the loading
     * view.
     */
    private void hideLoadingAfterLogin() {
        this.forumHelper = TapatalkApp.getInstance().getImageLoader(this.forumStatus.getId());
    }

    /**
     * Reads the last visited tab id that onStop stored. Blog-only forums use 1201. A stored 0
     * means nothing was saved, which gives 7003, or 1201 for site type 3. Example: nothing stored,
     * site type 1 → 7003. Without forumStatus or a forum, defaultTab stays as the intent set it.
     */
    final void loadDefaultTab() {
        int tabId = 1201;
        if (this.forumStatus != null && this.tapatalkForum != null) {
            if (this.tapatalkForum.isBlogOnly()) {
                this.defaultTab = 1201;
            } else {
                try {
                    this.defaultTab = this.prefs.getInt(AppPrefs.getLastVisitTabKey(this.tapatalkForum), 0);
                    if (this.defaultTab == 0) {
                        if (this.forumStatus.tapatalkForum.getSiteType() != 3) {
                            StringUtils.isBrandedVersion();
                            tabId = 7003;
                        }
                        this.defaultTab = tabId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void toggleDrawer() {
        if (this.drawerLayout != null) {
            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                this.drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Moves the pager to the page whose tab id is 7003, or to the first page when there is none.
     */
    public final void selectSubforumTab(int tabId) {
        if (this.tabIds != null && this.viewPager != null) {
            int index = this.tabIds.indexOf(7003);
            if (index < 0) index = 0;
            this.viewPager.setCurrentItem(index);
        }
    }

    public final void updateShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    /**
     * Starts the ForumLoginFlow. relogin opens the login screen after the flow's check; otherwise
     * the flow works from accountInfo. Only a successful flow refreshes the account; a failure
     * leaves the screen as it is.
     */
    public final void setShortcutId(boolean relogin) {
        ForumLoginFlow flow = ForumLoginFlow.newInstance(this);
        flow.setOnLoginFlowFinishListener(new OnLoginFlowFinishListener() {
            @Override
            public void onAllFlowFinish(boolean loginSuccess) {
                if (loginSuccess) {
                    refreshAccount();
                }
            }
        });
        if (relogin) {
            flow.openLoginAfterCheck(this.forumStatus, this.accountInfo);
        } else {
            flow.loginWithAccountInfo(this.forumStatus, this.accountInfo);
        }
    }

    @Override
    public final Fragment getCurrentFragment() {
        return this.currentFragment;
    }

    /**
     * Stores the tab id to select, then rebuilds. A stored user name without a password means the
     * user has to sign in, so resetTabs also starts the login flow.
     */
    public final void setDefaultTab(int defaultclick) {
        this.defaultTab = defaultclick;
        if (this.forumStatus.isLogin()) {
            this.hideLoading();
            this.rebuildTabs();
            if (this.isFromPush) {
                this.selectPushTab();
            }
        } else if (this.forumStatus.tapatalkForum != null && this.forumStatus.tapatalkForum.getUserName() != null && this.forumStatus.tapatalkForum.getUserName().length() > 0 && !this.forumStatus.tapatalkForum.hasPassword()) {
            this.resetTabs();
        } else {
            this.rebuildTabs();
        }
    }

    /**
     * The main rebuild, run after each login change. It releases the old tabs and builds one
     * ForumTab per configured tab that is shown locally. It then refreshes the pager and
     * TabLayout, decorates the tabs, loads counts, meta and chat, and replaces the drawer
     * fragment.
     */
    public final void rebuildTabs() {
        if (tabItems == null) tabItems = new ArrayList<>();
        else try {
            // Release failures are ignored, so a broken old tab cannot stop the rebuild.
            for (ForumTab tab : tabItems) tab.release();
        } catch (Exception e) {
        }
        tabItems.clear();
        tabIds.clear();
        // getCustomizationTabs replaces tabFactory here, before the 9001 case reads its tab list.
        for (CustomizationTabBean tabBean : this.getCustomizationTabs()) {
            if (!tabBean.isShowByLocal()) continue;
            String tabTitle = SlidingMenuHelper.getTabTitle(this, forumStatus, tabBean.getTabId());
            ForumTab tab;
            switch (tabBean.getTabId()) {
                case 1093:
                    // Forums that support conversations get the conversation tab under id 1093;
                    // others get the PM container.
                    if (forumStatus.isSupportConversation()) tab = ConversationTabFactory.newInstance(forumStatus);
                    else tab = PmContainerFragment.newInstance(tabBean.getTabId());
                    break;
                case 1094:
                    tab = ForumNotifyFragment.newInstance(tabBean.getTabId(), forumStatus);
                    break;
                case 1019:
                    tab = ForumHomeTabFactory.newInstance();
                    break;
                case 1092:
                    tab = DiscussionTab.newInstance(tabBean.getTabId());
                    break;
                case 1201:
                    tab = BlogListFragment2.newInstance();
                    break;
                case 1091:
                    tab = ChatRoomTabFactory.newInstance(forumStatus.tapatalkForum.getId(), true);
                    tab.setTitle(tabTitle);
                    break;
                case 7003:
                    tab = SubforumListTabFactory.newInstance();
                    break;
                case 9001:
                    tab = MoreTabFactory.newInstance(tabFactory.getTabs());
                    break;
                case 2002:
                    tab = ForumTopicTabFactory.newInstance(StringUtils.parseForumId(forumStatus.getForumId()));
                    break;
                case 1013:
                    tab = HomeTabFactory.newInstance(FeedItemType.UNREAD, tabBean.getTabId());
                    break;
                case 1014:
                    tab = HomeTabFactory.newInstance(FeedItemType.TOPIC, tabBean.getTabId());
                    break;
                case 1016:
                    tab = HomeTabFactory.newInstance(FeedItemType.POST, tabBean.getTabId());
                    break;
                default:
                    tab = SlidingMenuHelper.getTabFragment(this, forumStatus, tabBean.getTabId());
                    break;
            }
            // Every built tab gets its title and id from the config. A null tab, such as one the
            // helper could not build for an unknown id, is left out of both lists.
            if (tab != null) {
                tab.setTitle(tabTitle);
                tab.setTabId(tabBean.getTabId());
            }
            if (tab != null) {
                tabIds.add(tab.getTabId());
                tabItems.add(tab);
            }
        }
        // Site type 3 has no tab strip, and its toolbar does not scroll away.
        if (forumStatus.tapatalkForum.getSiteType() == 3) {
            tabLayout.setVisibility(View.GONE);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
        // Example: defaultTab 1094 with tabIds [2002, 1094] opens page 1; an id that is not
        // present opens page 0.
        int defaultTab = tabIds.indexOf(this.defaultTab);
        if (defaultTab < 0) defaultTab = 0;
        // The adapter is created once and reused, so later rebuilds only swap its fragment list
        // and notify the pager.
        if (pagerAdapter == null) {
            pagerAdapter = new ForumPagerAdapter(getSupportFragmentManager());
            pagerAdapter.setFragments(tabItems);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setFragments(tabItems);
            pagerAdapter.notifyDataSetChanged();
        }
        // Keeps every tab page alive off screen, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(tabItems.size());
        viewPager.setCurrentItem(defaultTab);
        // setupWithViewPager recreates one tab per adapter page, and setupTabs then customises
        // those tabs. That is why these steps run in this order.
        tabLayout.removeAllTabs();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.invalidate();
        this.setupTabs();
        this.bindTabClicks();
        this.loadTabCounts();

        if (forumStatus.tapatalkForum.getSiteType() != 3) {
            new ForumMetaLoader(this, forumStatus).load("" + this.forumStatus.tapatalkForum.getId(), new ForumMetaLoader.OnForumMetaLoadedListener() {
                @Override
                public void onForumMetaLoaded(ForumMetaBean forumMetaBean) {
                    // One extra rebuild after a CloudFlare result. The rebuild starts before the
                    // flag is cleared.
                    if (needsRebrandReload) {
                        rebuildTabs();
                        needsRebrandReload = false;
                    }
                    // A chat URL in the forum meta starts the room lookup. A room with a name
                    // becomes the menu's chat entry, showing its unread count; anything else
                    // clears chatRoom.
                    if (forumMetaBean != null && !TextUtils.isEmpty(forumMetaBean.getChatUrl())) {
                        new ChatLoginAction(SlidingMenuActivity.this, forumStatus).getRoomInfo(new ChatLoginAction.ChatRoomListener() {
                            @Override
                            public void onError() {
                                chatRoom = null;
                            }

                            @Override
                            public void onSuccess(ChatRoomListBean chatRoomBean) {
                                if (chatRoomBean != null && !StringUtils.isEmpty(chatRoomBean.getRoomName())) {
                                    chatRoom = chatRoomBean;
                                    invalidateOptionsMenu();
                                    setChatBadgeCount(chatRoomBean.getUnReadCount());
                                } else {
                                    onError();
                                }
                            }
                        });
                    }

                }
            });
        }
        if (!forumStatus.tapatalkForum.isBlogOnly()) {
            StringUtils.isBrandedVersion();
        }
        StringUtils.isProVersion();
        // The drawer fragment gets a new instance with the current forumStatus on every rebuild.
        this.homeFragment = new LeftMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_javabean_forumstatus", this.forumStatus);
        this.homeFragment.setArguments(bundle);
        this.showFragment(this.homeFragment);
        this.hideLoading();
    }

    /**
     * Zero hides the badge; other counts show it, capped at 99+. Example: 120 shows 99+. The badge
     * has to exist already.
     */
    public final void setInboxBadgeCount(int count) {
        if (count == 0) {
            this.inboxBadge.setVisibility(View.GONE);
        } else {
            this.inboxBadge.setVisibility(View.VISIBLE);
        }
        this.inboxBadge.setText(count > 99 ? "99+" : "" + count);
    }

    /** Asks the forum for the tabs' unread counts and puts them on the badges. */
    private void loadTabCounts() {
        (new TabCountLoader(this, new TabCountLoader.OnTabCountListener() {
            @Override
            public void onTabUnreadLoaded(int[] unreadCounts) {
                // Needs at least four counts: index 0 for discussion, 1 for inbox, and 2 and 3
                // summed for notifications. Example: [3, 0, 2, 5] → discussion 3, inbox hidden,
                // notifications 7. Null or shorter arrays change nothing.
                if (unreadCounts != null && unreadCounts.length >= 4) {
                    if (discussionBadge != null) {
                        setDiscussionBadgeCount(unreadCounts[0]);
                    }
                    if (inboxBadge != null) {
                        setInboxBadgeCount(unreadCounts[1]);
                    }
                    setNotificationBadgeCount(unreadCounts[2] + unreadCounts[3]);
                }
            }
        })).load(forumStatus.getForumId());
    }

    public final void showStartPage() {
        // A shortcut launch keeps the loading view up while its sub-forum opens; other launches
        // hide it.
        if (!isShortcut) {
            this.hideLoading();
        }
        if (this.openSubforumFromUrl) {
            this.rebuildTabs();
        } else {
            this.rebuildTabs();
            // A shortcut start opens its sub-forum, taking the id from the intent when none is
            // set. A push launch selects its tab instead. The advertising id is fetched on both
            // shortcut branches.
            if (this.forumStatus != null && this.forumStatus.isStartByShortCut()) {
                if (StringUtils.isEmpty(this.shortcutId))
                    this.shortcutId = this.getIntent().getStringExtra("shortcutID");
                if (!StringUtils.isEmpty(this.shortcutId)) {
                    AdvertisingIdUtil.fetchAdvertisingId(this);
                    Log.i("test call", "two");
                    this.openShortcutForum();
                } else {
                    AdvertisingIdUtil.fetchAdvertisingId(this);
                }
            } else if (this.isFromPush) {
                selectPushTab();
            }
        }

    }

    /**
     * Same display rule as the inbox badge, but it does nothing while there is no notification
     * badge.
     */
    public final void setNotificationBadgeCount(int count) {
        if (this.notificationBadge != null) {
            if (count == 0) {
                this.notificationBadge.setVisibility(View.GONE);
            } else {
                this.notificationBadge.setVisibility(View.VISIBLE);
            }

            this.notificationBadge.setText(count > 99 ? "99+" : "" + count);
        }
    }

    /**
     * PM pushes open tab 1093, others tab 1094. A missing tab falls back to the first page.
     */
    public final void selectPushTab() {
        if (isFromPush) {
            StringUtils.isBrandedVersion();
            this.hideLoading();
            int index = this.tabIds.indexOf(this.isPmPush ? 1093 : 1094);
            if (index < 0) index = 0;
            this.viewPager.setCurrentItem(index);
        }
    }

    public final void setDiscussionBadgeCount(int count) {
        if (count == 0) {
            this.discussionBadge.setVisibility(View.GONE);
        } else {
            this.discussionBadge.setVisibility(View.VISIBLE);
        }

        this.discussionBadge.setText(count > 99 ? "99+" : "" + count);
    }

    /**
     * Fetches the forum config on an IO thread and handles it on the main thread, unsubscribed
     * with the activity lifecycle. Only is_mark_forum equal to "1" enables mark-all-read; errors
     * leave the flag as it was.
     */
    public final void loadForumInfo() {
        new ForumInfoFetcher(this, this.forumStatus).fetch().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle()).subscribe(new Subscriber<Map<String, String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Map<String, String> forumConfig) {
                if (forumConfig != null) {
                    SlidingMenuActivity.this.showMarkAsRead = "1".equals(forumConfig.get("is_mark_forum"));
                }
            }
        });
    }

    /**
     * Stores the count even when there is no chat item yet, so onCreateOptionsMenu can apply it
     * again when the item is created. Positive counts layer a badge over the chat icon, capped at
     * 99+; zero brings back the plain icon.
     */
    public final void setChatBadgeCount(int count) {
        this.chatUnreadCount = count;
        if (this.chatUnreadCount > 0) {
            BadgeDrawable badgeDrawable = new BadgeDrawable(this);

            Drawable[] layers = new Drawable[2];
            layers[0] = getResources().getDrawable(R.drawable.menu_chatroom);
            layers[1] = badgeDrawable;

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            String title = this.chatUnreadCount > 99 ? "99+" : String.valueOf(this.chatUnreadCount);
            badgeDrawable.setBadgeText(title);
            if (this.chatItem != null) this.chatItem.setIcon(layerDrawable);
        } else if (this.chatItem != null) {
            this.chatItem.setIcon(this.getResources().getDrawable(R.drawable.menu_chatroom));
        }
    }

    @Override
    public void finish() {
        TrackLogger.debug("postitem_openprofile", "SlidingMenuActivity.finish()");
        super.finish();
    }

    public final void reloadAccount() {
        this.setShortcutId(false);
    }

    /**
     * Like setShortcutId, but the flow registers an account for the forum. Only a successful flow
     * refreshes the account.
     */
    public final void showAccountSettings() {
        ForumLoginFlow flow = ForumLoginFlow.newInstance(this);
        flow.setOnLoginFlowFinishListener(new OnLoginFlowFinishListener() {
            @Override
            public void onAllFlowFinish(boolean loginSuccess) {
                if (loginSuccess) {
                    refreshAccount();
                }
            }
        });
        flow.registerForum(this.forumStatus, this.accountInfo);
    }

    public final void exitIfNeeded() {
        if (this.isFromPush) {
            StringUtils.isBrandedVersion();
        }

        this.finish();
    }

    public final void hideLoading() {
        this.loadingView.setVisibility(View.GONE);
    }

    public final void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the new-post state and the unread tab title locally before the server task runs. It
     * enables the mark-read prompt again when the task finishes, whatever the result.
     */
    public final void markAllAsRead() {
        forumStatus.cleanNewPost();
        ActionTask task = new ActionTask(forumStatus, this);
        this.updateUnreadTabTitle(0);
        task.execute(new ActionTask.OnTaskFinishListener() {
            @Override
            public void onTaskFinish(boolean result) {
                showMarkAsRead = true;
            }
        });
    }

    /**
     * Created lazily and shared: the get_forum event clears and refills this same list.
     */
    public final ArrayList<Subforum> getSubforums() {
        if (this.subforums == null) {
            this.subforums = new ArrayList<>();
        }
        return this.subforums;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Composer results (53 for conversations, 58 for PMs) go to the current tab only when that
        // tab is 1093.
        if ((requestCode == 53 || requestCode == 58) && currentTabIndex == tabIds.indexOf(1093)) {
            ForumTab tab = tabItems == null || currentTabIndex >= tabItems.size() ? null : tabItems.get(currentTabIndex);
            if (tab != null) tab.onActivityResult(requestCode, resultCode, intent);
        }
        // Results that come back without an intent only reach super.
        if (intent != null) {
            // 2005 is the CloudFlareWebActivity request started from the get_forum event, and -1
            // is RESULT_OK. Either way the forum is reloaded with both reload flags set, and super
            // is skipped.
            if (requestCode == 2005) {
                if (resultCode == -1) {
                    HashMap cookies = (HashMap) intent.getSerializableExtra("cookies");
                    this.forumStatus.cookies = cookies;
                }

                this.needsCookieReload = true;
                this.needsRebrandReload = true;
                this.loadRebrandingConfig();
                return;
            }

            if (requestCode == 8) {
                // needLogin restarts the login flow and skips the rest of the result.
                if (intent.getBooleanExtra("needLogin", false)) {
                    this.setShortcutId(false);
                    return;
                }

                intent.getStringExtra("com.syledor.tapatalkpro.apk.topicid");
                intent.getBooleanExtra("com.syledor.tapatalkpro.apk.topicid.flag", false);
                String reply = intent.getStringExtra("forumId");
                if (reply != null) {
                    try {
                        // On phones and portrait tablets, the current fragment is removed and the
                        // content fragment's action bar is set up again.
                        if (!StringUtils.isTablet(this) || this.isPortrait) {
                            Fragment ft = this.currentFragment;
                            if (ft != null) {
                                FragmentTransaction part = this.getSupportFragmentManager().beginTransaction();
                                part.remove(ft);
                                part.commitAllowingStateLoss();
                                int offset = this.getWindowManager().getDefaultDisplay().getWidth() * 4 / 7;
                                new TranslateAnimation(0.0F, offset, 0.0F, 0.0F).setDuration(300L);
                                if (this.contentFragment instanceof ActionBarSetter) {
                                    ((ActionBarSetter) this.contentFragment).setupActionBar(this);
                                }

                                this.invalidateOptionsMenu();
                            }
                        }

                        // open_categories takes the pager back to the default tab's page, or the
                        // first page.
                        if (reply == null || reply.equals("open_categories")) {
                            int retry = this.tabIds.indexOf(this.defaultTab);
                            if (retry < 0) {
                                retry = 0;
                            }

                            this.viewPager.setCurrentItem(retry);
                        } else {
                            SubforumCache2.getInstance().getSubforum(this.forumStatus.getForumId(), reply);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Cookies returned under cookie are merged into the forum's cookies; a bad extra
                // is ignored.
                if (intent.hasExtra("cookie")) {
                    try {
                        this.forumStatus.cookies.putAll((HashMap) intent.getSerializableExtra("cookie"));
                    } catch (Exception e) {
                    }
                }
            } else if (requestCode == 2002) {
                // 2002 is the new-topic composer. On RESULT_OK a message is shown for the
                // sub-forum, and any sub-forum that comes back is opened.
                String subforumId2 = intent.getStringExtra("subforumId");
                if (resultCode == -1) {
                    (new ForumSwitcher(this, this.forumStatus)).showMessage(subforumId2);
                }

                if (subforumId2 != null) {
                    Subforum subforum = this.forumStatus.getForumById(this, subforumId2);
                    (new SubforumOpener(this, this.forumStatus)).open(subforum);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets track orientation; phones keep isPortrait true.
        if (newConfig != null && StringUtils.isTablet(this)) {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    this.isPortrait = true;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    this.isPortrait = false;
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StringUtils.isBrandedVersion();
        // Resets the shortcut id and tab state before anything else reads them.
        this.setShortcutIdAndTabs();
        // The theme has to be applied before super.onCreate and setContentView inflate views with
        // it.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forum_home_layout);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        this.appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.tabLayout = (TabLayout) findViewById(R.id.tablayout);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        fab = (FloatingActionButton) findViewById(R.id.float_btn);
        ThemeUtils.applyFabColors(this, fab);
        this.loadingView = (TapaTalkLoading) this.findViewById(R.id.progress);
        this.appBarLayout.addOnOffsetChangedListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        StringUtils.isProVersion();
        // Scroll flags 0 keep the toolbar pinned instead of letting it scroll with the content.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        this.setToolbar(this.toolbar);
        this.actionBar = this.getSupportActionBar();
        StringUtils.isProVersion();
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // A toggle with no description strings. Opening the drawer redraws the options menu.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        actionBarDrawerToggle.syncState();
        this.drawerLayout.setDrawerListener(actionBarDrawerToggle);
        ThemeUtils.setStatusBarColor(this, false);
        if (ThemeSettings.isCustomTheme(this)) {
            tabLayout.setBackgroundColor(ByoManager.getPrimaryColor(this));
        }
        StringUtils.initScreen(this);
        // The tab strip stays hidden until rebuildTabs decides whether to show it.
        this.tabLayout.setVisibility(View.GONE);
        // A malformed extra stops the rest of the parsing but not the activity; later fields keep
        // their defaults.
        try {
            BundleHelper extras = new BundleHelper(this.getIntent());
            this.isShortcut = extras.isTrue("shortcut");
            this.shortcutUrl = extras.getString("shortcutURL", "");
            this.forumId = extras.getString("forumId", "");
            this.isFromPush = extras.getBoolean("isFromPush", false);
            this.isPmPush = extras.getBoolean("is_pm_push", false);
            this.isNotificationPush = extras.getBoolean("is_notification_push", false);
            this.tapatalkForum = (TapatalkForum) getIntent().getSerializableExtra("forum");
            if (tapatalkForum != null)
                toolbar.setTitle(tapatalkForum.getName());
            this.pushData = (PushDataBean) this.getIntent().getSerializableExtra("pushDataBean");
            this.subscribeForum = (Subforum) this.getIntent().getSerializableExtra("subscribeForum");
            this.defaultTab = extras.getInt("defaultclick", 0);
            // A launch from a grouped notification opens tab 1093.
            if (getIntent().getBooleanExtra("fromNotificationGroup", false)) {
                this.defaultTab = 1093;
            }
            this.isShare = extras.getBoolean("isShare", false);
            this.openSubforumFromUrl = extras.getBoolean("isOpenSubForumFromPostUrl", false);
            this.shortcutId = extras.getString("shortcutID", "");
            if (getIntent().hasExtra("subforum")) {
                this.subforum = (Subforum) this.getIntent().getSerializableExtra("subforum");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.ssoManager = UserSession.getInstance();
        this.handler = new MenuHandler(SlidingMenuActivity.this);
        this.prefs = AppPrefs.getDefaultPrefs(this);
        SharedPreferences prefs = AppPrefs.getDefaultPrefs(this);
        boolean oldTpId = prefs.getBoolean("old_tapatalkid", false);
        boolean hasFirst = prefs.getBoolean("log_add_first_forum", false);
        // Tracks the first forum account only once, unless old_tapatalkid is set. The flag is
        // written synchronously with commit.
        if (!oldTpId && !hasFirst) {
            TapatalkTracker.getInstance();
            TapatalkTracker.trackEvent("Forum_First_Account", TapatalkTracker.TrackerType.Flurry);
            prefs.edit().putBoolean("log_add_first_forum", true).commit();
        }

        try {
            forumStatus = new ForumStatus(this);
            ForumLoader loader = new ForumLoader();
            // The forum is looked up from the forum extra, then from local storage by forumId,
            // then from a network fetch. Only the fetch is asynchronous, and if it fails the
            // activity finishes.
            if (tapatalkForum == null) {
                if (!StringUtils.isEmpty(forumId)) {
                    tapatalkForum = loader.getForumById(this, forumId);
                }
                if (tapatalkForum == null) {
                    tapatalkForum = (TapatalkForum) getIntent().getSerializableExtra("forum");
                }
            }
            if (tapatalkForum == null) {
                ForumFetcher fetcher = new ForumFetcher(this);
                fetcher.fetchForum("" + forumId, new BaseActionStringCallback() {
                    @Override
                    public void onCallback(int status, Object tag) {
                        if (tag instanceof TapatalkForum) {
                            tapatalkForum = (TapatalkForum) tag;
                            StringUtils.isProVersion();
                            forumLoaded = true;
                            forumStatus.tapatalkForum = tapatalkForum;
                            toolbar.setTitle(tapatalkForum.getName());
                            // When the fetch arrives, loadRebrandingConfig runs again now that the
                            // forum is known, and goes on to initForum.
                            loadRebrandingConfig();
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                StringUtils.isProVersion();
                forumLoaded = true;
                forumStatus.tapatalkForum = tapatalkForum;
            }
        } catch (Exception e) {
            // Any failure while building the status ends the activity.
            this.finish();
        }
        this.popFragment();
        // Starts loading. Without a forum yet, only the branding is applied until the fetch above
        // completes.
        this.loadRebrandingConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built from scratch on each invalidateOptionsMenu, which login changes, chat
        // lookups and follow actions call.
        menu.clear();
        menu.removeGroup(2);
        if (this.forumStatus != null && this.forumStatus.tapatalkForum != null) {
            // Refresh and search need guest access or a login on an open forum, and search is left
            // out for site type 3.
            if (this.forumStatus != null && (this.forumStatus.isGuestOkay() || this.forumStatus.isLogin()) && this.forumStatus.isOpen()) {
                this.refreshItem = menu.add(1, 1001, 1, this.getString(R.string.forumnavigateactivity_menu_refresh));
                this.refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (this.forumStatus != null && forumStatus.tapatalkForum != null &&
                    forumStatus.tapatalkForum.getSiteType() != 3 && (this.forumStatus.isGuestOkay() || this.forumStatus.isLogin()) && this.forumStatus.isOpen()) {
                MenuItem search = menu.add(1, 7008, 0, this.getString(R.string.forumnavigateactivity_menu_search));
                search.setIcon(R.drawable.ic_menu_search_dark);
                search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // The chat item appears only after rebuildTabs found a named chat room. Its pending
            // unread count is applied to the new item.
            if (this.forumStatus != null && this.forumStatus.tapatalkForum != null && this.tapatalkForum.isHasGroupChat() && this.chatRoom != null) {
                this.chatItem = menu.add(1, 7009, 1, this.getString(R.string.chat));
                this.chatItem.setIcon(R.drawable.menu_chatroom);
                this.chatItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (this.chatUnreadCount > 0) {
                    this.setChatBadgeCount(this.chatUnreadCount);
                }
            }
            // The follow item is added hidden and shown only to signed-out users who do not
            // already follow the forum.
            this.followItem = menu.add(1, 7006, 2, this.getString(R.string.compose_follow));
            this.followItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            this.followItem.setVisible(false);
            if (this.forumStatus != null && !this.forumStatus.isLogin() && (this.forumStatus.tapatalkForum == null || !new ForumLoader().isFollowing(this, this.forumStatus.tapatalkForum.getId()))) {
                this.followItem.setIcon(R.drawable.menu_follow);
                this.followItem.setVisible(true);
            }
            if (!this.followItem.isVisible() && !this.forumStatus.isLogin()) this.unfollowItem = menu.add(1, 1112, 3, this.getString(R.string.feedsearch_menu_unfollow)); // 1112 is handled but was never offered
            if (this.followItem.isVisible() && this.unfollowItem != null) {
                this.unfollowItem.setVisible(false);
            }
            if (this.forumStatus.isLogin()) menu.add(1, 1103, 6, this.getString(R.string.switch_forum_account)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER); // 1103 is handled but was never offered
            this.shareItem = menu.add(1, 8010, 5, this.getString(R.string.share));
            this.shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(1, 7010, 5, this.getString(R.string.explore)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            StringUtils.isProVersion();
            if (new ForumLoader().isFollowing(this, this.forumStatus.tapatalkForum.getId())) {
                StringUtils.isProVersion();
            }
            return super.onCreateOptionsMenu(menu);
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending MenuHandler messages so none run on a destroyed activity. It also forgets
        // cached sub-forums of a forum that is no longer stored locally.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        isLoadingForum = false;
        StringUtils.isProVersion();
        // com.google.android.a.c.a(this); an obfuscated Google-library release call with no library behind it here: nothing to release
        if (new ForumLoader().getForumById(this, this.forumStatus.getForumId()) == null) {
            SubforumCache2.getInstance().removeSubforums(this.forumStatus.getForumId());
        }
        System.gc();
    }

    @Override
    public void onEvent(RequestParams params) {
        // Dispatches event-bus messages by their base URL string; unknown names are ignored.
        switch (params.getBaseUrl()) {
            case "com.syledor.tapatalksdnmcharge.activity|update_hometab":
                this.rebuildTabs();
                break;
            case "com.syledor.tapatalksdnmcharge.activity|login_request":
                int forumid = params.getIntParam("forumid");
                // Takes on the cached status for this forum after a login elsewhere. A retry keeps
                // the new status but skips the refresh.
                if (this.forumStatus != null && this.forumStatus.getId().equals(forumid)) {
                    this.forumStatus = ForumStatusCache.getInstance().getStatus(forumid);
                    boolean isRetry = (Boolean) params.getParams().get("is_retry");
                    TrackLogger.info("track_account", "Sliding.onLoginResult");
                    if (!isRetry) {
                        this.refreshAccount();
                    }
                }
                break;
            case "com.syledor.tapatalksdnmcharge.activity|login_mode_request":
                int mfid = params.getIntParam("forumid");
                if (this.forumStatus != null && forumStatus.getId().equals(mfid)) {
                    this.forumStatus = ForumStatusCache.getInstance().getStatus(mfid);
                }
                break;
            case "com.syledor.tapatalksdnmcharge.activity|get_forum":
                boolean isparseeor = Boolean.TRUE.equals(params.getBooleanParam("isparseeor"));

                // A parse error from the forum opens the CloudFlare page with request 2005.
                // Otherwise the cached sub-forums are copied in, a pending shortcut is opened, and
                // listeners are told when there are any.
                if (isparseeor) {
                    ForumStatus status = this.forumStatus;
                    Intent intent = new Intent(this, CloudFlareWebActivity.class);
                    intent.putExtra("url", status.tapatalkForum.getUrl());
                    intent.putExtra("tapatalk_forum_id", status.getId());
                    this.startActivityForResult(intent, 2005);
                } else {
                    this.getSubforums().clear();
                    this.getSubforums().addAll(SubforumCache2.getInstance().getSubforums(this.forumStatus.getForumId()));
                    if (this.isShortcut && this.subforum == null) {
                        Log.i("test call", "one");
                        this.openShortcutForum();
                    }
                    if (!StringUtils.isListEmpty(this.getSubforums())) {
                        EventBusPoster.updateSubforum();
                    }
                }

                break;
            case "com.syledor.tapatalksdnmcharge.activity|home_mark_as_read":
                // showMarkAsRead stays false until the user answers, so a second event opens no
                // second dialog.
                if (showMarkAsRead) {
                    showMarkAsRead = false;
                    (new AlertDialog.Builder(this)).setMessage(R.string.mark_entireforum_message).setPositiveButton(R.string.dlg_positive_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            markAllAsRead();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            showMarkAsRead = true;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            showMarkAsRead = true;
                        }
                    }).create().show();
                }
                break;
            case "com.syledor.tapatalksdnmcharge.activity|notificationtab_update_badge":
                // Badge updates first rebuild the tabs if the configuration needs it, then reload
                // the counts.
                this.refreshTabsIfNeeded();
                this.loadTabCounts();
                break;
            case "com.syledor.tapatalksdnmcharge.activity|sliding_menu_fliter_login": {
                int forumid2 = params.getIntParam("forumid");
                ForumStatus status = ForumStatusCache.getInstance().getStatus(forumid2);
                // Login-filter updates only swap the status here. The reload waits for onResume
                // through needsReload.
                if (this.forumStatus != null && status != null && this.forumStatus.getId().equals(forumid2)) {
                    this.forumStatus = status;
                    this.needsReload = true;
                }
                break;
            }
            case "login_card_follow_forum":

                this.followForum();
                invalidateOptionsMenu();
                break;
            case "eventname_reduce_unread_topic_nums":

                if (unreadTopicCount > 0) {
                    unreadTopicCount = unreadTopicCount - 1;
                    updateUnreadTabTitle(unreadTopicCount);
                }
                break;
            case "eventname_to_subforums_list":

                selectSubforumTab(7003);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key hides the loading view. Back closes an open drawer first and otherwise finishes.
        // Every key returns false.
        this.hideLoading();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StringUtils.isProVersion();
            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawer(GravityCompat.START);
                return false;
            }
            StringUtils.isBrandedVersion();
            finish();
            return false;
        }
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded and the menu shows; any other offset
        // hides it.
        if (offsetHandler != null) {
            if (verticalOffset == 0) {
                offsetHandler.onMenuShow();
            } else {
                offsetHandler.onMenuHide();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id runs its action. All except home, 1024 and 1010 then go on to super.
        if (item.getItemId() == android.R.id.home) {
            StringUtils.isBrandedVersion();
            this.finish();
            return false;
        } else if (item.getItemId() == android.R.id.home) {
            return true;
        } else if (item.getItemId() == 7006) {
            this.followForum();
            invalidateOptionsMenu();
        } else if (item.getItemId() == 1001) {
            this.refreshAccount();
        } else if (item.getItemId() == 1002) {
            this.setShortcutId(false);
        } else if (item.getItemId() == 1026) {
            this.showAccountSettings();
        } else if (item.getItemId() == 1112) {
            // Unfollowing asks for confirmation first, and the toggle's result redraws the menu.
            invalidateOptionsMenu();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getResources().getString(R.string.unfollow_confirmed_forum));
            builder.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(this.getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    ForumFollowHelper helper = new ForumFollowHelper(SlidingMenuActivity.this);
                    helper.toggleFollowWithConfirm(forumStatus.tapatalkForum).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean code) {
                            invalidateOptionsMenu();
                        }
                    });
                }
            });
            AlertDialog alertDialog = builder.create();
            // Feature 1 is Window.FEATURE_NO_TITLE.
            alertDialog.requestWindowFeature(1);
            alertDialog.show();
        } else if (item.getItemId() == 1024) {
            // Clears the pending refresh and unread count before opening ForumMenuActivity with
            // page type 13.
            this.pendingRefresh = false;
            this.unreadCount = 0;
            this.notificationItem.setIcon(R.drawable.menu_notification_select_dark);
            ForumStatus status = this.forumStatus;
            Intent intent = new Intent(this, ForumMenuActivity.class);
            intent.putExtra("page_type", 13);
            intent.putExtra("tapatalk_forum_id", status.getId());
            intent.putExtra("tapatalkforum", status.tapatalkForum);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == 1010) {
            UserInfo userinfo = new UserInfo();
            userinfo.initUserInfo(forumStatus.tapatalkForum.getDisplayNameOrUsername(), this.forumStatus.getUserId(), this.forumStatus.tapatalkForum.getUserIconUrl());
            new OpenForumProfileBuilder(this, this.forumStatus.tapatalkForum.getId()).setUserName(userinfo.getUsername()).setUserId(userinfo.getUserid()).setForum(forumStatus.tapatalkForum)
                    .setOwnProfile(false).open();
            return true;
        } else if (item.getItemId() == 1070) {
            // Sign-out asks first, and only for a signed-in user; the switch-account item below
            // follows the same rule.
            if (this.forumStatus != null && this.forumStatus.isLogin()) {
                new AlertDialog.Builder(this).setMessage(R.string.logout_forum_tip).setPositiveButton(this.getString(R.string.ics_slidingmenu_signout).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        logoutForum();
                    }
                }).setNegativeButton(this.getString(R.string.cancel).toUpperCase(), null).create().show();
            }
        } else if (item.getItemId() == 1103) {
            if (this.forumStatus != null && this.forumStatus.isLogin()) {
                new AlertDialog.Builder(this).setMessage(R.string.logout_forum_tip).setPositiveButton(this.getString(R.string.switch_forum_account).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switchAccount();
                    }
                }).setNegativeButton(this.getString(R.string.cancel).toUpperCase(), null).create().show();
            }
        } else if (item.getItemId() == 1028) {
            ForumMenuHelper.open(this, forumStatus);
        } else if (item.getItemId() == 1029) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("channel", "settings");
            intent.putExtra("tapatalk_forum_id", this.forumStatus.getId());
            this.startActivity(intent);
        } else if (item.getItemId() == 7008) {
            ForumSearchActivity.start(this, this.forumStatus.getId(), tapatalkForum);
        } else if (item.getItemId() == 7010) {
            startActivity(new Intent(this, TKSearchContainerActivity.class));
        } else if (item.getItemId() == 8010) {

            // Blog-only forums share their own URL. Others share a fixed share-page address
            // followed by the forum id, sent as plain text through a chooser.
            if (forumStatus != null) {
                ForumStatus forumStatus = this.forumStatus;
                StringBuilder forum_shared_url_sb = new StringBuilder();
                if (forumStatus.tapatalkForum.isBlogOnly()) {
                    forum_shared_url_sb.append(forumStatus.getUrl());
                } else {
                    forum_shared_url_sb.append("https://www.forumhub.example/forum/").append(forumStatus.getForumId());
                }
                Intent forum_shared_url_intent = new Intent();
                forum_shared_url_intent.setAction(Intent.ACTION_SEND);
                forum_shared_url_intent.setType("text/plain");
                forum_shared_url_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                forum_shared_url_intent.putExtra(Intent.EXTRA_TEXT, forum_shared_url_sb.toString());
                this.startActivity(Intent.createChooser(forum_shared_url_intent, this.getString(R.string.share)));
            }

        } else if (item.getItemId() == 7009) {
            // Opening chat clears the badge and passes the room's BThread from the local database,
            // using request code 62056.
            this.setChatBadgeCount(0);
            Intent chatIntent = new Intent(this, ChatRoomChatActivity.class);
            BThread bThread = (BThread) DaoCore.fetchEntityWithEntityID(BThread.class, this.chatRoom.getRoomId());
            chatIntent.putExtra("bthread", bThread);
            this.startActivityForResult(chatIntent, 62056);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the forum error dialog so it does not outlive the window.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            try {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    // For request 1, a granted fine-location permission (0 is PERMISSION_GRANTED)
                    // starts a location request.
                    if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) && grantResult == 0) {//permissions granted
                        // The request time is stored only when the system would show a rationale.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            AppPrefs.getDefaultPrefs(this).edit().putLong("last_request_location_time_mills", System.currentTimeMillis()).apply();
                        }
                        LocationAction locationAction = new LocationAction(this);
                        locationAction.requestLocation();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Permission results also go to the current fragment and the content fragment.
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (contentFragment instanceof Fragment) {
            contentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        TrackLogger.debug("postitem_openprofile", "SlidingMenuActivity.onResume()");
        super.onResume();
        // needsReload comes first and reloads the config and start page. Otherwise, once the pager
        // exists, only the counts are reloaded.
        if (this.needsReload) {
            this.needsReload = false;
            this.loadForumInfo();
            this.showStartPage();
        } else if (this.pagerAdapter != null) {
            // Back from a thread, message or conversation: reading it may have changed the counts.
            this.loadTabCounts();
        }

        // Resumes the image loader when one was fetched; a failure is only printed.
        if (this.forumHelper != null) {
            try {
                this.forumHelper.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.forumStatus != null && this.forumStatus.tapatalkForum != null) {
            TrackLogger.info("track_account", "Sliding.Stop ---- END : " + this.forumStatus.tapatalkForum.getId() + " , " + this.forumStatus.tapatalkForum.getSsoStatus().value() + " ----");
        }

        // An expired login drops the stored cookies for this forum's URL and user name.
        if (this.forumStatus != null && this.forumStatus.loginExpire && this.forumStatus.tapatalkForum != null) {
            String key = CacheStore.cookiesKey(this, this.forumStatus.tapatalkForum.getUrl(), this.forumStatus.tapatalkForum.getUserNameOrDisplayName());
            CacheStore.remove(key);
        }
        // Saves forumStatus every time the activity stops, including a changed login state.
        ForumCacheUtil.saveForumStatus(this, this.forumStatus);
        if (this.forumStatus != null && this.forumStatus.tapatalkForum != null && !TextUtils.isEmpty(this.forumStatus.tapatalkForum.getGa())) {
            String gaId = this.forumStatus.tapatalkForum.getGa();
            if (TapatalkApp.getTracker() != null) {
                try {
                    // The forum's analytics id is reported only when the app has a tracker;
                    // failures are ignored.
                    if (!TextUtils.isEmpty(gaId)) TapatalkApp.getInstance().trackForumGa(gaId);
                } catch (Exception e) {
                }
            }
        }

        if (this.prefs == null) this.prefs = AppPrefs.getDefaultPrefs(this);
        if (this.tapatalkForum != null) {
            // Stores the selected tab's id, or defaultTab when the position is past the list, for
            // loadDefaultTab to read. Example: tabIds [2002, 7003, 1093] at position 2 stores
            // 1093.
            this.prefs.edit().putInt(AppPrefs.getLastVisitTabKey(this.tapatalkForum), currentTabIndex < tabIds.size() ? tabIds.get(currentTabIndex) : this.defaultTab).apply();
            try {
                // Without a 1092 tab, indexOf gives -1 and the get throws. The catch then skips
                // saving the discussion filter.
                DiscussionTab discussionTab = (DiscussionTab) this.tabItems.get(this.tabIds.indexOf(1092));
                prefs.edit().putInt(AppPrefs.getLastVisitTopicTabKey(this.tapatalkForum), discussionTab.selectedFilter).apply();
            } catch (Exception e) {
            }
        }
    }

    /**
     * First step of onCreate, before the window exists: takes the shortcut sub-forum id of this
     * launch and starts with no tabs, so nothing of an earlier launch carries over.
     */
    private void setShortcutIdAndTabs() {
        // A null intent and a missing extra both give an empty id.
        String id = getIntent() == null ? null : getIntent().getStringExtra("shortcutID");
        this.shortcutId = id == null ? "" : id;
        this.tabIds.clear();
        this.currentTabIndex = 0;
    }

    public final void closeDrawer() {
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /** The drawer's header: the own profile when signed in, else the login flow. */
    public final void openForumPage() {
        closeDrawer();
        // Does nothing until a forum is known.
        if (this.forumStatus == null || this.forumStatus.tapatalkForum == null) {
            return;
        }
        if (this.forumStatus.isLogin()) {
            new OpenForumProfileBuilder(this, this.forumStatus.tapatalkForum.getId()).setUserName(this.forumStatus.tapatalkForum.getDisplayNameOrUsername())
                    .setUserId(this.forumStatus.getUserId()).setForum(this.forumStatus.tapatalkForum).open();
        } else {
            setShortcutId(false);
        }
    }

    public final void openForumPage(View view) {
        openForumPage();
    }

    /** A row of the drawer was tapped: the drawer closes and the row's job runs. */
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        closeDrawer();
        // Row tab ids: 2002 jumps to its page, 1027 starts the login flow, 1026 opens account
        // settings, 1028 the forum menu and 1029 settings. 1032 signs out through the drawer
        // fragment. Any other id is treated as a branded row.
        TabItem item = (TabItem) parent.getAdapter().getItem(position);
        int index;
        switch (item.getTabId()) {
            case 2002:
                index = this.tabIds.indexOf(2002);
                this.viewPager.setCurrentItem(index < 0 ? 0 : index);
                break;
            case 1027:
                setShortcutId(false);
                break;
            case 1026:
                showAccountSettings();
                break;
            case 1028:
                ForumMenuHelper.open(this, this.forumStatus);
                break;
            case 1029:
                Intent settings = new Intent(this, SettingsActivity.class);
                settings.putExtra("channel", "settings");
                settings.putExtra("tapatalk_forum_id", this.forumStatus.getId());
                startActivity(settings);
                break;
            case 1032:
                if (this.homeFragment != null) {
                    this.homeFragment.signOut();
                }
                break;
            default:
                openBrandedTab(item);
                break;
        }
    }

    /** A branded PEOPLE, WEB or SUB-FORUM row: its pager page when it has one, else its target. */
    private void openBrandedTab(TabItem item) {
        // A row whose id is also a pager tab just selects that page.
        int index = this.tabIds.indexOf(item.getTabId());
        if (index >= 0) {
            this.viewPager.setCurrentItem(index);
            return;
        }
        if (item.getTab() == null) {
            return;
        }
        String type = item.getTab().getName();
        if ("SUB-FORUM".equalsIgnoreCase(type)) {
            Subforum target = this.forumStatus.getForumById(this, item.getTab().getValue());
            if (target != null) {
                new SubforumOpener(this, this.forumStatus).open(target);
            }
        } else if ("WEB".equalsIgnoreCase(type) && !StringUtils.isEmpty(item.getTab().getValue())) {
            String url = item.getTab().getValue();
            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url.contains("://") ? url : "http://" + url)));
        } else if ("PEOPLE".equalsIgnoreCase(type)) {
            ForumSearchActivity.start(this, this.forumStatus.getId(), this.tapatalkForum);
        }
    }

    /** The login helper has a new status for the forum: the drawer shows it. */
    final void refreshViewSlidingMenu(ForumStatus status) {
        // A null status keeps the current one.
        if (status != null) {
            this.forumStatus = status;
        }
        refreshLeftMenu();
    }

    /** The login helper knows the user's name and avatar: the drawer's header shows them. */
    final void refreshViewSlidingMenu(String name, String avatarUrl, boolean loggedIn) {
        // Rebuilds the drawer fragment, which reads the current forumStatus.
        refreshLeftMenu();
    }

    private void refreshLeftMenu() {
        // Skipped while finishing or before a forum is known, because the fragment's arguments
        // need the status.
        if (isFinishing() || this.forumStatus == null || this.forumStatus.tapatalkForum == null) {
            return;
        }
        this.homeFragment = new LeftMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_javabean_forumstatus", this.forumStatus);
        this.homeFragment.setArguments(bundle);
        this.showFragment(this.homeFragment);
    }
}
