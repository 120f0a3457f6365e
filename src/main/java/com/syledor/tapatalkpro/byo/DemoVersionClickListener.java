package com.syledor.tapatalkpro.byo;

import android.content.DialogInterface;
import android.content.Intent;

import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.base.BaseActivity;

/**
 * "OK" on the demo-version tip: the start goes on to sign-in and the forum (the purchase is
 * checked again there).
 */
public class DemoVersionClickListener implements DialogInterface.OnClickListener {
    private final BaseActivity activity;
    private final RebrandingConfig config;
    private final TapatalkForum forum;
    private final Intent feedIntent;

    public DemoVersionClickListener(BaseActivity activity, RebrandingConfig config, TapatalkForum forum, Intent feedIntent) {
        this.activity = activity;
        this.config = config;
        this.forum = forum;
        this.feedIntent = feedIntent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ByoManager.checkPurchaseAndLogin(activity, config, forum, feedIntent);
    }
}
