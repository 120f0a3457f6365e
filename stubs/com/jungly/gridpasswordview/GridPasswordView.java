/*
 * Stand-in for GridPasswordView (com.jungly.gridpasswordview, not served): a six-cell code box.
 * It is an EditText that draws each typed character (or a dot while hidden) in its own cell and
 * tells a listener about every change and about the box becoming full.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class GridPasswordView extends EditText {

    public interface OnPasswordChangedListener {
        /** Called after every change with the whole current input. */
        void onTextChanged(String psw);

        /** Called when the last cell is filled. */
        void onInputFinish(String psw);
    }

    private static final int LENGTH = 6;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean passwordVisible;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        super(context);
        init();
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackground(null);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                if (listener == null) {
                    return;
                }
                String psw = s.toString();
                listener.onTextChanged(psw);
                if (psw.length() == LENGTH) {
                    listener.onInputFinish(psw);
                }
            }
        });
    }

    /** true shows the typed characters, false shows a dot in each filled cell. */
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        invalidate();
    }

    public String getPassWord() {
        return getText().toString();
    }

    public void setPassword(String password) {
        setText(password);
        setSelection(getText().length());
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    /** Takes the focus and brings up the keyboard, so the user can type at once. */
    public void forceInputViewGetFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square cells unless the layout fixes the height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), getMeasuredWidth() / LENGTH));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - linePaint.getStrokeWidth();
        float height = getHeight() - linePaint.getStrokeWidth();
        float cell = width / LENGTH;
        float inset = linePaint.getStrokeWidth() / 2;
        linePaint.setColor(getCurrentHintTextColor());
        canvas.drawRect(inset, inset, inset + width, inset + height, linePaint);
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(inset + cell * i, inset, inset + cell * i, inset + height, linePaint);
        }
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        String text = getText().toString();
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < text.length() && i < LENGTH; i++) {
            String shown = passwordVisible ? String.valueOf(text.charAt(i)) : "\u2022";
            canvas.drawText(shown, inset + cell * i + cell / 2f, baseline, textPaint);
        }
    }
}
