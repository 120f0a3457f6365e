/*
 * Binds one private-message row in a list: avatar, sender or recipient names, time, subject, short
 * content preview, unread marker and background. The constructor looks up the views, fixes the
 * theme-dependent colours once, and wires click and long-click listeners that report the adapter
 * position. bindView then fills the row for one message. For the names, bindView passes the raw
 * list through limitNames, which caps it at three entries, and setUserNames joins them into one
 * text with a clickable span per name that opens that user's forum profile.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.HtmlTagHandler;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.settings.DateSettings;
import com.syledor.tapatalkpro.settings.DisplaySettings;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.EmojiImageGetter;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalkpro.util.TabSelectListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.view.FontLoader;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.roundedimageview.RoundedImageView;

import java.util.ArrayList;

final class PmViewHolder extends RecyclerView.ViewHolder {
    private RoundedImageView avatarView;
    private TextView usernameView;
    private TextView timeView;
    private TextView titleView;
    private TextView contentView;
    private ImageView unreadIcon;
    /**
     * Read once at construction, so the holder keeps this theme for its lifetime; a theme change
     * needs new holders.
     */
    private boolean isLightTheme;
    /**
     * Placeholder drawable for avatar loading, chosen to match the theme.
     */
    private int defaultAvatar;

    PmViewHolder(View view, final ViewClickListener clickListener, final TabSelectListener longClickListener) {
        super(view);
        avatarView = (RoundedImageView) view.findViewById(R.id.notificationmessage_usericon);
        usernameView = (TextView) view.findViewById(R.id.notificationmessage_username);
        ThemeUtils.setTextThemeColor(view.getContext(), usernameView);
        timeView = (TextView) view.findViewById(R.id.notificationmessage_time);
        titleView = (TextView) view.findViewById(R.id.notificationmessage_title);
        contentView = (TextView) view.findViewById(R.id.notificationmessage_content);
        unreadIcon = (ImageView) view.findViewById(R.id.uneadicon);
        usernameView.setSingleLine();
        isLightTheme = ThemeSettings.isLightTheme(view.getContext());
        if (isLightTheme) {
            defaultAvatar = R.drawable.default_avatar;
            usernameView.setTextColor(ActivityCompat.getColor(view.getContext(), R.color.text_black));
        } else {
            defaultAvatar = R.drawable.default_avatar_dark;
            usernameView.setTextColor(ActivityCompat.getColor(view.getContext(), R.color.text_gray_cc));
        }
        titleView.setPadding(0, 0, 0, 0);
        if (clickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A position of -1 means the holder has no adapter position, for example while
                    // its item is being removed, so the click is dropped.
                    if (getAdapterPosition() != -1) {
                        clickListener.onViewClick(v, getAdapterPosition());
                    }
                }
            });
            // Avatar taps report through the same listener but pass the avatar view, so the
            // listener can tell the two apart by view.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (getAdapterPosition() != -1) {
                        clickListener.onViewClick(v, getAdapterPosition());
                    }
                }
            });
        }
        if (longClickListener != null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed when there is no position.
                    if (getAdapterPosition() == -1) {
                        return false;
                    }
                    longClickListener.onTabSelected(getAdapterPosition());
                    return true;
                }
            });
        }
    }

    // Keeps the first two distinct names, then the third name or an "and N others" entry.
    private ArrayList<String> limitNames(ArrayList<String> names) {
        // Example: [a, a, b, c, d] keeps a, skips the duplicate a, then at index 2 sees five
        // names, so it adds the others entry formatted with 3 and returns [a, others]. [a, b, c]
        // returns all three. The count is size minus two, taken before duplicates are dropped.
        ArrayList<String> result = new ArrayList<>();
        if (names != null && names.size() != 0) {
            int i = 0;
            while (i < names.size()) {
                if (i < 2) {
                    if (!result.contains(names.get(i))) {
                        result.add(names.get(i));
                    }
                    i++;
                    continue;
                }
                // Only index 2 reaches here, since the method returns right after handling it.
                if (names.size() == 3) {
                    result.add(names.get(i));
                } else if (names.size() > 3) {
                    result.add(String.format(itemView.getContext().getString(R.string.notificationmsg_others),
                            names.size() - 2));
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Does nothing for a null or empty list, leaving whatever text the view had; bindView clears
     * it first. One name is used as is, two are joined by the localized and string, and three
     * become 'first, second and third'. Entries past the third are ignored, which limitNames
     * already guarantees.
     */
    private void setUserNames(TextView view, ArrayList<String> names, final PrivateMessage message,
            final boolean isInbox, final ForumStatus status) {
        if (names != null && names.size() != 0) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            Activity context = (Activity) itemView.getContext();
            String text;
            if (names != null && names.size() != 0) {
                if (names.size() == 1) {
                    text = names.get(0);
                } else if (names.size() == 2) {
                    text = names.get(0) + context.getString(R.string.notificationmsg_and) + names.get(1);
                } else {
                    text = names.get(0) + ", " + names.get(1)
                            + context.getString(R.string.notificationmsg_and) + names.get(2);
                }
            } else {
                text = "";
            }
            if (!StringUtils.isEmpty(text)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // The "others" entry is not clickable when there are more than three recipients.
                for (int i = 0; i < names.size() && (isInbox || i != 2 || message.getMsgTo().size() <= 3); i++) {
                    final String name = names.get(i);
                    final int index = i;
                    // The first name starts at 0, the last ends at the text's end, and a middle
                    // one follows the first name and ', '. Example: if the and string is ' and ',
                    // then [Ann, Bob, Cy] gives 'Ann, Bob and Cy' with spans 0-3, 5-8 and 13-15.
                    int start = i == 0 ? 0 : i == names.size() - 1 ? text.length() - name.length()
                            : names.get(0).length() + 2;
                    builder.setSpan(new ClickableSpan() {
                        @Override public void onClick(View widget) {
                            UserInfo info = new UserInfo();
                            // Inbox rows show only the sender, so every span opens the sender's
                            // profile by the message's sender id. Outbox spans look up the
                            // recipient id at the same index and open a profile only for the first
                            // two positions, and only when such an id exists.
                            if (isInbox) {
                                info.initUserInfo(name, message.getMsgFromId(), null);
                                new OpenForumProfileBuilder((Activity) itemView.getContext(), status.tapatalkForum.getId())
                                        .setUserName(info.getUsername()).setUserId(info.getUserid())
                                        .setForum(status.tapatalkForum).setAnimated(false).open();
                            } else if (!StringUtils.isEmptyList(message.getMsgToUserid())
                                    && message.getMsgToUserid().size() > index && index < 2) {
                                info.initUserInfo(name, (String) message.getMsgToUserid().get(index), null);
                                new OpenForumProfileBuilder((Activity) itemView.getContext(), status.tapatalkForum.getId())
                                        .setUserName(info.getUsername()).setUserId(info.getUserid())
                                        .setForum(status.tapatalkForum).setAnimated(false).open();
                            }
                        }

                        // Draws each name in a medium sans-serif face in the theme's blue, without
                        // the default link underline.
                        @Override public void updateDrawState(TextPaint paint) {
                            super.updateDrawState(paint);
                            FontLoader.loadFont(itemView.getContext());
                            paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                            paint.setTextSize(paint.getTextSize());
                            paint.setColor(ThemeUtils.getBlueTextColorInt(itemView.getContext()));
                            paint.setUnderlineText(false);
                        }
                    }, start, name.length() + start, 0);
                }
                view.setMovementMethod(LinkMovementMethod.getInstance());
                view.setText(builder);
            }
        }
    }

    public final void bindView(ForumStatus status, boolean isInbox, PrivateMessage message) {
        // Holders are reused, so the oval avatar shape is restored on every bind before the
        // multi-recipient case may switch it off.
        avatarView.setOval(true);
        avatarView.setCornerRadius(R.dimen.cardview_usericon_radius);
        String iconUrl;
        if (isInbox) {
            iconUrl = message.getIconUrl();
        } else if (!StringUtils.isEmptyList(message.getMsgTo()) && message.getMsgTo().size() != 1) {
            avatarView.setOval(false);
            avatarView.setCornerRadius(R.dimen.cardview_forumicon_radius);
            iconUrl = "drawable://2130839701";
        } else {
            iconUrl = message.getIconUrl();
        }
        ImageUtil.loadAvatarWithPlaceholder(status.getId().intValue(), iconUrl, avatarView, defaultAvatar);
        // The date setting picks either relative time from the timestamp or the message's own
        // formatted send date.
        if (DateSettings.isRelativeTime(itemView.getContext())) {
            timeView.setText(StringUtils.formatRelativeTime(itemView.getContext(), (long) message.getTimeStamp()));
        } else {
            timeView.setText(message.getSentDateString(itemView.getContext()));
        }
        titleView.setText(message.getMsgSubject());
        if (message.getShortContent() != null) {
            // Quote entities are turned back into quotes before BBCode emoji parsing, and the
            // result is rendered as HTML with emoji images. A null preview clears the view so a
            // reused row shows no stale text.
            String content = message.getShortContent().replaceAll("&quot;", "\"");
            EmojiImageGetter imageGetter = new EmojiImageGetter(itemView.getContext());
            Spanned spanned = Html.fromHtml(BBcodeUtil.parseAllShortContentEmoji(content, status), imageGetter,
                    new HtmlTagHandler());
            contentView.setText(spanned);
        } else {
            contentView.setText("");
        }
        // State 1 marks the message unread: the marker shows and the text uses full-contrast
        // colours. Read messages hide the marker and turn gray only when the gray-read display
        // setting is on; otherwise they keep the unread colours.
        if (message.getMsgState() == 1) {
            unreadIcon.setVisibility(View.VISIBLE);
            if (isLightTheme) {
                titleView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_black_1a));
                contentView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_black));
            } else {
                titleView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.all_white));
                contentView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_cc));
            }
        } else {
            unreadIcon.setVisibility(View.GONE);
            if (DisplaySettings.isGrayReadEnabled(itemView.getContext())) {
                if (isLightTheme) {
                    titleView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_7b));
                    contentView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_7b));
                } else {
                    titleView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.forum_title_color));
                    contentView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.forum_title_color));
                }
            } else if (isLightTheme) {
                titleView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_black_1a));
                contentView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_black));
            } else {
                titleView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.all_white));
                contentView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_cc));
            }
        }
        // Cleared first because setUserNames leaves the text alone when it gets no names.
        usernameView.setText("");
        if (isInbox) {
            if (message.getMsgFrom() != null) {
                ArrayList<String> names = new ArrayList<>();
                // An inbox row names only the sender, preferring the display name over the login
                // name; without a sender, the name stays empty.
                if (message.getMsgFromDisplay() != null) {
                    names.add(message.getMsgFromDisplay());
                    setUserNames(usernameView, limitNames(names), message, true, status);
                } else {
                    names.add(message.getMsgFrom());
                    setUserNames(usernameView, limitNames(names), message, true, status);
                }
            }
        } else if (message.getMsgToString() != null) {
            setUserNames(usernameView, limitNames(message.getMsgTo()), message, false, status);
        }
        // Selected rows take the theme background; others get a fixed light or dark colour, which
        // is reset on every bind.
        if (message.isSelected()) {
            ThemeUtils.setThemeBackground((Activity) itemView.getContext(), itemView);
        } else if (isLightTheme) {
            itemView.setBackgroundColor(ActivityCompat.getColor(itemView.getContext(), R.color.white_f8f8f8));
        } else {
            itemView.setBackgroundColor(ActivityCompat.getColor(itemView.getContext(), R.color.background_black_2f3132));
        }
    }
}
