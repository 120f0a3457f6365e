/*
 * On click, hides the soft keyboard, gives the input field focus and shows the dialog that
 * CustomFieldView.getChoiceDialog returns for the owner.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.view.View;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

final class FocusAndShowListener implements View.OnClickListener {
    final CustomFieldView owner;

    FocusAndShowListener(CustomFieldView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Lowering the keyboard first keeps it out of the way of the dialog that opens next.
        KeyboardUtil.hideKeyboard(this.owner.context, this.owner.inputField);
        this.owner.inputField.requestFocus();
        CustomFieldView.getChoiceDialog(this.owner).show();
    }
}
