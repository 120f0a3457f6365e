/*
 * Does exactly what FocusAndShowListener does on click: hides the keyboard, focuses the input
 * field and shows the owner's choice dialog.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.view.View;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

final class FocusAndShowOtherListener implements View.OnClickListener {
    final CustomFieldView owner;

    FocusAndShowOtherListener(CustomFieldView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        KeyboardUtil.hideKeyboard(this.owner.context, this.owner.inputField);
        this.owner.inputField.requestFocus();
        CustomFieldView.getChoiceDialog(this.owner).show();
    }
}
