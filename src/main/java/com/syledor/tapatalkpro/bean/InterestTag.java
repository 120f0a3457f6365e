/*
 * An interest tag with numeric id, name, display name, status, feed flag, list order, image URL
 * and optional child tags, built from JSON, from a plain name, or through custom serialization.
 * getTag(JSONObject) accepts two JSON shapes and recurses into "children" to build a tree.
 * Equality and hashing use only the trimmed name, compared case-insensitively, so tags with
 * different ids but the same name count as equal. Wrapper carries a whole list as one Serializable
 * object.
 */
package com.syledor.tapatalkpro.bean;

import android.content.Context;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.JsonConfigReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestTag implements ForumItem, Serializable {

    private static final long serialVersionUID = -8929283044901962196L;

    private int id = 0;
    private String tag = "";
    private String tagDisplay = "";
    private int status = 0;
    private int drawableId = 0;
    private boolean isShowInFeed = true;
    private int mListOrder = 0;
    private String imgUrl;
    private List<InterestTag> mChildTags = null;

    private boolean isSubscribed = false;

    @Deprecated
    private int postNumber = 0;

    public InterestTag() {
    }

    public InterestTag(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    /**
     * The context is not used; this only delegates to getTag(String).
     */
    public static InterestTag getTag(Context context, String share_tag) {
        return getTag(share_tag);
    }

    /**
     * Returns null for an empty name; otherwise both name and display name are set to the input
     * and the id is 0.
     */
    public static InterestTag getTag(String tagName) {
        InterestTag tag = null;
        if (!StringUtils.isEmpty(tagName)) {
            tag = new InterestTag();
            tag.setTag(tagName);
            tag.setTagDisplay(tagName);
            tag.setId(0);
        }
        return tag;
    }

    public static InterestTag getTag(JSONObject tagObj) {
        if (tagObj == null)
            return null;
        InterestTag tag = new InterestTag();
        JsonConfigReader reader = new JsonConfigReader(tagObj);

        //tag id
        if (reader.has("tag_id")){
            tag.setId(reader.getInt("tag_id"));
        }else {
            tag.setId(reader.getInt("id"));
        }

        //tag name
        if (reader.has("tag") || reader.has("tag_display")){
            tag.setTag(reader.optString("tag", ""));
            tag.setTagDisplay(reader.optString("tag_display", ""));
        }else {
            tag.setTag(reader.optString("name", ""));
            tag.setTagDisplay(reader.optString("display_name", ""));
        }

        tag.setPostNumber(reader.getInt("count"));
        tag.setStatus(reader.getInt("status"));
        tag.setIsShowInFeed(reader.getBoolean("feed"));
        tag.setListOrder(reader.optInteger("list_order", 0));

        //get tag image url
        if (!StringUtils.isEmpty(reader.optString("icon_url", ""))){
            tag.setImgUrl(reader.optString("icon_url", ""));
        }else {
            tag.setImgUrl(reader.optString("image_url", ""));
        }

        //get children tag
        JSONArray childrenTags = reader.optJSONArray("children");
        // Children are parsed by calling this method again, so nesting of any depth becomes a
        // tree; null entries are skipped, and the list stays null when there is no "children"
        // array.
        if (childrenTags != null){
            if (tag.mChildTags == null){
                tag.mChildTags = new ArrayList<>();
            }
            for (int index = 0; index < childrenTags.length(); index++){
                InterestTag childTag = getTag(childrenTags.optJSONObject(index));
                if (childTag != null)
                    tag.mChildTags.add(childTag);
            }
        }
        return tag;
    }

    /**
     * Field initializers do not run here, so any field not read keeps its language default (0,
     * false or null). Reads are in three try blocks matching writeObject, so a failure in a later
     * group keeps the fields already read in earlier groups.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        try {
            tag = (String) in.readObject();
            tagDisplay = (String) in.readObject();
            // Ints and booleans were written as boxed objects, so they come back through
            // readObject and are unboxed by these casts.
            postNumber = (Integer) in.readObject();
            isSubscribed = (Boolean) in.readObject();
            id = (Integer) in.readObject();
        } catch (Exception e) {
        }
        try {
            status = (Integer) in.readObject();
            isShowInFeed = (boolean) in.readObject();
            mListOrder = (int) in.readObject();
            imgUrl = (String) in.readObject();
        } catch (Exception e) {
        }

        try {
            // The child list is read as a whole object, and each child comes back through this
            // same readObject.
            mChildTags = (List<InterestTag>) in.readObject();
        }catch (Exception e){

        }


    }

    /**
     * Must write in the same three groups and the same order that readObject reads them.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            out.writeObject(tag);
            out.writeObject(tagDisplay);
            out.writeObject(postNumber);
            out.writeObject(isSubscribed);
            out.writeObject(id);
        } catch (Exception e) {
        }
        try {
            out.writeObject(status);
            out.writeObject(isShowInFeed);
            out.writeObject(mListOrder);
            out.writeObject(imgUrl);

        } catch (Exception e) {
        }
        try {
            out.writeObject(mChildTags);
        }catch (Exception e){

        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof InterestTag))
            return false;

        InterestTag other = (InterestTag) obj;

        // Compares only the raw tag fields, not getTag's fallback to the display name, and returns
        // false whenever either is null.
        if (tag == null || other.tag == null)
            return false;
        return tag.trim().equalsIgnoreCase(other.tag.trim());

    }

    /**
     * Caches the resource id of a drawable named "ob_tag_" plus the id; because 0 marks "not
     * computed", a failed lookup is tried again on the next call.
     */
    public int getDrawableId(Context context) {
        if (drawableId == 0) {
            if (StringUtils.isEmptyNumber(this.getId())) {
                drawableId = 0;
            } else {
                StringBuilder sb = new StringBuilder().append("ob_tag_").append(this.getId());
                drawableId = StringUtils.getDrawableIdByName(context, sb.toString());
            }

        }
        return drawableId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Falls back to the display name when the tag is empty, and to "" when both are empty.
     */
    public String getTag() {
        if (!StringUtils.isEmpty(tag)) {
            return tag;
        } else if (!StringUtils.isEmpty(tagDisplay)) {
            return tagDisplay;
        } else {
            return "";
        }
    }

    public void setTag(String tag) {
        // Trims so the stored name already matches the trimmed form that equals and hashCode
        // compare.
        this.tag = (tag != null ? tag.trim() : tag);

    }

    /**
     * The reverse of getTag: display name first, then the tag, then "".
     */
    public String getTagDisplay() {
        if (!StringUtils.isEmpty(tagDisplay)) {
            return tagDisplay;
        } else if (!StringUtils.isEmpty(tag)) {
            return tag;
        } else {
            return "";
        }
    }

    public void setTagDisplay(String tagDisplay) {
        this.tagDisplay = tagDisplay;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isShowInFeed() {
        return isShowInFeed;
    }

    public void setIsShowInFeed(boolean isShowInFeed) {
        this.isShowInFeed = isShowInFeed;
    }

    @Override
    public int getListOrder() {
        return mListOrder;
    }

    @Override
    public void setListOrder(int listOrder) {
        mListOrder = listOrder;
    }

    @Override
    public String toString() {
        return tag + " - " + tagDisplay;
    }

    @Override
    public String getOrderKey() {
        return getTag();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Deprecated
    public void setPostNumber(int number) {
        this.postNumber = number;
    }

    @Override
    public int hashCode() {
        // Folds each code point to upper and then lower case to agree with equalsIgnoreCase in
        // equals. For example "Ab" gives 'a' = 97, then 31*97 + 'b' (98) = 3105, the same as for
        // "aB ".
        String t = tag.trim();
        int h = 0;
        for (int i = 0; i < t.length(); ) {
            int c = t.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            i += Character.charCount(c);
        }
        return h;
    }

    public List<InterestTag> getChildTags() {
        return mChildTags;
    }

    public void setChildTags(List<InterestTag> childTags) {
        mChildTags = childTags;
    }

    /**
     * Holds an ArrayList of tags so the whole list can be passed as a single Serializable value.
     */
    public static class Wrapper implements Serializable {

        private static final long serialVersionUID = -7965559541453823125L;

        private ArrayList<InterestTag> items;

        public Wrapper(ArrayList<InterestTag> items) {
            this.items = items;
        }

        public ArrayList<InterestTag> getItems() {
            return items;
        }

        public void setItems(ArrayList<InterestTag> items) {
            this.items = items;
        }

    }
}
