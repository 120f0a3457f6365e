/*
 * Finds the image views of one photo cell once, so each bind reuses them. The adapter sets the
 * thumbnail, the GIF badge and the broken-image icon through these fields.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.syledor.tapatalksdnmcharge.activity.R;

public final class PhotoViewHolder extends RecyclerView.ViewHolder {
  public ImageView typeIcon;
  public ImageView image;
  public ImageView gifIcon;
  public ImageView brokenIcon;
  final MyPhotosAdapter adapter;

  public PhotoViewHolder(MyPhotosAdapter adapter , View itemView) {
    super(itemView);
    this.adapter = adapter;
    // Each lookup expects its id in the item layout; a missing id leaves that field null.
    this.typeIcon = (ImageView) itemView.findViewById(R.id.myphotos_item_type);
    this.image = (ImageView) itemView.findViewById(R.id.myphotos_item_image);
    this.gifIcon = (ImageView) itemView.findViewById(R.id.gif_icon);
    this.brokenIcon = (ImageView) itemView.findViewById(R.id.iv_broken);
  }
}
