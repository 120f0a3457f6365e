package com.syledor.tools.imagedownload;

import android.content.Context;
import android.widget.FrameLayout;

public class ImageDownloader2 extends FrameLayout {
public ImageDownloader2(Context c){super(c);}
}
