/*
 * Holds the loading-footer row of the photo grid; the adapter binds no data to it.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class LoadingMoreViewHolder extends RecyclerView.ViewHolder {

	final MyPhotosAdapter adapter;

	public LoadingMoreViewHolder(MyPhotosAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
	}
}
