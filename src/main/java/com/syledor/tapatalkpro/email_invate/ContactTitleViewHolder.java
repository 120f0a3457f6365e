package com.syledor.tapatalkpro.email_invate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

/** A section label of the contacts list (people_online_title): with or without an account. */
public class ContactTitleViewHolder extends RecyclerView.ViewHolder {
    final TextView titleText;

    public ContactTitleViewHolder(ContactInviteAdapter adapter, View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.title_name);
        View divider = view.findViewById(R.id.v_top_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }
}
