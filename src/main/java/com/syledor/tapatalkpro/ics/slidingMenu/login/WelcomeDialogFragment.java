/*
 * Dialog fragment that shows a fixed welcome title and message in the joindialogfornoedit layout,
 * with one button that closes it.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

public final class WelcomeDialogFragment extends DialogFragment
{

    public WelcomeDialogFragment()
    {
    }

    public static WelcomeDialogFragment newInstance()
    {
        return new WelcomeDialogFragment();
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle)
    {
        Activity activity = getActivity();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        // The layout is inflated without a parent because the builder attaches it through setView.
        LinearLayout layout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.joindialogfornoedit, null);
        TextView textview = (TextView)layout.findViewById(R.id.titletext);
        TextView textview1 = (TextView)layout.findViewById(R.id.msgtext);
        textview.setText(getString(R.string.forceview_welcome));
        textview1.setText(getString(R.string.forceview_content));
        builder.setView(layout);
        // The listener is empty. Tapping the button still closes the dialog, because AlertDialog
        // buttons dismiss it by default.
        builder.setNegativeButton(activity.getString(R.string.loginerrordialog_yes), new android.content.DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialoginterface, int i)
            {
            }
        });
        return builder.create();
    }
}
