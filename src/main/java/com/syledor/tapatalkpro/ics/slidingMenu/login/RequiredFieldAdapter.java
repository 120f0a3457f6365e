/*
 * List adapter for a CustomFieldView's choices. Each row shows a ChoiceItem label with a check box
 * in multi-select mode or a radio button in single-select mode. Selection state lives on the
 * owning view rather than in the adapter. The chosen constructor sets multiSelect, selectedIndex
 * and selectedPositions there, and row clicks change them. A row click or radio tap then calls
 * notifyDataSetChanged, so every row redraws from that state.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

// Referenced classes of package com.syledor.tapatalkpro.ics.slidingMenu.login:
//            CustomFieldView, ChoiceViewHolder, ChoiceItem

public final class RequiredFieldAdapter extends BaseAdapter
{

    private ArrayList<ChoiceItem> items;
    final CustomFieldView owner;

    /**
     * Multi-select mode that uses whatever selectedPositions list the owner already holds.
     */
    public RequiredFieldAdapter(CustomFieldView customfieldview, ArrayList arraylist)
    {
        owner = customfieldview;
        items = arraylist;
        customfieldview.multiSelect = true;
    }

    /**
     * Single-select mode, with i as the initially selected position.
     */
    public RequiredFieldAdapter(CustomFieldView customfieldview, ArrayList arraylist, int i)
    {
        owner = customfieldview;
        items = arraylist;
        customfieldview.selectedIndex = i;
        customfieldview.multiSelect = false;
    }

    /**
     * Multi-select mode that replaces the owner's selectedPositions with the given list. Clicks
     * then add to and remove from that same list.
     */
    public RequiredFieldAdapter(CustomFieldView customfieldview, ArrayList arraylist, ArrayList arraylist1)
    {
        owner = customfieldview;
        items = arraylist;
        customfieldview.selectedPositions = arraylist1;
        customfieldview.multiSelect = true;
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i)
    {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup viewgroup)
    {
        ChoiceViewHolder choiceviewholder;
        // Rows are recycled through the ChoiceViewHolder kept in the view's tag, so child views
        // are looked up only when a row is first inflated.
        if (view == null)
        {
            choiceviewholder = new ChoiceViewHolder(owner, (byte)0);
            view = owner.activity.getLayoutInflater().inflate(R.layout.requied_field_choice_item, null);
            choiceviewholder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);
            choiceviewholder.title = (TextView)view.findViewById(R.id.title);
            choiceviewholder.radioButton = (RadioButton)view.findViewById(R.id.radio);
            view.setTag(choiceviewholder);
        } else
        {
            choiceviewholder = (ChoiceViewHolder)view.getTag();
        }
        // Every bind sets both visibility and checked state, because a recycled row may carry
        // state from another position.
        if (owner.multiSelect)
        {
            choiceviewholder.checkBox.setVisibility(View.VISIBLE);
            choiceviewholder.radioButton.setVisibility(View.GONE);
            if (owner.selectedPositions.contains(Integer.valueOf(position)))
            {
                choiceviewholder.checkBox.setChecked(true);
            } else
            {
                choiceviewholder.checkBox.setChecked(false);
            }
        } else
        {
            choiceviewholder.checkBox.setVisibility(View.GONE);
            choiceviewholder.radioButton.setVisibility(View.VISIBLE);
            if (owner.selectedIndex == position)
            {
                choiceviewholder.radioButton.setChecked(true);
            } else
            {
                choiceviewholder.radioButton.setChecked(false);
            }
        }
        // Listeners are replaced on each bind, so they capture the current position rather than
        // the one the recycled row showed before.
        view.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view1)
            {
                if (owner.multiSelect)
                {
                    // Boxing the position makes remove use the object overload. For stored [5, 2]
                    // and position 2, the value 2 is removed rather than the element at index 2.
                    if (!owner.selectedPositions.contains(Integer.valueOf(position)))
                    {
                        owner.selectedPositions.add(Integer.valueOf(position));
                    } else
                    {
                        owner.selectedPositions.remove(Integer.valueOf(position));
                    }
                } else
                {
                    owner.selectedIndex = position;
                }
                notifyDataSetChanged();
            }
        });
        // The radio button takes its own clicks, so it sets the index here and refreshes the list
        // to uncheck the other rows.
        choiceviewholder.radioButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view1)
            {
                owner.selectedIndex = position;
                notifyDataSetChanged();
            }
        });
        // The check box toggles its own checked state, so only the stored positions change and no
        // refresh is needed.
        choiceviewholder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view1)
            {
                if (owner.selectedPositions.contains(Integer.valueOf(position)))
                {
                    owner.selectedPositions.remove(Integer.valueOf(position));
                    return;
                } else
                {
                    owner.selectedPositions.add(Integer.valueOf(position));
                    return;
                }
            }
        });
        ChoiceItem item = (ChoiceItem)getItem(position);
        choiceviewholder.title.setText(item.label);
        return view;
    }
}
