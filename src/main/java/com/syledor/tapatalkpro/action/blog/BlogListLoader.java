package com.syledor.tapatalkpro.action.blog;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostContentBean;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tools.net.JsonConfigReader;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a forum's blogs from its CMS, which answers JSON at the URLs the callers build:
 * "?tapatalk=blogs&page=&perpage=[&category=]" gives {"result", "total", "blogs": [blog]},
 * "?tapatalk=category" gives {"result", "categories": [{id, name, count, parent}]} and
 * "?tapatalk=blog&blog_id=" gives {"result", "blog": blog with its "content"}. A blog is {blog_id,
 * title, preview, preview_image, timestamp, user_id, username, avatar, category_id, url, link,
 * comment_count, like_count}. Answers come on the main thread; a failed request gives an empty
 * list (or null for one blog).
 */
public class BlogListLoader {
    private static final Pattern BLOCK = Pattern.compile("(?is)\\[(img|url|quote|code|spoiler)([= ][^\\]]*)?\\](.*?)\\[/\\1\\]");
    private static final Pattern LINK = Pattern.compile("(?is)\\[url(?:=([^\\]]*))?\\](.*?)\\[/url\\]");

    private final Activity activity;
    private final ForumStatus forumStatus;

    public BlogListLoader(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public void loadBlogs(String url, final BlogListListener listener) {
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                ArrayList<BlogListItem> items = new ArrayList<>();
                JSONArray blogs = obj instanceof JSONObject ? ((JSONObject) obj).optJSONArray("blogs") : null;
                for (int i = 0; blogs != null && i < blogs.length(); i++) {
                    JSONObject blog = blogs.optJSONObject(i);
                    if (blog != null) {
                        items.add(toItem(blog));
                    }
                }
                if (listener != null) {
                    listener.onBlogsLoaded(items);
                }
            }
        });
    }

    /** The categories are also cached under the URL, where the blog list looks for them first. */
    public void loadCategories(final String url, final CategoryListListener listener) {
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                ArrayList<BlogListItem> categories = new ArrayList<>();
                JSONArray array = obj instanceof JSONObject ? ((JSONObject) obj).optJSONArray("categories") : null;
                for (int i = 0; array != null && i < array.length(); i++) {
                    JsonConfigReader category = new JsonConfigReader(array.optJSONObject(i));
                    BlogListItem item = new BlogListItem();
                    item.setIsCatagory(true);
                    item.setCategoryId(category.optString("id", "0"));
                    item.setCategoryName(category.optString("name", ""));
                    item.setCategoryCount(category.optString("count", "0"));
                    item.setCategoryParent(category.optString("parent", "0"));
                    item.setTapatalkForumId(forumId());
                    categories.add(item);
                }
                if (obj != null && activity != null) {
                    CacheManager.getInstance(activity).put(url, new ArrayList<>(categories));
                }
                if (listener != null) {
                    listener.onCategoriesLoaded(categories);
                }
            }
        });
    }

    /**
     * One blog post as the detail screen reads it: title = the blog id, imageUrl = its title,
     * forumId = its web address, topicId = the "read more" link, forumName = its time (seconds),
     * subtitle = its comment count, and the content split into BBCode blocks.
     */
    public void load(String url, final BlogListCallback callback) {
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                JSONObject blog = obj instanceof JSONObject ? ((JSONObject) obj).optJSONObject("blog") : null;
                if (callback != null) {
                    callback.onBlogLoaded(blog == null ? null : toPost(blog));
                }
            }
        });
    }

    private String forumId() {
        return forumStatus == null ? null : forumStatus.getForumId();
    }

    BlogListItem toItem(JSONObject json) {
        return parseBlog(json, forumStatus);
    }

    /**
     * One blog of a list. Lists of the web services name the blog's forum ("fid", "forum_name",
     * "forum_logo", "cms_url"); a forum's own list is of that forum.
     */
    public static BlogListItem parseBlog(JSONObject json, ForumStatus forumStatus) {
        JsonConfigReader blog = new JsonConfigReader(json);
        BlogListItem item = new BlogListItem();
        item.setBlogId(blog.optString("blog_id", ""));
        item.setBlogTitle(blog.optString("title", ""));
        item.setPreview(blog.optString("preview", ""));
        item.setPreviewImage(blog.optString("preview_image", ""));
        item.setTimeStamp(blog.optString("timestamp", "0"));
        item.setDateline(blog.optLong("timestamp", 0L));
        item.setUserId(blog.optString("user_id", ""));
        item.setUserName(blog.optString("username", ""));
        item.setAvatar(blog.optString("avatar", ""));
        item.setCategoryId(blog.optString("category_id", "0"));
        item.setSharedLink(blog.optString("url", ""));
        item.setCommentNumber(blog.optInt("comment_count", 0));
        item.setCommentCount(String.valueOf(blog.optInt("comment_count", 0)));
        item.setLikeNumber(blog.optInt("like_count", 0));
        item.setTapatalkForumId(forumStatus != null ? forumStatus.getForumId() : blog.optString("fid", ""));
        item.setForumName(blog.optString("forum_name", ""));
        item.setForumLogo(blog.optString("forum_logo", ""));
        item.setCmsUrl(blog.optString("cms_url", ""));
        if (forumStatus != null && forumStatus.tapatalkForum != null) {
            item.setForumName(forumStatus.tapatalkForum.getName());
            item.setForumLogo(forumStatus.tapatalkForum.getIconUrl());
            item.setCmsUrl(forumStatus.tapatalkForum.getCms_url());
            item.setTapatalkForum(forumStatus.tapatalkForum);
        }
        return item;
    }

    PostContentBean toPost(JSONObject json) {
        JsonConfigReader blog = new JsonConfigReader(json);
        PostContentBean post = new PostContentBean();
        String content = blog.optString("content", "");
        post.setTitle(blog.optString("blog_id", ""));
        post.setImageUrl(blog.optString("title", ""));
        post.setForumId(blog.optString("url", ""));
        post.setTopicId(blog.optString("link", ""));
        post.setForumName(blog.optString("timestamp", "0"));
        post.setAuthorName(blog.optString("username", ""));
        post.setAuthorAvatar(blog.optString("avatar", ""));
        post.setSubtitle(String.valueOf(blog.optInt("comment_count", 0)));
        post.setContent(content);
        post.setBbElements(split(content));
        Set<String> links = new LinkedHashSet<>();
        Matcher link = LINK.matcher(content);
        while (link.find()) {
            String href = link.group(1) == null || link.group(1).trim().isEmpty() ? link.group(2) : link.group(1);
            links.add(href.trim().replaceAll("^[\"']|[\"']$", ""));
        }
        if (!links.isEmpty()) {
            post.setNeedParsingLinkList(links);
        }
        return post;
    }

    /** Top-level blocks: images, links, quotes, code and spoilers between runs of plain text. */
    List<BBcodeUtil.BBElement> split(String content) {
        List<BBcodeUtil.BBElement> elements = new ArrayList<>();
        Matcher m = BLOCK.matcher(content);
        int last = 0;
        while (m.find()) {
            addText(elements, content.substring(last, m.start()));
            BBcodeUtil.BBElement element = new BBcodeUtil.BBElement();
            element.setValue(m.group(0), forumStatus);
            elements.add(element);
            last = m.end();
        }
        addText(elements, content.substring(last));
        return elements;
    }

    private void addText(List<BBcodeUtil.BBElement> elements, String text) {
        if (text.trim().length() > 0) {
            BBcodeUtil.BBElement element = new BBcodeUtil.BBElement();
            element.setType("text");
            element.setValue(text.trim(), forumStatus);
            elements.add(element);
        }
    }
}
