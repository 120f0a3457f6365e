package com.syledor.emojikeyboard;

/** Told which emoji the user tapped on the emoji keyboard (its name, e.g. "emoji12"). */
public interface EmojiClickListener {
    void onEmojiClick(String emoji);
}
