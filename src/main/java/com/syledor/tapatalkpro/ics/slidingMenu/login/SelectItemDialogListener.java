/*
 * On a choice-dialog click, multi-select mode hands off to the owner's updateSelection; otherwise
 * the label of the selected choice is copied into the input field.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;

final class SelectItemDialogListener implements DialogInterface.OnClickListener {
    final CustomFieldView owner;

    SelectItemDialogListener(CustomFieldView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.multiSelect) {
            this.owner.updateSelection();
            return;
        }
        // The which argument is not used; a selectedIndex of -1 means no choice, and the field's
        // text stays as it was.
        if (this.owner.selectedIndex != -1) {
            ChoiceItem ci = (ChoiceItem) this.owner.choices.get(this.owner.selectedIndex);
            this.owner.inputField.setText(ci.label);
        }
    }
}
