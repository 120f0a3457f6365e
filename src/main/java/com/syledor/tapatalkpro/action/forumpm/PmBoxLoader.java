/*
 * Loads private message boxes as RxJava observables in two steps. loadBoxInfo resolves the inbox
 * and sent box ids, from the note cache when fresh or else from a get_box_info call. loadMessages
 * then fetches one page of one box with get_box and turns it into PrivateMessage beans. The
 * NoteCache record serves as a holder: title carries the forum id, author the inbox id and content
 * the sent box id. Parsed pages also feed the username autocomplete store and, for the inbox, the
 * conversation cache, while cacheMessages and loadCachedMessages keep a whole list under one key
 * per forum, user and box.
 */
package com.syledor.tapatalkpro.action.forumpm;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.AutoCompleteDbHelper;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ConversationCache;
import com.syledor.tapatalkpro.cache.NoteCache;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.forum.pm.MessageTask.BoxType;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.TkRxException;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.SyncOnSubscribe;

public class PmBoxLoader {
    private static final String TAG = PmBoxLoader.class.getSimpleName();

    /**
     * Built from the forum url, "get_box", the user id (or the user name when the id is empty) and
     * the box flag, e.g. url + "get_box" + "42" + "true", so inbox and sent lists get different
     * keys.
     */
    String          cacheKey;
    ForumStatus forumStatus;
    Context context;
    boolean isInbox;

    public PmBoxLoader(ForumStatus forumStatus, Activity activity, boolean isInbox) {
        this.forumStatus = forumStatus;
        this.context = activity.getApplicationContext() != null ? activity.getApplicationContext() :activity;
        this.isInbox = isInbox;

        if (StringUtils.isEmpty(this.forumStatus.getUserId())) {
            cacheKey = this.forumStatus.getUrl() + "get_box" + this.forumStatus.getCurrentUserName() + isInbox;
        } else {
            cacheKey = this.forumStatus.getUrl() + "get_box" + this.forumStatus.getUserId() + isInbox;
        }
    }

    public final Observable<NoteCache> loadBoxInfo() {
        final NoteCache cachedNote = SubforumCache2.getNoteCache().loadByFid(forumStatus.getForumId());
        if (cachedNote != null) {
            // check cache time
            long now = System.currentTimeMillis();
            // A missing date counts as time zero, which always fails the freshness check below.
            long cachedTime = cachedNote.getDate() == null ? 0 : cachedNote.getDate().getTime();
            // Fresh means strictly in the past and under 1800 seconds old: saved 10 minutes ago
            // gives 600 s and is reused, saved 31 minutes ago gives 1860 s and is refetched, and a
            // date in the future is also refetched.
            if (cachedTime < now && (((now - cachedTime) / 1000) < 30 * 60)) { // cache last 30min
                return Observable.just(cachedNote);
            }
        }

        // The request is sent on each subscription, and the engine's single callback becomes one
        // onNext followed by completion.
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(final Emitter<EngineResponse> emitter) {
                new TapatalkEngine(new EngineListener() {
                    @Override
                    public void onResponse(EngineResponse engineResponse) {
                        emitter.onNext(engineResponse);
                        emitter.onCompleted();
                    }
                }, forumStatus, context)
                        .call("get_box_info", new ArrayList<>());

            }
        }, Emitter.BackpressureMode.BUFFER).flatMap(new Func1<EngineResponse, Observable<NoteCache>>() {
            @Override
            public Observable<NoteCache> call(EngineResponse engineResponse) {
                NoteCache noteCache = null;
                // A response that is not a map yields a null NoteCache rather than an error, so
                // subscribers must handle null.
                if (engineResponse.getResponse() instanceof HashMap) {
                    try {
                        HashMap box = (HashMap) engineResponse.getResponse();
                        // Same "posts"-then-"list" fallback as in PmBoxInfoFetcher.
                        Object[] list = box.containsKey("posts") ? (Object[]) box.get("posts")
                                : (Object[]) box.get("list");
                        if (list != null) {
                            noteCache = new NoteCache();
                            noteCache.setTitle(forumStatus.getForumId());
                            noteCache.setDate(new Date(System.currentTimeMillis()));

                            for (Object aList : list) {
                                HashMap<String, Object> map = (HashMap<String, Object>) aList;
                                if (map.containsKey("box_type")) {
                                    if (map.get("box_type").equals("INBOX")) {
                                        noteCache.setAuthor((String) map.get("box_id"));
                                    } else if (map.get("box_type").equals("SENT")) {
                                        noteCache.setContent((String) map.get("box_id"));
                                    }
                                }
                            }
                            // Saved with the current time, which restarts the 30 minute window
                            // checked at the top of this method.
                            SubforumCache2.getNoteCache().insertOrReplace(noteCache);
                        }
                    } catch (Exception e) { }
                }

                // If parsing threw after the record was created, the partly filled, unsaved record
                // is still emitted; if the list was missing, null is emitted.
                return Observable.just(noteCache);
            }
        });
    }

    /**
     * Emits one page of a box; the request asks for items startNum through startNum + pageSize - 1
     * inclusive, e.g. startNum 0 and pageSize 20 ask for 0 to 19.
     */
    public final Observable<ArrayList<PrivateMessage>> loadMessages(final NoteCache noteCache,
                                                                    final boolean isInbox,
                                                                    final int startNum, final int pageSize) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(final Emitter<EngineResponse> emitter) {
                // Without box ids the stream fails with TkRxException and the server is not
                // called.
                if (noteCache == null) {
                    emitter.onError(new TkRxException("Empty PmBoxId"));
                    emitter.onCompleted();
                } else {
                    new TapatalkEngine(new EngineListener() {
                        @Override
                        public void onResponse(EngineResponse engineResponse) {
                            emitter.onNext(engineResponse);
                            emitter.onCompleted();
                        }
                    }, forumStatus, context)
                            .call("get_box", new ArrayList() {
                                {
                                    // The isInbox argument picks the inbox id (author) or sent id
                                    // (content) for the request, while the parsing below uses the
                                    // isInbox field set in the constructor.
                                    add(isInbox ? noteCache.getAuthor() : noteCache.getContent());
                                    add(startNum);
                                    add(startNum + pageSize - 1);
                                }
                            });
                }
            }
        }, Emitter.BackpressureMode.BUFFER)
                .flatMap(new Func1<EngineResponse, Observable<ArrayList<PrivateMessage>>>() {
                    @Override
                    public Observable<ArrayList<PrivateMessage>> call(EngineResponse engineResponse) {
                        ArrayList<PrivateMessage> pmList = new ArrayList<>();
                        try {
                            HashMap forum = (HashMap) engineResponse.getResponse();
                            // Only "list" is read here, unlike the box info response, which also
                            // accepts "posts".
                            Object[] pmlist = (Object[]) forum.get("list");

                            ArrayList<UserBean> users = new ArrayList<>();
                            if (pmlist != null) {
                                for (Object t : pmlist) {
                                    HashMap hashMap = (HashMap) t;
                                    // Each bean is given the box id it came from and whether it is
                                    // an inbox message.
                                    PrivateMessage pm = hashMap == null ? null :
                                            PrivateMessage.createPMBean(hashMap, context,
                                            PmBoxLoader.this.isInbox ? noteCache.getAuthor() : noteCache.getContent(),
                                            PmBoxLoader.this.isInbox);
                                    pmList.add(pm);

                                    // Only inbox pages add senders to the user list; for sent
                                    // pages an empty list is passed to saveUsers.
                                    if (PmBoxLoader.this.isInbox) {
                                        UserBean userBean = new  UserBean();
                                        userBean.setForumAvatarUrl(pm.getIconUrl());
                                        try {
                                            // A non-numeric sender id leaves fuid unset instead of
                                            // failing the page.
                                            userBean.setFuid(Integer.parseInt(pm.getMsgFromId()));
                                        } catch (NumberFormatException e) {
                                        }
                                        userBean.setForumUsername(pm.getMsgFrom());
                                        userBean.setForumUserDisplayName(pm.getMsgFromDisplay());
                                        users.add(userBean);
                                    }
                                }
                            }
                            // update user dictionary
                            AutoCompleteDbHelper.getInstance(context).saveUsers(forumStatus.getForumId(), users);

                            if (PmBoxLoader.this.isInbox) {
                                // The whole response is parsed again into conversation rows for
                                // the inbox, which are written in one transaction.
                                ArrayList<ConversationCache> conversationCaches = PrivateMessage.createMessageList(engineResponse,
                                        forumStatus.tapatalkForum, BoxType.Inbox, noteCache.getAuthor());
                                SubforumCache2.getConversationDao().insertOrReplaceInTx(conversationCaches);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure, including a malformed response, becomes an error on the
                            // stream, and no list is emitted.
                            return Observable.<ArrayList<PrivateMessage>>error(e);
                        }
                        return Observable.just(pmList);
                    }
                });
    }

    public final void cacheMessages(final ArrayList<PrivateMessage> pmList) {
        // Stores the list under cacheKey, so lists for different users or boxes go under different
        // keys.
        CacheManager.getInstance(context).put(cacheKey, pmList, -1);
    }

    public final Observable<ArrayList<PrivateMessage>> loadCachedMessages() {
        // Reads the cache on subscription and emits the stored value as one item, then completes;
        // the cast expects a PrivateMessage list such as cacheMessages stores.
        return Observable.create(SyncOnSubscribe.<ArrayList<PrivateMessage>>createStateless(
                new Action1<Observer<? super ArrayList<PrivateMessage>>>() {
                    @Override
                    public void call(Observer<? super ArrayList<PrivateMessage>> observer) {
                        ArrayList<PrivateMessage> pmList = (ArrayList<PrivateMessage>) CacheManager.getInstance(context).get(cacheKey);
                        observer.onNext(pmList);
                        observer.onCompleted();
                    }
                }));
    }
}
