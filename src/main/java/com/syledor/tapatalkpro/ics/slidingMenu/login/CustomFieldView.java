package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.UserInfoPrefs;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

/**
 * The row of one custom registration field: its name, description and an input. Text and text
 * area fields are typed in; a birthday opens a date picker and shows the date in the field's
 * format; check boxes (several picks), radio buttons and drop-downs (one pick) open a list dialog
 * of the field's options and show the labels picked. The register screen reads the value back
 * through getValue and, for the choice types, the option keys to send.
 */
public class CustomFieldView {

    final Context context;
    final Activity activity;
    private final CustomRegisterField field;
    /** The field whose date format the picked birthday is written in. */
    final CustomRegisterField dateOption;
    EditText inputField;
    int year;
    /** 1-based. */
    int month;
    int day;
    boolean multiSelect;
    int selectedIndex = -1;
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    ArrayList<ChoiceItem> choices = new ArrayList<>();
    private Dialog choiceDialog;

    public CustomFieldView(Activity activity, CustomRegisterField field) {
        this.activity = activity;
        this.context = activity;
        this.field = field;
        this.dateOption = field;
        for (Map.Entry<String, String> option : field.optionMap().entrySet()) {
            ChoiceItem item = new ChoiceItem(this);
            item.key = option.getKey();
            item.label = option.getValue();
            choices.add(item);
        }
    }

    /** The dialog listing the options of a choice field (built by createView). */
    static Dialog getChoiceDialog(CustomFieldView view) {
        return view.choiceDialog;
    }

    public CustomRegisterField getField() {
        return field;
    }

    /** The row for the field, not yet attached to parent. */
    public View createView(ViewGroup parent) {
        View row = activity.getLayoutInflater().inflate(R.layout.requied_field_item, parent, false);
        ((TextView) row.findViewById(R.id.required_field_item_name_tv)).setText(field.name);
        TextView description = (TextView) row.findViewById(R.id.required_field_item_description_tv);
        description.setText(field.description);
        description.setVisibility(StringUtils.isEmpty(field.description) ? View.GONE : View.VISIBLE);
        View passwordToggle = row.findViewById(R.id.required_field_pwd_btn);
        if (passwordToggle != null) {
            passwordToggle.setVisibility(View.GONE);
        }
        inputField = (EditText) row.findViewById(R.id.required_field_item_value_et);
        inputField.setHint(field.description);
        if (field.isTextAreaType()) {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputField.setMinLines(3);
        } else if (field.isBirthday()) {
            initDate();
            pickOnly(new DatePickerClickListener(this));
        } else if (field.isCheckBoxType()) {
            choiceDialog = buildDialog(new RequiredFieldAdapter(this, choices, selectedPositions), new NoOpDialogListener(this));
            pickOnly(new FocusAndShowListener(this));
        } else if (field.isRadioType() || field.isDropType()) {
            choiceDialog = buildDialog(new RequiredFieldAdapter(this, choices, selectedIndex), new NoOpDialogListenerTwo(this));
            pickOnly(new FocusAndShowOtherListener(this));
        } else {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        return row;
    }

    /** The text of the field as shown; "" when nothing was entered or picked. */
    public String getValue() {
        return inputField == null ? "" : inputField.getText().toString();
    }

    /** The keys of the check boxes picked, in the order of the options. */
    public Object getCheckBoxValue() {
        ArrayList<Integer> positions = new ArrayList<>(selectedPositions);
        Collections.sort(positions);
        Object[] keys = new Object[positions.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = choices.get(positions.get(i)).key;
        }
        return keys;
    }

    /** The key of the radio button or drop-down entry picked, "" when none. */
    public Object getSelectedValue() {
        return selectedIndex >= 0 && selectedIndex < choices.size() ? choices.get(selectedIndex).key : "";
    }

    /** Shows the labels of the check boxes picked, comma separated, in the field. */
    public void updateSelection() {
        ArrayList<Integer> positions = new ArrayList<>(selectedPositions);
        Collections.sort(positions);
        StringBuilder labels = new StringBuilder();
        for (Integer position : positions) {
            if (labels.length() > 0) {
                labels.append(", ");
            }
            labels.append(choices.get(position).label);
        }
        inputField.setText(labels.toString());
    }

    private Dialog buildDialog(RequiredFieldAdapter adapter, android.content.DialogInterface.OnClickListener cancel) {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        return new AlertDialog.Builder(activity).setTitle(field.name).setView(list)
                .setPositiveButton(R.string.ok, new SelectItemDialogListener(this))
                .setNegativeButton(R.string.cancel, cancel).create();
    }

    /** The input is filled by a picker only: a tap opens it instead of the keyboard. */
    private void pickOnly(View.OnClickListener opener) {
        inputField.setFocusable(false);
        inputField.setCursorVisible(false);
        inputField.setOnClickListener(opener);
    }

    /** Starts the picker at the birthday stored for the account, else at 1 January 20 years ago. */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR) - 20;
        month = 1;
        day = 1;
        String[] stored = StringUtils.parseDateParts("nnnn-nn-nn", UserInfoPrefs.getInstance(activity).getBirthday());
        if (stored != null && stored.length == 3) {
            try {
                year = Integer.parseInt(stored[0]);
                month = Integer.parseInt(stored[1]);
                day = Integer.parseInt(stored[2]);
                inputField.setText(StringUtils.formatDate(dateOption.format, year, month, day));
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
