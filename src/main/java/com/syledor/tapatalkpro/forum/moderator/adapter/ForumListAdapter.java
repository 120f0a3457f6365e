package com.syledor.tapatalkpro.forum.moderator.adapter;

public class ForumListAdapter {
}
