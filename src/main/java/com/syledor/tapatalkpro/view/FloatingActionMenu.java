package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A floating menu button that opens the action buttons placed inside it (from the layout): closed,
 * only the menu button shows at the bottom end; open, the actions stand in a column above it and the
 * whole menu area takes the background colour so the content behind is dimmed. A tap on the
 * background closes it.
 */
public class FloatingActionMenu extends FrameLayout {

    private final FloatingActionButton menuButton;
    private int bgColor = 0x66000000;
    private boolean opened;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        menuButton = new FloatingActionButton(context);
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(menuButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    toggle();
                }
            }
        });
        setClickable(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The menu button stays on top of the action buttons added by the layout.
        menuButton.bringToFront();
        showActions();
    }

    public void setMenuButtonColorNormal(int color) {
        menuButton.setColorNormal(color);
    }

    public void setMenuButtonColorPressed(int color) {
        menuButton.setColorPressed(color);
    }

    public void setMenuButtonColorRipple(int color) {
        menuButton.setColorRipple(color);
    }

    /** The colour the menu area takes while the menu is open. */
    public void setBgColor(int color) {
        bgColor = color;
        showActions();
    }

    private void toggle() {
        opened = !opened;
        showActions();
    }

    private void showActions() {
        float density = getResources().getDisplayMetrics().density;
        int step = (int) (64 * density);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == menuButton) {
                continue;
            }
            index++;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.gravity = Gravity.BOTTOM | Gravity.END;
            lp.bottomMargin = step * index;
            child.setLayoutParams(lp);
            child.setVisibility(opened ? VISIBLE : GONE);
        }
        setBackgroundColor(opened ? bgColor : 0);
        setClickable(opened);
        menuButton.setRotation(opened ? 45f : 0f);
    }
}
