/*
 * Receives the forum status that thread loading waits for. On success it stores the status and,
 * for a top-topic notification about an unfollowed forum, opens and saves that forum under a
 * toptopic channel. It then marks the jump post read and either starts a login-expiry check or
 * loads the page. On error, parse failures go to a web activity and other known failures to a
 * toast and account entry.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.directory.DirectoryAction;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.net.CloudFlareWebActivity;
import com.syledor.tapatalkpro.push.notifier.TopTopicPush;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.TkRxException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class ThreadStatusSubscriber extends Subscriber<Object>
{
    final ThreadFragment2 outer;
    
    ThreadStatusSubscriber(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onCompleted() {
    }
    
    @Override
    public final void onError(final Throwable t) {
        try {
            if (t instanceof TkRxException) {
                final TkRxException ex = (TkRxException)t;
                // A parse error opens the web activity with the forum URL and id, using request
                // code 2005.
                if (ex.isParseError()) {
                    final Intent intent = new Intent(this.outer.activity, CloudFlareWebActivity.class);
                    intent.putExtra("url", this.outer.tapatalkForum.getUrl());
                    intent.putExtra("tapatalk_forum_id", this.outer.tapatalkForum.getId());
                    this.outer.startActivityForResult(intent, 2005);
                }
                else {
                    // The message is shown only when non-empty, but the redirect always happens.
                    // The cast requires the host activity to be a ThreadActivity.
                    if (StringUtils.isNotEmpty(ex.getMsg())) {
                        Toast.makeText(this.outer.activity, ex.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    ((ThreadActivity)this.outer.activity).redirectToAccountEntry();
                }
            }
            else {
                Log.v("RxError", t.getMessage());
            }
        }
        catch (Exception ex2) {
        }
    }
    
    @Override
    public final void onNext(final Object o) {
        this.outer.forumStatus = (ForumStatus)o;
        if (this.outer.activity.getIntent().getBooleanExtra(TopTopicPush.EXTRA_IS_TOP_TOPIC, false) && !new ForumLoader().isFollowing(this.outer.activity, this.outer.forumStatus.tapatalkForum.getId())) {
            final DirectoryAction directoryAction = new DirectoryAction(this.outer.activity);
            this.outer.forumStatus.tapatalkForum.setChannel("toptopic");
            directoryAction.open(this.outer.forumStatus.tapatalkForum);
            new ForumLoader();
            ForumLoader.saveForum(this.outer.forumStatus.tapatalkForum);
        }
        this.outer.forumStatus.addReadTopicMark(this.outer.jumpPostId);
        // With an expired login, loading is handed to LoginExpireSubscriber, which loads the page
        // on the main thread after the check. The return keeps the page from loading twice.
        if (this.outer.forumStatus.loginExpire) {
            this.outer.activity.checkLoginExpire(this.outer.forumStatus).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoginExpireSubscriber(this));
            return;
        }
        this.outer.loadPage();
    }
}
