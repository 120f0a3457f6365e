/*
 * Callback through which BlogListAdapter2 reports a tapped blog card, with its bound position and
 * view type.
 */
package com.syledor.tapatalkpro.forum.home.blog;

public abstract interface OnItemActionListener
{
  public abstract void onItemClick(int position, int viewType);
}
