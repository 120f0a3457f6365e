package com.syledor.tapatalkpro.activity.forum.autocompleteview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that turns completed entries into chips (Tokens). Each chip stands for an object:
 * one picked from the suggestions, or one built from typed text by buildObjectFromString. The
 * objects of the chips in the field are kept in order in getObjects(); deleting into a chip
 * removes the whole chip. Entries are separated by commas.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView implements TextView.OnEditorActionListener {

    /** What stays in the text of a completed entry (under its chip). */
    public enum TokenDeleteStyle {
        _Parent, Clear, PartialCompletion, ToString
    }

    protected Tokenizer tokenizer;
    protected Object selectedObject;
    protected String prefix = "";
    protected ArrayList<Object> objects = new ArrayList<Object>();
    protected TokenDeleteStyle tokenDeleteStyle = TokenDeleteStyle._Parent;
    protected boolean allowDuplicates = false;
    protected boolean performBestGuess = true;

    private final ArrayList<Token> pendingRemovals = new ArrayList<Token>();
    private TokenSpanWatcher spanWatcher;
    private boolean initialized;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        tokenizer = new CommaTokenizer();
        setTokenizer(tokenizer);
        setThreshold(1);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setHorizontallyScrolling(false);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(this);
        addTextChangedListener(new TokenTextWatcher());
        watchSpans();
    }

    /** The view drawn for the chip of the object. */
    protected abstract View getViewForObject(Object object);

    /** The object for typed text the user completes without picking a suggestion; null for none. */
    protected abstract Object buildObjectFromString(String text);

    /** The objects of the chips in the field, in order. */
    public List<Object> getObjects() {
        return objects;
    }

    public void allowDuplicates(boolean allow) {
        this.allowDuplicates = allow;
    }

    public void performBestGuess(boolean guess) {
        this.performBestGuess = guess;
    }

    public void setDeletionStyle(TokenDeleteStyle style) {
        this.tokenDeleteStyle = style;
    }

    /** Fixed text before the entries (such as "To: "), which the user can't delete. */
    public void setPrefix(String prefix) {
        String old = this.prefix;
        this.prefix = prefix == null ? "" : prefix;
        Editable text = getText();
        if (text != null) {
            if (old.length() > 0 && text.toString().startsWith(old)) {
                text.replace(0, old.length(), this.prefix);
            } else {
                text.insert(0, this.prefix);
            }
        }
    }

    /** The text typed since the last entry, not yet a chip. */
    public String getCurrentCompletionText() {
        Editable text = getText();
        int end = getSelectionEnd();
        if (end < 0 || tokenizer == null) {
            return "";
        }
        int start = tokenizer.findTokenStart(text, end);
        if (start < prefix.length()) {
            start = prefix.length();
        }
        return start >= end ? "" : text.subSequence(start, end).toString().trim();
    }

    protected SpannableStringBuilder buildSpannableForText(CharSequence text) {
        return new SpannableStringBuilder(tokenizer.terminateToken(text == null ? "" : text));
    }

    protected Token buildSpanForObject(Object object) {
        if (object == null) {
            return null;
        }
        View view = getViewForObject(object);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return new Token(view, object, width > 0 ? width : 0);
    }

    /** Adds a chip for the object at the end of the field. */
    public void addObject(Object object) {
        if (object == null || (!allowDuplicates && objects.contains(object))) {
            return;
        }
        Token token = buildSpanForObject(object);
        CharSequence label = convertSelectionToString(object);
        selectedObject = null;
        SpannableStringBuilder ssb = buildSpannableForText(label);
        Editable editable = getText();
        int start = editable.length();
        editable.append(ssb);
        editable.setSpan(token, start, start + ssb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Removes the chip of the object and its text. */
    public void removeObject(Object object) {
        Editable editable = getText();
        for (Token token : editable.getSpans(0, editable.length(), Token.class)) {
            if (token.getObject().equals(object)) {
                removeToken(editable, token);
            }
        }
    }

    /** Turns the text typed last into a chip, as when the user leaves the field. */
    public void completeCurrentText() {
        if (getCurrentCompletionText().length() > 0) {
            performCompletion();
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            completeCurrentText();
            return false;
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            completeCurrentText();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (initialized) {
            objects.clear();
            Editable editable = getText();
            for (Token token : editable.getSpans(0, editable.length(), Token.class)) {
                objects.add(token.getObject());
            }
            watchSpans();
        }
    }

    private void watchSpans() {
        Editable editable = getText();
        if (editable == null) {
            return;
        }
        if (spanWatcher == null) {
            spanWatcher = new TokenSpanWatcher();
        }
        editable.removeSpan(spanWatcher);
        editable.setSpan(spanWatcher, 0, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    private void removeToken(Editable editable, Token token) {
        int start = editable.getSpanStart(token);
        int end = editable.getSpanEnd(token);
        editable.removeSpan(token);
        if (start < 0 || end < start) {
            return;
        }
        // the separator after the chip goes too
        while (end < editable.length() && (editable.charAt(end) == ' ' || editable.charAt(end) == ',')) {
            end++;
        }
        editable.delete(Math.max(start, prefix.length()), end);
    }

    /** Keeps the objects in step with the chips in the text. */
    private final class TokenSpanWatcher implements SpanWatcher {
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            if (what instanceof Token) {
                Object object = ((Token) what).getObject();
                if (allowDuplicates || !objects.contains(object)) {
                    objects.add(object);
                }
            }
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            if (what instanceof Token) {
                objects.remove(((Token) what).getObject());
            }
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        }
    }

    /** Deleting into a chip removes all of it. */
    private final class TokenTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            pendingRemovals.clear();
            if (count > 0 && after < count && s instanceof Spannable) {
                Spannable text = (Spannable) s;
                int end = start + count;
                for (Token token : text.getSpans(start, end, Token.class)) {
                    int tokenStart = text.getSpanStart(token);
                    int tokenEnd = text.getSpanEnd(token);
                    if (tokenStart < end && tokenEnd > start) {
                        pendingRemovals.add(token);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pendingRemovals.isEmpty()) {
                return;
            }
            ArrayList<Token> removals = new ArrayList<Token>(pendingRemovals);
            pendingRemovals.clear();
            for (Token token : removals) {
                if (s.getSpanStart(token) >= 0) {
                    removeToken(s, token);
                }
            }
        }
    }
}
