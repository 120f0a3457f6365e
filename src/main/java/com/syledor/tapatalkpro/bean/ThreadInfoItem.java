package com.syledor.tapatalkpro.bean;

/** A row of the older thread list that shows the topic's header (title, counts), not a post. */
public class ThreadInfoItem {
}
