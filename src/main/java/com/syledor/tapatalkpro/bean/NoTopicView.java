/*
 * Inflates an empty-state view for lists that have no topics. getItemView gives the plain layout,
 * with or without a custom message, and getNewItemView uses a second layout with a fixed
 * empty-topic icon and a default message. Each view is inflated with no parent, so the caller must
 * attach it.
 */
package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.io.Serializable;

public class NoTopicView extends ItemBean implements Serializable {

    public View getItemView(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.nodata_forlv,
                null);
    }
    public View getItemView(Activity activity,String no_topic) {
        View view = activity.getLayoutInflater().inflate(R.layout.nodata_forlv,
                null);
        ((TextView)view.findViewById(R.id.message_text)).setText(no_topic);
        return view;
    }

    public View getNewItemView(Activity activity, String no_topic) {
        View view = activity.getLayoutInflater().inflate(
                R.layout.temp_nodata_view, null);
        ImageView icon = (ImageView) view.findViewById(R.id.message_icon);
        TextView text = ((TextView) view.findViewById(R.id.message_text));
        // An empty or missing message falls back to the app's no-topic string resource.
        if (StringUtils.isEmpty(no_topic))
            text.setText(activity.getString(R.string.no_topic));
        else
            text.setText(no_topic);
        icon.setImageResource(R.drawable.empty_topic);
        return view;
    }
}
