/*
 * Edit text that draws a stored base size plus a FontHelper offset and picks a typeface style the
 * same way TtfTypeButton does. It also adds two hooks. It records every TextWatcher it is given,
 * so clearTextWatchers can detach them all at once. It routes the cut, copy and paste menu actions
 * to an optional ClipBoardEventListener, which may take over the default handling.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.ArrayList;

public class TtfTypeEditText extends EditText {

    private Context                context;
    private float                  baseTextSize     = 0f;
    private FontHelper             fontHelper       = null;
    private ArrayList<TextWatcher> textWatchers     = null;
    private ClipBoardEventListener clipBoardListener;

    public TtfTypeEditText(Context context) {
        this(context, null);
    }

    public TtfTypeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TtfTypeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.baseTextSize = this.getTextSize();
        // Created before the style switch, because each apply method goes through setTextSize,
        // which reads the offset from fontHelper.
        this.fontHelper = new FontHelper(context, attrs);
        switch (getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle()) {
        case Typeface.BOLD:
            applyBoldStyle();
            break;
        case Typeface.ITALIC:
            applyLightStyle();
            break;
        default:
            applyDefaultStyle();
            break;
        }
    }

    /**
     * Passing the base in pixels keeps it unchanged, so the offset is added once. Line spacing set
     * by the bold or light style is left in place.
     */
    private void applyDefaultStyle() {
        FontLoader.loadFont(context);
        this.setTypeface(Typeface.DEFAULT);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
    }

    private void applyBoldStyle() {
        FontLoader.loadFont(context);
        this.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
        this.setLineSpacing(0, 1.2f);
    }

    private void applyLightStyle() {
        FontLoader.loadFont(context);
        this.setTypeface(Typeface.DEFAULT);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
        this.setLineSpacing(0, 1.2f);
    }

    public final void clearTextWatchers() {
        if (this.textWatchers != null) {
            // Removes through super so the overridden removeTextChangedListener does not change
            // the list while it is being iterated, which would throw
            // ConcurrentModificationException.
            for (TextWatcher tw : this.textWatchers) {
                super.removeTextChangedListener(tw);
            }
            this.textWatchers.clear();
            // The list is dropped, and the next addTextChangedListener creates a new one.
            this.textWatchers = null;
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (this.textWatchers == null) {
            this.textWatchers = new ArrayList<TextWatcher>();
        }
        // Duplicates are kept, so a watcher added twice is listed twice.
        this.textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consume = true;
        // A listener that handles the event skips the default action
        if (this.clipBoardListener != null) {
            // Only cut, copy and paste are routed. A listener returning false, or any other menu
            // id, falls through to the default handling.
            switch (id) {
            case android.R.id.cut:
                if (this.clipBoardListener.onCut()) {
                    return consume;
                }
                break;
            case android.R.id.copy:
                if (this.clipBoardListener.onCopy()) {
                    return consume;
                }
                break;
            case android.R.id.paste:
                if (this.clipBoardListener.onPaste()) {
                    return consume;
                }
                break;
            default:
                break;
            }
        }
        consume = super.onTextContextMenuItem(id);
        return consume;
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (this.textWatchers != null) {
            // Only the first matching entry is removed, and super is called even if the watcher
            // was never recorded.
            int indexOf = this.textWatchers.indexOf(watcher);
            if (indexOf >= 0) {
                this.textWatchers.remove(indexOf);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    /***
     * Sets the view type and reapplies the text size with its offset
     */
    public void setFlexible(FontHelper.ViewType tag) {
        this.fontHelper.setViewType(tag);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
    }

    public void setOnClipBoardEventListener(ClipBoardEventListener clipBoardListener) {
        this.clipBoardListener = clipBoardListener;
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Stores the size before the offset. For example, 16sp at scaled density 1.5 gives a 24px
        // base, and setFlexible later reapplies that base with the new view type's offset.
        this.baseTextSize = TypedValue.applyDimension(unit, size, this.getResources().getDisplayMetrics());
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize + this.fontHelper.getSizeOffset());
    }

    public void setTtfType(int ttfType) {
        // Unknown styles such as BOLD_ITALIC are ignored.
        if (ttfType == Typeface.NORMAL) {
            applyDefaultStyle();
        } else if (ttfType == Typeface.BOLD) {
            applyBoldStyle();
        } else if (ttfType == Typeface.ITALIC) {
            applyLightStyle();
        }
    }
}
