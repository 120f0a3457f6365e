/*
 * Holds a one-button row whose text is the follow-all string, with its height fixed to 48dp
 * converted to pixels. A tap reports the holder's adapter position to the listener.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class SeeMoreViewHolder2 extends RecyclerView.ViewHolder {
    public SeeMoreViewHolder2(View v, final ViewClickListener listener) {
        super(v);
        TextView seeMoreTextView = (TextView) v.findViewById(R.id.see_more);
        // These params replace the ones from the layout, making the text view full width and 48dp
        // tall on any density; for example, 144px at a density of 3.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(TapatalkApp.getInstance().getApplicationContext(), 48.0F));
        seeMoreTextView.setLayoutParams(layoutParams);
        seeMoreTextView.setText(R.string.follow_all);
        // Without a listener the row is shown but taps do nothing.
        if (listener != null)
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    listener.onViewClick(v, SeeMoreViewHolder2.this.getAdapterPosition());
                }
            });
    }
}
