package com.syledor.tapatalkpro.activity.forum.home.forumlist;

public class ForumListDialog {
}
