/*
 * Gives each cell of a three-column photo grid its spacing, using the fragment's adapter to find
 * the cells in the last row.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  final PhotoGridFragment fragment;
  int spacing;

  GridSpacingDecoration(PhotoGridFragment paramPhotoGridFragment, int paramInt)
  {
    this.fragment = paramPhotoGridFragment;
    this.spacing = paramInt;
  }

  @Override
  public final void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
  {
    outRect.top = this.spacing;
    outRect.left = this.spacing;
    // Example: positions 2, 5 and 8 close their row with right spacing, and with 10 items
    // positions 7 to 9 also get bottom spacing.
    if ((itemPosition + 1) % 3 == 0) {
      outRect.right = this.spacing;
    }if (this.fragment.adapter.getItemCount() - 3 <= itemPosition)
      outRect.bottom = this.spacing;
  }
}
