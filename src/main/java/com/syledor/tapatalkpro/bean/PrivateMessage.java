/*
 * Models one private message and converts the forum's box and message structs into it and into
 * cache rows. createPMBean reads each field through text and toInt, so values of any type go
 * through ValueConverter, and it fills the recipient lists. createMessageList runs createPMBean on
 * each struct of a box answer and copies the result into ConversationCache rows. getSentDateString
 * and getTimeStamp turn the stored time into display text or seconds.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tools.net.ValueConverter;
import android.content.Context;

import com.syledor.tapatalkpro.cache.ConversationCache;
import com.syledor.tapatalkpro.forum.pm.MessageTask.BoxType;
import com.syledor.tapatalkpro.net.EngineResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One private message of a box, as the forum's get_box / get_message structs give it. Strings may
 * arrive as byte[] (base64). msgState 1 is unread; other states are read.
 */
public class PrivateMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgId;
    private String boxId;
    private boolean inbox;
    private int msgState;
    private String msgFrom;
    private String msgFromId;
    private String msgFromDisplay;
    /**
     * This list and msgToUserid run in parallel: id i belongs to recipient i. Both are filled
     * together, and an id may be null.
     */
    private ArrayList<String> msgTo = new ArrayList<String>();
    private ArrayList<String> msgToUserid = new ArrayList<String>();
    private String iconUrl;
    private String msgSubject;
    private String shortContent;
    private String textBody;
    private String timeString;
    /**
     * There are two time sources: sentDate from the struct and timeStamp in seconds. createPMBean
     * derives timeStamp from sentDate when the struct has no timestamp.
     */
    private Date sentDate;
    private int timeStamp;
    private boolean selected;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgid(String msgId) {
        this.msgId = msgId;
    }

    public String getBoxId() {
        return boxId;
    }

    public boolean isInbox() {
        return inbox;
    }

    public void setInbox(boolean inbox) {
        this.inbox = inbox;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public String getMsgFromId() {
        return msgFromId;
    }

    public String getMsgFromDisplay() {
        return msgFromDisplay;
    }

    public ArrayList<String> getMsgTo() {
        return msgTo;
    }

    /**
     * The recipients' names joined with ", ", or null when there are none.
     */
    public String getMsgToString() {
        // Example: recipients "a" and "b" give "a, b", and a single name is returned alone, with
        // no separator.
        if (msgTo == null || msgTo.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String name : msgTo) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(name);
        }
        return builder.toString();
    }

    public ArrayList<String> getMsgToUserid() {
        return msgToUserid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMsgSubject() {
        return msgSubject;
    }

    public void setMsgSubject(String msgSubject) {
        this.msgSubject = msgSubject;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getTextBody() {
        return textBody;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    /**
     * Seconds since the epoch, 0 when the forum gave none.
     */
    public int getTimeStamp() {
        return timeStamp;
    }

    /**
     * The forum's own time text when it sent one, else the sent date in the device's date and
     * time format, else "".
     */
    public String getSentDateString(Context context) {
        if (timeString != null && timeString.length() > 0) {
            return timeString;
        }
        Date date = sentDate;
        if (date == null && timeStamp > 0) {
            // Multiplies by 1000L so the arithmetic is done in long and can't overflow int:
            // 1600000000 seconds becomes 1600000000000 ms.
            date = new Date(timeStamp * 1000L);
        }
        if (date == null) {
            return "";
        }
        // The date, a space, then the time, each in the device's own format.
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Builds a message from one struct of the box list (or of get_message). The box id and the
     * inbox flag come from the box the message was read from.
     */
    public static PrivateMessage createPMBean(HashMap map, Context context, String boxId, boolean inbox) {
        PrivateMessage pm = new PrivateMessage();
        pm.boxId = boxId;
        pm.inbox = inbox;
        pm.msgId = text(map.get("msg_id"));
        pm.msgState = toInt(map.get("msg_state"));
        pm.msgFrom = text(map.get("msg_from"));
        pm.msgFromId = text(map.get("msg_from_id"));
        pm.msgFromDisplay = text(map.get("msg_from_display_name"));
        pm.iconUrl = text(map.get("icon_url"));
        pm.msgSubject = text(map.get("msg_subject"));
        pm.shortContent = text(map.get("short_content"));
        pm.textBody = text(map.get("text_body"));
        // Only a real Date is taken; a sent_date of any other type leaves sentDate null.
        if (map.get("sent_date") instanceof Date) {
            pm.sentDate = (Date) map.get("sent_date");
        }
        pm.timeStamp = toInt(map.get("timestamp"));
        // A missing or zero timestamp is rebuilt from sentDate in whole seconds, so 1600000000123
        // ms gives 1600000000.
        if (pm.timeStamp == 0 && pm.sentDate != null) {
            pm.timeStamp = (int) (pm.sentDate.getTime() / 1000L);
        }
        Object to = map.get("msg_to");
        if (to instanceof Object[]) {
            for (Object item : (Object[]) to) {
                if (item instanceof HashMap) {
                    HashMap user = (HashMap) item;
                    String name = text(user.get("username"));
                    // A recipient may carry username or user_name. A struct with neither is
                    // skipped in both lists, which keeps them aligned.
                    if (name == null) {
                        name = text(user.get("user_name"));
                    }
                    if (name != null) {
                        pm.msgTo.add(name);
                        pm.msgToUserid.add(text(user.get("user_id")));
                    }
                }
            }
        }
        return pm;
    }

    /**
     * Turns a box list answer into rows for the local message cache (type 1: the sender is kept
     * in the row's own fields). Rows are keyed by forum and message id, so a second fetch of the
     * same box replaces them.
     */
    public static ArrayList<ConversationCache> createMessageList(EngineResponse response, TapatalkForum forum,
            BoxType boxType, String boxId) {
        ArrayList<ConversationCache> rows = new ArrayList<ConversationCache>();
        // Any unexpected shape returns an empty list, never null: a null response, a body that
        // isn't a map, no forum, or a list that is missing or isn't an array.
        if (response == null || !(response.getResponse() instanceof HashMap) || forum == null) {
            return rows;
        }
        Object list = ((HashMap) response.getResponse()).get("list");
        if (!(list instanceof Object[])) {
            return rows;
        }
        boolean inbox = boxType == BoxType.Inbox;
        for (Object item : (Object[]) list) {
            if (!(item instanceof HashMap)) {
                continue;
            }
            // A null context is passed, since only the struct and the box details are needed here.
            PrivateMessage pm = createPMBean((HashMap) item, null, boxId, inbox);
            ConversationCache row = new ConversationCache();
            row.setType(1);
            row.setForumId(String.valueOf(forum.getId()));
            row.setThreadId(pm.msgId);
            row.setTitle(forum.getName());
            row.setSubject(pm.msgSubject);
            row.setSummary(pm.shortContent);
            // Without a sentDate the row's date comes from timeStamp, and when both are missing it
            // is new Date(0), the epoch.
            row.setDate(pm.sentDate != null ? pm.sentDate : new Date(pm.timeStamp * 1000L));
            row.setUsername(pm.msgFrom);
            row.setDisplayName(pm.msgFromDisplay);
            row.setUserId(pm.msgFromId);
            row.setAvatarUrl(pm.iconUrl);
            // The row flag is true only for state 1, the unread state.
            row.setFlag(pm.msgState == 1);
            // The box id is stored as the row's tag.
            row.setTag(boxId);
            rows.add(row);
        }
        return rows;
    }

    private static String text(Object value) {
        // A null value stays null; anything else is turned into text by ValueConverter.
        return value == null ? null : ValueConverter.asString(value);
    }

    private static int toInt(Object value) {
        // 0 is passed to ValueConverter as the default value.
        return ValueConverter.convert(value, 0);
    }
}
