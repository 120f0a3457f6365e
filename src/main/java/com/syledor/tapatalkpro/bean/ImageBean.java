/*
 * Image entry built on ItemBean with a URL, a local path, a file name and a forum; its natural
 * order follows sortIndex.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.forum.ForumBean;
import com.syledor.tools.imagedownload.ImageDownloader2;

public final class ImageBean extends ItemBean implements Comparable {
    public int sortIndex;

    public ImageDownloader2 imageRequest;
    public String url;
    private ForumBean forum;
    public String localPath;
    public String fileName = null;

    public final ForumBean getForum() {
        return forum;
    }

    public final void setForum(ForumBean forum) {
        this.forum = forum;
    }

	@Override
	public final int compareTo(Object another) {
		ImageBean another1 = (ImageBean) another;
		// Subtracts the indexes, so 3 against 7 gives -4 and sorts this one first; comparing with
		// any object that is not an ImageBean throws ClassCastException.
		return this.sortIndex - another1.sortIndex;
	}

}
