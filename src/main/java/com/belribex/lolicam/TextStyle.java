/*
 * Holds the look values that TextStickerDrawable reads directly. The constructor derives the
 * default font-size range from screen density, and withAlpha turns the 0-100 opacities of shadows
 * into ARGB colours.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Look of a styled text sticker: font, colours, stroke, shadows, gradient, spacing and the font
 * size range the text is fitted into. Sizes are in style-image pixels.
 */
public class TextStyle {
    public Typeface typeface = Typeface.DEFAULT;
    public float shadowDx, shadowDy;
    /**
     * Extra shadows, drawn in list order before the outline and the fill.
     */
    public List<Shadow> shadows = new ArrayList<>();
    public float strokeWidth;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public int strokeColor = Color.BLACK, textColor = Color.WHITE;
    public float lineSpacing;
    public int lineMaxTextCount;
    public float fontSize, maxFontSize, minFontSize;
    /**
     * When null, the text is filled with plain textColor; otherwise these colours feed a
     * LinearGradient.
     */
    public int[] gradientColors;
    public float gradientValue;
    public float textAngle, angle;
    float shadowRadius;
    int shadowColor;
    /**
     * 100 is fully opaque.
     */
    int shadowAlpha = 100;
    float wordSpacing;

    public TextStyle(Context context) {
        // 24 dp in pixels, e.g. density 3 gives 72 for the start and max size and 18 for the min.
        float size = 24 * context.getResources().getDisplayMetrics().density;
        fontSize = maxFontSize = size;
        minFontSize = size / 4;
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    /** Opacity of the main shadow, 0 to 100. */
    public void setShadowAlpha(int alpha) {
        shadowAlpha = alpha;
    }

    /** Extra space between letters, in style-image pixels. */
    public void setWordSpacing(float spacing) {
        wordSpacing = spacing;
    }

    /** The shadow colour with its 0-100 opacity applied. */
    static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the alpha byte. E.g. 50 gives 12750/100 = 127 and 100
        // gives 255; out-of-range values are clamped to 0..255.
        return (color & 0xFFFFFF) | (Math.max(0, Math.min(255, alpha * 255 / 100)) << 24);
    }

    /** An extra shadow drawn under the text. */
    public static class Shadow {
        public int color;
        public float dx, dy;
        public int alpha = 100;
        float radius;

        public void setRadius(float radius) {
            this.radius = radius;
        }
    }
}
