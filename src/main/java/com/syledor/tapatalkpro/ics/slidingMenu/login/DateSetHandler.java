/*
 * Takes the date picked in the dialog, stores it on the view reached through the click listener,
 * and shows it formatted in the input field.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.syledor.tapatalkpro.util.StringUtils;

final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
    final DatePickerClickListener owner;

    DateSetHandler(DatePickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        owner.owner.year = year;
        // The dialog reports months from 0, so a picked March arrives as 2 and is stored as 3,
        // which the click listener turns back into 2 next time.
        owner.owner.month = month + 1;
        owner.owner.day = day;
        // Formatting reads the fields assigned just above, so they must be set first.
        String date = StringUtils.formatDate(owner.owner.dateOption.format, owner.owner.year, owner.owner.month, owner.owner.day);
        owner.owner.inputField.setText(date);
    }
}
