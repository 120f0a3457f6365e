/*
 * Callback through which a photo cell reports the tapped photo bean.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import com.syledor.tapatalkpro.bean.MyPhotoBean;

public interface PhotoClickListener {
  public void onPhotoClick(MyPhotoBean bean);
}
