/*
 * Feeds a RecyclerView for a blog home screen from one item list, held by BaseFeedAdapter, that
 * mixes several kinds of entries: BlogListItem posts, marker strings for a sign-in card and a
 * category header, Topic entries whose feed type is recommend_forums, and AdItem ads.
 * getItemViewType maps each entry to type 0 to 3 or defers to the base class. onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it from the entry, the shared
 * ForumStatus and the category fields that callers set. Rows enter through addData, which also
 * splices ads in, and through addExtraItems, which may prepend the sign-in card; clearData empties
 * the list and resets the ad manager.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.adapter.ActionListAdapter;
import com.syledor.tapatalkpro.ads.AdItem;
import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.activity.forum.BlogCategoryActivity;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicPreviewInfoBean;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.directory.feed.BaseFeedAdapter;
import com.syledor.tapatalkpro.directory.feed.RecommendForumsViewHolder;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.link.LinkShareHelper;
import com.syledor.tapatalkpro.settings.SlowConnectionSettingsFragment;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.settings.TimeFormatSettingsFragment;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.CardPositionStatus;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.net.NetworkUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class BlogListAdapter2
  extends BaseFeedAdapter
{
  /**
   * Forum whose ids, settings and header data feed the sign-in card, profile links, sharing and
   * the category screen; the constructor tolerates null, but later methods read it directly.
   */
  ForumStatus forumStatus;
  Activity activity;
  OnItemActionListener listener;
  /**
   * Category shown in the header row and passed to BlogCategoryActivity as current_category; null
   * makes the header show the all-categories string.
   */
  BlogListItem currentCategory;
  String categoryUrl;
  /**
   * Created on first use by getAdManager, so every call shares one manager and its ad count.
   */
  private AdManager adManager;
  /**
   * Created on first use by getForums; setForums refills this same list, so a
   * RecommendForumsViewHolder given it on bind sees later contents.
   */
  private ArrayList<TapatalkForum> forums;
  
  /**
   * Bounds in pixels for preview image height, read once from dimension resources and used by
   * loadPreviewImage to clamp the scaled height.
   */
  private int imageMinHeight;
  private int imageMaxHeight;
  /**
   * Screen width less twice the horizontal margin, e.g. 1080 - 2 * 48 = 984 pixels, used as the
   * width that preview images are scaled to.
   */
  private int contentWidth;
  
  boolean isRssForum = false;
  
  public BlogListAdapter2(Activity activity, ForumStatus forumStatus, OnItemActionListener listener)
  {
    super(activity);
    this.activity = activity;
    this.forumStatus = forumStatus;
    this.listener = listener;
    if (this.forumStatus != null && (this.forumStatus.tapatalkForum.getCms_url().contains("http://rss") || this.forumStatus.tapatalkForum.getCms_url().contains("https://rss"))){
        isRssForum = true;
    }
    imageMinHeight = ((int)activity.getResources().getDimension(R.dimen.trending_topic_image_height));
    imageMaxHeight = ((int)activity.getResources().getDimension(R.dimen.trending_topic_image_max_height));
    contentWidth = (int)(activity.getResources().getDisplayMetrics().widthPixels - activity.getResources().getDimension(R.dimen.activity_lone_horizontal_margin) * 2.0F);
  }
  
  /**
   * Prepends the sign-in card marker only for site type 3, at most once, and only when the card
   * was never closed or was closed long enough ago.
   */
  public final void addExtraItems()
  {
    if (forumStatus.tapatalkForum.getSiteType() ==  3) {
      int i = 0;
      while (i < getItems().size())
      {
        Object item = getItems().get(i);
        if ((item != null) && ((item instanceof String)) && ("view_type_sign_in_card".equals(item)))
        {
          // The marker is already present, so this returns without adding a second copy and
          // without calling notifyDataSetChanged.
          return;
        }
        i++;
      }
      long currentTime = System.currentTimeMillis();
      // Close time written by the sign-in card's close handler, keyed per forum id; the default of
      // 0 means the card was never closed.
      long lastClosedTime = AppPrefs.getDefaultPrefs(activity).getLong("feed_sign_in_card_time_new_" + forumStatus.getForumId(), 0L);
      // show the card again 30 days after it was closed
      if (lastClosedTime == 0L || currentTime - lastClosedTime >= 2592000000L) {
        getItems().add(0, "view_type_sign_in_card");
      }
    }
    notifyDataSetChanged();
  }
  
  public final void setSelectedCategory(BlogListItem category)
  {
    currentCategory = category;
  }
  
  public final void setCategoryUrl(String categoryUrl)
  {
    this.categoryUrl = categoryUrl;
  }
  
  /**
   * A list that StringUtils.isEmpty reports as empty leaves the previous forums in place;
   * otherwise the contents are replaced in place rather than swapping the list object.
   */
  public final void setForums(ArrayList<TapatalkForum> list)
  {
    if (!StringUtils.isEmpty(list))
    {
      getForums().clear();
      getForums().addAll(list);
    }
  }
  
  private ArrayList<TapatalkForum> getForums()
  {
    if (forums == null) {
      forums = new ArrayList();
    }
    return forums;
  }
  
  /**
   * Appends the given entries, null meaning none, then inserts ads into the combined list; it does
   * not notify the RecyclerView itself.
   */
  public final void addData(List<?> list)
  {
    if (list != null) {
      for (Object item : list) {
        getItems().add(item);
      }
    }
    AdManager manager = getAdManager();
    // insert an ad after every 11 items
    for (int i = 11 * getAdManager().getAdCount() + 1; i <= getItems().size(); i += 11)
    {
      AdItem adItem = manager.loadAd("inside");
      adItem.showInside = true;
      getItems().add(i, adItem);
    }
  }
  
  private AdManager getAdManager()
  {
    if (adManager == null) {
      adManager = new AdManager(activity, forumStatus, "blog_list");
    }
    return adManager;
  }
  
  /**
   * Resetting the AdManager together with the list matters because its ad count sets where addData
   * places the next ad.
   */
  public final void clearData()
  {
    getItems().clear();
    getAdManager().reset();
  }
  
  /**
   * Category position forwarded to BlogCategoryActivity as select_position.
   */
  int selectPosition;
  
  public final void setSelectedPosition(int position)
  {
    selectPosition = position;
  }
  

  /**
   * The count includes ads and marker entries, not just blog posts.
   */
  public final int getItemCount()
  {
      return getItems().size();
  }
  
  /**
   * Types: 0 for a blog post, 1 for the category header marker, 2 for the sign-in card marker, 3
   * for a recommend_forums Topic. Any other entry, including other strings, gets the base class's
   * type.
   */
  public final int getItemViewType(int position)
  {
    Object item = getItems().get(position);
	if (item instanceof BlogListItem) {
      return 0;
    }
	if (item instanceof String) {
      if ("view_type_sign_in_card".equals(item)) {
        return 2;
      }
      if ("tag_view_type_category".equals(item)) {
        return 1;
      }
    } else if ((item instanceof Topic)) {
      if ("recommend_forums".equals(((Topic)item).getFeedType())) {
        return 3;
      }
    }
    return super.getItemViewType(position);
  }
  
  /**
   * Fills the holder by view type, then always calls the base implementation as well, including
   * for the types handled here.
   */
  public final  void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
  {
    int viewType = getItemViewType(position);
    if (viewType ==  0)
    {
    	final BlogViewHolder viewHolder = (BlogViewHolder)holder;
      
      Object object = getItems().get(position);
      if ((object instanceof BlogListItem)){
    	final BlogListItem blogItem = (BlogListItem)object;
          if (!StringUtils.isEmpty(blogItem.getPreviewImage())) {
              // Mobile and type 2 need both the photo setting and the slow-connection setting.
              // Wifi needs only the photo setting. Other network types hide the image view.
              int tapType = NetworkUtil.getNetworkType(activity);
              switch (tapType) {
                  case android.net.ConnectivityManager.TYPE_MOBILE:
                  case 2:
                      if ((ThemeSettings.isPhotoEnabled(activity)) && 
                              (SlowConnectionSettingsFragment.shouldLoadPhotoOnSlowConn(activity))) {
                          loadPreviewImage(viewHolder, blogItem);
                      } else {
                          viewHolder.imageView.setVisibility(View.GONE);
                      }
                      break;
                  case android.net.ConnectivityManager.TYPE_WIFI:
                      if (ThemeSettings.isPhotoEnabled(activity)) {
                          loadPreviewImage(viewHolder, blogItem);
                      } else {
                          viewHolder.imageView.setVisibility(View.GONE);
                      }
                      break;
                  default:
                      viewHolder.imageView.setVisibility(View.GONE);
                      break;
              }
          } else {
          	viewHolder.imageView.setVisibility(View.GONE);
          } 
          ThemeUtils.setTextThemeColor(activity, (TextView)viewHolder.userNameView);
          viewHolder.userNameView.setText(blogItem.getUserName());
          if (ThemeSettings.isShowUserAvatar(activity)) {
              
              viewHolder.avatarView.setVisibility(ImageView.VISIBLE);
              
              ImageUtil.loadImageWithPlaceholder(activity,blogItem.getAvatar(),viewHolder.avatarView, (ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark) );
          } else {
        	  viewHolder.avatarView.setVisibility(ImageView.GONE);
          }
          
          viewHolder.moreView.setImageResource(ThemeUtils.selectByTheme(activity, R.drawable.cardview_moreicon,R.drawable.cardview_moreicon_dark));
          
          viewHolder.titleView.setText(blogItem.getBlogTitle());
          String userName = blogItem.getUserName();
          String timeStamp = blogItem.getTimeStamp();
          // The time and the short preview appear only when a user name and a usable timestamp
          // exist. Otherwise the time is blanked and the preview is hidden.
          if ((userName != null) && (timeStamp != null) && (!timeStamp.equals("")) && (!timeStamp.equals("null")))
          {
            int time = 0;
            try
            {
              // An unparsable timestamp leaves time at 0, which is still formatted and shown.
              time = Integer.parseInt(blogItem.getTimeStamp());
            }
            catch (Exception e)
            {
            }
            String dateString = null;
            if (TimeFormatSettingsFragment.isSmartTimeEnabled(activity)) {
              dateString = StringUtils.getSmartTimeText(activity, time);
            } else {
              dateString = StringUtils.formatTime(activity, time);
            }
            viewHolder.timeView.setText(dateString);
            if (ThemeSettings.isShowShortContent(activity))
            {
            	viewHolder.contentView.setVisibility(View.VISIBLE);
            	viewHolder.contentView.setText(blogItem.getPreview());
            }
            else
            {
            	viewHolder.contentView.setVisibility(View.GONE);
            }
          }
          else
          {
            viewHolder.timeView.setText("");
            viewHolder.contentView.setVisibility(View.GONE);
          }
          // Avatar taps open the poster's forum profile, but do nothing for RSS-backed forums.
          viewHolder.avatarView.setOnClickListener(new OnClickListener()
          {
            public final void onClick(View view) {
              if(!isRssForum){
                  new OpenForumProfileBuilder(activity, forumStatus.tapatalkForum.getId())
                          .setUserName(blogItem.getUserName())
                          .setUserId(blogItem.getUserId())
                          .setForum(forumStatus.tapatalkForum)
                          .setAvatarUrl(blogItem.getAvatar())
                          .setFromFeed(false).open();
              }
            }
          });
          viewHolder.moreView.setOnClickListener(new OnClickListener()
          {
            public final void onClick(View v)
            {
              // The dialog lists the share actions that ActionListAdapter loads for SHARE_ITEMS.
              ActionListAdapter mActionListAdapter = new ActionListAdapter(
                activity,
                5, 
                null, 
                ActionListAdapter.SHARE_ITEMS);
              mActionListAdapter.load();
              AlertDialog.Builder moreActionBuilder = new AlertDialog.Builder(activity);
              moreActionBuilder.setAdapter(mActionListAdapter, new DialogInterface.OnClickListener()
              {
                // which is not read, so choosing any entry shares the post; the tracking event
                // fires only for site type 3.
                public final void onClick(DialogInterface dialog,int which){
                  if (BlogListAdapter2.this.forumStatus.tapatalkForum.getSiteType() == 3)
                  {
                    TapatalkTracker.init();
                    TapatalkTracker.trackEvent("Blog Home : Action", 
                      "ActionType", "share", TapatalkTracker.TrackerType.ALL);
                  }
                  LinkShareHelper.share(BlogListAdapter2.this.activity, 
                    blogItem, BlogListAdapter2.this.forumStatus.getForumId(), 
                    BlogListAdapter2.this.forumStatus.tapatalkForum.getCms_url(), 
                    StringUtils.getShareAppUrl());
                }
              });

              moreActionBuilder.setTitle(blogItem.getBlogTitle());
              AlertDialog moreActionDialog = moreActionBuilder.create();
              moreActionDialog.show();
            }
          });

          // Counts of zero hide their views. A count of 1 uses the singular string, so a count of
          // 3 shows " · 3" followed by the plural likes string.
          int likeNumber = blogItem.getLikeNumber();
          int commentNumber = blogItem.getCommentNumber();
          if (likeNumber == 0)
          {
        	  viewHolder.likeNumberView.setVisibility(View.GONE);
          }
          else
          {
        	  viewHolder.likeNumberView.setVisibility(View.VISIBLE);
        	  viewHolder.likeNumberView.setText(new StringBuilder(" · ").append(likeNumber).append(likeNumber == 1?activity.getString(R.string.like):activity.getString(R.string.likes)).toString());
          }
          if (commentNumber == 0)
          {
        	  viewHolder.commentNumberView.setVisibility(View.GONE);
          }
          else
          {
        	  viewHolder.commentNumberView.setVisibility(View.VISIBLE);
        	  viewHolder.commentNumberView.setText(" · " + commentNumber + (commentNumber == 1?activity.getString(R.string.comment):activity.getString(R.string.comments)));
          }
          StringUtils.applyBottomMargin(activity, viewHolder.cardView, CardPositionStatus.margin_bottom);
          // The position captured at bind time and its current view type go to the listener; a
          // null listener makes the tap do nothing.
          viewHolder.cardView.setOnClickListener(new OnClickListener()
          {
            public final void onClick(View v)
            {
              if (listener != null) {
                listener.onItemClick(position, getItemViewType(position));
              }
            }
          });
      }
    }
    else if (viewType ==  2)
    {
    	final SignInCardViewHolder signInHolder = (SignInCardViewHolder)holder;
      
      // A forum that ForumLoader finds by this id hides the follow button; when it is not found,
      // tapping follow hides the button and posts the follow event.
      TapatalkForum forum = new ForumLoader().getForumById(activity, forumStatus.getForumId());
      signInHolder.followersView.setVisibility(View.VISIBLE);
      // Example: 12345 followers becomes "12,345 " plus the follower label in upper case, with
      // grouping from the default locale.
      String forumFollowers = new DecimalFormat("###,###").format(forumStatus.tapatalkForum.getTapatalkUserCount()) + " " + activity.getString(R.string.forum_follower_count).toUpperCase();
      signInHolder.followersView.setText(forumFollowers);
      if (forum != null)
      {
        signInHolder.followButton.setVisibility(View.GONE);
      }
      else
      {
        signInHolder.followButton.setVisibility(View.VISIBLE);
        signInHolder.followButton.setOnClickListener(new OnClickListener()
        {
          public final void onClick(View v)
          {
            signInHolder.followButton.setVisibility(View.GONE);
            EventBusPoster.loginCardFollowForum();
          }
        });
      }
      if (forumStatus.tapatalkForum.getSiteType() ==  3) {
          ImageUtil.loadImageWithPlaceholder(activity,forumStatus.tapatalkForum.getIconUrl(),signInHolder.iconView,R.drawable.blog_logo_default);
      } else{
          ImageUtil.loadImageWithPlaceholder(activity,forumStatus.tapatalkForum.getIconUrl(),signInHolder.iconView,R.drawable.forum_logo_default);
      }
      signInHolder.followersView.setText(forumFollowers);
      signInHolder.forumNameView.setText(forumStatus.tapatalkForum.getName());
      signInHolder.descriptionView.setText(forumStatus.tapatalkForum.getDescription());
      // The member-only note appears only when guests are not allowed.
      if (forumStatus.isGuestOkay())
      {
          signInHolder.memberOnlyView.setVisibility(View.GONE);
      }
      else
      {
          signInHolder.memberOnlyView.setText(R.string.guest_not_ok_description);
          signInHolder.memberOnlyView.setVisibility(View.VISIBLE);
      }
      String headerImageUrl = forumStatus.tapatalkForum.getHeaderImgUrl();
      if (!StringUtils.isEmpty(headerImageUrl)) {
          ImageUtil.loadImageWithPlaceholder(activity, headerImageUrl, signInHolder.bgImageView, R.drawable.home_cover_default_bg);
      } else {
          StringUtils.loadDefaultHeader(activity, forumStatus, signInHolder.bgImageView);
      }
      // The register button shows only when SSO registration is on and the host is a
      // SlidingMenuActivity whose flag is false; for other hosts its visibility is left unchanged.
      if (forumStatus.isSsoRegister())
      {
        if ((activity instanceof SlidingMenuActivity)) {
          if (!((SlidingMenuActivity)activity).flag) {
        	  signInHolder.registerButton.setVisibility(View.VISIBLE);
          } else {
        	  signInHolder.registerButton.setVisibility(View.GONE);
          }
        }
      }
      else {
    	  signInHolder.registerButton.setVisibility(View.GONE);
      }
      // Both button handlers cast the host to SlidingMenuActivity, so the card requires that kind
      // of activity.
      signInHolder.logInButton.setOnClickListener(new OnClickListener()
      {
        public final void onClick(View view) {
            ((SlidingMenuActivity)activity).reloadAccount();
        }
      });
      signInHolder.registerButton.setOnClickListener(new OnClickListener()
      {
        public final void onClick(View view)
        {
          ((SlidingMenuActivity)activity).showAccountSettings();
        }
      });
      // The close icon is hidden, but its handler still records the close time that addExtraItems
      // checks and removes the card marker.
      signInHolder.closeView.setVisibility(View.GONE);
      signInHolder.closeView.setOnClickListener(new OnClickListener()
      {
        public final void onClick(View view)
        {
          AppPrefs.getDefaultPrefs(activity).edit().putLong("feed_sign_in_card_time_new_" + forumStatus.getForumId(), System.currentTimeMillis()).apply();
          if (getItems().contains("view_type_sign_in_card"))
          {
            getItems().remove("view_type_sign_in_card");
            notifyDataSetChanged();
          }
        }
      });
      signInHolder.signLayout.setVisibility(View.GONE);
      signInHolder.userInfoLayout.setVisibility(View.GONE);
      StringUtils.applyBottomMargin(activity, signInHolder.itemView, CardPositionStatus.margin_bottom);
    }
    else if (viewType ==  1)
    {
    	// Header row: shows the selected category name, or the all-categories string when none is
    	// set or its name is empty.
    	CategoryViewHolder categoryViewHolder = (CategoryViewHolder)holder;
      
      if ((currentCategory != null) && 
        (!StringUtils.isEmpty(currentCategory
        .getCategoryName()))) {
        categoryViewHolder.nameView.setText(currentCategory.getCategoryName());
      } else {
        categoryViewHolder.nameView.setText(activity.getString(R.string.blogsallcategories));
      }
      // Tapping the header opens BlogCategoryActivity with the category URL, the current category,
      // the forum id and the selected position.
      categoryViewHolder.itemView.setOnClickListener(new OnClickListener()
      {
        public final void onClick(View view)
        {
          Intent i = new Intent(activity, BlogCategoryActivity.class);
          i.putExtra("category_url", categoryUrl);
          i.putExtra("current_category", currentCategory);
          i.putExtra("tapatalk_forum_id", forumStatus.getId());
          i.putExtra("select_position", selectPosition);
          activity .startActivity(i);
        }
      });
    }
    else if (viewType ==  3)
    {
      ((RecommendForumsViewHolder)holder).setForums(getForums());
      ((RecommendForumsViewHolder)holder).bind();
    }
    if (isSpecialType(viewType)) {
      getItems().get(position);
    }
    super.onBindViewHolder(holder, position);
  }
  
  /**
   * Inflates a layout per type handled here; each holder finds its own child views. Other types
   * come from the base class.
   */
  public final  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (viewType ==  0) {
      return new BlogViewHolder(this, LayoutInflater.from(activity).inflate(R.layout.blog, parent, false));
    }
    if (viewType ==  2) {
      return new SignInCardViewHolder(this, LayoutInflater.from(activity).inflate(R.layout.forumhome_sign_in_card, parent, false));
    }
    if (viewType ==  1) {
      return new CategoryViewHolder(this, LayoutInflater.from(activity).inflate(R.layout.blog_category_item, parent, false));
    }
    if (viewType ==  3) {
      return new RecommendForumsViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.layout_recommend_card_view, parent, false));
    }
    return super.onCreateViewHolder(parent, viewType);
  }
  
  /**
   * Shows the image view and sizes it before loading. With known original dimensions it scales to
   * contentWidth and clamps: an 800x600 image at width 984 gives 600 * 984 / 800 = 738, then is
   * clamped to the min and max. Otherwise it uses the minimum height and the item's preview image
   * URL.
   */
  private void loadPreviewImage(BlogViewHolder blogViewHolder, BlogListItem item)
  {
    blogViewHolder.imageView.setVisibility(View.VISIBLE);
    TopicPreviewInfoBean previewInfoBean = item.getPreviewInfoBean();
    if ((previewInfoBean != null) && (!StringUtils.isEmpty(previewInfoBean.getOriginUrl())) && (previewInfoBean.getOriginImgWidth() > 0) && (previewInfoBean.getOriginImgHeight() > 0))
    {
      int originImgWidth = item.getPreviewInfoBean().getOriginImgWidth();
      int originImgHeight = item.getPreviewInfoBean().getOriginImgHeight();
      int height = originImgHeight;
      // scale to the card width, then clamp between min and max height
      if (contentWidth > 0) {
        height = originImgHeight * contentWidth / originImgWidth;
      }
      if (height < imageMinHeight) {
        height = imageMinHeight;
      } else if (height > imageMaxHeight) {
        height = imageMaxHeight;
      }
      // Layout params are changed only when the measured height differs from the computed one.
      if (blogViewHolder.imageView.getHeight() != height) {
        blogViewHolder.imageView.getLayoutParams().height = height;
      }
      
      ImageUtil.loadImage(blogViewHolder.imageView.getContext(), item.getPreviewInfoBean().getOriginUrl(), blogViewHolder.imageView);
    }
    else
    {
      if (blogViewHolder.imageView.getHeight() != imageMinHeight) {
        blogViewHolder.imageView.getLayoutParams().height = imageMinHeight;
      }
      
      ImageUtil.loadImage(blogViewHolder.imageView.getContext(), item.getPreviewImage(), blogViewHolder.imageView);
    }
  }
}
