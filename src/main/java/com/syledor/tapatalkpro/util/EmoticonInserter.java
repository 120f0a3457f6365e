/*
 * Inserts a clicked emoticon into the edit text as an inline image, then moves its name to the
 * front of the keyboard's recent list. It saves that list to preferences as one '#'-joined string,
 * which EmoticonKeyboard splits back into the same list when it builds its popup.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.syledor.emojikeyboard.EmojiClickListener;

/**
 * Called when emoticon is clicked from the emoticon keyboard.
 */
final class EmoticonInserter implements EmojiClickListener {
    final EmoticonKeyboard keyboard;
    
    EmoticonInserter(final EmoticonKeyboard keyboard) {
        this.keyboard = keyboard;
    }
    
    @Override
    public final void onEmojiClick(final String s) {
        // The img tag becomes an image span drawn through EmojiImageGetter, and the trailing space
        // ends up as the last character, which the check below strips.
        final Spanned fromHtml = Html.fromHtml("<img src ='" + s + ".png'/> ", new EmojiImageGetter(this.keyboard.activity), null);
        Object subSequence = fromHtml;
        try {
            // If the spanned result is empty, charAt(-1) throws and is caught, so the unchanged
            // result is inserted.
            if (Character.isWhitespace(fromHtml.charAt(fromHtml.length() - 1))) {
                subSequence = fromHtml.subSequence(0, fromHtml.length() - 1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Inserted at the selection start; any selected text is kept, not replaced.
        this.keyboard.editText.getText().insert(this.keyboard.editText.getSelectionStart(), (CharSequence)subSequence);

        // Update recent emoji
        if (this.keyboard.recentEmoticons.contains(s)) {
            // Removing an existing entry first keeps each name at most once, so clicking it again
            // moves it to the front.
            this.keyboard.recentEmoticons.remove(this.keyboard.recentEmoticons.indexOf(s));
        }

        // Add to the beginning
        this.keyboard.recentEmoticons.add(0, s);

        // Keep at most 32 items
        if (this.keyboard.recentEmoticons.size() > 32) {
            // A click adds only one entry, so dropping the last (oldest) one brings the size back
            // to 32.
            this.keyboard.recentEmoticons.remove(this.keyboard.recentEmoticons.size() - 1);
        }

        // Update to SharePref
        String emoji = TextUtils.join("#", this.keyboard.recentEmoticons);
        SharedPreferences pref = this.keyboard.activity.getSharedPreferences("EmojiPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear() removes every key in "EmojiPrefs" before the single string is written; apply()
        // writes to disk asynchronously.
        editor.clear();
        editor.putString("recent_emoticons", emoji);
        editor.apply();
    }
}
