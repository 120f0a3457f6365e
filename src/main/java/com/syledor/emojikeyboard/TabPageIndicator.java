package com.syledor.emojikeyboard;

public class TabPageIndicator {
}
