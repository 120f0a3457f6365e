package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.TextView;

/**
 * A switch setting whose title may wrap: long forum and room names show in full instead of being
 * cut at one line.
 */
public class CustomSwitchPreference extends SwitchPreference {

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
            title.setMaxLines(3);
        }
    }
}
