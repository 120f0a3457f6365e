/*
 * Holds the participant row, whose root view is itself the FlowLayout. ConversationAdapter fills
 * it with one clickable chip per participant and records them in itemViews and participants so
 * that rebinding skips duplicates.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syledor.tapatalkpro.bean.Participant;

import java.util.ArrayList;

public final class ParticipantsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    com.syledor.tapatalkpro.view.FlowLayout flowLayout;
    ArrayList<View> itemViews;
    ArrayList<Participant> participants;
    ConversationActionListener listener;

    public ParticipantsViewHolder(View itemView, ConversationActionListener listener) {
        super(itemView);
        this.flowLayout = (com.syledor.tapatalkpro.view.FlowLayout) itemView;
        this.listener = listener;
        this.itemViews = new ArrayList<>();
        this.participants = new ArrayList<>();
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored when no listener was given or the holder is no longer bound to a
        // position. The participant comes from the chip's tag.
        final int position = getAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            Participant participant = (Participant) v.getTag();
            listener.onParticipantClick(participant);
        }
    }
}
