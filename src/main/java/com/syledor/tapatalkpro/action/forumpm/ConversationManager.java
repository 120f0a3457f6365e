package com.syledor.tapatalkpro.action.forumpm;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.parser.ConversationParser;
import com.syledor.tapatalkpro.cache.ConversationCache;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.CacheStore;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One shared engine carries a single pendingAction and callback pair. A new delete or mark-unread
 * call overwrites both, so only the latest request's result is routed.
 */
public final class ConversationManager implements EngineListener {
    private final String conversationCacheType = "cache_type_conversation";
    private final String conversationsCacheType = "cache_type_conversations";
    public String cacheKey = "";
    private ErrorCallback callback;
    private CacheManager cache;
    public HashMap<String, String> cachedValues;
    private Context context;
    ForumStatus forum;
    private boolean loading;
    private final int modeFour = 4;
    private final int modeThree = 3;
    private final int modeTwo = 2;
    private int pendingAction = 0;
    private int startIndex, endIndex;
    private TapatalkEngine engine;

    public ConversationManager(ForumStatus forumStatus, Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        // The application context is preferred, so the activity is not retained. The activity is
        // used only when the application context is null.
        this.context = applicationContext != null ? applicationContext : activity;
        this.forum = forumStatus;
        this.cache = CacheManager.getInstance(this.context);
        this.engine = new TapatalkEngine(this, forumStatus, this.context);
        // The key is per forum URL and the forum's lower user name.
        this.cacheKey = CacheStore.getUserCacheKey(this.context, forumStatus.getUrl(), forumStatus.tapatalkForum.getLowerUserName());
        // Anything in the store that is not a HashMap is discarded and replaced with an empty map.
        Object cached = CacheStore.read(this.cacheKey);
        if (cached == null) {
            this.cachedValues = new HashMap<>();
        } else if (cached instanceof HashMap) {
            this.cachedValues = (HashMap) cached;
        } else {
            this.cachedValues = new HashMap<>();
        }
    }

    /**
     * type, start and end are ignored: the key is always built as type 1, so every range shares
     * one entry. Any exception from the lookup or the cast yields null.
     */
    private ConversationListBean readCachedList(int type, int start, int end, ForumStatus forumStatus) {
        String buildCacheKey = buildCacheKey(1, start, end, forumStatus);
        try {
            return (ConversationListBean) this.cache.get(buildCacheKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Type 0 includes the range, type 1 only the URL and user id, and any other type yields "".
     * The user id follows end with no separator: end 20 and user id 5 give "?endIndex=205". Type 1
     * with URL "U" and user id "7" gives "type=cache_type_conversations?url=U&uid=7".
     */
    private static String buildCacheKey(int type, int start, int end, ForumStatus forumStatus) {
        String str = "";
        if (type == 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("type=cache_type_conversation");
            builder.append("?url=");
            builder.append(forumStatus.getUrl());
            builder.append("?startIndex=");
            builder.append(start);
            builder.append("?endIndex=");
            builder.append(end);
            builder.append(forumStatus.getUserId());
            str = builder.toString();
        } else if (type == 1) {
            StringBuilder builder2 = new StringBuilder();
            builder2.append("type=cache_type_conversations");
            builder2.append("?url=");
            builder2.append(forumStatus.getUrl());
            builder2.append("&uid=");
            builder2.append(forumStatus.getUserId());
            str = builder2.toString();
        }
        return str;
    }

    public final ConversationListBean getCurrentConversationList() {
        return readCachedList(1, this.startIndex, this.endIndex, this.forum);
    }

    /**
     * Always writes the type-1 key with range 0,0, the same key readCachedList reads.
     */
    public final void saveToCache(int type, int start, int end, ForumStatus forumStatus, ConversationListBean conversationListBean) {
        this.cache.put(buildCacheKey(1, 0, 0, forumStatus), conversationListBean, -1);
    }

    /**
     * Uses its own engine and callback, so pendingAction and the shared callback are untouched.
     */
    public final void getConversations(int start, int end, final ConversationListCallback conversationListCallback) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(start));
        arrayList.add(Integer.valueOf(end));
        TapatalkEngine tapatalkEngine = new TapatalkEngine(new EngineListener() {

            @Override // com.syledor.tools.net.forum.EngineCallback
            public final void onResponse(EngineResponse engineResponse) {
                ConversationListBean conversationListBean = null;
                // Any parse or database failure is swallowed. The listener then receives whatever
                // bean was parsed before the failure, possibly null.
                try {
                    conversationListBean = ConversationParser.parseConversationList((HashMap) engineResponse.getResponse());
                    ArrayList<ConversationCache> list = ConversationParser.parseConversations(engineResponse, ConversationManager.this.forum.tapatalkForum);
                    // Insert-or-replace means fetching the same conversations again overwrites
                    // their rows rather than duplicating them.
                    SubforumCache2.getConversationDao().insertOrReplaceInTx(list);
                } catch (Exception e) {
                }
                if (conversationListCallback != null) {
                    conversationListCallback.onLoaded(conversationListBean);
                }
            }
        }, this.forum, this.context);
        tapatalkEngine.call("get_conversations", arrayList);
    }

    public final void deleteConversation(String conversationId, ResultCallback resultCallback) {
        deleteConversationWithFlag(conversationId, false, resultCallback);
    }

    public final void deleteConversationWithFlag(String conversationId, boolean flag, ResultCallback resultCallback) {
        // 3 routes a successful response to ResultCallback.onResult.
        this.pendingAction = 3;
        this.callback = resultCallback;
        ArrayList arrayList = new ArrayList();
        arrayList.add(conversationId);
        // Sends 2 unless the forum isXF and flag is false, in which case it sends 1.
        if (!this.forum.isXF() || flag) {
            arrayList.add(2);
        } else {
            arrayList.add(1);
        }
        this.engine.call("delete_conversation", arrayList);
    }

    @Override // com.syledor.tools.net.forum.EngineListener
    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override // com.syledor.tools.net.forum.EngineListener
    public final boolean isBlocking() {
        return false;
    }

    @Override // com.syledor.tools.net.forum.EngineListener
    public final boolean isLoading() {
        return this.loading;
    }

    public final void markConversationUnread(String conversationId, MarkUnreadCallback markUnreadCallback) {
        // With the callback cleared, onResponse does nothing for this request. Any earlier pending
        // delete callback is dropped as well.
        this.callback = null;
        this.pendingAction = 4;
        ArrayList arrayList = new ArrayList();
        arrayList.add(conversationId);
        this.engine.call("mark_conversation_unread", arrayList);
    }

    /**
     * Handles only calls made through the shared engine. The body is cast to HashMap. A null
     * callback skips all handling, including errors.
     */
    @Override // com.syledor.tools.net.forum.EngineListener
    public final void onResponse(EngineResponse engineResponse) {
        if (this.callback != null) {
            HashMap hashMap = (HashMap) engineResponse.getResponse();
            ParamReader paramReader = new ParamReader(hashMap);
            if (engineResponse.isSuccess()) {
                switch (this.pendingAction) {
                    case 0:
                        ConversationParser.parseResult(hashMap);
                        break;
                    // A missing "result" must not reach booleanValue(). A missing result_text
                    // becomes "".
                    case 3:
                        ((ResultCallback) this.callback).onResult(paramReader.optBoolean("result").booleanValue(), paramReader.optString("result_text", ""));
                        break;
                    case 4:
                        paramReader.optBoolean("result").booleanValue();
                        paramReader.optString("result_text", "");
                        break;
                    default:
                        break;
                }
            } else {
                // Failures go to onError regardless of which action was pending.
                this.callback.onError(engineResponse.getErrorMessage());
            }
        }
    }
}
