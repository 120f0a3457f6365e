/*
 * On click, opens a date picker seeded with the owner's stored date; a DateSetHandler carries the
 * picked date back to the owner.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.app.DatePickerDialog;
import android.view.View;

final class DatePickerClickListener implements View.OnClickListener {

    final CustomFieldView owner;

    DatePickerClickListener(CustomFieldView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The owner keeps months counted from 1 while the dialog counts from 0, so a stored March
        // (3) is passed as 2.
        DatePickerDialog dpd = new DatePickerDialog(this.owner.context,
            new DateSetHandler(this), this.owner.year, this.owner.month - 1,
            this.owner.day);
        dpd.show();
    }
}
