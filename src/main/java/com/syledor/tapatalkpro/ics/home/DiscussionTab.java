package com.syledor.tapatalkpro.ics.home;

public class DiscussionTab {
}
