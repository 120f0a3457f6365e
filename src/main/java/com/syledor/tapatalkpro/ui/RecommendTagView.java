/*
 * Feed tag chip that shows an InterestTag's display text and, optionally, its image.
 * setInterestTag stores the tag and redraws colors and icon for the current light or dark theme.
 * setInterestTagNOupdateUI only stores it. showImage is read only during setInterestTag, so it has
 * to be set first.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

public class RecommendTagView extends TagView {

    private Context context = null;

    private View rootView = null;
    private ImageView iconView = null;
    private TextView textView = null;

    private View frameView = null;

    private InterestTag tag = null;
    /**
     * Read only inside setInterestTag; changing it later has no effect until the next
     * setInterestTag.
     */
    private boolean showImage = true;

    public RecommendTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.tag_item_for_feed, this);
        iconView = (ImageView) rootView.findViewById(R.id.ob_tag_icon);
        frameView = rootView.findViewById(R.id.ob_tag_item_frame);
        textView = (TextView) rootView.findViewById(R.id.ob_tag_item_text);
    }

    @Override
    public InterestTag getInterestTag() {
        return tag;
    }

    private int cornerRadius = 0;

    public void setInterestTag(InterestTag tag) {
        this.tag = tag;
        textView.setText(tag.getTagDisplay());
        if (cornerRadius == 0) {
            cornerRadius = DensityUtils.dpToPx(context,14.0f);
        }
        // The theme is checked on every bind, so a chip rebound after a theme change picks up the
        // new colors.
        if (ThemeSettings.isLightTheme(context)) {
            rootView.setBackgroundResource(R.color.all_white);
            frameView.setBackgroundResource(R.drawable.feed_trend_border);
            textView.setTextColor(getResources().getColor(R.color.text_gray_8e));
        } else {
            rootView.setBackgroundResource(R.color.background_gray_2c);
            frameView.setBackgroundResource(R.drawable.feed_trend_border_dark);
            textView.setTextColor(getResources().getColor(R.color.all_white));
        }
        if (showImage) {
            iconView.setVisibility(View.VISIBLE);
            // The placeholder matches the theme and is shown while the image loads or when it
            // cannot be loaded.
            int placeholderId = ThemeSettings.isLightTheme(context) ? R.drawable.feed_trend_default_icon : R.drawable.feed_trend_default_icon_dark;
            ImageUtil.loadImageWithPlaceholder(context, tag.getImgUrl(), iconView, placeholderId);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes what getInterestTag returns but leaves the text and icon showing the previous tag.
     */
    public void setInterestTagNOupdateUI(InterestTag tag) {
        this.tag = tag;
    }

    public void setShowImage(boolean show) {
        this.showImage = show;
    }



}
