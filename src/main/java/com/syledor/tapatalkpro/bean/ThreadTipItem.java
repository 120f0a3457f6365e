package com.syledor.tapatalkpro.bean;

/** A row of the older thread list that shows a tip (e.g. log in to reply), not a post. */
public class ThreadTipItem {
}
