package com.belribex.lolicam;

/**
 * A sticker as the text edit dialog sees it: the sticker and its text style.
 */
public class StickerItem {
    final StickerView sticker;
    private final Config config = new Config();

    public StickerItem(StickerView sticker) {
        this.sticker = sticker;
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
