package com.syledor.tapatalkpro.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;

/**
 * Onboarding entry. The branded build has no onboarding of its own: its start is the launcher's
 * (licence check, sign-in, the forum), so this passes its extras on to AccountEntryActivity and
 * closes.
 */
public class ObEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AccountEntryActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
