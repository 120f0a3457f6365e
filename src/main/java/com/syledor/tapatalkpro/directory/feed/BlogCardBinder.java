/*
 * Binds one blog article into a topic-style card holder. bindCard reads the article, its forum
 * when it has one, and the theme, photo and smart-time settings. It then writes the name, icon,
 * title, preview, picture and time into whichever holder views exist. Every view is null-checked,
 * so a layout without some of them still binds. The topic-only views are hidden on each call, and
 * the subforum line is then reused for the author.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.view.View;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.settings.TimeFormatSettingsFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

/**
 * Fills a discussion card with a blog article: its forum (name and logo) on top, the title, the
 * preview text, the picture when there is one and photos are on, and the time. The topic-only
 * parts of the card (replies, views, status icons, reply block) are hidden.
 */
public class BlogCardBinder {
    private final Activity activity;

    public BlogCardBinder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when either argument is null, leaving the views as they were.
     */
    public final void bindCard(BlogCardHolder holder, BlogListItem blog) {
        if (holder == null || blog == null) {
            return;
        }
        boolean light = ThemeSettings.isLightTheme(activity);
        TapatalkForum forum = blog.getTapatalkForum();
        // The forum object wins over the article's own forum fields; with no forum object, the
        // name and logo come from the article itself.
        String forumName = forum != null ? forum.getName() : blog.getForumName();
        String forumLogo = forum != null ? forum.getIconUrl() : blog.getForumLogo();
        if (holder.forumOrUserName != null) {
            // An empty forum name falls back to the author's name, and the icon below switches to
            // the author's avatar in the same case, so the name and picture stay matched.
            holder.forumOrUserName.setText(StringUtils.isEmpty(forumName) ? blog.getUserName() : forumName);
        }
        if (holder.forumOrUserIcon != null) {
            // The placeholder drawable follows the theme: the light icon on a light theme, the
            // dark one otherwise.
            ImageUtil.loadImageWithPlaceholder(activity, StringUtils.isEmpty(forumName) ? blog.getAvatar() : forumLogo,
                    holder.forumOrUserIcon, light ? R.drawable.forum_defaulticon : R.drawable.forum_defaulticon_dark);
        }
        if (holder.title != null) {
            holder.title.setText(blog.getBlogTitle());
        }
        if (holder.content != null) {
            // An empty preview sets the text view to GONE; a non-empty one sets VISIBLE again
            // because an earlier call may have hidden it.
            if (StringUtils.isEmpty(blog.getPreview())) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(blog.getPreview());
            }
        }
        if (holder.photo != null) {
            // The picture shows only when the article has a preview image and the photo setting is
            // on; otherwise the view is hidden.
            if (!StringUtils.isEmpty(blog.getPreviewImage()) && ThemeSettings.isPhotoEnabled(activity)) {
                holder.photo.setVisibility(View.VISIBLE);
                ImageUtil.loadImage(activity, blog.getPreviewImage(), holder.photo);
            } else {
                holder.photo.setVisibility(View.GONE);
            }
        }
        if (holder.time != null) {
            // The dateline is narrowed to int; when it is 0, the article's time stamp string is
            // converted instead.
            int time = (int) blog.getDateline();
            if (time == 0) {
                time = StringUtils.toInt(blog.getTimeStamp());
            }
            holder.time.setText(TimeFormatSettingsFragment.isSmartTimeEnabled(activity)
                    ? StringUtils.getSmartTimeText(activity, time) : StringUtils.formatTime(activity, time));
        }
        // Views that only a topic card uses; each non-null one is hidden on every call.
        View[] topicOnly = {holder.replyPoint, holder.replyNumber, holder.viewPoint, holder.viewNumber,
                holder.subforumPoint, holder.subforumName, holder.statusIconLayout, holder.replyLayout,
                holder.markReadIcon, holder.unreadTag, holder.recommendTagHeadLayout};
        for (View view : topicOnly) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        // This must run after the hiding loop, which has just hidden subforumName. It is shown
        // again only to carry the author's name; with an empty author it stays hidden.
        if (holder.subforumName != null && !StringUtils.isEmpty(blog.getUserName())) {
            holder.subforumName.setVisibility(View.VISIBLE);
            holder.subforumName.setText(blog.getUserName());
        }
    }
}
