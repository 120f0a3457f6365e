package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.widget.TextView;

/**
 * A selectable chat message text. Selecting text opens an action mode with share and report
 * (ChatSelectionActionCallback) instead of the default text actions; the mode is kept while it is open.
 */
public class ChatActionTextView extends TextView {

    final Context context;
    private ActionMode actionMode;

    public ChatActionTextView(Context context) {
        this(context, null);
    }

    public ChatActionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatActionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setTextIsSelectable(true);
        setCustomSelectionActionModeCallback(new ChatSelectionActionCallback(this));
    }

    /** The open selection action mode, or null once it was closed. */
    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    /** Keeps the action mode the selection opens, so it can be closed with the view. */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode mode = super.startActionMode(callback, type);
        if (mode != null) {
            actionMode = mode;
        }
        return mode;
    }

    /** A view leaving the screen closes its open selection mode. */
    @Override
    protected void onDetachedFromWindow() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        super.onDetachedFromWindow();
    }
}
