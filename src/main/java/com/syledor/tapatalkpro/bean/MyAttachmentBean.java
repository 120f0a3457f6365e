package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * A file the user attached somewhere; directory is where it is kept (its url). The directory
 * "default_type_loading_more" marks the list's loading row. createAt is in seconds, fileSize in bytes.
 */
public class MyAttachmentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String directory;
    private String originalName;
    private long createAt;
    private long fileSize;

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateAt() {
        return createAt;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * The icon group of a file name by its extension: "image", "doc", "txt", "pdf", "xml", "zip",
     * "dropbox", or "nuknow" when it has none or an unknown one.
     */
    public static String getAttachType(String name) {
        if (name == null) {
            return "nuknow";
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "nuknow";
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return "image";
            case "doc": case "docx": case "rtf": case "odt":
                return "doc";
            case "txt": case "log":
                return "txt";
            case "pdf":
                return "pdf";
            case "xml": case "html": case "htm":
                return "xml";
            case "zip": case "rar": case "7z": case "gz": case "tar":
                return "zip";
            case "dropbox":
                return "dropbox";
            default:
                return "nuknow";
        }
    }
}
