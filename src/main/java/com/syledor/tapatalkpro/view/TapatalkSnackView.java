/*
 * Inflates a tip-and-action bar into itself and redraws it from three stored values: the tip text,
 * the action text and the action listener. Each setter stores its value and redraws at once, so
 * the setters can be called in any order. The action text shows only when it is non-empty.
 * Clicking it runs the given listener or, when none is set, hides the whole bar.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public class TapatalkSnackView extends FrameLayout {

    private TextView tipTextView;
    private TextView actionTextView;
    private String tipString;
    private String actionString;
    private View.OnClickListener actionListener;

    public TapatalkSnackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapatalkSnackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 0 is read as the tip and index 1 as the action, so both must match the attribute
        // order in R.styleable.TapatalkSnackView.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TapatalkSnackView);
        tipString = ta.getString(0);
        actionString = ta.getString(1);
        ta.recycle();

        // attachToRoot is true, so the inflated layout becomes a child of this view before the
        // lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.tapatalk_snack_layout, this, true);
        tipTextView = (TextView) findViewById(R.id.tapatalk_snack_tip_tv);
        actionTextView = (TextView) findViewById(R.id.tapatalk_snack_action_tv);

        refreshViews();
    }

    private void refreshViews(){
        // An empty or null tip leaves the previous text in place instead of clearing it.
        if (!StringUtils.isEmpty(tipString)){
            tipTextView.setText(tipString);
        }
        if (StringUtils.isEmpty(actionString)){
            actionTextView.setVisibility(GONE);
        }else {
            actionTextView.setVisibility(VISIBLE);
            actionTextView.setText(actionString);
            if (actionListener == null){
                actionTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getVisibility() == VISIBLE){
                            setVisibility(GONE);
                        }
                    }
                });
            }else {
                actionTextView.setOnClickListener(actionListener);
            }
        }
    }

    public void setActionListener(OnClickListener actionListener) {
        this.actionListener = actionListener;
        refreshViews();
    }

    public void setActionString(String actionString) {
        this.actionString = actionString;
        refreshViews();
    }

    public void setTipString(String tipString) {
        this.tipString = tipString;
        refreshViews();
    }
}
