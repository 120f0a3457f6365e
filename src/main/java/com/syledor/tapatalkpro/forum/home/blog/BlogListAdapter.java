/*
 * Builds and draws the mixed list of rows on a blog detail screen. rebuildItems fills one flat
 * object list in a fixed order, getItemViewType maps each object's class to a view type, and
 * getView inflates or recycles a layout for that type and binds it. Several package-private fields
 * (context, forumStatus, items, blogItem, topAdVisible) are shared with the small listener classes
 * in this package, which read and change them to open screens, follow the forum or drop rows, then
 * call notifyDataSetChanged. forumStatus must be set before rebuildItems runs, and the blog bean
 * must be set through setBlogItem first or the detail row is left out.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braunster.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.adapter.content.ForumContentViewBuilder;
import com.syledor.tapatalkpro.ads.AdItem;
import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.PostContentBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatMessage;
import com.syledor.tapatalkpro.chat.ChatViewHelper;
import com.syledor.tapatalkpro.chat.ChatViewHolder;
import com.syledor.tapatalkpro.database.FavoriteForumHelper;
import com.syledor.tapatalkpro.directory.search.RecommendedGroupViewHolder;
import com.syledor.tapatalkpro.link.LinkHandler;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.settings.TimeFormatSettingsFragment;
import com.syledor.tapatalkpro.ui.ThreadTagView;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.EmojiImageGetter;
import com.syledor.tapatalkpro.util.ForumViewHolder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.view.FlowLayout;
import com.syledor.tapatalkpro.view.PercentProgressBar;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public final class BlogListAdapter extends BaseAdapter {

    /**
     * Activity used for inflating layouts, reading resources and preferences, and binding RxJava
     * chains to its lifecycle; the listener classes read it directly.
     */
    BaseActivity context;
    /**
     * Supplies the forum ids used for preferences, links and ads; rebuildItems and
     * needsRecommendRefresh read it, so it must not be null when they run.
     */
    ForumStatus forumStatus = null;
    /**
     * Flat list of row objects of mixed classes; a row's class alone decides its view type, so
     * anything added here must be one of the classes handled in getItemViewType.
     */
    ArrayList<Object> items = null;
    /**
     * Comment rows, appended after the chat messages on each rebuild and drawn with the
     * CommentHolder layout.
     */
    private ArrayList<BlogCommentItem> commentItems = new ArrayList<BlogCommentItem>();
    /**
     * List passed to the trending group row; the same reference is bound every time that row is
     * drawn.
     */
    private ArrayList<BlogListItem> trendingBlogs = null;
    /**
     * Blog post drawn in the detail row; its title is also the key stored when the recommendation
     * row is dismissed.
     */
    PostContentBean blogItem;
    /**
     * Binds chat rows; while it is null, getView skips binding for chat rows.
     */
    private ChatViewHelper chatHelper;
    private String keyword;
    private AdManager adManager;
    /**
     * Read only for a received chat message whose user role is not 0, to decide whether the role
     * badge is hidden.
     */
    private BThread thread;

    public BlogListAdapter(BaseActivity a, ForumStatus forumStatus, ArrayList<BlogListItem> trendingBlogs) {
        this.context = a;
        this.forumStatus = forumStatus;
        this.items = new ArrayList<Object>();
        this.trendingBlogs = trendingBlogs;
    }

    public void setForumStatus(ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
    }

    /**
     * When true, the bottom ad row is drawn hidden; rebuildItems resets it to false on every
     * rebuild.
     */
    boolean bottomAdReady = false;

    /**
     * Set to false while the follow tip row is in the list, which draws the top ad hidden;
     * FollowRemoveRunnable sets it back to true after removing the tip row.
     */
    boolean topAdVisible = true;

    /**
     * Chat message rows, appended after the like users on each rebuild.
     */
    private ArrayList<ChatMessage> chatItems = new ArrayList<ChatMessage>();

    /**
     * Rows are rebuilt from scratch in this order: follow tip (only for a forum that is not a
     * favorite), top ad, blog detail, bottom ad, like users, chat messages, comments,
     * recommendation row. For example, a non-favorite forum with a blog set, 2 like users, no
     * chat, 3 comments and the recommendation allowed gives 1 + 1 + 1 + 1 + 2 + 3 + 1 = 10 rows.
     */
    public void rebuildItems() {
        // Goes through getItems so a null list is recreated before clearing.
        getItems().clear();
        if (!new FavoriteForumHelper().isFavorite(context, forumStatus.getId())){
            topAdVisible = false;
            items.add(forumStatus.tapatalkForum);
        }

        // Both ad rows are always added; hiding is decided at draw time from topAdVisible and
        // bottomAdReady rather than by leaving them out.
        items.add(getAdManager().getAdItem("top"));
        if (blogItem != null)
            items.add(blogItem);

        items.add(getAdManager().getAdItem("bottom"));
        StringUtils.markRefresh();
        bottomAdReady = false;

        if (likeUsers != null)
            items.addAll(likeUsers);

        if (!StringUtils.isEmpty(chatItems))
            items.addAll(chatItems);

        if (!StringUtils.isEmpty(commentItems))
            items.addAll(commentItems);

        // The recommendation row goes last and appears only when needsRecommendRefresh allows it.
        if (needsRecommendRefresh() && items.contains(RECOMMENDED_TAG) == false) {
            items.add(RECOMMENDED_TAG);
        }

        // Required after replacing the contents so the ListView re-queries count and types.
        notifyDataSetChanged();
    }

    /**
     * Binds the blog detail row. The rendered post body is built once and cached on the bean
     * itself, then moved into whichever recycled row shows it, so scrolling does not rebuild the
     * post content.
     */
    private View getDetailView(View detailView, int position) {
        final PostContentBean blogItem = (PostContentBean) items.get(position);
        DetailHolder holder = null;

        // A recycled view is reused only when its tag is a DetailHolder; any other view gets a
        // fresh inflate.
        if (detailView == null || detailView.getTag() == null
                || !(detailView.getTag() instanceof DetailHolder)) {
            holder = new DetailHolder();
            detailView = LayoutInflater.from(context).inflate(R.layout.blog_detail, null);
            holder.titleView = (TtfTypeTextView) detailView.findViewById(R.id.topic_title);
            holder.contentLayout = (LinearLayout) detailView.findViewById(R.id.post_content);
            holder.readMoreLink = (TextView) detailView.findViewById(R.id.webview_link);
            holder.userNameView = (TextView) detailView.findViewById(R.id.blog_user_name);

			if (ThemeSettings.isLightTheme(context)) {
				detailView.setBackgroundColor(context.getResources().getColor(R.color.white_f8f8f8));
			} else {
				detailView.setBackgroundColor(context.getResources().getColor(R.color.background_black_2f3132));
			}
			detailView.setTag(holder);
		} else {
			holder = (DetailHolder) detailView.getTag();
			// The recycled container still holds the previously attached content layout, so it is
			// emptied before the current one is added below.
			holder.contentLayout.removeAllViews();
		}
        holder.titleView.setVisibility(View.VISIBLE);
        holder.titleView.setText(((PostContentBean) items.get(position))
                .getImageUrl());


        String time;
        // The timestamp comes from the bean's forum name field parsed as an int; a missing or
        // non-numeric value throws inside the try and falls back to 0, so a time string is always
        // produced. The smart-time setting picks between the two formatters.
        if (!TimeFormatSettingsFragment.isSmartTimeEnabled(context)) {
            try {
                time = StringUtils.getTimeString(context,
                        Integer.parseInt(blogItem.getForumName()));
            } catch (Exception e) {
                time = StringUtils.getTimeString(context, 0);
            }
        } else {
            try {
                time = StringUtils.getSmartTimeString(context,
                        Integer.parseInt(blogItem.getForumName()));
            } catch (Exception e) {
                time = StringUtils.getSmartTimeString(context, 0);
            }
        }
        // Shows the time and the author joined by a middle dot, as in "time · author".
        holder.userNameView.setText(time + " \u00b7 " + blogItem.getAuthorName());

        // The read-more link appears only when the bean has a topic id.
        if (StringUtils.isEmpty(blogItem.getTopicId())) {
            holder.readMoreLink.setVisibility(View.GONE);
        } else {
            holder.readMoreLink.setVisibility(View.VISIBLE);
            // The href value is never used as a target: ReadMoreLinkListener ignores the clicked
            // URL and reads the topic id from the bean.
            String readMoreDesc = "<a href='Close'>"
                    + context.getResources().getString(R.string.read_more) + "</a>";
            String htmlStubContent =
                    "<font color = #598ecb>" + readMoreDesc + "</font>";
            Spanned content = Html.fromHtml(htmlStubContent);
            holder.readMoreLink.setText(content);

            String htmlString =
                    "<font color = #598ecb>" + readMoreDesc + "</font>";
            SpannableString s = new SpannableString(Html.fromHtml(htmlString));

            LinkHandler.linkify(s,
                    context, forumStatus.getForumId(), context.getResources().getColor(R.color.link_blue));
            // Setting the movement method makes the link span clickable and routes taps to
            // ReadMoreLinkListener with this row's bean.
            holder.readMoreLink.setMovementMethod(new ReadMoreLinkListener(this, blogItem));
        }
        final LinearLayout layout = holder.contentLayout;

        // First draw for this bean: create a vertical full-width layout, store it on the bean, and
        // fill it with the views ForumContentViewBuilder produces from the bean's BB elements;
        // null entries in the result are skipped.
        if (blogItem.getContentLayout() == null) {
            final LinearLayout layout2 = new LinearLayout(context);
            layout2.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout2.setOrientation(LinearLayout.VERTICAL);
            blogItem.setContentLayout(layout2);

            final ForumContentViewBuilder contentViewBuilder = new ForumContentViewBuilder(context,
                    this, forumStatus);
            View[] views = contentViewBuilder.buildViews(blogItem.getBbElements(),
                    blogItem, 0, false);
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null)
                    blogItem.getContentLayout().addView(views[i]);
            }
        }

        // An Android view can have only one parent, so the cached layout is detached from the row
        // it was last shown in before being added here; the parent is assumed to be a
        // LinearLayout.
        if (blogItem.getContentLayout().getParent() != null) {
            ((LinearLayout) blogItem.getContentLayout().getParent())
                    .removeView(blogItem.getContentLayout());
        }
        layout.addView(blogItem.getContentLayout());

        return detailView;
    }

    /**
     * Sentinel string row that stands for the trending blogs group; getItemViewType matches it by
     * equals.
     */
    private static final String RECOMMENDED_TAG = "recommended_blogs_tag";

    /**
     * True until the trending row has been bound once; passed to bindItems as its first-load flag.
     */
    private boolean trendingFirstLoad = true;

    public PostContentBean getBlogItem() {
        return blogItem;
    }

    public void setBlogItem(PostContentBean blogItem) {
        this.blogItem = blogItem;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Makes the next trending row bind pass true again as the first-load flag.
     */
    void resetTrendingFlag() {
        trendingFirstLoad = true;
    }

    /**
     * Lazily recreates the list so callers never receive null.
     */
    public ArrayList<Object> getItems() {
        if (items == null)
            items = new ArrayList<Object>();
        return items;
    }

    /**
     * Decides whether the trending recommendation row may be shown. It returns false when this
     * blog was dismissed before, true when no dismissal time is stored, and otherwise true only
     * once seven days have passed since the last dismissal. Any exception, such as a null blogItem
     * or forumStatus, yields true.
     */
    boolean needsRecommendRefresh() {
        try {

            String blogIds = AppPrefs.getDismissRelatedBlogIds(context, forumStatus.getForumId());

            // A dash is appended to the stored string and the title is searched with a dash on
            // each side: a stored "12-45" becomes "12-45-", which contains "-45-", so a blog
            // titled 45 returns false.
            if ((blogIds + "-").contains("-" + blogItem.getTitle() + "-")) {
                return false;
            }

            long now = System.currentTimeMillis();
            long lastDismissedTime = AppPrefs.getLastTriggerDismissRelatedBlogTime(context, forumStatus.getForumId());

            // A stored time of 0 or less, or one later than now, counts as no valid dismissal and
            // allows the row.
            if (lastDismissedTime <= 0 || lastDismissedTime > now) {
                return true;
            }

            // shown again one week after the last dismissal
            return now - lastDismissedTime >= 7 * 24 * 60 * 60 * 1000;


        } catch (Exception e) {
            // Failures default to showing the row.
            return true;
        }
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * Class checks run in order and the first match wins; the sentinel string is tested after the
     * class checks, and anything else, in practice the comment items, falls to type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof TapatalkForum)
            return -1;
        if (getItem(position) instanceof PostContentBean)
            return 0;
        if (getItem(position) instanceof ChatMessage)
            return 3;
        if (getItem(position) instanceof UserBean)
            return 5;
        if (getItem(position) instanceof AdItem)
            return 2;
        if (getItem(position) instanceof ArrayList)
            return 6;
        if (RECOMMENDED_TAG.equals(getItem(position)))
            return 7;
        return 1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Type -1 views are not kept for recycling, so view normally arrives null here and a new
        // holder is built.
        if (getItemViewType(position) == -1) {
            final TapatalkForum forum = (TapatalkForum)items.get(position);
            RecommendedGroupViewHolder holder;
            if (view == null || view.getTag() == null || !(view.getTag() instanceof ForumViewHolder)) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_recommended_group, parent, false);
                holder = new RecommendedGroupViewHolder(view, null,
                        RecommendedGroupViewHolder.GroupChannel.BLOG_FOLLOW_FORUM_TIP);
                // Click listeners are attached only when the holder is created, so they keep the
                // forum object from that first bind.
                holder.itemView.setOnClickListener(new OpenForumClickListener(this, forum));
                holder.followButton.setOnClickListener(new FollowClickListener(this, forum));
                view.setTag(holder);
            } else {
                holder = (RecommendedGroupViewHolder)view.getTag();
            }
            holder.bindForum(forum);
        } else if (getItemViewType(position) == 0) {
            view = getDetailView(view, position);

        } else if (getItemViewType(position) == 1){//CommentView
            // Comment row; the holder is reused only when the recycled view's tag is a
            // CommentHolder.
            final BlogCommentItem item = (BlogCommentItem) getItem(position);
            CommentHolder holder = null;
            if (view == null || view.getTag() == null
                    || !(view.getTag() instanceof CommentHolder)) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.blog_commentview, null);
                holder = new CommentHolder();
                holder.avatar = (RoundedImageView) view.findViewById(R.id.blog_commentview_usericon);
                holder.userName = (TtfTypeTextView) view.findViewById(R.id.blog_commentview_username);
                holder.time = (TtfTypeTextView) view.findViewById(R.id.blog_commentview_time);
                holder.content = (TextView) view.findViewById(R.id.blog_commentview_content);
                holder.floor = (TextView) view.findViewById(R.id.blog_commentview_floor);

                view.setTag(holder);
            } else {
                holder = (CommentHolder) view.getTag();
            }
            // The floor number is the adapter position, so it counts every row above, including
            // ads and the detail row; a comment at position 7 shows "#7".
            holder.floor.setText("#" + position);
            ImageUtil.loadImageWithPlaceholder(context, item.getAvatarUrl(), holder.avatar,
                    ThemeSettings.isLightTheme(context) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
            holder.userName.setText(item.getUserName());
            ThemeUtils.setTextThemeColor(context, holder.userName);

            // The timestamp is parsed with Integer.parseInt outside any try, so it must be a
            // decimal int string here.
            if (!TimeFormatSettingsFragment.isSmartTimeEnabled(context)) {
                holder.time.setText(StringUtils.getTimeString(context, (long) Integer
                        .parseInt(item.getTimestamp())));
            } else {
                holder.time.setText(StringUtils.getSmartTimeString(context, (long) Integer
                        .parseInt(item.getTimestamp())));
            }
            holder.content.setText(item.getContent());

        } else if(getItemViewType(position) == 2)
        {
            // Ad row; the ad manager builds or recycles the view itself.
            AdItem adItem = (AdItem) items.get(position);

            // The top ad is hidden while the follow tip row is shown; the bottom ad is hidden once
            // bottomAdReady is true.
            boolean isTopHidden = "top".equals(adItem.getPosition()) && !topAdVisible;
            boolean isBottomHidden = "bottom".equals(adItem.getPosition()) && bottomAdReady;

            // A new BlogAdsListener is passed on each bind so ad updates trigger a redraw of the
            // whole list.
            view = getAdManager().getAdView(adItem, view,
                    isTopHidden, isBottomHidden, new BlogAdsListener(this));

        }
        else if (getItemViewType(position) == 3) {
            if(chatHelper != null){
                ChatMessage message =(ChatMessage) items.get(position);
                ChatViewHolder holder;

                // Only a null view gets a new holder; the ListView hands back only type 3 views
                // here, so a non-null view already carries a ChatViewHolder.
                if (view == null) {
                    holder = new ChatViewHolder(chatHelper);
                    view = LayoutInflater.from(context).inflate(R.layout.chat_list_item, null);

                    holder.recLayout = (RelativeLayout) view.findViewById(R.id.rec_layout);
                    holder.timeStamp = (TextView) view.findViewById(R.id.chat_time_stamp);

                    holder.recUserIcon = (ImageView) view.findViewById(R.id.rec_user_icon);
                    holder.recMsgContent = (TextView) view.findViewById(R.id.rec_msg_content);

                    holder.sendLayout = (RelativeLayout) view.findViewById(R.id.send_layout);
                    holder.sendUserIcon = (ImageView) view.findViewById(R.id.send_user_icon);

                    holder.adminLogo = (ImageView) view.findViewById(R.id.admin_logo);
                    holder.senderName = (TextView) view.findViewById(R.id.anther_name);

                    holder.sendMsgContent = (TextView) view.findViewById(R.id.send_msg_content);

                    holder.sendFrameLayout = view.findViewById(R.id.send_frame_layout);
                    holder.chatSendArea = view.findViewById(R.id.chat_send_eara);
                    holder.sendImage = (GifImageView) view.findViewById(R.id.send_Image);

                    holder.sendFailed = (ImageView) view.findViewById(R.id.send_failed);
                    holder.recImage = (GifImageView) view.findViewById(R.id.rec_Image);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

                    holder.sendImageBar = (PercentProgressBar) view.findViewById(R.id.send_img_bar);
                    holder.recImageBar = (PercentProgressBar) view.findViewById(R.id.rec_img_bar);
                    holder.headerChatTip = view.findViewById(R.id.header_chattip);

                    holder.recProgressText = (TextView) view.findViewById(R.id.rec_progress_text);
                    holder.chatLikeIcon = (ImageView) view.findViewById(R.id.chat_like_icon);

                    holder.sendProgressText = (TextView) view.findViewById(R.id.send_progress_text);
                    holder.sendImageBg = (ImageView) view.findViewById(R.id.send_image_bg);
                    holder.recImageBg = (ImageView) view.findViewById(R.id.rec_image_bg);

                    holder.friendLikeListLayout = view.findViewById(R.id.chat_friend_likelist_layout);
                    holder.myLikeListLayout = view.findViewById(R.id.chat_my_likelist_layout);
                    holder.userIcon1 = (ImageView) view.findViewById(R.id.user_icon1);
                    holder.userIcon2 = (ImageView) view.findViewById(R.id.user_icon2);
                    holder.userIcon3 = (ImageView) view.findViewById(R.id.user_icon3);
                    holder.userIcon4 = (ImageView) view.findViewById(R.id.user_icon4);
                    holder.userIcon5 = (ImageView) view.findViewById(R.id.user_icon5);
                    holder.userIcon6 = (ImageView) view.findViewById(R.id.user_icon6);
                    holder.userIcon7 = (ImageView) view.findViewById(R.id.user_icon7);
                    holder.userNumber = (TextView) view.findViewById(R.id.user_number);
                    holder.myUserIcon1 = (ImageView) view.findViewById(R.id.my_user_icon1);
                    holder.myUserIcon2 = (ImageView) view.findViewById(R.id.my_user_icon2);
                    holder.myUserIcon3 = (ImageView) view.findViewById(R.id.my_user_icon3);
                    holder.myUserIcon4 = (ImageView) view.findViewById(R.id.my_user_icon4);
                    holder.myUserIcon5 = (ImageView) view.findViewById(R.id.my_user_icon5);
                    holder.myUserIcon6 = (ImageView) view.findViewById(R.id.my_user_icon6);
                    holder.myUserIcon7 = (ImageView) view.findViewById(R.id.my_user_icon7);
                    holder.myUserNumber = (TextView) view.findViewById(R.id.my_user_number);
                    view.setTag(holder);

                }else {
                    holder = (ChatViewHolder) view.getTag();
                }

                // Image backgrounds are reset on every bind because a recycled row may still show
                // them from an earlier message.
                holder.recImageBg.setVisibility(View.GONE);
                holder.sendImageBg.setVisibility(View.GONE);

                int msgType = message.getType() ;

                // Message types are dispatched as: 6 to the special binder, 0 to sent text, 2 to
                // sent media, 1 and 3 to the received layout, where 1 is drawn as text and 3 as
                // media.
                if (message.getType() == 6){
                    chatHelper.bindSpecialMessage(holder, message);
                } else if (message.getType() == 0){
                    holder.recLayout.setVisibility(View.GONE);
                    holder.sendLayout.setVisibility(View.VISIBLE);

                    holder.headerChatTip.setVisibility(View.GONE);

                    chatHelper.bindSentMessage(holder, message);

                    ImageUtil.loadImageWithPlaceholder(context, message.getAvatarUrl(), holder.sendUserIcon, ThemeSettings.isLightTheme(context) ? R.drawable.default_avatar_trans : R.drawable.default_avatar_dark);

                    holder.sendUserIcon.setOnClickListener(
                            new SendAvatarClickListener(this, message));
                } else if (message.getType() == 2){
                    holder.recLayout.setVisibility(View.GONE);
                    holder.sendLayout.setVisibility(View.VISIBLE);

                    holder.headerChatTip.setVisibility(View.GONE);
                    chatHelper.bindSentMedia(holder, message);
                    ImageUtil.loadImageWithPlaceholder(context, message.getAvatarUrl(), holder.sendUserIcon, ThemeSettings.isLightTheme(context) ? R.drawable.default_avatar_trans : R.drawable.default_avatar_dark);

                    holder.sendUserIcon.setOnClickListener(
                            new SendAvatarClickListener(this, message));
                } else if (msgType == 1 || msgType == 3) {
                    holder.sendLayout.setVisibility(View.GONE);
                    holder.recLayout.setVisibility(View.VISIBLE);
                    holder.headerChatTip.setVisibility(View.GONE);


                    // Received content goes through emoji parsing, HTML conversion with the emoji
                    // image getter and then linkifying before it is shown.
                    holder.recMsgContent.setText(LinkHandler.linkify(
                            new SpannableString(Html.fromHtml(BBcodeUtil.parseAllEmojiForChat(message.getContent()),
                                    new EmojiImageGetter(context), null)),
                            context, "", 0));

                    LinkHandler.enableLinks(holder.recMsgContent);
                    holder.senderName.setText(StringUtils.isEmpty(message.getUserName())
                            ? context.getString(R.string.anonymous_user)
                            : message.getUserName());

                    // The role badge is hidden for role 0 or in a thread of type "1to1"; otherwise
                    // role 1 shows the moderator logo and any other role the admin logo.
                    if (message.getUserRole() == 0 || "1to1".equals(thread.getType())) {
                        holder.adminLogo.setVisibility(View.GONE);
                    } else {
                        holder.adminLogo.setVisibility(View.VISIBLE);
                        if (message.getUserRole() == 1)
                            holder.adminLogo.setImageResource(R.drawable.moderator_logo);
                        else{
                            holder.adminLogo.setImageResource(R.drawable.chat_admin_logo);
                        }
                    }

                    ImageUtil.loadImageWithPlaceholder(context, message.getAvatarUrl(), holder.recUserIcon, ThemeSettings.isLightTheme(context) ? R.drawable.default_avatar_trans : R.drawable.default_avatar_dark);

                    holder.recUserIcon.setOnClickListener(
                            new RecAvatarClickListener(this, message));

                    // Type 1 shows only the text and hides the image bar, like icon and image;
                    // type 3 hands binding to bindReceivedMedia.
                    if (message.getType() == 1) {
                        holder.recImageBar.setVisibility(View.GONE);
                        holder.recMsgContent.setVisibility(View.VISIBLE);
                        holder.chatLikeIcon.setVisibility(View.GONE);
                        holder.recImage.setVisibility(View.GONE);
                        holder.recMsgContent.setText(LinkHandler.linkify(
                                new SpannableString(Html.fromHtml(BBcodeUtil.parseAllEmojiForChat(message.getContent()),
                                        new EmojiImageGetter(context), null)),
                                context, "", 0));

                        LinkHandler.enableLinks(holder.recMsgContent);
                    } else {
                        chatHelper.bindReceivedMedia(holder, message);
                    }
                }

                // The message time is in milliseconds and is divided by 1000 before formatting, so
                // 5000 ms is passed as 5.
                if (needToShowTime(message, position)) {
                    holder.timeStamp.setVisibility(View.VISIBLE);
                    holder.timeStamp.setText(StringUtils.getChatTimeString(context, (int) (message.getTime() / 1000)));
                } else{
                    holder.timeStamp.setVisibility(View.GONE);
                }
            }
        } else if (getItemViewType(position) == 5) {
            // Like user row; the holder is reused only when the recycled view's tag is a
            // LikeHolder.
            final UserBean user = (UserBean) items.get(position);
            LikeHolder holder;
            if (view == null || view.getTag() == null
                    || !(view.getTag() instanceof LikeHolder)) {

                view = LayoutInflater.from(context).inflate(R.layout.layout_chat_gallery_item_likeuser, parent,
                        false);
                holder = new LikeHolder();
                holder.likeText = (TextView) view.findViewById(R.id.like_text);
                holder.avatar = (RoundedImageView) view.findViewById(R.id.avatar);
                holder.topDivider = (View) view.findViewById(R.id.top_divider);
                holder.bottomDivider = (View) view.findViewById(R.id.bottom_divider);
                view.setTag(holder);

            } else {
                holder = (LikeHolder) view.getTag();
            }

            // The top divider is shown only on the row whose auid equals the first like user's,
            // and the bottom divider only on the last one's, so a single like user gets both.
            if (getLikeUsers().get(0) != null) {
                if (user.getAuid() == getLikeUsers().get(0).getAuid()) {
                    holder.topDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.topDivider.setVisibility(View.GONE);
                }
            }
            if (getLikeUsers().size() > 0) {
                if (getLikeUsers().get(getLikeUsers().size() - 1) != null){
                    if (user.getAuid() == getLikeUsers()
                            .get(getLikeUsers().size() - 1).getAuid()) {
                        holder.bottomDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomDivider.setVisibility(View.GONE);
                    }
                }
            }
            // The user name is wrapped in a colored font tag and followed by the localized "liked
            // this blog" text, then rendered as HTML.
            String message = "<font color = \"#f1642c\">" + user.getTapaUsername() + "</font> "
                    + context.getString(R.string.liked_this_blog);

            holder.likeText.setText(Html.fromHtml(message));

            ImageUtil.loadImageWithPlaceholder(context, user.getTapaAvatarUrl(), holder.avatar, ThemeSettings.isLightTheme(context) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);


            view.setOnClickListener(new LikeUserClickListener(this, user));
        } else if (getItemViewType(position) == 6) {
            // Type 6 rows are drawn by getRecommendTagView.
            view = getRecommendTagView(view, parent, position);
        } else if (getItemViewType(position) == 7) {
            ArrayList<BlogListItem> items = trendingBlogs;

            TrendingGroupViewHolder holder;
            // A recycled view is reused only when its tag is a TrendingGroupViewHolder; otherwise
            // the trending layout is inflated.
            if (view != null && view.getTag() instanceof TrendingGroupViewHolder) {
                holder = (TrendingGroupViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.layout_google_trending_group, parent, false);
                holder = new TrendingGroupViewHolder(view);
                view.setTag(holder);
            }

            // The first-load flag is cleared right after binding, so only the first draw after
            // construction or resetTrendingFlag passes true.
            holder.bindItems(items, trendingFirstLoad);
            trendingFirstLoad = false;
            // The row's current position is captured so a confirmed show-less can remove exactly
            // this row.
            holder.moreIcon.setOnClickListener(new ShowLessClickListener(this, position));
        }

        return view;
    }

    // the time is shown on the first row and where the next chat message is far enough apart
    private boolean needToShowTime(ChatMessage message, int position) {
        // The next row's time, or 0 when there is no next row or it is not a chat message, so the
        // last chat row compares against 0.
        long nextTime = position + 1 >= 0 && position + 1 < getCount() && getItem(position + 1) instanceof ChatMessage
                ? ((ChatMessage) getItem(position + 1)).getTime() : 0L;
        // This works out to (needShowTimeBetween(current, next) or position is 0) and type is not
        // 6: type 6 messages never show a time.
        return !(!ChatManager.getInstance().needShowTimeBetween(message.getTime(), nextTime) && position != 0
                || message.getType() == 6);
    }

    /**
     * Cached child views of the blog detail row.
     */
    static class DetailHolder {
        LinearLayout contentLayout;
        TtfTypeTextView titleView;
        TextView readMoreLink;
        TextView userNameView;
    }

    /**
     * Cached child views of a comment row.
     */
    static class CommentHolder {
        RoundedImageView avatar;
        TtfTypeTextView userName;
        TtfTypeTextView time;
        TextView floor;
        TextView content;
    }

    /**
     * Cached child views of a like user row, including the dividers toggled for the first and last
     * user.
     */
    static class LikeHolder {
        TextView likeText;
        RoundedImageView avatar;
        View topDivider;
        View bottomDivider;
    }

    /**
     * Users who liked the blog, appended after the bottom ad on each rebuild.
     */
    private ArrayList<UserBean> likeUsers = new ArrayList<UserBean>();

    private ArrayList<UserBean> getLikeUsers() {
        if (likeUsers == null)
            likeUsers = new ArrayList<UserBean>();
        return likeUsers;
    }

    /**
     * Binds a row whose item is a list of InterestTag objects into a flow layout of tag chips. It
     * returns null when the item is not an ArrayList; an empty list hides the row.
     */
    private View getRecommendTagView(View detailView, ViewGroup parent,
                                     int position) {
        Object item = getItem(position);
        if (!(item instanceof ArrayList)) {
            return null;
        }

        ArrayList<InterestTag> items = (ArrayList<InterestTag>) item;
        // Only a null view is inflated, with the top padding colored by theme; a non-null view is
        // reused as is.
        if (detailView == null) {
            detailView = LayoutInflater.from(context).inflate(R.layout.thread_recommend_tag_view, parent, false);
            if (ThemeSettings.isLightTheme(context)) {
                detailView.findViewById(R.id.top_padding).setBackgroundColor(
                        ActivityCompat.getColor(context, R.color.background_gray_l));
            } else {
                detailView.findViewById(R.id.top_padding).setBackgroundColor(
                        ActivityCompat.getColor(context, R.color.dark_bg_color));
            }
        }
        FlowLayout layout = (FlowLayout) detailView.findViewById(R.id.thread_flowlayout);

        if (StringUtils.isEmpty(items)) {
            detailView.setVisibility(View.GONE);
        } else {
            // Tag chips are added only when the flow layout has no children, so a reused view
            // keeps the chips it was first filled with.
            if (layout.getChildCount() == 0) {
                for (InterestTag tag : items) {
                    ThreadTagView tagView = new ThreadTagView(context);
                    tagView.setInterestTag(tag);
                    tagView.setOnClickListener(new TagClickListener(this));
                    layout.addView(tagView);
                }
            }
            detailView.setVisibility(View.VISIBLE);
        }
        return detailView;
    }

    /**
     * Created on first use with the forumStatus current at that moment and the "blog_detail" key;
     * later setForumStatus calls do not reach it.
     */
    private AdManager getAdManager() {
        if (adManager == null)
            adManager = new AdManager(context, forumStatus, "blog_detail");
        return adManager;
    }

}
