/*
 * Click handler for the see-more view of a code block from PostContentViews.buildCodeView; it is
 * attached only when noLimit is false, and each click calls disableCollapsing.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

import com.syledor.tapatalkpro.ui.TKCollapsingableLinearLayout;

final class CodeCollapseClickListener implements View.OnClickListener {
    final TKCollapsingableLinearLayout collapsingLayout;

    CodeCollapseClickListener(TKCollapsingableLinearLayout
                                      collapsingLayout) {
        this.collapsingLayout = collapsingLayout;
    }

    @Override
    public final void onClick(View view) {
        collapsingLayout.disableCollapsing();
    }
}
