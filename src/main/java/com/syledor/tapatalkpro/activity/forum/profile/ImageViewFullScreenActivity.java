/*
 * Shows one image full screen in a bare ImageView, loaded from the URL in the extra, with the dark
 * default avatar as the placeholder. A tap anywhere on the image closes the screen.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

/**
 * A member's avatar (extra tag_string_avatar, its URL) on a black screen; a tap closes it with the
 * zoom-out animation.
 */
public class ImageViewFullScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the whole image visible at its own aspect ratio, and the black
        // background fills the rest.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        ImageUtil.loadImageWithPlaceholder(this, getIntent().getStringExtra("tag_string_avatar"), image,
                R.drawable.default_avatar_dark);
    }

    @Override
    public void finish() {
        super.finish();
        // The animation is set inside finish itself, so both a tap and the back key, whose default
        // handling calls finish, close with it.
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }
}
