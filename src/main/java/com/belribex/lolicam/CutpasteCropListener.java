/*
 * Relays editor crop, filter, toolbar, sticker and export events to the owning CutpasteActivity.
 * onTransformChanged rebuilds the background view's image matrix from a crop frame given as
 * fractions, in three steps: scale, then translate, then rotate if an angle is set. The other
 * callbacks update the filter list, the back and save buttons, or the brush panel, and after an
 * export they show the saved file as the preview.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.widget.cropper.BgImageView;

import java.io.File;

/**
 * EditorPage 的裁剪与导出回调（裁剪变换 / 滤镜 / 工具栏显示 / 贴纸面板联动 / 导出完成）。
 */
final class CutpasteCropListener implements EditorPage.CropListener {

    final CutpasteActivity activity;

    CutpasteCropListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTransformChanged(float rotateDeg, float ratio, float x1, float y1, float x2, float y2) {
        if (activity.editorView == null) return;
        EditorPage ep = activity.editorView;
        if (ep.bgImageView == null) return;
        BgImageView v = ep.bgImageView;
        float imgW;
        float imgH;
        // The frame fills the view's width when ratio ≥ 1 and its height otherwise. For example, a
        // 1000×800 view at ratio 1.25 gives a 1000×(int)(1000/1.25) = 1000×800 frame.
        if (ratio >= 1.0f) {
            imgW = v.viewWidth;
            imgH = (int) ((float) v.viewWidth / ratio);
        } else {
            imgW = (int) ((float) v.viewHeight * ratio);
            imgH = v.viewHeight;
        }
        // x1 and y1 trim from the left and top, and x2 and y2 from the right and bottom, each as a
        // fraction of the frame. With 0.1 on every side, the crop is 800×640 at (100, 80).
        float imgX = x1 * imgW;
        float imgY = y1 * imgH;
        float imgW2 = imgW - imgX - imgW * x2;
        float imgH2 = imgH - y2 * imgH - imgY;
        if (v.imageMatrix != null) {
            v.imageMatrix.reset();
        }
        v.resetMatrix(v.baseMatrix);
        float scale = 1.0f;
        // In wide frames, portrait or square images fit the crop width and landscape ones fit its
        // height; tall frames do the reverse. A 2000×1500 image in the crop above gets scale
        // 640/1500 ≈ 0.427.
        if (ratio >= 1.0f) {
            if (v.imageWidth <= v.imageHeight) {
                scale = imgW2 / v.imageWidth;
            } else if (v.imageWidth > v.imageHeight) {
                scale = imgH2 / v.imageHeight;
            }
        } else if (v.imageWidth >= v.imageHeight) {
            scale = imgH2 / v.imageHeight;
        } else if (v.imageWidth < v.imageHeight) {
            scale = imgW2 / v.imageWidth;
        }
        int scaledW = (int) (v.imageWidth * scale);
        int scaledH = (int) (v.imageHeight * scale);
        int centerX = (int) (imgX + (imgW2 / 2.0f));
        int centerY = (int) (imgY + (imgH2 / 2.0f));
        v.savedMatrix.set(v.imageMatrix);
        // Scaling about (0, 0) comes first and keeps the image's top-left at the origin, so the
        // later translation is in unscaled screen pixels.
        v.scalePivot.set(0.0F, 0.0F);
        v.imageMatrix.postScale(scale, scale, v.scalePivot.x, v.scalePivot.y);
        v.setImageMatrix(v.imageMatrix);
        // The frame is centred in the view, so its offset is added to the crop centre along the
        // axis the frame does not fill.
        if (ratio >= 1.0f) {
            int delta = (v.viewHeight - (int) (v.viewWidth / ratio)) / 2;
            centerY += delta;
        } else {
            int delta = (v.viewWidth - (int) (v.viewHeight * ratio)) / 2;
            centerX += delta;
        }
        // These are integer halves of the scaled size. The translation moves the image centre onto
        // the crop centre, here by (500 - 426, 400 - 320).
        float dx = scaledW / 2;
        float dy = scaledH / 2;
        float tx = centerX;
        float ty = centerY;
        v.savedMatrix.set(v.imageMatrix);
        v.translatePivot.set(dx, dy);
        v.imageMatrix.postTranslate(tx - dx, ty - dy);
        v.setImageMatrix(v.imageMatrix);
        // Rotation comes last and pivots on the crop centre, so the cropped area stays in place.
        if (rotateDeg == 0.0f) {
            return;
        }
        v.imageMatrix.postRotate(rotateDeg, centerX, centerY);
        v.setImageMatrix(v.imageMatrix);
    }

    @Override
    public final void onFilterChanged(String type) {
        if (activity.filterPanel == null) return;
        FilterFragment fp = activity.filterPanel;
        if (fp.filterAdapter == null) return;
        fp.filterAdapter.selectFilterById(type, false);
    }

    @Override
    public final void onChromeVisibilityChanged(boolean hidden) {
        if (hidden) {
            // 8 is View.GONE and 0 below is View.VISIBLE.
            activity.backButton.setVisibility(8);
            activity.saveButton.setVisibility(8);
        } else {
            activity.backButton.setVisibility(0);
            activity.saveButton.setVisibility(0);
        }
    }

    @Override
    public final void onStickerEnabledChanged(boolean enabled) {
        if (activity.brushPanel != null) {
            activity.brushPanel.setInteractive(enabled);
        }
    }

    @Override
    public final void onStickerVisibleChanged(boolean visible) {
        if (activity.brushPanel != null) {
            activity.brushPanel.setShown(visible);
        }
    }

    @Override
    public final void onExportDone(String path) {
        // Ends the loading state, lets the user save again, hands the new file to
        // MediaScanUtil.scanFile and shows it as the preview.
        activity.dismissLoading();
        activity.saveButton.setEnabled(true);
        MediaScanUtil.scanFile(LoliCamApplication.instance, path);
        activity.loadPreviewImage(path);
    }
}
