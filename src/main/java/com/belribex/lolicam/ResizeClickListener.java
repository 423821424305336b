/*
 * The resize button works on the selected sticker. It moves currentPoint to the control point plus
 * its offset, measures distances among the last, current and center points, and makes currentPoint
 * the new lastPoint. It then nudges the scale by 0.02 and back in two 0.01 steps, calling
 * applyScale at each value, posts message 7 and clears resizePressed. Without a sticker or bitmap,
 * nothing happens.
 */
package com.belribex.lolicam;

import android.view.View;

final class ResizeClickListener implements View.OnClickListener {

    final EditorPage editor;

    ResizeClickListener(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onClick(View view) {
        if (editor.currentSticker == null) {
            return;
        }
        StickerView sticker = editor.currentSticker;
        // currentPoint becomes the control point shifted by the control offset; for example,
        // control (100, 50) with offset (10, -5) gives (110, 45).
        sticker.currentPoint.set(sticker.controlPoint.x + sticker.controlOffsetX,
                sticker.controlPoint.y + sticker.controlOffsetY);
        if (sticker.bitmap != null) {
            Math.sqrt((sticker.bitmap.getWidth() * sticker.bitmap.getWidth()
                    + sticker.bitmap.getHeight() * sticker.bitmap.getHeight()) / 4.0F);
            Math.sqrt((sticker.currentPoint.x - sticker.centerPoint.x) * (sticker.currentPoint.x - sticker.centerPoint.x)
                    + (sticker.currentPoint.y - sticker.centerPoint.y) * (sticker.currentPoint.y - sticker.centerPoint.y));
            double d = StickerView.distance(sticker.lastPoint.x, sticker.lastPoint.y,
                    sticker.centerPoint.x, sticker.centerPoint.y);
            double d1 = StickerView.distance(sticker.currentPoint.x, sticker.currentPoint.y,
                    sticker.lastPoint.x, sticker.lastPoint.y);
            double d2 = StickerView.distance(sticker.currentPoint.x, sticker.currentPoint.y,
                    sticker.centerPoint.x, sticker.centerPoint.y);
            // By the law of cosines, d3 is the cosine of the angle at the center between lastPoint
            // and currentPoint, and values above 1 are clamped. If either point sits on the
            // center, d or d2 is zero and d3 is not finite.
            double d3 = (d * d + d2 * d2 - d1 * d1) / (2.0 * d * d2);
            Math.acos(!(d3 > 1.0) ? d3 : 1.0);
            float x = sticker.lastPoint.x;
            int x1 = sticker.centerPoint.x;
            float x2 = sticker.currentPoint.x;
            int x3 = sticker.centerPoint.x;
            float y = sticker.lastPoint.y;
            int y1 = sticker.centerPoint.y;
            float y2 = sticker.currentPoint.y;
            int y3 = sticker.centerPoint.y;
            // lastPoint now holds currentPoint, so the next measurement starts from here.
            sticker.lastPoint.x = sticker.currentPoint.x;
            sticker.lastPoint.y = sticker.currentPoint.y;
            // 缩放值来回微调，最终回到原值
            if (sticker.reversed) {
                // In the reversed case the scale dips first and climbs back, for example 1.00 to
                // 0.98 to 0.99 to 1.00, with applyScale run at each step.
                sticker.scale -= 0.02F;
                sticker.applyScale(sticker.bitmap, sticker.scale);
                sticker.scale += 0.01F;
                sticker.applyScale(sticker.bitmap, sticker.scale);
                sticker.scale += 0.01F;
                sticker.applyScale(sticker.bitmap, sticker.scale);
            } else {
                // Otherwise it overshoots first: 1.00 to 1.02 to 1.01 to 1.00.
                sticker.scale += 0.02F;
                sticker.applyScale(sticker.bitmap, sticker.scale);
                sticker.scale -= 0.01F;
                sticker.applyScale(sticker.bitmap, sticker.scale);
                sticker.scale -= 0.01F;
                sticker.applyScale(sticker.bitmap, sticker.scale);
            }
            sticker.handler.sendEmptyMessage(7);
            sticker.resizePressed = false;
        }
    }
}
