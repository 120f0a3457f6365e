/*
 * Adapts a view to the image loader's ImageAware interface with a fixed width and height and crop
 * scaling. It holds the view only weakly and reports itself collected once the view is gone. It
 * accepts bitmaps and drawables by returning true without applying them to the view.
 */
package com.syledor.tapatalkpro.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ViewImageAware implements ImageAware {

	protected Reference<View> viewRef;
	private int            width;
	private int            height;

	public ViewImageAware(View imageView, int w, int h) {
	    viewRef = new WeakReference<View>(imageView);
	    width = w;
	    height = h;
	}
	
	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		return true;
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		return true;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		return ViewScaleType.CROP;
	}

	@Override
	public View getWrappedView() {
		return (View)viewRef.get();
	}

	@Override
	public boolean isCollected() {
		return viewRef.get() == null;
	}

	@Override
	public int getId() {
		// Uses the identity hash, so separate wrappers of the same view get separate ids.
		return this.hashCode();
	}

}
