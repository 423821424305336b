/*
 * Maps a text style's JSON into plain fields: TextBean places the style image and its text area on
 * a background of known size, Word describes the text's look, and ShadowsBean lists extra shadows.
 * Many numbers arrive as strings, so a reader parses them itself and must handle null where a key
 * is absent.
 */
package com.belribex.lolicam.text.entity;

import java.util.List;

/**
 * A text style's JSON: the style image rect, the text rect inside it (right and bottom hold the
 * width and height), the background size "{w,h}" the rects refer to, and the word style.
 */
public class TextBean {
    private Word word;
    /**
     * The angle as text, as given; Word carries its own angle string too.
     */
    private String angle;
    /**
     * Here right and bottom hold the width and height, not the far edges: left 10, top 20, right
     * 100, bottom 40 covers x 10 to 110 and y 20 to 60.
     */
    private Rect textRect;
    private Rect imgRect;
    /**
     * Text such as "{300,200}"; the rect values are in this frame, so a reader parses the pair and
     * scales each value by view size over it, e.g. by 2 for a 600-wide view.
     */
    private String backgroundImageSize;

    public Word getWord() {
        return word;
    }

    public String getAngle() {
        return angle;
    }

    public Rect getTextRect() {
        return textRect;
    }

    public Rect getImgRect() {
        return imgRect;
    }

    public String getBackgroundImageSize() {
        return backgroundImageSize;
    }

    public static class Rect {
        /**
         * Public fields filled straight from the JSON; their meaning depends on which rect holds
         * them, see textRect.
         */
        public float left, top, right, bottom;
    }

    public static class ShadowsBean {
        /**
         * All five values are strings for the reader to parse; opacity follows the same 0..1 range
         * as Word.
         */
        private String shadowColor, shadowOffsetX, shadowOffsetY, shadowOpacity, shadowRadius;

        public String getShadowColor() {
            return shadowColor;
        }

        public String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public String getShadowOpacity() {
            return shadowOpacity;
        }

        public String getShadowRadius() {
            return shadowRadius;
        }
    }

    /** The text and its look; colours "#RRGGBB", opacities 0..1, alignment "0"/"1"/"2". */
    public static class Word {
        /**
         * String fields keep the JSON text unchanged, so numbers such as strokeWidth or
         * shadowOpacity must be parsed, and a missing key leaves null.
         */
        private String text, shadowOffsetX, shadowOffsetY, shadowColor, shadowOpacity, strokeWidth, textAlignment,
                strokeColor, textColor, angle, characters, cases;
        /**
         * Float fields read 0 when their key is absent, so a missing maxFontSize cannot be told
         * apart from an explicit 0.
         */
        private float shadowRadius, wordSpace, lineSpace, fontSize, maxFontSize, minFontSize, gradientValue;
        /**
         * Missing int keys also read 0.
         */
        private int lineMaxTextCount, locationXType, locationYType;
        /**
         * Null when the key is absent; otherwise the colour strings in list order.
         */
        private List<String> gradientColors;
        /**
         * Optional further shadows, beside the single shadow held in Word's own shadow fields.
         */
        private List<ShadowsBean> shadows;

        public String getText() {
            return text;
        }

        public String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public String getShadowOpacity() {
            return shadowOpacity;
        }

        public String getStrokeWidth() {
            return strokeWidth;
        }

        public String getTextAlignment() {
            return textAlignment;
        }

        public String getStrokeColor() {
            return strokeColor;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getAngle() {
            return angle;
        }

        public String getCharacters() {
            return characters;
        }

        public String getCases() {
            return cases;
        }

        public float getShadowRadius() {
            return shadowRadius;
        }

        public float getWordSpace() {
            return wordSpace;
        }

        public float getLineSpace() {
            return lineSpace;
        }

        public float getFontSize() {
            return fontSize;
        }

        public float getMaxFontSize() {
            return maxFontSize;
        }

        public float getMinFontSize() {
            return minFontSize;
        }

        public float getGradientValue() {
            return gradientValue;
        }

        public int getLineMaxTextCount() {
            return lineMaxTextCount;
        }

        public int getLocationXType() {
            return locationXType;
        }

        public int getLocationYType() {
            return locationYType;
        }

        public List<String> getGradientColors() {
            return gradientColors;
        }

        public List<ShadowsBean> getShadows() {
            return shadows;
        }
    }
}
