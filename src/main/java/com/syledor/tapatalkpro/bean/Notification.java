/*
 * Holds a snapshot of notification counters together with the list of NotificationData entries
 * they belong to, as a Serializable bean built on ItemBean. Every counter and badge number is a
 * plain int that starts at 0 and is set on its own. Nothing here keeps the total in step with the
 * per-category values, so whoever fills this object must set each one.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Notification extends ItemBean implements Serializable {
    /**
     * Fixed stream identifier; changing it makes previously serialized instances unreadable as
     * this class.
     */
    private static final long serialVersionUID = -4540980089926343910L;
    private int unreadSubCount = 0;
    private int unreadMeCount = 0;
    private int unreadMsgCount = 0;
    private int unreadTotalCount = 0;
    private int countSinceLastvisit = 0;
    /**
     * Starts as an empty list, so a fresh instance returns null here only after
     * setNotificationDatas is given null.
     */
    private ArrayList<NotificationData> notificationDatas = new ArrayList<NotificationData>();
    
    /**
     * Badge numbers are kept apart from the unread counts above; no code here derives one from the
     * other.
     */
    private int subBadgeNumber = 0;
    private int youBadgeNumber = 0;
    private int totalBadgeNumber = 0;
    public int getCountSinceLastvisit() {
        return countSinceLastvisit;
    }
    /**
     * Returns the live list, so adding or removing entries through it changes this object's
     * contents.
     */
    public ArrayList<NotificationData> getNotificationDatas() {
        return notificationDatas;
    }
    public int getSubBadgeNumber() {
        return subBadgeNumber;
    }
    public int getTotalBadgeNumber() {
        return totalBadgeNumber;
    }
    public int getUnreadMeCount() {
        return unreadMeCount;
    }
    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }
    public int getUnreadSubCount() {
        return unreadSubCount;
    }
    public int getUnreadTotalCount() {
        return unreadTotalCount;
    }
    public int getYouBadgeNumber() {
        return youBadgeNumber;
    }
    public void setCountSinceLastvisit(int countSinceLastvisit) {
        this.countSinceLastvisit = countSinceLastvisit;
    }
    
    /**
     * Stores the caller's list reference as is, so later changes to that list show up here.
     */
    public void setNotificationDatas(ArrayList<NotificationData> notificationDatas) {
        this.notificationDatas = notificationDatas;
    }
    public void setSubBadgeNumber(int subBadgeNumber) {
        this.subBadgeNumber = subBadgeNumber;
    }
    public void setTotalBadgeNumber(int totalBadgeNumber) {
        this.totalBadgeNumber = totalBadgeNumber;
    }
    public void setUnreadMeCount(int unreadMeCount) {
        this.unreadMeCount = unreadMeCount;
    }
    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }
    public void setUnreadSubCount(int unreadSubCount) {
        this.unreadSubCount = unreadSubCount;
    }
    public void setUnreadTotalCount(int unreadTotalCount) {
        this.unreadTotalCount = unreadTotalCount;
    }
    public void setYouBadgeNumber(int youBadgeNumber) {
        this.youBadgeNumber = youBadgeNumber;
    }

    
}
