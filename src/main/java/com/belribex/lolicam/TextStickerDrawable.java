/*
 * Draws a text sticker in style-image coordinates. Callers set the image size and text area
 * through the chained setters, then set text and style, and call layout(); draw also runs layout()
 * once if it has not run. draw scales the canvas and paints the background. It then centres the
 * laid-out text in the text area and paints the extra shadows, the outline and the fill, in that
 * order. The StaticLayout is cached between draws, and the one paint carries its state from pass
 * to pass, so each pass sets everything it relies on.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A styled text sticker: the style's background image with the text laid out in its text area,
 * fitted between the style's min and max font size, with stroke, shadows, gradient and rotation.
 * All sizes are in style-image pixels; scale maps them to the canvas.
 */
public class TextStickerDrawable extends Drawable {
    private final BitmapDrawable background;
    private int imageWidth, imageHeight;
    /**
     * Holds style-image pixels; set() copies the coordinates, so later changes to the passed Rect
     * do not reach it.
     */
    private final Rect textArea = new Rect();
    TextStyle style;
    /**
     * Result of the last layout(); draw reuses it, so a change to text or style shows only after
     * layout() runs again.
     */
    private StaticLayout layout;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public String characters, cases;
    public String text = "";
    /**
     * Multiplies every style-image size when drawing and in the intrinsic size.
     */
    public float scale = 1f;

    public TextStickerDrawable(Context context, BitmapDrawable background) {
        this.background = background;
        style = new TextStyle(context);
    }

    public TextStickerDrawable setImageWidth(int width) {
        imageWidth = width;
        return this;
    }

    public TextStickerDrawable setImageHeight(int height) {
        imageHeight = height;
        return this;
    }

    public TextStickerDrawable setTextArea(Drawable drawable, Rect area) {
        textArea.set(area);
        return this;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setTextStyle(TextStyle style) {
        this.style = style;
    }

    /** The text wrapped every lineMaxTextCount characters (0 = no forced wrap). */
    String wrappedText() {
        int max = style.lineMaxTextCount;
        if (max <= 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Split limit -1 keeps trailing empty lines, and the do-while emits an empty line once.
        // E.g. max 3 on "abcdefg\nhi" gives "abc\ndef\ng\nhi".
        for (String line : text.split("\n", -1)) {
            int i = 0;
            do {
                if (!first) sb.append('\n');
                first = false;
                sb.append(line, i, Math.min(line.length(), i + max));
                i += max;
            } while (i < line.length());
        }
        return sb.toString();
    }

    /** Lays the text out, shrinking the font from the max size until it fits the text area. */
    public void layout() {
        // At least 1, so a text area with no width still gets a layout.
        int width = Math.max(1, textArea.width());
        String wrapped = wrappedText();
        paint.setTypeface(style.typeface);
        // fontSize is the start size only when maxFontSize is not positive.
        float size = style.maxFontSize > 0 ? style.maxFontSize : style.fontSize;
        float min = Math.max(1f, style.minFontSize);
        while (true) {
            paint.setTextSize(size);
            // Letter spacing is in ems, so the pixel amount is divided by the current size to keep
            // it constant while the size shrinks, e.g. 6 px at size 24 gives 0.25.
            paint.setLetterSpacing(style.wordSpacing / size);
            // Spacing multiplier 1 plus lineSpacing as extra pixels between lines.
            layout = new StaticLayout(wrapped, paint, width, style.alignment, 1f, style.lineSpacing, false);
            boolean fits = layout.getHeight() <= textArea.height();
            // The text fits only if the block fits the height and every laid-out line is also no
            // wider than width.
            for (int i = 0; fits && i < layout.getLineCount(); i++) {
                fits = layout.getLineWidth(i) <= width;
            }
            // Stops at min even if the text still overflows. E.g. max 72 and min 18 try at most 55
            // sizes, 72 down to 18.
            if (fits || size <= min) {
                return;
            }
            // Steps down one pixel, clamped so that a fractional size lands exactly on min.
            size = Math.max(min, size - 1);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        if (background != null) {
            // The background is stretched over the whole style image before any text goes on top.
            background.setBounds(0, 0, imageWidth, imageHeight);
            background.draw(canvas);
        }
        if (layout == null) {
            layout();
        }
        // Centres the text block vertically. When the text is still taller than the area at min
        // size, the offset is negative and the text spills out equally above and below.
        canvas.translate(textArea.left, textArea.top + (textArea.height() - layout.getHeight()) / 2f);
        // Pivot is the centre of the text block, given relative to the translated origin.
        canvas.rotate(style.textAngle, textArea.width() / 2f, layout.getHeight() / 2f);
        // Each extra shadow is a full fill pass in its own colour with a shadow layer. It is drawn
        // before the outline and the main text so they cover it.
        for (TextStyle.Shadow shadow : style.shadows) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            paint.setColor(TextStyle.withAlpha(shadow.color, shadow.alpha));
            // setShadowLayer removes the layer at radius 0, so a tiny positive radius keeps a
            // hard-edged shadow.
            paint.setShadowLayer(Math.max(shadow.radius, 0.01f), shadow.dx, shadow.dy, TextStyle.withAlpha(shadow.color, shadow.alpha));
            layout.draw(canvas);
        }
        // The outline goes before the fill so the fill covers its inner half; its shadow is
        // cleared so the outline casts none.
        if (style.strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.strokeWidth);
            paint.setColor(style.strokeColor);
            paint.setShader(null);
            paint.clearShadowLayer();
            layout.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.textColor);
        // The main shadow is drawn only with a positive radius; clearing it otherwise stops the
        // last extra shadow's layer from carrying over.
        if (style.shadowRadius > 0) {
            paint.setShadowLayer(style.shadowRadius, style.shadowDx, style.shadowDy, TextStyle.withAlpha(style.shadowColor, style.shadowAlpha));
        } else {
            paint.clearShadowLayer();
        }
        if (style.gradientColors != null) {
            // gradientValue is the gradient's direction in degrees (0 = left to right).
            double rad = Math.toRadians(style.gradientValue);
            float w = textArea.width(), h = layout.getHeight();
            // The endpoints span half the width and half the height around the centre. E.g. 0
            // degrees runs (0,h/2) to (w,h/2), and 90 degrees runs (w/2,0) to (w/2,h), top to
            // bottom.
            float dx = (float) Math.cos(rad) * w / 2, dy = (float) Math.sin(rad) * h / 2;
            paint.setShader(new LinearGradient(w / 2 - dx, h / 2 - dy, w / 2 + dx, h / 2 + dy,
                    style.gradientColors, null, Shader.TileMode.CLAMP));
        }
        layout.draw(canvas);
        // Drops the gradient so the paint does not keep it after this draw.
        paint.setShader(null);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // E.g. a 300 px image at scale 1.5 gives 450.
        return Math.round(imageWidth * scale);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(imageHeight * scale);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
