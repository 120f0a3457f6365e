/*
 * Builds the left drawer of the sliding-menu activity: a header with the user's avatar, name and
 * forum name, an account-status tip, and a list of menu tabs. onCreateView inflates the layout and
 * finds the views; onActivityCreated then reads the ForumStatus from the fragment arguments,
 * assembles the tab list from the forum's rebranding configuration and binds everything to those
 * views. Clicks on list rows, the header and the avatar all go back to the hosting
 * SlidingMenuActivity. signOut closes the drawer, shows loading and starts the sign-out request.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syledor.tapatalkpro.action.ForumSignOutAction;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.byo.RebrandingTab;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.view.TapatalkTipView;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class LeftMenuFragment extends BaseFragment2 {

    /**
     * Set in onActivityCreated from the fragment arguments; null before that, which signOut checks
     * for.
     */
    ForumStatus forumStatus;

    TabMenuAdapter adapter;

    /**
     * Set by an unchecked cast in onActivityCreated, so a host of any other type throws
     * ClassCastException.
     */
    SlidingMenuActivity activity;



    public LeftMenuFragment() {
    }

    private View rootView;

    private ListView menuList;

    private RoundedImageView userIcon;

    private TtfTypeTextView userNameView;

    private TtfTypeTextView forumNameView;

    private RelativeLayout userLayout;

    private TapatalkTipView statusTip;

    /**
     * Does nothing unless a forum status is loaded and the user is logged in; the drawer closes
     * and loading shows before the request starts, and the result goes to a SignOutCallback built
     * on this fragment.
     */
    void signOut() {
        if (forumStatus != null && forumStatus.isLogin()) {
            activity.closeDrawer();
            activity.showLoading();
            ForumSignOutAction.signOut(activity, forumStatus, new SignOutCallback(this));
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (SlidingMenuActivity) getActivity();
        // The arguments must be present and hold a ForumStatus under this key, since the calls
        // below use forumStatus without a null check.
        forumStatus = (ForumStatus) getArguments().getSerializable("tag_javabean_forumstatus");
        SlidingMenuActivity activity = this.activity;
        // Stays null when the forum has no rebranding configuration; the adapter then gets a null
        // list and its getCount reports zero rows.
        List<TabItem> tabItemList = null;
        ForumStatus status = forumStatus;
        RebrandingConfig rebrandingConfig = status.getRebrandingConfig();
        if (null != rebrandingConfig) {
            // Case-insensitive ordering makes names such as "web" or "Sub-Forum" match "WEB" and
            // "SUB-FORUM".
            Set<String> tabSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            tabSet.add("PEOPLE");
            tabSet.add("WEB");
            tabSet.add("SUB-FORUM");

            List<TabItem> hardTabList = null;
            List<TabItem> localTabList = new ArrayList<>();

            RebrandingTab loginTab = null;
            RebrandingTab accountTab = null;
            RebrandingTab settingTab = null;
            ArrayList<RebrandingTab> rebrandingTabList = rebrandingConfig.getTabList();
            if (!StringUtils.isEmptyList(rebrandingTabList)) {
                // Tabs named PEOPLE, WEB or SUB-FORUM become menu items in their configured order;
                // LOGIN, ACCOUNT and SETTINGS are only kept to pass into the fixed items built
                // below, the last one of each name winning; any other name is skipped.
                for (RebrandingTab tab : rebrandingTabList) {
                    if (tabSet.contains(tab.getName())) {
                        localTabList.add(TabItem.getTabItem(activity, tab.getMenuId(), tab));
                    } else if ("LOGIN".equalsIgnoreCase(tab.getName())) {
                        loginTab = tab;
                    } else if ("ACCOUNT".equalsIgnoreCase(tab.getName())) {
                        accountTab = tab;
                    } else if ("SETTINGS".equalsIgnoreCase(tab.getName())) {
                        settingTab = tab;
                    }
                }
            }
            boolean logined = status != null && status.isLogin();
            // Item order is 2002, then 1027 and 1026 for guests, the local tabs, 1028 when logged
            // in, 1029, and 1032 when logged in. E.g. one WEB tab gives a guest five rows (2002,
            // 1027, 1026, web, 1029) and a logged-in user five rows (2002, web, 1028, 1029, 1032).
            hardTabList = new ArrayList<>();
            hardTabList.add(TabItem.getTabItem(activity, 2002));

            if (!logined) {
                // loginTab and accountTab are null here when the configuration has no tab of that
                // name.
                hardTabList.add(TabItem.getTabItem(activity, 1027, loginTab));
                hardTabList.add(TabItem.getTabItem(activity, 1026, accountTab));
            }

            //local tabs.
            hardTabList.addAll(localTabList);

            if (logined) {
                hardTabList.add(TabItem.getTabItem(activity, 1028));
            }
            hardTabList.add(TabItem.getTabItem(activity, 1029, settingTab));
            if (logined) {
                hardTabList.add(TabItem.getTabItem(activity, 1032));
            }
            tabItemList = hardTabList;
        }
        adapter = new TabMenuAdapter(activity, tabItemList);


        // The theme picks a light or dark background for the whole drawer and for the user header.
        rootView.setBackgroundResource(ThemeUtils.selectByTheme(activity, R.color.all_white, R.color.background_black_2c2e30));
        userLayout.setBackgroundColor(ThemeUtils.selectByTheme(activity, ThemeUtils.getTextColorByTheme(activity), activity.getResources().getColor(R.color.background_black_4f5255)));

        // The theme-matched default avatar is passed as the placeholder image.
        ImageUtil.loadImageWithPlaceholder(activity, forumStatus.getAvatarUrl(), userIcon, ThemeUtils.selectByTheme(activity, R.drawable.default_profile_avatar, R.drawable.default_profile_avatar_dark));

        String userName = forumStatus.tapatalkForum.getDisplayNameOrUsername();
        // Guests, and logged-in users whose display name or username is empty, are shown the
        // localized guest label.
        if (!forumStatus.isLogin() || StringUtils.isEmpty(userName)) {
            userName = activity.getString(R.string.fav_guest_label);
        }
        userNameView.setText(userName);
        forumNameView.setText(forumStatus.tapatalkForum.getName());

        menuList.setAdapter(adapter);
        // Guests never see the tip; for logged-in users the user type, compared
        // case-insensitively, picks the banned, unapproved, inactive or validating message, and
        // any other type leaves the tip at its layout visibility.
        if (!forumStatus.isLogin()) {
            statusTip.setVisibility(View.GONE);
        } else if ("banned".equalsIgnoreCase(forumStatus.getUserType())) {
            statusTip.setMessageText(activity.getString(R.string.forum_account_status_banned));
            statusTip.hideCloseIcon();
            statusTip.setVisibility(View.VISIBLE);
            statusTip.setIcon(ThemeUtils.selectByTheme(activity, R.drawable.tip_icon, R.drawable.tip_icon_dark));
        } else if ("unapproved".equalsIgnoreCase(forumStatus.getUserType())) {
            statusTip.setMessageText(activity.getString(R.string.pending_moderator));
            statusTip.hideCloseIcon();
            statusTip.setVisibility(View.VISIBLE);
            statusTip.setIcon(ThemeUtils.selectByTheme(activity, R.drawable.tip_icon, R.drawable.tip_icon_dark));
        } else if ("inactive".equalsIgnoreCase(forumStatus.getUserType())) {
            statusTip.setMessageText(activity.getString(R.string.waiting_email));
            statusTip.hideCloseIcon();
            statusTip.setVisibility(View.VISIBLE);
            statusTip.setIcon(ThemeUtils.selectByTheme(activity, R.drawable.tip_icon, R.drawable.tip_icon_dark));
        } else if ("validating".equalsIgnoreCase(forumStatus.getUserType())) {
            statusTip.setMessageText(activity.getString(R.string.forum_account_status_validating));
            statusTip.hideCloseIcon();
            statusTip.setVisibility(View.VISIBLE);
            statusTip.setIcon(ThemeUtils.selectByTheme(activity, R.drawable.tip_icon, R.drawable.tip_icon_dark));
        }

        // Positions passed on are indexes into the tab list built above, in the same order.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.onItemClick(parent, view, position, id);
            }
        });

        // The header and the avatar both open the forum page.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openForumPage();
            }
        });

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openForumPage();
            }
        });
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the views are found here; they are filled in onActivityCreated, which runs after
        // this method returns.
        rootView = inflater.inflate(R.layout.ics_leftmenu, container, false);

        menuList = (ListView) rootView.findViewById(R.id.menu_list);

        userIcon = (RoundedImageView) rootView.findViewById(R.id.usericon);
        userNameView = (TtfTypeTextView) rootView.findViewById(R.id.username);
        forumNameView = (TtfTypeTextView) rootView.findViewById(R.id.forum_name);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.sliding_menu_user);
        statusTip = (TapatalkTipView) rootView.findViewById(R.id.drawer_account_status);
        return rootView;
    }
}
