/*
 * Opens the profile behind the avatar of a sent chat message through the ChatManager singleton,
 * using the user id, user name and avatar URL stored on the message itself.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.view.View;

import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatMessage;

final class SendAvatarClickListener implements View.OnClickListener {
    final BlogListAdapter adapter;
    final ChatMessage chat;

    SendAvatarClickListener(BlogListAdapter adapter, ChatMessage chat) {
        this.adapter = adapter;
        this.chat = chat;
    }

    @Override
    public void onClick(View v) {
        ChatManager.getInstance().openUserProfile(adapter.context, chat.getUserId(), chat.getUserName(),
                chat.getAvatarUrl());
    }
}
