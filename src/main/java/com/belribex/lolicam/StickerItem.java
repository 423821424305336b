/*
 * Takes a snapshot of a sticker's text style for the edit dialog. The style is the same object the
 * sticker's drawable holds, so changes made to it reach the sticker.
 */
package com.belribex.lolicam;

/**
 * A sticker as the text edit dialog sees it: its text style.
 */
public class StickerItem {
    private final Config config = new Config();

    public StickerItem(StickerView sticker) {
        if (sticker.callback instanceof EditorPage.TextStickerCallback) {
            config.style = ((EditorPage.TextStickerCallback) sticker.callback).drawable.style;
        }
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /** The text style, or null for a sticker without one. */
        public TextStyle style;
    }
}
