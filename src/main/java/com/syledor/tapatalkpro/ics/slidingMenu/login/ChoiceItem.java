/*
 * Holds one selectable choice, with a key and the label that RequiredFieldAdapter shows, tied to
 * its CustomFieldView.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

public final class ChoiceItem
{

    public String key;
    public String label;
    final CustomFieldView owner;

    public ChoiceItem(CustomFieldView customfieldview)
    {
        owner = customfieldview;
    }
}
