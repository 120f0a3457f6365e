/*
 * Inflates a new-topic row. Clicking it adds the given subforum to a list cached per forum and
 * user in CacheStore, saves the list and notifies the callback.
 */
package com.syledor.tapatalkpro.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syledor.tapatalkpro.action.NewTopicCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.CacheStore;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

public final class NewTopicViewFactory {
    /**
     * Shared by every view this factory inflates: each call replaces it, so older click handlers
     * then save the newest list.
     */
    ArrayList<Subforum> subforums;

    public final View inflateNewTopicView(final Activity activity, ForumStatus forumStatus, final Subforum subforum, final NewTopicCallback callback) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.createnewtopic_layout, null);
        ((ImageView) rootView.findViewById(R.id.newtopic_image)).setBackgroundResource(ThemeUtils.selectByTheme(activity, R.drawable.newtopic_icon, R.drawable.newtopic_icon));
        LinearLayout newTopicLayout = (LinearLayout) rootView.findViewById(R.id.newtopic);
        // The path is keyed by forum URL and by user or display name, so each account on each
        // forum has its own list.
        final String s = CacheStore.getCachePath(activity, forumStatus.getUrl(), forumStatus.tapatalkForum.getUserNameOrDisplayName());
        this.subforums = (ArrayList) CacheStore.read(s);
        // A missing cache starts an empty list, which the first click saves.
        if (this.subforums == null) {
            this.subforums = new ArrayList();
        }
        newTopicLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // A subforum that is already present by Subforum equality isn't added again, but
                // the list is still saved and the callback still fires.
                if (!NewTopicViewFactory.this.subforums.contains(subforum)) {
                    NewTopicViewFactory.this.subforums.add(subforum);
                }
                CacheStore.save(s, NewTopicViewFactory.this.subforums);
                callback.onSubforumAdded();
            }
        });
        return rootView;
    }
}
