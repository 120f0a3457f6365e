/*
 * Toggles a spoiler's content between GONE and VISIBLE on each click and sets the label to match:
 * hide_spoiler when shown, show_spoiler when hidden.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

final class SpoilerToggleListener implements View.OnClickListener {
    final LinearLayout content;
    final TextView txt;

    SpoilerToggleListener(LinearLayout linearLayout, TextView textView) {
        this.content = linearLayout;
        this.txt = textView;
    }

    @Override
    public final void onClick(View view) {
        // Any state other than GONE, including INVISIBLE, counts as shown, so the next click hides
        // it.
        if(content.getVisibility() == View.GONE){
            content.setVisibility(View.VISIBLE);
            txt.setText(R.string.hide_spoiler);
        } else {
            content.setVisibility(View.GONE);
            txt.setText(R.string.show_spoiler);
        }
    }
}
