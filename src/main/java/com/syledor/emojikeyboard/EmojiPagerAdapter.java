package com.syledor.emojikeyboard;

public class EmojiPagerAdapter {
}
