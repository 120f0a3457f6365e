/*
 * Describes one card by id and tag, plus a link, image, text fields and an optional
 * TopicPreviewInfoBean. The id is set only in the constructor. getTag substitutes a fixed default
 * when the tag is null and stores it, so later calls agree.
 */
package com.syledor.tapatalkpro.bean;

public final class UniversalCardInfo {
    private String id;
	private String description;
	private String tag;
	private String link;
	private String imageUrl;
	private String title;
	private String subtitle;
    private String summary;
    private String content;

    public final String getId() {
        return id;
    }

    /**
     * The tag may be null here; getTag fills it in on first read.
     */
    public UniversalCardInfo(String id, String tag) {
        this.id = id;
		this.tag = tag;
    }

    /**
     * Null until setPreview is called.
     */
    private TopicPreviewInfoBean preview;

    public final void setPreview(TopicPreviewInfoBean preview) {
        this.preview = preview;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getTag() {
        // For example, new UniversalCardInfo("x", null).getTag() returns "tk-self-analyse", and
        // the field then keeps that value.
        if (tag == null) {
            tag = "tk-self-analyse";
        }
        return tag;
    }

    public final void setLink( String link) {
        this.link = link;
    }

    public final String getContent() {
        return content;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getLink() {
        return link;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getImageUrl() {
        return imageUrl;
    }


    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final TopicPreviewInfoBean getPreview() {
        return preview;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }
}
