package com.syledor.tapatalkpro.forum.moderator;

public class ModerateActivity {
}
