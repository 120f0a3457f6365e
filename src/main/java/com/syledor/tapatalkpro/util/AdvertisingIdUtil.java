/*
 * Looks up the device advertising ID through Google Play services and caches it in the static
 * field advertisingId. The lookup blocks, so fetchAdvertisingId runs it on a background thread,
 * and readers see null until that thread finishes.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class AdvertisingIdUtil
{
  /**
   * Stays null after a failed lookup, so the next fetchAdvertisingId call tries again.
   */
  public static String advertisingId = null;

  public static String getAdvertisingId(Context paramContext)
  {
    String str = null;
    AdvertisingIdClient.Info localInfo = null;
    try
    {
      try
      {
        localInfo = AdvertisingIdClient.getAdvertisingIdInfo(paramContext);
      }
      catch (IllegalStateException localIllegalStateException)
      {
        localIllegalStateException.printStackTrace();
        localInfo = null;
      }
      catch (GooglePlayServicesRepairableException localGooglePlayServicesRepairableException)
      {
        localGooglePlayServicesRepairableException.printStackTrace();
        localInfo = null;
      }
    }
    catch (Exception localException)
    {
    }
    // Every exception path leaves localInfo null, so failures of any kind end in a null return
    // rather than a thrown error.
    if (localInfo != null)
      str = localInfo.getId();
    return str;
  }

  public static void fetchAdvertisingId(final Context paramContext)
  {
    if (advertisingId == null)
      new Thread()
      {
        public final void run()
        {
          AdvertisingIdUtil.advertisingId = AdvertisingIdUtil.getAdvertisingId(paramContext);
        }
      }
      .start();
  }
}
