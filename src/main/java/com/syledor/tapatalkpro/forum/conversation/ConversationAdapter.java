/*
 * Drives a RecyclerView for one private conversation: an optional title row and participant row,
 * then one row per message, plus a load-more row. Callers push data with setTitle, setParticipants
 * and setConversations, and each rebuilds the flat item list through refreshItems. setOffset
 * should come first, since the offset decides whether the header rows appear and how rows are
 * numbered. getItemViewType maps each item object to a view type, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it, caching the built message views on each
 * ConversationData. addLoadingItem and removeLoadingItem share the loadingMore flag with
 * startLoadMore and stopLoadMore.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.AttachmentViewBuilder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.directory.feed.BaseFeedAdapter;
import com.syledor.tapatalkpro.directory.feed.FeedPlaceholderViewHolder;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ConversationAdapter extends BaseFeedAdapter {

    /**
     * Header text. getItemViewType also compares items against it with equals to pick the title
     * row, so any string item equal to it renders as the title.
     */
    private String title = "";
    /**
     * Package-private so ConversationImageCleaner can walk and clear it directly. It holds the
     * current page's rows, which refreshItems places after the headers.
     */
    ArrayList<ConversationData> conversations;
    private ArrayList<Participant> participants;
    private HashMap<String, ProfilesCheckFollowBean> followBeans;
    private ConversationActionListener clickListener;
    private boolean showSendPm = true;
    private boolean pinned = false;
    /**
     * Index of the first conversation on the current page. Only 0 counts as the first page, which
     * alone gets the two header rows; the value also feeds the floor numbers.
     */
    private int offset = 0;
    /**
     * Sentinel string put into the item list as the load-more row. It matches none of this
     * adapter's own view types, so getItemViewType hands it to the base adapter.
     */
    private static final String LOADING_TAG = "tapatalk_loading";
    /**
     * True while this adapter's own loading row is in the list. It gates startLoadMore and
     * stopLoadMore and shifts floor numbers down by one.
     */
    private boolean loadingMore = false;

    public ConversationAdapter(Activity activity, ForumStatus forumStatus,
                               ConversationActionListener clickListener) {
        super(activity, forumStatus);
        this.conversations = new ArrayList<>();
        this.participants = new ArrayList<>();
        this.followBeans = new HashMap<>();
        this.clickListener = clickListener;
    }

    /**
     * Shows the avatar only when the avatar setting is on, with the default image chosen by light
     * or dark theme. Otherwise the view is collapsed to GONE so it takes no space.
     */
    private void loadAvatar(Activity activity, ImageView avatarView, Participant participant) {
        if (ThemeSettings.isShowAvatar(activity)) {
            avatarView.setVisibility(View.VISIBLE);
            ImageUtil.loadUserAvatar(forumStatus.getId(),
                    participant.getUserId(), participant.getIcon_url(), avatarView,
                    ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar :
                            R.drawable.default_avatar_dark);
        } else {
            avatarView.setVisibility(View.GONE);
        }
    }

    private boolean isFirstPage() {
        return offset == 0;
    }

    /**
     * Rebuilds the row list from scratch: title and participants first on page one, then the
     * conversations. With no conversations the list is empty, headers included. loadingMore is
     * cleared because the new list never holds the loading row.
     */
    private void refreshItems() {
        ArrayList<Object> objects = new ArrayList<>();
        loadingMore = false;
        if (conversations.size() > 0) {
            if (isFirstPage()) {
                objects.add(title);
                objects.add(participants);
            }
            objects.addAll(conversations);
        }
        replaceItems(objects);
    }

    /**
     * Must match what refreshItems adds: 2 header rows on the first page and none otherwise.
     */
    private int getHeaderCount() {
        return isFirstPage() ? 2 : 0;
    }

    /**
     * Leaves the base loading state alone while this adapter's own loading row is shown;
     * removeLoadingItem is what clears that row.
     */
    public final void stopLoadMore() {
        if (!loadingMore) {
            super.stopLoading();
        }
    }

    public final void setTitle(String title) {
        this.title = title;
        refreshItems();
    }

    public final void setConversations(ArrayList<ConversationData> conversations) {
        this.conversations.clear();
        if (conversations != null) {
            this.conversations.addAll(conversations);
        }
        refreshItems();
    }

    public final void setFollowBeans(HashMap<String, ProfilesCheckFollowBean> followBeans) {
        this.followBeans = followBeans;
    }

    public final void setShowSendPm(boolean show) {
        this.showSendPm = show;
    }

    /**
     * Inserts the loading row once, right after the headers. On page one with 5 items the index is
     * min(2, 5) = 2; on a later page it is 0. If the targeted notify throws, a full refresh is
     * used instead.
     */
    public final void addLoadingItem() {
        if (!getItems().contains(LOADING_TAG)) {
            this.loadingMore = true;
            int index = Math.min(getHeaderCount(), getItems().size());
            getItems().add(index, LOADING_TAG);
            try {
                notifyItemInserted(index);
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Call this before setConversations or setTitle, because refreshItems reads it to decide on
     * the headers.
     */
    public final void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Only swaps the contents of the backing list.
     */
    @Override
    public final void replaceItems(ArrayList<Object> items) {
        getItems().clear();
        getItems().addAll(items);
    }

    public final void startLoadMore() {
        if (!loadingMore) {
            super.startLoading();
        }
    }


    public final void setParticipants(ArrayList<Participant> participants) {
        this.participants.clear();
        if (participants != null) {
            this.participants.addAll(participants);
        }
        refreshItems();
    }

    /**
     * Removes the loading row only if it is present and was added by addLoadingItem, which set
     * loadingMore. The flag is cleared first so later floor numbers are no longer shifted.
     */
    public final void removeLoadingItem() {
        if (getItems().contains(LOADING_TAG) && loadingMore) {
            loadingMore = false;
            int index = getItems().indexOf(LOADING_TAG);
            getItems().remove(index);
            try {
                notifyItemRemoved(index);
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Type 1 is the title, 2 the participants list (the only ArrayList item), and 0 a
     * conversation. Anything else, such as the loading row, goes to the base adapter.
     */
    @Override
    public final int getItemViewType(int position) {
        Object object = getItem(position);
        if (object.equals(title)) {
            return 1;
        }
        if (object instanceof ArrayList) {
            return 2;
        }
        if (object instanceof ConversationData) {
            return 0;
        }
        return super.getItemViewType(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conversation_title_layout, parent, false);
            holder = new ConversationTitleHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conversation_authors_layout, parent, false);
            holder = new ParticipantsViewHolder(view, clickListener);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.threaditem, parent, false);
            holder = new ConversationViewHolder(view, clickListener);
        } else {
            // Base view types; placeholder rows are given the theme's white background.
            holder = super.onCreateViewHolder(parent, viewType);
            if (holder instanceof FeedPlaceholderViewHolder) {
                holder.itemView.setBackgroundColor(ThemeUtils.getBackgroundWhite(parent.getContext()));
            }
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConversationTitleHolder) {
            ConversationTitleHolder holder1 = (ConversationTitleHolder) holder;
            holder1.titleView.setText(title);
        } else if (holder instanceof ParticipantsViewHolder) {
            ParticipantsViewHolder holder1 = (ParticipantsViewHolder) holder;
            // Hides the whole flow row when there are no participants.
            if (StringUtils.isEmpty((List<?>) participants)) {
                holder1.flowLayout.setVisibility(View.GONE);
            } else {
                holder1.flowLayout.setVisibility(View.VISIBLE);
                final int defaultAvatarId = ThemeSettings.isLightTheme(holder1.itemView.getContext())
                        ? R.drawable.default_avatar : R.drawable.default_avatar_dark;
                for (Participant author : participants) {
                    // The holder remembers which participants it already shows, so rebinding the
                    // same holder appends only new ones instead of duplicating chips.
                    if (!holder1.participants.contains(author)) {
                        holder1.participants.add(author);
                        ViewGroup view = (ViewGroup) LayoutInflater.from(holder1.itemView.getContext()).inflate(R.layout.autocomplete_msgview, holder1.flowLayout, false);
                        TextView tv = (TextView) view.findViewById(R.id.name);
                        tv.setText(author.getUserName());
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
                        ImageUtil.loadUserAvatar(forumStatus.getId(), author.getUserId(), author.getIcon_url(), imageView, defaultAvatarId);
                        // The tag carries the participant to ParticipantsViewHolder.onClick.
                        view.setTag(author);
                        holder1.flowLayout.addView(view);
                        holder1.itemViews.add(view);
                        view.setOnClickListener(holder1);
                    }
                }
            }
        } else if (holder instanceof ConversationViewHolder) {
            // Binds one conversation row. For its floor number: on page one with offset 0 and no
            // loading row, position 2 shows #1 (2+1-2). On a later page with offset 20, position 0
            // shows #21.
            ConversationViewHolder holder1 = (ConversationViewHolder) holder;
            ConversationData data = (ConversationData) getItem(position);
            Context context = holder1.itemView.getContext();
            holder1.quoteIcon.setVisibility(View.VISIBLE);
            // A zero timestamp means none was supplied, so the time is parsed from the post_time
            // string instead.
            if (data.getTimestamp() != 0) {
                holder1.replyTimeView.setText(StringUtils.formatTime(
                        context, (long) data.getTimestamp()));
            } else {
                holder1.replyTimeView.setText(StringUtils.formatTime(
                        context, (long) StringUtils.parseTime(data.getPost_time())));
            }
            // A missing participant gets a placeholder with the localized no-name label. It is
            // saved on the data, so later binds take the else branch.
            if (data.getParticipant() == null) {
                Participant participant = new Participant();
                participant.setIcon(null);
                participant.setIcon_url(null);
                participant.setUserName(context.getResources().getString(R.string.conversation_no_participant_name));
                holder1.authorNameView.setText(participant.getUserName());
                loadAvatar((Activity) context, holder1.avatarView, participant);
                data.setParticipant(participant);
            } else {
                Participant participant = data.getParticipant();
                holder1.authorNameView.setText(participant.getUserName());
                loadAvatar((Activity) context, holder1.avatarView, participant);
            }

            // Floor number counts only conversation rows, skipping the headers and the loading row
            holder1.floorNumberView.setText("#" + String.valueOf(position + 1 - getHeaderCount() + offset - (loadingMore ? 1 : 0)));

            holder1.titleView.setVisibility(View.GONE);
            holder1.tapatalkIcon.setVisibility(View.GONE);

            // Post content is built once per conversation and cached on the data object, so
            // scrolling back reuses the same views instead of rebuilding them.
            if (data.getPostContent() == null) {
                LinearLayout ma = new LinearLayout(holder1.itemView.getContext());
                data.setPostContent(ma);
                data.getPostContent().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                data.getPostContent().setOrientation(LinearLayout.VERTICAL);
                com.syledor.tapatalkpro.adapter.content.ForumContentViewBuilder builder = new com.syledor.tapatalkpro.adapter.content.ForumContentViewBuilder((com.syledor.tools.base.BaseActivity) holder1.itemView.getContext(), null, forumStatus);
                View[] views = builder.buildViews(data.getPosts(), data, position, false);
                if (views != null && views.length > 0) {
                    for (View view : views) {
                        if (view != null) {
                            ma.addView(view);
                        }
                    }
                }
                // Bottom attachments get their own vertical layout, which is stored on the data
                // with setAttachLay.
                if (!StringUtils.isEmpty(data.getBottomAttachments())) {
                    LinearLayout layout = new LinearLayout(holder1.itemView.getContext());
                    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout.setOrientation(LinearLayout.VERTICAL);
                    for (Attachment attachment : data.getBottomAttachments()) {
                        AttachmentViewBuilder mBuilder = new AttachmentViewBuilder();
                        View attachV = mBuilder.buildView((Activity) holder1.itemView.getContext(), forumStatus, attachment, data);
                        layout.addView(attachV);
                    }
                    data.setAttachLay(layout);
                }
            }
            // A View can have only one parent. The cached attachment and content views are
            // therefore detached from whatever holder last showed them before being added here;
            // otherwise addView would throw.
            holder1.attachLayout.removeAllViews();
            if (data.getAttach() != null && data.getAttach().getChildCount() > 0) {
                if (data.getAttach().getParent() != null) {
                    ((LinearLayout) data.getAttach().getParent()).removeView(data.getAttach());
                }
                holder1.attachLayout.addView(data.getAttach());
            }

            holder1.contentLayout.removeAllViews();
            if (data.getPostContent().getParent() != null) {
                ((LinearLayout) data.getPostContent().getParent()).removeView(data.getPostContent());
            }
            holder1.contentLayout.addView(data.getPostContent());

            StringUtils.refresh();

            holder1.vipIcon.setVisibility(View.GONE);
            holder1.tapatalkIcon.setVisibility(View.GONE);
            // The quote icon is shown only when the forum allows private messages and
            // setShowSendPm has not turned it off.
            if (forumStatus.isCanSendPm() && showSendPm) {
                holder1.quoteIcon.setVisibility(View.VISIBLE);
            } else {
                holder1.quoteIcon.setVisibility(View.GONE);
            }
            // 0 hides both badges, 1 shows the moderator badge, and 2 the admin badge. Other
            // values leave the badges as the recycled holder last had them.
            switch (data.getUserIdentity()) {
                case 0:
                    holder1.adminLogo.setVisibility(View.GONE);
                    holder1.moderatorLogo.setVisibility(View.GONE);
                    break;
                case 1:
                    holder1.moderatorLogo.setVisibility(View.VISIBLE);
                    holder1.adminLogo.setVisibility(View.GONE);
                    break;
                case 2:
                    holder1.moderatorLogo.setVisibility(View.GONE);
                    holder1.adminLogo.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

}
