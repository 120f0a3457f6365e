/*
 * Refreshes image previews for posts near the visible part of the screen. It walks the post
 * content items in the list, and for each finished image whose getForum() is non-null reads that
 * view's vertical screen position, refreshing the preview when the position falls inside the load
 * window.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ImageBean;
import com.syledor.tapatalkpro.bean.PostContentHost;

import java.util.Iterator;
import java.util.List;

public final class VisibleImageLoader {

    public static void preloadVisibleImages(Activity activity, List<Object> list) {
        if (!StringUtils.isEmpty(list)) {
            // screen[1] is taken as the screen height for the window below.
            int[] screen = StringUtils.getScreenSize(activity);
            Iterator iterator = list.iterator();

            while(true) {
                while(iterator.hasNext()) {
                    Object o = iterator.next();
                    // Items of any other type are skipped.
                    if (o instanceof PostContentHost) {
                        List<ImageBean> list1 = ((PostContentHost)o).getImageBeansFinished();
                        if (!StringUtils.isEmpty(list1)) {
                            Iterator imageIterator = list1.iterator();

                            while(imageIterator.hasNext()) {
                                ImageBean imageBean = (ImageBean)imageIterator.next();
                                int maxSize = screen[1];
                                // Images with no attached forum have no view to locate and are
                                // skipped.
                                if (imageBean.getForum() != null) {
                                    int[] location = new int[2];
                                    imageBean.getForum().getDisplayedView().getLocationOnScreen(location);
                                    // With a screen height of 1920, y = 2500 is refreshed because
                                    // it is under 3840, while y = -2000 is skipped because it is
                                    // not above -1920.
                                    int y = location[1];
                                    // load images lying within one screen height above or below the visible area
                                    if (y > -maxSize && y < maxSize * 2) {
                                        imageBean.getForum().refreshPreview();
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached once every item has been checked.
                return;
            }
        }
    }
}
