/*
 * Binds a list of photo beans to a grid of square thumbnail cells; a marker bean stands for a
 * loading footer row. getItemViewType maps the marker to view type 1 and onCreateViewHolder builds
 * the matching holder, and only type 0 rows are bound. Each thumbnail is loaded without a target
 * view, and its listener writes into the holder only while the holder's tag still holds that URL.
 * A tap on a thumbnail passes the bound bean to the PhotoClickListener.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.syledor.tapatalkpro.bean.MyPhotoBean;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ImageMimeTypes;
import com.syledor.tapatalkpro.util.MimeTypeReader;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.io.File;
import java.util.List;

public final class MyPhotosAdapter extends RecyclerView.Adapter {

	Context context;
	PhotoClickListener listener;
	/**
	 * The adapter works on this list directly; addLoadingMore and removeLoadingMore change it in
	 * place.
	 */
	private List<MyPhotoBean> photos;
	private DisplayImageOptions imageOptions;
	/**
	 * Read once here, so the cell size does not follow a later orientation change unless the
	 * adapter is rebuilt.
	 */
	private int orientation;
	private LayoutInflater inflater;

	public MyPhotosAdapter(Context context, List<MyPhotoBean> photos,
			PhotoClickListener listener) {
		this.context = context;
		this.photos = photos;
		this.listener = listener;
		// Images are cached in memory and on disk, scaled exactly to the target size, and turned
		// by their EXIF data.
		imageOptions = new Builder()
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(true).build();
		orientation = this.context.getResources().getConfiguration().orientation;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Removes the last row only when it is the marker, so it does nothing on a null or empty list
	 * or when the last row is a photo.
	 */
	public final void removeLoadingMore() {
		if (photos != null && photos.size() > 0) {
			String type = photos.get(photos.size() - 1).getType();
			if ("default_type_loading_more".equals(type)) {
				photos.remove(photos.size() - 1);
				notifyDataSetChanged();
			}
		}
	}

	public final void addLoadingMore() {
		MyPhotoBean photoBean = new MyPhotoBean();
		photoBean.setType("default_type_loading_more");
		photos.add(photoBean);
		notifyDataSetChanged();
	}

	@Override
	public final int getItemCount() {
		return photos.size();
	}

	@Override
	public final int getItemViewType(int position) {
		// A bean counts as a footer only by this type string; every other bean is bound as a
		// photo.
		if ("default_type_loading_more".equals(photos.get(position).getType())) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		if (getItemViewType(position) == 0) {
			final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			final MyPhotoBean bean = photos.get(position);
			int photoWidth;
			// Orientation 2 is landscape. Example: a chosen screen size of 1080 gives square
			// 360-pixel cells. context must be an Activity because of the cast.
			if (orientation == 2) {
				photoWidth = StringUtils.getScreenSize((Activity) context)[1] / 3;
			} else {
				photoWidth = StringUtils.getScreenSize((Activity) context)[0] / 3;
			}
			viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
					photoWidth, photoWidth));
			// The tag marks which URL this holder shows now, since a recycled holder can be
			// rebound before an earlier load ends.
			viewHolder.image.setTag(bean.getThumbUrl());
			viewHolder.brokenIcon.setImageResource(ThemeUtils.selectByTheme(
					context, R.drawable.image_broken,
					R.drawable.image_broken_dark));
			ImageLoader.getInstance().displayImage(
					bean.getThumbUrl(),
					new com.nostra13.universalimageloader.core.imageaware.NonViewAware(
							new com.nostra13.universalimageloader.core.assist.ImageSize(
									photoWidth, photoWidth),
							ViewScaleType.CROP), imageOptions,
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public final void onLoadingStarted(String imageUri,
								View view) {
							// Clears the previous bitmap and badges and paints a theme-dependent
							// placeholder background; unlike the other callbacks, this one does
							// not check the tag.
							viewHolder.image.setImageDrawable(null);
							viewHolder.gifIcon.setVisibility(View.GONE);
							viewHolder.brokenIcon.setVisibility(View.GONE);
							viewHolder.image
									.setBackgroundColor(ThemeSettings.isLightTheme(context) ? context
											.getResources()
											.getColor(
													R.color.background_topic_img_l)
											: context
													.getResources()
													.getColor(
															R.color.background_topic_img_d));
						}

						@Override
						public final void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (imageUri.equals(viewHolder.image.getTag())) {
								viewHolder.brokenIcon.setVisibility(View.GONE);
								viewHolder.image.setImageBitmap(loadedImage);
								File imageFile = ImageLoader.getInstance()
										.getDiskCache()
										.get(imageUri);
								// The GIF badge shows when the disk-cached file reads as GIF; with
								// no cached file it stays hidden.
								if (imageFile != null
										&& imageFile.exists()
										&& ImageMimeTypes.mimeGif
												.equals(MimeTypeReader
														.readFileMimeType(imageFile
																.getPath()))) {
									viewHolder.gifIcon
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public final void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Failed and cancelled loads both show the broken-image icon.
							if (imageUri.equals(viewHolder.image.getTag())) {
								viewHolder.brokenIcon.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public final void onLoadingCancelled(String imageUri, View view) {
							if (imageUri.equals(viewHolder.image.getTag())) {
								viewHolder.brokenIcon.setVisibility(View.VISIBLE);
							}
						}
					});
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					listener.onPhotoClick(bean);
				}
			});
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// Type 1 is the marker footer and gets the loading layout; any other type gets a photo
		// cell.
		if (1 == viewType) {
			return new LoadingMoreViewHolder(this, inflater.inflate(
					R.layout.recycler_loading_more, parent, false));
		} else {
			return new PhotoViewHolder(this, inflater.inflate(
					R.layout.myphotos_item_layout, parent, false));
		}
	}
}
