/*
 * Declares a one-method callback that receives an int index value.
 */
package com.syledor.tapatalkpro.util;

public abstract interface IndexCallback
{
  public abstract void onIndexChanged(int paramInt);
}
