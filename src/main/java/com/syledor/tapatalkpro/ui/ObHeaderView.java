/*
 * Header label built only from XML: both constructors take attributes. It reads its first text
 * from the styleable at construction and shows it in a TtfTypeTextView. Later setText calls
 * replace the stored text and the shown text together.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Header label whose initial text comes from attribute index 0 of R.styleable.ObHeaderView.
 */
public class ObHeaderView extends RelativeLayout {

    private Context context = null;

    private View rootView = null;
    private TextView textView = null;

    private String text = "";

    public ObHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.ObHeaderView, defStyleAttr, 0);

        // The text is null when the attribute is absent, and the label then shows nothing.
        text = a.getString(0);

        a.recycle();

        rootView = LayoutInflater.from(this.context).inflate(R.layout.ob_headerview, this);
        // The cast needs the text1 view in ob_headerview to be a TtfTypeTextView, or construction
        // throws ClassCastException.
        textView = (TtfTypeTextView) findViewById(R.id.text1);
        textView.setText(text);
    }

    public void setText(@StringRes int resId) {
        // The resource is resolved through the context given at construction.
        this.text = context.getResources().getString(resId);
        textView.setText(text);
    }

    public void setText(String text) {
        this.text = text;
        textView.setText(text);
    }



}
