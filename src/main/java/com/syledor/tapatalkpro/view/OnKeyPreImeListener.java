package com.syledor.tapatalkpro.view;

/** Told when the back key reaches a text field before the input method handles it. */
public interface OnKeyPreImeListener {

    void onBackKeyPreIme();
}
