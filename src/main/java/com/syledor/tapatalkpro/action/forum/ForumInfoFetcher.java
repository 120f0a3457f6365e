package com.syledor.tapatalkpro.action.forum;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The forum's current config (engine get_config) as texts, e.g. "is_mark_forum" → "1". The call
 * blocks, so subscribe on an io scheduler; a failed call ends the Observable with an error.
 */
public class ForumInfoFetcher {

    private final Activity activity;
    private final ForumStatus forumStatus;

    public ForumInfoFetcher(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public Observable<Map<String, String>> fetch() {
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                final EngineResponse[] answer = new EngineResponse[1];
                new TapatalkEngine(new EngineListener() {
                    @Override
                    public void onResponse(EngineResponse response) {
                        answer[0] = response;
                    }
                }, forumStatus, activity, TapatalkEngine.CallMethod.SYNC).call("get_config", new java.util.ArrayList<Object>());
                if (answer[0] == null || !answer[0].isSuccess() || !(answer[0].getResponse() instanceof Map)) {
                    throw new IllegalStateException(answer[0] == null ? "no answer" : answer[0].getErrorMessage());
                }
                HashMap<String, String> config = new HashMap<>();
                for (Object entry : ((Map) answer[0].getResponse()).entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    Object value = e.getValue();
                    config.put(String.valueOf(e.getKey()), value instanceof byte[] ? new String((byte[]) value, "UTF-8")
                            : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
                }
                return config;
            }
        });
    }
}
