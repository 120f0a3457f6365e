/*
 * Plain data holder for a cached announcement (id, title and body), stored through the
 * AnnouncementDao that CacheDaoSession registers for this class.
 */
package com.syledor.tapatalkpro.cache;

public class Announcement {

    /**
     * Boxed Long, so an unset id is null rather than 0.
     */
    private Long announcementId;

    private String title;
    private String body;

    public Announcement() {
    }

    public Announcement(Long announcementId, String title, String body) {
        this.announcementId = announcementId;
        this.title = title;
        this.body = body;
    }

    public final Long getAnnouncementId() {
        return announcementId;
    }

    public final void setAnnouncementId(Long announcementId) {
        this.announcementId = announcementId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getBody() {
        return body;
    }
}
