package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * One subforum row of a notification's display list (kept in NotificationData's serialized list).
 */
public class SubforumDisplayItemBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
