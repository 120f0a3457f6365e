/*
 * Shows a mixed feed in a RecyclerView: topic cards, blog cards, date or text header rows, a
 * trailing loading row, and a single no-data row. Two parallel lists hold the state: viewTypes has
 * a string tag for each row, and items has the object to show. Each loader (setPostItems,
 * setMixedItems, setNoData, addLoading) fills both lists in step, so index i means the same row in
 * both. getItemViewType turns the tag into one of the int constants, onCreateViewHolder picks a
 * layout and holder for it, and onBindViewHolder fills the holder from the item and sends taps to
 * the ItemClickListener.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.settings.TimeFormatSettingsFragment;
import com.syledor.tapatalkpro.util.CardPositionStatus;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class MixedItemAdapter extends RecyclerView.Adapter {

    /**
     * Row tags, kept the same length and order as items; getItemViewType reads this list, while
     * getItemCount reads the other.
     */
    private List<String> viewTypes = new ArrayList<String>();
    /**
     * Row contents: a Topic, a BlogListItem, a Long in seconds or a String for headers, the
     * loading tag string, or the NO_DATA Integer.
     */
    private List<Object> items = new ArrayList<Object>();

    ItemClickListener listener;

    private LayoutInflater inflater;
    private Context context;

    public MixedItemAdapter(Context context, ItemClickListener listener) {
        this.listener = listener;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fills textView with a relative time for a timestamp in seconds; a timestamp of 0 leaves the
     * text empty.
     */
    private static void setTimeText(Context context, long timestamp, TextView textView) {
        String timeString = "";
        if (timestamp != 0) {
            if (TimeFormatSettingsFragment.isSmartTimeEnabled(context)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                // getTimeInMillis counts from the epoch, so the time zone set above does not
                // change this value; the zone only affects fields read from calendar.
                Long current = Long.valueOf(calendar.getTimeInMillis() / 1000);
                Long delta = current - timestamp;
                // Up to 60 seconds counts as just now, and so does any timestamp in the future,
                // where delta is negative.
                if (delta <= 60) {
                    timeString = context.getString(R.string.time_style_justnow);
                } else if (delta < 3600) {// min
                    // Whole minutes, rounded down: 150 seconds gives 2 and the plural string,
                    // while 61 to 119 seconds gives 1 and the singular string.
                    Long deltaMin = delta / 60;
                    timeString = String.format(deltaMin == 1 ? context.getString(R.string.time_style_minue) : context.getString(R.string.time_style_minues), deltaMin);
                } else if (delta < 86400) {//hour
                    // 7200 to 10799 seconds gives 2 hours; 3600 to 7199 seconds gives 1 and the
                    // singular string.
                    Long deltaHour = delta / 3600;
                    timeString = String.format(deltaHour == 1 ? context.getString(R.string.time_style_hour) : context.getString(R.string.time_style_hours), deltaHour);
                } else {//smart date
                    Date date = new Date(timestamp * 1000);
                    // Adds the year only when the item's year is earlier than the current year
                    // read from calendar; a date in the current year shows just month and day.
                    if (calendar.get(Calendar.YEAR) - (date.getYear() + 1900) > 0) {
                        timeString = new SimpleDateFormat("MMM dd, yyyy").format(date);
                    } else {
                        timeString = new SimpleDateFormat("MMM dd").format(date);
                    }
                }
            } else {
                // Without smart time, the wording comes entirely from StringUtils.formatTimeAgo.
                timeString = StringUtils.formatTimeAgo(context, timestamp);
            }
        }
        textView.setText(timeString);
    }

    /**
     * Replaces all rows with the single no-data row and refreshes; its item is the NO_DATA
     * Integer, and onBindViewHolder draws nothing into it.
     */
    public void setNoData() {
        viewTypes.clear();
        items.clear();
        viewTypes.add("view_object_nodata");
        items.add(Integer.valueOf(NO_DATA));
        notifyDataSetChanged();
    }

    /**
     * Any String becomes a title row showing it, and anything else becomes a post row. This does
     * not notify, so the caller must.
     */
    public void setPostItems(List<Object> posts) {
        viewTypes.clear();
        items.clear();
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i) instanceof String) {
                viewTypes.add("view_object_title");
                items.add(posts.get(i));
            } else {
                viewTypes.add("view_object_post");
                items.add(posts.get(i));
            }
        }
    }

    /**
     * Appends the loading row to both lists without notifying, so the caller must refresh; calling
     * it twice adds two loading rows.
     */
    public void addLoading() {
        items.add("view_object_loading");
        viewTypes.add("view_object_loading");
    }

    /**
     * A Long becomes a date header, a Topic a post card and a BlogListItem a blog card. Any other
     * object is dropped from both lists, which keeps them aligned. Like setPostItems, this does
     * not notify.
     */
    public void setMixedItems(List<Object> list) {
        viewTypes.clear();
        items.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Long) {
                viewTypes.add("view_object_title");
                items.add(list.get(i));
            } else if (list.get(i) instanceof Topic) {
                viewTypes.add("view_object_post");
                items.add(list.get(i));
            } else if (list.get(i) instanceof BlogListItem) {
                viewTypes.add("view_object_blog");
                items.add(list.get(i));
            }
        }
    }


    /**
     * Checks the last tag and the last item separately, removes each one that is the loading row,
     * then refreshes. A list whose last entry is not the loading row is left as it is.
     */
    public void removeLoading() {
        if (viewTypes.size() > 0) {
            String size = viewTypes.get(viewTypes.size() - 1);
            if ((size) != null && "view_object_loading".equals(size)) {
                viewTypes.remove(viewTypes.size() - 1);
            }
        }
        if (items.size() > 0) {
            Object size = items.get(items.size() - 1);
            // Every item is compared by its string form, so only an item whose text equals the
            // loading tag is removed.
            if (size != null && "view_object_loading".equals(String.valueOf(size))) {
                items.remove(items.size() - 1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unrecognised tags, including view_object_nodata, map to NO_DATA.
        if ("view_object_post".equals(viewTypes.get(position))) {
            return POST;
        } else if ("view_object_title".equals(viewTypes.get(position))) {
            return TITLE;
        } else if ("view_object_loading".equals(viewTypes.get(position))) {
            return LOADING;
        } else if ("view_object_blog".equals(viewTypes.get(position))) {
            return BLOG;
        }
        return NO_DATA;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = getItemViewType(position);
        // Each branch also checks the holder and item classes, so a mismatched pair leaves the row
        // unbound instead of throwing.
        if (itemViewType == POST) {
            Object object = items.get(position);
            if (viewHolder instanceof PostViewHolder && object instanceof Topic) {
                final PostViewHolder holder = (PostViewHolder) viewHolder;
                final Topic topic = (Topic) object;
                holder.bottomDivider.setVisibility(View.VISIBLE);
                holder.iconView.setCornerRadius(R.dimen.cardview_forumicon_radius);
                // Loads the forum logo, using a light or dark default icon as the placeholder
                // depending on the theme.
                ImageUtil.loadImageWithPlaceholder(context, topic.getForumLogoUrl(), holder.iconView, ThemeUtils.selectByTheme(context, R.drawable.forum_defaulticon, R.drawable.forum_defaulticon_dark));
                holder.forumNameView.setText(topic.getForumName());
                holder.titleView.setText(topic.getTitle());
                holder.contentView.setText(topic.getShortContent());
                setTimeText(context, topic.getDateLine(), holder.timeView);
                // A tap on the card opens the topic, while a tap on the header opens its forum.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTopicClick(topic);
                    }
                });
                holder.forumInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onForumClick(topic);
                    }
                });
                // context must be an Activity here, or this cast throws.
                StringUtils.applyCardPosition((Activity) context, holder.cardView, CardPositionStatus.no_margin);
            }
        } else if (itemViewType == BLOG) {
            Object object = items.get(position);
            if (viewHolder instanceof PostViewHolder && object instanceof BlogListItem) {
                final PostViewHolder holder = (PostViewHolder) viewHolder;
                final BlogListItem item = (BlogListItem) object;
                holder.bottomDivider.setVisibility(View.VISIBLE);
                // Uses the same card as a topic, but the icon shows the author's avatar with the
                // user icon radius.
                holder.iconView.setCornerRadius(R.dimen.cardview_usericon_radius);
                ImageUtil.loadImageWithPlaceholder(context, item.getAvatar(), holder.iconView, ThemeUtils.selectByTheme(context, R.drawable.forum_defaulticon, R.drawable.forum_defaulticon_dark));
                holder.forumNameView.setText(item.getUserName());
                holder.titleView.setText(item.getBlogTitle());
                holder.contentView.setText(item.getContent());
                setTimeText(context, item.getDateline(), holder.timeView);
                // A tap on the card opens the blog, while a tap on the header opens its author.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBlogClick(item);
                    }
                });
                holder.forumInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUserClick(item);
                    }
                });
                StringUtils.applyCardPosition((Activity) context, holder.cardView, CardPositionStatus.no_margin);
            }
        } else if (itemViewType == TITLE) {
            Object object = items.get(position);
            // Long headers are day titles added by setMixedItems; String headers added by
            // setPostItems show their text as it is.
            if (viewHolder instanceof TitleViewHolder && object instanceof Long) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                Long timestamp = (Long) object;
                TtfTypeTextView titleView = titleViewHolder.titleView;
                //smart day
                Date date = new Date(System.currentTimeMillis());
                Calendar today = Calendar.getInstance();
                Calendar lastOnlineday = Calendar.getInstance();
                today.setTimeZone(TimeZone.getTimeZone("gmt"));
                lastOnlineday.setTimeZone(TimeZone.getTimeZone("gmt"));
                today.setTime(date);
                Date lastdate = new Date(timestamp * 1000);
                lastOnlineday.setTime(lastdate);
                // The row counts as today when year, month and day match in GMT between now and
                // the timestamp, which is in seconds.
                boolean isToday = (today.get(Calendar.YEAR) == lastOnlineday.get(Calendar.YEAR)) && (today.get(Calendar.MONTH) == lastOnlineday.get(Calendar.MONTH)) && (today.get(Calendar.DAY_OF_MONTH) == lastOnlineday.get(Calendar.DAY_OF_MONTH));
                // Any other date is shown as MM dd, yyyy when its year is before the current one,
                // and as MM-dd plus the short weekday name within the current year.
                titleView.setText(isToday ? context.getString(R.string.today) : (today.get(Calendar.YEAR) - (lastdate.getYear() + 1900) > 0 ? new SimpleDateFormat("MM dd, yyyy").format(lastdate) : new SimpleDateFormat("MM-dd E").format(lastdate)));
                // Date headers hide their top divider.
                titleViewHolder.dividerView.setVisibility(View.GONE);
            } else if (viewHolder instanceof TitleViewHolder && object instanceof String) {
                ((TitleViewHolder) viewHolder).titleView.setText((String) object);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // POST and BLOG share the card layout and PostViewHolder, and onBindViewHolder tells them
        // apart by type. NO_DATA reuses LoadingViewHolder with the empty-state layout.
        if (viewType == POST) {
            View view = inflater.inflate(R.layout.discussioncard_layout, viewGroup, false);
            holder = new PostViewHolder(this, view);
        } else if (viewType == TITLE) {
            View view = inflater.inflate(R.layout.people_online_title, viewGroup, false);
            holder = new TitleViewHolder(this, view);
        } else if (viewType == LOADING) {
            View view = inflater.inflate(R.layout.recycler_loading_more, viewGroup, false);
            holder = new LoadingViewHolder(this, view);
        } else if (viewType == NO_DATA) {
            View view = inflater.inflate(R.layout.notopiclayout, viewGroup, false);
            holder = new LoadingViewHolder(this, view);
        } else if (viewType == BLOG) {
            View view = inflater.inflate(R.layout.discussioncard_layout, viewGroup, false);
            holder = new PostViewHolder(this, view);
        }
        // Stays null for any int outside the constants, which getItemViewType never returns.
        return holder;
    }

    /**
     * View type ids returned by getItemViewType; NO_DATA is also the Integer stored as the no-data
     * row's item.
     */
    public final static int POST = 0;
    public final static int TITLE = 1;
    public final static int LOADING = 2;
    public final static int NO_DATA = 3;
    public final static int BLOG = 4;
}
