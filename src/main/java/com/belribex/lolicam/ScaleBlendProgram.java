/*
 * Sets the extra uniforms for a two-input blend pass. Setters keep the mode, scale type, sizes and
 * target rect in fields. bindExtras then binds the blend texture, uploads the mode index and
 * computes the normalised placement on each bind, so setter calls take effect on the next draw.
 * Output size, image size and rect must all be in the same pixel units, because placement divides
 * only by the output size.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.util.Arrays;
import java.util.List;

/**
 * Places a blend image into a rect of the output, scaled by the scale type, and mixes it with the
 * input by blend mode and intensity. The blend image is bound on unit 1.
 */
public final class ScaleBlendProgram extends GlProgram {
    static final List<String> BLEND_MODES = Arrays.asList("normal", "multiply", "screen", "overlay",
            "darken", "lighten", "add", "softlight", "hardlight", "difference");

    public int textureId;
    public boolean enabled;
    private final int blendTextureLocation;
    private final int blendModeLocation;
    private final int blendRectLocation;
    private int blendMode;
    private String scaleType;
    private float outputWidth, outputHeight, imageWidth, imageHeight;
    private float left, top, right, bottom;

    public ScaleBlendProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        blendTextureLocation = uniform("blendTexture");
        blendModeLocation = uniform("blendMode");
        blendRectLocation = uniform("blendRect");
    }

    /** An unknown or null mode blends as "normal". */
    public void setBlendMode(String mode) {
        // The mode is matched case-insensitively by its index in BLEND_MODES; indexOf returns -1
        // for an unknown name and max clamps that to 0. For example, "Multiply" gives 1 and "foo"
        // gives 0.
        blendMode = mode == null ? 0 : Math.max(0, BLEND_MODES.indexOf(mode.toLowerCase()));
    }

    public void setBlendScaleType(String type) {
        scaleType = type;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setTargetRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * The image's place in the output as normalised l, t, r, b. "fit" keeps the whole image inside
     * the rect, "crop"/"fill" covers the rect, anything else stretches it over the rect.
     */
    float[] placement() {
        float rw = right - left, rh = bottom - top;
        float w = rw, h = rh;
        // Without a known image size or a scale type, w and h stay equal to the rect, so the image
        // is stretched over it.
        if (imageWidth > 0 && imageHeight > 0 && scaleType != null) {
            float sx = rw / imageWidth, sy = rh / imageHeight;
            // Example with rect 100x50 and image 200x200: sx = 0.5 and sy = 0.25, so "fit" takes
            // 0.25 (a 50x50 image) and "crop" takes 0.5 (100x100, which reaches past the rect). An
            // unknown type gives 0, and the stretch is kept.
            float s = "fit".equals(scaleType) ? Math.min(sx, sy)
                    : ("crop".equals(scaleType) || "fill".equals(scaleType)) ? Math.max(sx, sy) : 0f;
            if (s > 0f) {
                w = imageWidth * s;
                h = imageHeight * s;
            }
        }
        // The scaled image is centred in the rect. For "fit" above, l = 0 + (100 - 50) / 2 = 25
        // and t = 0. For "crop", t = (50 - 100) / 2 = -25, so an edge can fall outside the rect or
        // below 0.
        float l = left + (rw - w) / 2f, t = top + (rh - h) / 2f;
        // A zero or unset output size divides by 1, which leaves the values in pixels instead of
        // normalising them.
        float ow = outputWidth > 0 ? outputWidth : 1f, oh = outputHeight > 0 ? outputHeight : 1f;
        return new float[]{l / ow, t / oh, (l + w) / ow, (t + h) / oh};
    }

    @Override
    protected void bindExtras() {
        bindSecond(textureTarget, textureId, blendTextureLocation);
        // The shader receives the mode as a list index, so the order of BLEND_MODES must match the
        // shader's mode numbering.
        GLES20.glUniform1i(blendModeLocation, blendMode);
        float[] p = placement();
        GLES20.glUniform4f(blendRectLocation, p[0], p[1], p[2], p[3]);
    }
}
