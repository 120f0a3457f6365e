/*
 * Caches the check box, radio button and title of one choice row, so RequiredFieldAdapter can
 * rebind a recycled row from its tag without searching the view again.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

// Referenced classes of package com.syledor.tapatalkpro.ics.slidingMenu.login:
//            CustomFieldView

final class ChoiceViewHolder
{

    public CheckBox checkBox;
    public RadioButton radioButton;
    public TextView title;
    final CustomFieldView owner;

    private ChoiceViewHolder(CustomFieldView customfieldview)
    {
        owner = customfieldview;
    }

    /**
     * The byte argument is ignored. This constructor is the one RequiredFieldAdapter can reach,
     * since the other one is private.
     */
    ChoiceViewHolder(CustomFieldView customfieldview, byte byte0)
    {
        this(customfieldview);
    }
}
