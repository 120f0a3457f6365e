package com.syledor.tapatalkpro.byo;

import android.content.Intent;

import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.base.BaseActivity;

/**
 * Receives the licence server's answer (on the main thread) and hands it to the licence check.
 */
public class RebrandingConfigCallback {
    private final BaseActivity activity;
    private final Intent feedIntent;

    public RebrandingConfigCallback(BaseActivity activity, Intent feedIntent) {
        this.activity = activity;
        this.feedIntent = feedIntent;
    }

    /** forum and config are null when loading failed; the check then retries. */
    public void onConfigLoaded(TapatalkForum forum, RebrandingConfig config) {
        ByoManager.handleRebrandingConfig(forum, config, activity, feedIntent);
    }
}
