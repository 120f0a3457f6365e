/*
 * Keeps interest tags in a static list backed by CacheStore, under a key derived from the context.
 * Every public read and remove first calls loadTags, which fills the list from the cache whenever
 * it is null or empty. Every write goes through saveToCache, which replaces the list's contents
 * and writes the whole list back. removeTag also deletes the tag through ForumRepository before
 * updating the list and the cache.
 */
package com.syledor.tapatalkpro.bean;

import android.content.Context;

import com.syledor.tapatalkpro.cache.CacheStore;
import com.syledor.tapatalkpro.data.ForumRepository;

import java.util.ArrayList;

public final class InterestTagStore {

    /**
     * Null until the first load or save; loadTags treats an empty list the same as null, so an
     * empty store rereads the cache on each access.
     */
    private static ArrayList<InterestTag> tags;

    public static int removeTag(Context context, InterestTag tag){
        // Delegates using the tag's string; a null tag throws here.
        return removeTag(context, tag.getTag());
    }

	public static int removeTag(Context context, String tag) {
        loadTags(context);
        int i;
		// Case-sensitive scan, unlike findTag, which ignores case: with "Java" stored,
		// findTag(..., "java") finds it but removeTag(..., "java") returns -1.
		for (i=0; i<tags.size(); i++) {
			if (tags.get(i).getTag().equals(tag))
                break;
        }
        // not found
        if (i >= tags.size())
            i = -1;

        // The return value is the index that was removed, or -1 when no tag matched, in which case
        // nothing is deleted or saved.
        if (i != -1) {
			// The repository delete runs before the local removal and the cache write.
			ForumRepository.deleteTag(tag);
            tags.remove(i);
            saveToCache(context, tags);
        }

        return i;
	}

    public static ArrayList<InterestTag> getTags(Context context){
        loadTags(context);
        // Returns a copy, so changes the caller makes to the list do not reach the static list;
        // the tag objects themselves are shared.
        return new ArrayList<InterestTag>(tags);
    }

    public static boolean saveTags(Context context, ArrayList<InterestTag> tagList){
        // Returns false only when the context or the list is null; otherwise it returns true.
        return saveToCache(context, tagList);
    }

    public static InterestTag findTag(Context context, String tag) {
        loadTags(context);
        for (InterestTag item : tags) {
            if (item.getTag().equalsIgnoreCase(tag)) {
                return item;
            }
        }
        return null;
    }

    public static boolean clearTags(Context context){
        // After saving an empty list, the next read reloads from the cache, which now holds that
        // empty list, so reads stay empty.
        return saveToCache(context, new ArrayList<InterestTag>(0));
    }

    private static boolean saveToCache(Context context, ArrayList<InterestTag> tagList){
        if(context == null || tagList == null) return false;
        // The copy is taken before tags.clear(); removeTag passes the static list itself, and
        // without the copy, clearing it would also empty tagList and save nothing.
        ArrayList<InterestTag> objectList = new ArrayList<InterestTag>(tagList);

        if(tags == null){
            tags = new ArrayList<InterestTag>();
        } else {
            tags.clear();
        }
        tags.addAll(objectList);

        String cacheKey = CacheStore.getCacheKey(context);
        CacheStore.save(cacheKey, tags);

        return true;
    }

    private static ArrayList<InterestTag> loadTags(Context context){
        // Reloads only when nothing is held in memory; a non-empty list is returned as it is
        // without rereading the cache.
        if(tags == null || tags.size() == 0) {
            if(context == null) {
                // A null context skips the cache and ends as an empty list through the final null
                // check.
                tags = null;
            } else {
                tags = new ArrayList<InterestTag>();

                String cacheKey = CacheStore.getCacheKey(context);
                if(CacheStore.exists(cacheKey)){
                    Object savedObj = CacheStore.read(cacheKey);
                    if(savedObj != null && savedObj instanceof ArrayList) {
                        ArrayList objectList = (ArrayList) savedObj;
                        // Keeps only elements that are InterestTag and silently drops any others.
                        for (Object object : objectList) {
                            if(object instanceof InterestTag){
                                tags.add((InterestTag) object);
                            }
                        }
                    } else {
                        tags = null;
                    }
                } else {
                    tags = null;
                }
            }

            // Ensures callers never receive null, so the loops in removeTag and findTag can
            // iterate directly.
            if(tags == null) tags = new ArrayList<InterestTag>();
        }

        return tags;
    }
}
