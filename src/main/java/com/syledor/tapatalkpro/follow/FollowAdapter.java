/*
 * Feeds a RecyclerView with a flat list of entries, each a FollowListItem that is either a section
 * title (view type 0, data a String) or a user row (view type 1, data a UserBean). Callers fill
 * the list through addSections, addUsers or replaceUsers, and the RecyclerView reads it back
 * through getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder. Binding depends
 * on state set beforehand: followListType picks forum or Tapatalk avatars and names, and
 * showSections, turned on by addSections, changes how names are chosen and enables the selected-id
 * methods. The listener must be set before holders are created, because UserViewHolder reads it in
 * its constructor.
 */
package com.syledor.tapatalkpro.follow;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.FollowListItem;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public final class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first add call, then holds headers and user rows in display order; getItems
     * hands out this same list, so callers see and can change the adapter's own entries.
     */
    ArrayList<FollowListItem> items;
    Activity activity;
    private ArrayList<UserBean> users;
    FollowListener listener;
    private LayoutInflater inflater;
    private int loginUid;
    private FollowListType followListType;
    private int feedType;
    /**
     * Kept by reference from setSelectedIds, so addSelectedId and removeSelectedId change the
     * caller's list as well; created empty when still null.
     */
    private ArrayList<Integer> selectedIds;
    private boolean loaded = false;
    private boolean checked = false;
    /**
     * Set once addSections gets non-null titles and users, and never cleared in this class; it
     * gates the selected-id methods and the fid check in onBindViewHolder.
     */
    private boolean showSections = false;

    public FollowAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        users = new ArrayList<>();
        // The signed-in user id is read once, at construction.
        loginUid = UserSession.getInstance().getUserId();
    }

    public ArrayList<FollowListItem> getItems() {
        return items;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    /**
     * Appends rather than replaces: each title key whose user list is non-empty becomes one header
     * entry followed by its users, while a key with a missing or empty list adds nothing, not even
     * its header. SparseArray iterates keys in ascending order; users under key 0 get flag 1 and
     * all others get 0. Example: titles {0:"A", 3:"B"} and userssec {0:[u1,u2], 3:[]} give [A,
     * u1(1), u2(1)].
     */
    public void addSections(SparseArray<String> titles, SparseArray<ArrayList<UserBean>> userssec) {
        if (items == null)
            items = new ArrayList<>();
        if (titles != null && userssec != null) {
            showSections = true;
            for (int i = 0; i < titles.size(); i++) {
                int key = titles.keyAt(i);
                String title = titles.get(key);
                ArrayList<UserBean> usersTmp = userssec.get(key);
                if (!StringUtils.isEmpty((List) usersTmp)) {
                    FollowListItem items3 = new FollowListItem();
                    items3.setViewType(0);
                    items3.setData(title);
                    items.add(items3);
                    for (UserBean user : usersTmp) {
                        FollowListItem items_user = new FollowListItem();
                        items_user.setViewType(1);
                        items_user.setData(user);
                        items_user.setTapaUserFlag(key == 0 ? 1 : 0);
                        items.add(items_user);
                    }
                }
            }
        }
    }

    public void setFollowListType(FollowListType followListType) {
        this.followListType = followListType;
    }

    public void setListener(FollowListener listener) {
        this.listener = listener;
    }

    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Clears every existing entry, section headers included, before appending; showSections keeps
     * whatever value it had.
     */
    public void replaceUsers(ArrayList<UserBean> users, boolean sortByTapauser) {
        if (items != null)
            items.clear();
        addUsers(users, sortByTapauser);
    }

    /**
     * Counts entries flagged 1, not all user rows: a sorted addUsers flags only Tapatalk users, an
     * unsorted one flags every user, and addSections flags only the users under key 0.
     */
    public int countUsers() {
        int usersNum = 0;
        if (items != null) {
            for (FollowListItem item : items) {
                if (item.getTapaUserFlag() == 1) {
                    usersNum++;
                }
            }
        }
        return usersNum;
    }


    public void removeSelectedId(int userId) {
        if (showSections && userId != 0) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            // Boxing the id selects List.remove(Object), which drops the first matching value;
            // remove(int) would treat the id as an index.
            selectedIds.remove(Integer.valueOf(userId));
        }
    }

    /**
     * With sortByTapauser the input is split stably: Tapatalk users come first with flag 1, then
     * the rest with flag 0, and each group keeps its input order, so [a, b(tapa), c] becomes b(1),
     * a(0), c(0). Without sorting, every user is appended in order with flag 1. A null list only
     * makes sure items exists.
     */
    public void addUsers(ArrayList<UserBean> users, boolean sortByTapauser) {
        if (items == null)
            items = new ArrayList<>();
        if (users != null) {
            if (sortByTapauser) {
                ArrayList<UserBean> tapaUsers = new ArrayList<>();
                ArrayList<UserBean> notTapaUsers = new ArrayList<>();
                for (int i = 0; i < users.size(); i++) {
                    UserBean u = users.get(i);
                    if (u.isTapaUser()) {
                        tapaUsers.add(u);
                        continue;
                    }
                    notTapaUsers.add(u);
                }
                if (tapaUsers.size() > 0) {
                    for (int i = 0; i < tapaUsers.size(); i++) {
                        FollowListItem item = new FollowListItem();
                        item.setViewType(1);
                        item.setTapaUserFlag(1);
                        item.setData(tapaUsers.get(i));
                        items.add(item);
                    }
                }
                if (notTapaUsers.size() > 0) {
                    for (int i = 0; i < notTapaUsers.size(); i++) {
                        FollowListItem item = new FollowListItem();
                        item.setViewType(1);
                        item.setTapaUserFlag(0);
                        item.setData(notTapaUsers.get(i));
                        items.add(item);
                    }
                }
            } else {
                for (int i = 0; i < users.size(); i++) {
                    FollowListItem item = new FollowListItem();
                    item.setViewType(1);
                    item.setData(users.get(i));
                    item.setTapaUserFlag(1);
                    items.add(item);
                }
            }
        }
    }

    public void addSelectedId(int userId) {
        if (showSections && userId != 0) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            // Nothing checks for duplicates, so an id added twice is stored twice, and one
            // removeSelectedId call then removes only one copy.
            selectedIds.add(userId);
        }
    }

    @Override
    public int getItemCount() {
        // Requires items to exist; it stays null until addSections, addUsers or replaceUsers has
        // run.
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // 0 for a header and 1 for a user row; onCreateViewHolder receives this value.
        int day = ((FollowListItem) items.get(position)).getViewType();
        return day;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            UserViewHolder usersHolder = (UserViewHolder) holder;
            FollowListItem item = items.get(position);
            UserBean user = (UserBean) item.getData();
            // Both ids being 0 marks a guest, and it shows the default avatar.
            if (user.getFuid() == 0 && user.getAuid() == 0) {
                ImageUtil.loadImageWithPlaceholder(activity, null, usersHolder.avatar, ThemeUtils.selectByTheme(activity, R.drawable.default_avatar, R.drawable.default_avatar_dark));
                usersHolder.usernameView.setText(activity.getString(R.string.fav_guest_label));
            } else {
                // The likes list and the forum-profile lists show the forum identity; every other
                // list type, a null followListType included, shows the Tapatalk avatar.
                boolean isShowForumAvatar = followListType == FollowListType.LIKES_LIST
                        || followListType == FollowListType.FORUM_PROFILE_FOLLOWERS
                        || followListType == FollowListType.FORUM_PROFILE_FOLLOWING;
                int img = ThemeUtils.selectByTheme(activity, R.drawable.default_avatar, R.drawable.default_avatar_dark);
                if (isShowForumAvatar) {
                    ImageUtil.loadImageWithPlaceholder(activity, user.getForumAvatarUrl(), usersHolder.avatar, img);
                } else {
                    ImageUtil.loadImageWithPlaceholder(activity, user.getTapaAvatarUrl(), usersHolder.avatar, img);
                }
                // The Tapatalk username is used only outside those lists, only for a Tapatalk
                // user, and only when sections are off or the user's fid is 0. Otherwise the forum
                // username is used, and the guest label when that is empty.
                boolean showTapatalkUsername = !isShowForumAvatar && ((!showSections || user.getFid() == 0) && user.isTapaUser());
                if (showTapatalkUsername && !StringUtils.isEmpty(user.getTapaUsername())) {
                    usersHolder.usernameView.setText(user.getTapaUsername());
                } else if (!StringUtils.isEmpty(user.getForumUsername())) {
                    usersHolder.usernameView.setText(user.getForumUsername());
                } else {
                    usersHolder.usernameView.setText(activity.getString(R.string.fav_guest_label));
                }
            }
            StringUtils.reset();
            // Badges and the follow button are hidden on every bind, so a recycled holder never
            // keeps them from an earlier row.
            usersHolder.vipImage.setVisibility(View.GONE);
            usersHolder.tapaUserImage.setVisibility(View.GONE);
            StringUtils.reset();
            usersHolder.followButton.setVisibility(View.GONE);
            // The forum name is shown only for a flag-0 user with a non-empty forum name, and
            // never in the likes list.
            if (item.getTapaUserFlag() == 1 || StringUtils.isEmpty(user.getForumName()) || followListType == FollowListType.LIKES_LIST) {
                usersHolder.forumNameView.setVisibility(View.GONE);
            } else {
                usersHolder.forumNameView.setVisibility(View.VISIBLE);
                usersHolder.forumNameView.setText(user.getForumName());
            }
        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // Only the header at position 0 shows its top divider; other positions set it to GONE
            // each time, because holders are reused.
            if (position == 0) {
                titleViewHolder.topDivider.setVisibility(View.VISIBLE);
            } else {
                titleViewHolder.topDivider.setVisibility(View.GONE);
            }
            FollowListItem item = items.get(position);
            titleViewHolder.titleText.setText(item.getData().toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The int argument is the view type from getItemViewType: 0 inflates a title row and any
        // other value a user row.
        if (position == 0) {
            return new TitleViewHolder(this, inflater.inflate(R.layout.people_online_title, viewGroup, false));
        } else {
            return new UserViewHolder(this, inflater.inflate(R.layout.layout_person_item, viewGroup, false));
        }
    }
}
