package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A file attached to a post or message: its id on the forum, its name, its url and whether the
 * viewer may open the full-size image.
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String attachmentId;
    private String fileName;
    private String url;
    private boolean canViewFullImage;

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCanViewFullImage(boolean canViewFullImage) {
        this.canViewFullImage = canViewFullImage;
    }
}
