/*
 * Engine callback that reloads the thread page once a request answers, whatever the response says.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.forum.thread.ThreadPageFragment;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;

final class ReloadCallback implements EngineListener {
    final PostData postData;
    final ThreadPageFragment pageFragment;
    final ThreadFragment2 fragment;

    ReloadCallback(PostData postData, ThreadPageFragment pageFragment, ThreadFragment2 fragment) {
        this.postData = postData;
        this.pageFragment = pageFragment;
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(EngineResponse rste) {
        // The reload is skipped when the page fragment or fragment is null or the fragment's
        // activity is null, so a late response changes nothing.
        if (this.pageFragment != null && this.fragment != null && this.fragment.activity != null) {
            this.pageFragment.reload();
        }
    }
}
