package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * One push notification as stored and passed to the forum screen: forum id, post id and type. The
 * shown notification's id is the hash of fid + pid + type (or fid + type, or type).
 */
public class PushDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fid;
    private String pid;
    private String type;

    public PushDataBean(String fid, String pid, String type) {
        this.fid = fid;
        this.pid = pid;
        this.type = type;
    }

    public String getFid() {
        return fid;
    }

    public String getPid() {
        return pid;
    }

    public String getType() {
        return type;
    }
}
