package com.syledor.tapatalkpro.activity.forum.more;

public class SeeMorePopularActivity {
}
