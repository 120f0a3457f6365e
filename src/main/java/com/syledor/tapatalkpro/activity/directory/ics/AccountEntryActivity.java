package com.syledor.tapatalkpro.activity.directory.ics;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syledor.tapatalkpro.byo.ByoManager;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

/**
 * The launcher. It shows a loading screen while ByoManager checks the branded build's licence,
 * signs in and opens the forum (or the link the app was started with); the intent it was started
 * with goes along as the feed intent. Other screens come back here (CLEAR_TOP) with the extras
 * below, which start the same way again.
 */
public class AccountEntryActivity extends BaseActivity {
    /** The tab to show on entry (int). */
    public static final String EXTRA_ENTRY_TAB = "entry_tab";
    /** The tab to select when coming back (int). */
    public static final String EXTRA_SELECTED_TAB = "selected_tab";
    /** Why the screen was opened, e.g. 3 from the confirm-e-mail notification (int). */
    public static final String EXTRA_TYPE = "entry_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(this));
        TextView text = new TextView(this);
        text.setText(R.string.loading);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        setContentView(layout);
        ByoManager.verifyAccess(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ByoManager.verifyAccess(this, intent);
    }
}
