package com.syledor.tapatalkpro.email_invate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Brings the end of the contacts read (done off the main thread) back to the screen, which then
 * asks which contacts have an account. A screen that has gone is left alone.
 */
public class ContactsHandler extends Handler {
    private final WeakReference<EmailContactListActivity> activity;

    public ContactsHandler(EmailContactListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        EmailContactListActivity screen = activity.get();
        if (screen != null && !screen.isFinishing()) {
            screen.checkTapatalkContacts();
        }
    }
}
