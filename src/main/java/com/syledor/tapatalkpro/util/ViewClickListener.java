/*
 * Declares a callback that receives the clicked View together with an int value.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

public abstract interface ViewClickListener
{
  public abstract void onViewClick(View paramView, int paramInt);
}
