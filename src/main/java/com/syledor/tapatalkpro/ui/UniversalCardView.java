/*
 * Shows one link from a post's BBcode in one of three forms: link text, an inline video thumbnail
 * handled by ImageDownloader2, or a rich card with preview image, title, source logo and summary.
 * The constructor registers the view with its PostContentHost, takes any cached UniversalCardInfo
 * for the link from the host's map and calls bindCard. bindCard picks the form from whether card
 * info exists and what its tag is, and it is public, so it can be called again with new info.
 * Every click path ends in openLink, which resolves forum-hosted links in-app through LinkResolver
 * and sends the rest to an ACTION_VIEW intent.
 */
package com.syledor.tapatalkpro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.LinkWrapper;
import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.ImageBean;
import com.syledor.tapatalkpro.bean.PostContentHost;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UniversalCardInfo;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.ForumBean;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.link.LinkResolver;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.BBcodeUtil.BBElement;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.tk.IntentUtil;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.SyledorGalleryActivity;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.imagedownload.ImageDownloader2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class UniversalCardView extends FrameLayout implements ForumBean {
    /**
     * Card info currently bound; null keeps the link-text form, and openLink then works from the
     * raw link.
     */
    UniversalCardInfo card;
    private TextView linkText;
    private ViewStub detailStub;
    /**
     * Inflated rich card, null until bindCard first takes that branch; openLink records a card
     * click only once it exists.
     */
    View detailView;
    private View downloadView;
    private ImageView previewImage;
    int forumId;
    private boolean fullImage;
    private boolean lightTheme;
    private PostContentHost cardHost;
    private BBElement element;
    String link;
    private String description;
    private int contentWidth;
    private int imageHeight;
    private ViewGroup container;

    public UniversalCardView(@NonNull Context context, BBElement bbElement, PostContentHost postContentHost, int forumId, boolean fullImage) {
        super(context);
        this.forumId = forumId;
        this.fullImage = fullImage;
        this.lightTheme = ThemeSettings.isLightTheme(context);
        // Adds this view to the host's card list and, when the host keeps a finished-image list,
        // adds an ImageBean whose forum is this view.
        postContentHost.addUniversalCardViews(this);
        if (postContentHost.getImageBeansFinished() != null) {
            ImageBean imageBean = new ImageBean();
            imageBean.setForum(this);
            postContentHost.getImageBeansFinished().add(imageBean);
        }

        this.cardHost = postContentHost;
        this.element = bbElement;
        this.link = bbElement.getValue();
        this.description = bbElement.getDescription();
        // Example: a 1080 px wide screen with a 16 px margin gives 1080 - 2 * 16 = 1048.
        this.contentWidth = (int) ((float) getContext().getResources().getDisplayMetrics().widthPixels - getContext().getResources().getDimension(R.dimen.activity_lone_horizontal_margin) * 2.0F);
        this.imageHeight = (int) getContext().getResources().getDimension(R.dimen.trending_topic_image_height);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root, so container is this view itself and
        // later addView calls append to it.
        this.container = (ViewGroup) layoutInflater.inflate(R.layout.layout_universal_card, this, true);
        UniversalCardInfo universalCardInfo = null;
        // Cached info is keyed by the link; a missing map or key binds null, which shows plain
        // link text.
        if (postContentHost.getUniversalCardsMap() != null) {
            universalCardInfo = (UniversalCardInfo) postContentHost.getUniversalCardsMap().get(this.link);
        }

        this.bindCard(universalCardInfo);
    }

    /**
     * A link counts as the forum's own when it contains the forum's host URL. Such links go
     * through LinkResolver when there is no card or its tag is tk-self-analyse or topic;
     * everything else opens externally.
     */
    private void openLink() {
        ForumLoader loader = new ForumLoader();
        TapatalkForum forum = loader.getForumById(getContext(), this.forumId);
        // The forum stored under forumId wins; the current forum of a BaseForumActivity context is
        // only the fallback.
        if (forum == null && getContext() instanceof com.syledor.tapatalkpro.forum.BaseForumActivity) forum = ((com.syledor.tapatalkpro.forum.BaseForumActivity) getContext()).getCurrentForum();
        boolean isTapatalkForumLink = forum != null ? link.contains(forum.getHostUrl()) : false;
        if (isTapatalkForumLink && (card == null || "tk-self-analyse".equalsIgnoreCase(card.getTag()) || "topic".equalsIgnoreCase(card.getTag()))) {
            // The card summary, when present, is the address to resolve; otherwise the raw link is
            // used.
            String key = card == null || StringUtils.isEmpty((CharSequence) card.getSummary()) ? this.link : this.card.getSummary();
            // Resolution runs on the io scheduler, is delivered on the main thread and is bound to
            // the activity lifecycle; the context must be a BaseActivity here.
            LinkResolver.resolve((BaseActivity) getContext(), key, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(((BaseActivity) getContext()).bindToLifecycle()).subscribe(new Subscriber<LinkWrapper>() {
                final public void onCompleted() {
                    Log.v("Rx", "linkWrapper onCompleted");
                }

                final public void onError(Throwable e) {
                    Log.v("Rx", "linkWrapper onError", e);
                    openView(link);
                }

                final public void onNext(LinkWrapper linkWrapper) {
                    Log.v("Rx", "linkWrapper " + linkWrapper.toString());
                    LinkResolver.open((BaseActivity) getContext(), linkWrapper);
                }
            });
        } else {
            String url;
            if (this.card == null) {
                url = this.link;
            } else {
                url = StringUtils.isEmpty((CharSequence) this.card.getSummary()) ? this.card.getId() : this.card.getSummary();
            }

            // Facebook video tags are rewritten to the Facebook video embed address: both
            // [fb]123[/fb] (group 2) and [fb=123/] (group 4) yield the id 123.
            if (url.toLowerCase().startsWith("[fb")) {
                Pattern p = Pattern.compile("(\\[fb](\\d+)\\[/?fb\\])|(\\[fb\\s*?=?\\s*?(\\d+)\\s*?/?\\])", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(url);
                String fbIdText = null;
                // Each match overwrites fbIdText, so with several tags the last one's id is used.
                while (m.find()) {
                    if (StringUtils.notEmpty(m.group(2))) {
                        fbIdText = m.group(2);
                    } else {
                        fbIdText = m.group(4);
                    }
                }

                // With no id found, url stays the original bracketed text and goes to openView
                // unchanged.
                if (StringUtils.notEmpty(fbIdText)) {
                    url = "https://www.facebook.com/video/embed?video_id=" + fbIdText;
                }
            }

            openView(url);
        }

        // A click is counted only when a rich card has been inflated and card info is bound.
        if (detailView != null && card != null) {
            TapatalkTracker.getInstance().trackCardClick();
        }

    }

    /**
     * Opens url with an ACTION_VIEW intent, or shows a short toast when no installed app can
     * handle it.
     */
    private void openView(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (IntentUtil.canHandleIntent(getContext(), intent)) {
                getContext().startActivity(intent);
            } else {
                Toast.makeText(getContext(), R.string.no_app_to_handle_intent, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets up the link text only on the first call; later calls leave the view as it is, including
     * any visibility that bindCard has set.
     */
    private void showLinkText() {
        if (linkText == null) {
            linkText = container.findViewById(R.id.link_text);
            linkText.setTextIsSelectable(true);
            // Deleted posts get gray text with an extra paint flag, quoted links get a muted theme
            // color, and other links get the theme's normal text color.
            if (this.cardHost.isDeleted()) {
                linkText.setTextColor(Color.GRAY);
                linkText.setPaintFlags(linkText.getPaintFlags() | 16);
            } else if (this.element.isQuote()) {
                if (this.lightTheme) {
                    linkText.setTextColor(ActivityCompat.getColor(this.getContext(), R.color.all_gray));
                } else {
                    linkText.setTextColor(ActivityCompat.getColor(this.getContext(), R.color.divider1_l));
                }
            } else {
                if (this.lightTheme) {
                    linkText.setTextColor(ActivityCompat.getColor(this.getContext(), R.color.text_black_3b));
                } else {
                    linkText.setTextColor(Color.WHITE);
                }
            }

            linkText.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    openLink();
                }
            });
            StringBuilder htmlText = new StringBuilder();
            if (this.link != null && this.link.toLowerCase().startsWith("[fb")) {
                htmlText.append(this.link);
            } else {
                // Builds an anchor to the link whose visible text is the description, or the link
                // itself when the description is empty.
                htmlText.append("<a href = \"").append(this.link).append("\">").append(StringUtils.isEmpty((CharSequence) this.description) ? this.link : this.description).append("</a>");
            }

            linkText.setText(Html.fromHtml(htmlText.toString()));
        }

    }

    @Override
    public final void refreshPreview() {
        // Reloads only for a built card with a preview, and is skipped while the image holds a
        // GifDrawable, so an animated image already shown stays.
        if (this.card != null && this.previewImage != null && this.card.getPreview() != null && !(this.previewImage.getDrawable() instanceof GifDrawable)) {
            ImageUtil.loadAvatarWithPlaceholder(this.forumId, this.card.getPreview().getOriginUrl(), this.previewImage, 0);
        }

    }

    /**
     * No card gives link text, tag tk-self-analyse gives the video form or link text, and any
     * other tag gives the rich card. The rich card hides the link text and the video view; the
     * video form hides the others only when it is first built.
     */
    public final void bindCard(UniversalCardInfo card) {
        this.card = card;
        if (this.card == null) {
            showLinkText();
        } else if ("tk-self-analyse".equals(this.card.getTag())) {
            // Only links containing one of these four video-host strings can get the video form;
            // others fall back to link text.
            if (!this.link.contains("youtube.com") && !this.link.contains("youtu.be") && !this.link.contains("dailymotion") && !this.link.contains("vimeo")) {
                showLinkText();
            } else {
                String thumbnail = this.link;
                // youtube.com links go through the YouTube BBcode conversion with the [img] tags
                // stripped, leaving the image URL; for other hosts thumbnail stays the link
                // itself.
                if (this.link.contains("youtube.com")) {
                    thumbnail = BBcodeUtil.dealWithYoutubeBBCode("[URL]" + this.link + "[/URL]").replaceAll("(?i)\\[img\\](.+?)\\[/img\\]", "$1");
                }

                // The thumbnail must contain one of these markers, so youtu.be, dailymotion and
                // vimeo links pass only if the link itself contains one.
                if (!thumbnail.contains("http://img.youtube.com/vi/") && !thumbnail.contains("dailymotion.com/thumbnail/video") && !thumbnail.contains("pt.tapatalk.com/vimeo.php?id=")) {
                    showLinkText();
                } else if (this.downloadView == null) {
                    if (this.linkText != null) {
                        this.linkText.setVisibility(GONE);
                    }

                    if (this.detailView != null) {
                        this.detailView.setVisibility(GONE);
                    }

                    // An attachment with no id and full-image access, plus an IMAGELINK element
                    // carrying the thumbnail, go to ImageDownloader2 with the forum status cached
                    // for forumId.
                    Attachment attachmentAttachment = new Attachment();
                    attachmentAttachment.setAttachmentId((String) null);
                    attachmentAttachment.setCanViewFullImage(true);
                    attachmentAttachment.setFileName(this.description);
                    attachmentAttachment.setUrl(this.link);
                    BBElement mBBcodeElement = new BBElement();
                    mBBcodeElement.setYoutubeThumbnail(thumbnail);
                    mBBcodeElement.setValue(this.link, ForumStatusCache.getInstance().getStatus(this.forumId));
                    mBBcodeElement.setType("IMAGELINK");
                    this.downloadView = new ImageDownloader2(ForumStatusCache.getInstance().getStatus(this.forumId), this.cardHost, mBBcodeElement, (Activity) getContext(), attachmentAttachment, this.fullImage);
                    this.container.addView(this.downloadView);
                }
            }
        } else {
            if (this.linkText != null) {
                this.linkText.setVisibility(GONE);
            }

            if (this.downloadView != null) {
                this.downloadView.setVisibility(GONE);
            }

            // The stub is inflated and filled only on the first rich-card bind; a later card keeps
            // the first card's displayed content, while click handlers read the newly bound card.
            if (this.detailStub == null) {
                this.detailStub = container.findViewById(R.id.card_detail_stub);
                this.detailView = this.detailStub.inflate();
                TextView desLinkText = this.detailView.findViewById(R.id.des_link_text);
                // Shown only when non-empty and different from the link both as written and after
                // HTML unescaping; a description a&amp;b with link a&b is hidden.
                if (StringUtils.notEmpty(this.description) && !this.description.equals(this.link) && !org.apache.commons.lang.StringEscapeUtils.unescapeHtml(this.description).equals(this.link)) {
                    desLinkText.setText(Html.fromHtml("<a href=\"" + this.link + "\">" + this.description + "</a>"));
                    desLinkText.setOnClickListener(new OnClickListener() {
                        public final void onClick(View v) {
                            openLink();
                        }
                    });
                } else {
                    desLinkText.setVisibility(GONE);
                }

                this.previewImage = this.detailView.findViewById(R.id.preview_image);
                TextView title = this.detailView.findViewById(R.id.title);
                TextView shortContent = this.detailView.findViewById(R.id.short_content);
                ImageView logoView = this.detailView.findViewById(R.id.logo);
                TextView cardTypeTextView = this.detailView.findViewById(R.id.card_type_text);
                View playVideoIcon = this.detailView.findViewById(R.id.play_video_icon);
                // Without a preview URL the whole image area is hidden.
                if (this.card.getPreview() != null && (!StringUtils.isEmpty((CharSequence) this.card.getPreview().getOriginUrl()))) {
                    if ("video".equalsIgnoreCase(this.card.getPreview().getType())) {
                        playVideoIcon.setVisibility(VISIBLE);
                    }

                    // Width is the measured width, or contentWidth before layout, minus twice the
                    // in-post horizontal padding.
                    int imgWidth = (this.getWidth() > 0 ? this.getWidth() : this.contentWidth) - this.getContext().getResources().getDimensionPixelOffset(R.dimen.horizontal_padding_in_post) * 2;
                    int imgHeight = this.imageHeight;
                    if (this.card.getPreview().getOriginImgWidth() > 0 && this.card.getPreview().getOriginImgHeight() > 0) {
                        // Keeps the source aspect ratio when both source dimensions are positive:
                        // a 1000 x 500 image at width 600 gets height 300. Otherwise the fixed
                        // trending image height is used.
                        imgHeight = (int) ((float) this.card.getPreview().getOriginImgHeight() / ((float) this.card.getPreview().getOriginImgWidth() * 1.0F) * (float) imgWidth);
                    }

                    this.previewImage.setLayoutParams(new FrameLayout.LayoutParams(imgWidth, imgHeight));
                    this.previewImage.setOnClickListener(new OnClickListener() {
                        public final void onClick(View v) {
                            // Video previews open the link; other previews open the gallery with
                            // this one image at position 0.
                            if ("video".equalsIgnoreCase(card.getPreview().getType())) {
                                openLink();
                            } else {
                                Intent i = new Intent(getContext(), SyledorGalleryActivity.class);
                                ArrayList<String> list = new ArrayList();
                                list.add(card.getPreview().getOriginUrl());
                                i.putExtra("data", list);
                                i.putExtra("tapatalk_forum_id", forumId);
                                i.putExtra("position", 0);
                                getContext().startActivity(i);
                            }
                        }
                    });
                } else {
                    this.detailView.findViewById(R.id.image_area).setVisibility(GONE);
                }

                if (StringUtils.isEmpty((CharSequence) this.card.getContent())) {
                    title.setVisibility(GONE);
                } else {
                    title.setText(this.card.getContent());
                }

                // The tag picks the logo and label; topic falls back to a fixed label when the
                // card description is empty, and unknown tags show the card description.
                if ("topic".equalsIgnoreCase(this.card.getTag())) {
                    ImageUtil.loadImage(getContext(), "drawable://2130837623", logoView);
                    cardTypeTextView.setText(StringUtils.isEmpty((CharSequence) card.getDescription()) ? "Tapatalk" : this.card.getDescription());
                } else if (this.card.getTag().toLowerCase().contains("facebook")) {
                    ImageUtil.loadImage(getContext(), "drawable://2130839589", logoView);
                    cardTypeTextView.setText("Facebook");
                } else if ("youtube".equalsIgnoreCase(this.card.getTag())) {
                    ImageUtil.loadImage(getContext(), "drawable://2130840461", logoView);
                    cardTypeTextView.setText("Youtube");
                } else if ("twitter".equalsIgnoreCase(this.card.getTag())) {
                    ImageUtil.loadImage(getContext(), "drawable://2130840430", logoView);
                    cardTypeTextView.setText("Twitter");
                    // Twitter cards let the short-content line grow without a line limit.
                    shortContent.setMaxLines(Integer.MAX_VALUE);
                } else if ("instagram".equalsIgnoreCase(this.card.getTag())) {
                    ImageUtil.loadImage(getContext(), "drawable://2130839816", logoView);
                    cardTypeTextView.setText("Instagram");
                } else {
                    ImageUtil.loadImage(getContext(), "drawable://2130837758", logoView);
                    cardTypeTextView.setText(this.card.getDescription());
                }

                // Short content is the image URL and the link joined by a middle dot, or just the
                // link when there is no image URL.
                shortContent.setText(StringUtils.notEmpty(this.card.getImageUrl()) ? this.card.getImageUrl() + " · " + this.card.getLink() : this.card.getLink());
                if (this.lightTheme) {
                    this.detailView.findViewById(R.id.container).setBackground(ActivityCompat.getDrawable(this.getContext(), R.drawable.universal_card_bg_light));
                }

                this.detailView.setOnClickListener(new OnClickListener() {
                    public final void onClick(View v) {
                        openLink();
                    }
                });
                // Loads the preview right away; previewImage was just assigned, which
                // refreshPreview requires.
                this.refreshPreview();
            }
        }
    }

    @Override
    public final View getDisplayedView() {
        return this;
    }

    public final String getLink() {
        return this.link;
    }
}
