/*
 * Callback given the attachment bean of the row the user tapped.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import com.syledor.tapatalkpro.bean.MyAttachmentBean;

public interface AttachmentClickListener {
    void onClick(MyAttachmentBean bean);
}
