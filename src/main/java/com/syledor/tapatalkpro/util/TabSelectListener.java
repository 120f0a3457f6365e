/*
 * Declares a one-method callback that receives the selected tab's int.
 */
package com.syledor.tapatalkpro.util;

public abstract interface TabSelectListener
{
  public abstract void onTabSelected(int paramInt);
}
