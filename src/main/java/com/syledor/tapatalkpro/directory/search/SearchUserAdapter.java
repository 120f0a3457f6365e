/*
 * Feeds a RecyclerView with section titles, user rows and a trailing loading row, kept as two
 * parallel lists: viewTypes holds a marker string per position and items holds the matching title
 * String or UserBean. populateFromActivityUsers groups the activity's followed users into the
 * activity's usersByGroup map and then calls filterUsers, which rebuilds both lists group by group
 * and can add a row offering a typed name. addLoadingItem and removeLoadingItem put a loading
 * marker at the end and take it off again. getItemViewType turns each marker into the number that
 * onCreateViewHolder and onBindViewHolder switch on.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

final class SearchUserAdapter extends RecyclerView.Adapter {
    private Context context;
    final SearchFollowUserActivity activity;

    /**
     * Markers are "view_selection" for a section title, "view_loding" for the loading row and
     * "view_search_user_content" for a user. This list must stay index-aligned with items, because
     * getItemCount counts items while getItemViewType reads viewTypes.
     */
    private List<String> viewTypes = new ArrayList<String>();
    private List<Object> items = new ArrayList<Object>();

    private LayoutInflater inflater;

    public SearchUserAdapter(SearchFollowUserActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends the same marker to both lists so they stay aligned. Among the list mutators here,
     * only this method and removeLoadingItem call notifyDataSetChanged.
     */
    public final void addLoadingItem() {
        viewTypes.add("view_loding");
        items.add("view_loding");
        notifyDataSetChanged();
    }

    /**
     * Appends user rows without section titles, group by group in the map's iteration order. Each
     * group is sorted in place by UserBean's natural order. An empty map changes nothing.
     */
    public final void addSortedUsers(LinkedHashMap<String, ArrayList<UserBean>> usersByGroup) {
        if (usersByGroup.size() <= 0) return;

        for (String item : usersByGroup.keySet()) {
            ArrayList<UserBean> users = usersByGroup.get(item);
            // Sorts the caller's list itself, so the map passed in sees the new order too.
            Collections.sort(users);
            for (int i=0; i<users.size(); ++i){
                viewTypes.add("view_search_user_content");
                items.add(users.get(i));
            }
        }
    }

    /**
     * Discards all rows and rebuilds them from usersByGroup: for each group, a title row holding
     * the group key, then an optional invite row, then one row per user. Example: with pattern
     * "bob", groups Tapatalk [A] and ForumX [B, C] yield Tapatalk, A, ForumX, invite, B, C. The
     * invite row is left out if ForumX's first user after sorting has forum username bob, in any
     * letter case.
     */
    public final void filterUsers(LinkedHashMap<String, ArrayList<UserBean>> usersByGroup, String pattern) {
        items.clear();
        viewTypes.clear();
        if (usersByGroup.size() > 0) {
            for (String item : usersByGroup.keySet()) {
                viewTypes.add("view_selection");
                items.add(item);

                ArrayList<UserBean> users = usersByGroup.get(item);
                // Groups are sorted in place, in lists shared with the activity's map, unless the
                // activity is in Tapatalk-only mode, where the given order is kept.
                if (!activity.isTapatalkOnly) {
                    Collections.sort(users);
                }

                // Offer the typed name as a forum user when the forum has no exact match
                if (!StringUtils.isEmpty((CharSequence) pattern) && !item.equals("Tapatalk") && !users.get(0).getForumUsername().equalsIgnoreCase(pattern)) {
                    // The invite row has auid and fuid 0 and takes its fid and forum name from the
                    // group's first user; when bound, auid 0 hides the Tapatalk icon and sends a
                    // click to sendMessageToUser. The check reads users.get(0) only for a
                    // non-empty pattern outside the Tapatalk group, so such a group must not be
                    // empty then.
                    UserBean invite = new UserBean();
                    invite.setAuid(0);
                    invite.setForumUsername(pattern);
                    invite.setFid(users.get(0).getFid());
                    invite.setForumName(users.get(0).getForumName());
                    invite.setFuid(0);

                    viewTypes.add("view_search_user_content");
                    items.add(invite);
                }

                for (int i=0; i<users.size(); ++i){
                    viewTypes.add("view_search_user_content");
                    items.add(users.get(i));
                }
            }
        }
    }

    /**
     * Removes the last entry of each list only if it is the loading marker, checking the two lists
     * separately; an item is matched by its string form. Empty lists are left alone, and the
     * adapter is notified in every case.
     */
    public final void removeLoadingItem() {
        if (viewTypes.size() > 0) {
            String viewType = viewTypes.get(viewTypes.size() - 1);
            if (viewType != null && "view_loding".equals(viewType)) {
                viewTypes.remove(viewTypes.size() - 1);
            }
        }
        if (items.size() > 0) {
            Object item = items.get(items.size() - 1);
            if (item != null && "view_loding".equals(String.valueOf(item))) {
                items.remove(items.size() - 1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the activity's searchResults and usersByGroup from followingUsers. A user with auid
     * above 0 goes into the "Tapatalk" group, marked showInTapatalk. A user with non-zero fid
     * goes, as a clone marked not showInTapatalk, into the group named by its forum name. Example:
     * a user with auid 9 and fid 3 on forum F appears twice, under Tapatalk and under F.
     */
    public final void populateFromActivityUsers() {
        items.clear();
        activity.searchResults.clear();
        activity.usersByGroup.clear();

        if (activity.followingUsers.size() > 0) {
            ArrayList<UserBean> tapatalkUsers = new ArrayList<UserBean>();
            for (int i=0; i<activity.followingUsers.size(); ++i) {
                if (activity.followingUsers.get(i).getAuid() > 0) {
                    // The Tapatalk group is put into the map when its first member is found, so
                    // its place among the sections follows the map's insertion order.
                    if (activity.usersByGroup.get("Tapatalk") == null) {
                        activity.usersByGroup.put("Tapatalk", tapatalkUsers);
                    }
                    activity.followingUsers.get(i).setShowInTapatalk(true);
                    tapatalkUsers.add(activity.followingUsers.get(i));
                    activity.searchResults.add(activity.followingUsers.get(i));
                }

                if (activity.followingUsers.get(i).getFid() != 0) {
                    // Working on a clone lets the forum row carry showInTapatalk false while the
                    // Tapatalk row keeps true.
                    UserBean temp = (UserBean) activity.followingUsers.get(i).clone();
                    temp.setShowInTapatalk(false);
                    if (activity.usersByGroup.get(temp.getForumName()) != null) {
                        activity.usersByGroup.get(temp.getForumName()).add(temp);
                    } else {
                        ArrayList<UserBean> users = new ArrayList<UserBean>();
                        users.add(temp);
                        activity.usersByGroup.put(temp.getForumName(), users);
                    }
                    activity.searchResults.add(temp);
                }

                if (activity.pmNames.contains(activity.followingUsers.get(i).getAuid() + "")) continue;

                items.add(activity.followingUsers.get(i));
                viewTypes.add("view_search_user_content");
            }
            // Turns the grouped map into the title and user rows that are shown; no typed pattern
            // is passed here.
            filterUsers(activity.usersByGroup, null);
        }
    }

    /**
     * Empties both lists together so they stay aligned; the RecyclerView is not notified here.
     */
    public final void clearItems() {
        items.clear();
        viewTypes.clear();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Maps "view_selection" to 0, "view_loding" to 2 and any other marker to 1.
        return "view_selection".equals(this.viewTypes.get(position)) ? 0 : "view_loding".equals(this.viewTypes.get(position)) ? 2 : 1;
    }

    /**
     * Binds by view type. A null item leaves the holder as it was, and loading rows (type 2) need
     * no binding.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = items.get(position);
        int viewType = getItemViewType(position);
        if (data == null) return;

        if (viewType == 1) {
            final UserBean user = (UserBean) data;
            UserViewHolder2 userHolder = (UserViewHolder2) holder;
            if (user.isShowInTapatalk()) {
                // Tapatalk rows show the Tapatalk avatar, and forum rows show the forum avatar
                // keyed by fid and fuid; the placeholder follows the light or dark theme.
                ImageUtil.loadImageWithPlaceholder(activity.context, user.getTapaAvatarUrl(), userHolder.avatarView, !ThemeSettings.isLightTheme(activity.context) ? R.drawable.default_profile_avatar_dark : R.drawable.default_profile_avatar);
            } else {
                ImageUtil.loadUserAvatar(user.getFid(), String.valueOf(user.getFuid()), user.getForumAvatarUrl(), userHolder.avatarView, !ThemeSettings.isLightTheme(activity.context) ? R.drawable.default_profile_avatar_dark : R.drawable.default_profile_avatar);
            }

            // A new listener on each bind captures this position's user, since holders are
            // recycled. Tapatalk rows start a chat, forum rows of users with an auid offer chat
            // options, and rows with no auid, such as the invite row, send a forum message.
            userHolder.participatesContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.isShowInTapatalk()) {
                        activity.startChatWithUser(user);
                    } else if (user.getAuid() > 0) {
                        activity.showChatOptions(user);
                    } else {
                        activity.sendMessageToUser(user);
                    }
                }
            });

            if (user.isShowInTapatalk()) {
                userHolder.usernameText.setText(user.getTapaUsername());
            } else {
                userHolder.usernameText.setText(user.getUserDisplayNameOrUserName());
            }

            if (user.getAuid() > 0) {
                userHolder.ttIcon.setVisibility(View.VISIBLE);
            } else {
                userHolder.ttIcon.setVisibility(View.GONE);
            }

            // The VIP badge overrides the Tapatalk badge: a user with auid 5 and viewStatus 1
            // shows only the VIP icon.
            if (user.getViewStatus() > 0) {
                userHolder.vipIcon.setVisibility(View.VISIBLE);
                userHolder.ttIcon.setVisibility(View.GONE);
            } else {
                userHolder.vipIcon.setVisibility(View.GONE);
            }

            // The description needs both a forum username and a forum name. Tapatalk rows show
            // both joined by a middle dot; forum rows show only the forum name.
            if (StringUtils.isEmpty((CharSequence) user.getForumUsername()) || StringUtils.isEmpty((CharSequence) user.getForumName())) {
                userHolder.descriptionText.setVisibility(View.GONE);
            } else {
                userHolder.descriptionText.setVisibility(View.VISIBLE);
                if(user.isShowInTapatalk()) {
                    userHolder.descriptionText.setText(user.getForumUsername()+ " \u00b7 " + user.getForumName());
                } else{
                    userHolder.descriptionText.setText(user.getForumName());
                }
            }

            // The following icon marks checked users and is hidden otherwise.
            userHolder.selectIcon.setImageResource(R.drawable.following);
            int selectedVis = user.isChecked()? View.VISIBLE : View.GONE;
            userHolder.selectIcon.setVisibility(selectedVis);

        } else if (viewType == 0) {
            String category = (String) data;
            SectionTitleViewHolder sectionTitleHolder = (SectionTitleViewHolder) holder;
            // Title rows hide the action text and take a background colour picked by theme.
            sectionTitleHolder.actionText.setVisibility(View.GONE);
            sectionTitleHolder.titleLayout.setVisibility(View.VISIBLE);
            sectionTitleHolder.titleText.setText(category);
            sectionTitleHolder.titleLayout.setBackgroundResource(ThemeUtils.selectByTheme(this.context, R.color.gray_e8, R.color.dark_bg_color));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds a section title, type 2 builds the loading row, and any other type builds
        // a user row.
        if (viewType == 0) {
            return new SectionTitleViewHolder(this, inflater.inflate(R.layout.searchlist_sectiontitle_item, parent, false));
        } else if (viewType == 2) {
            return new LoadingViewHolder(this, inflater.inflate(R.layout.recycler_loading_more, parent, false));
        }

        return new UserViewHolder2(this, inflater.inflate(R.layout.invite_name_item, parent, false));
    }
}
