/*
 * Shader program for the first blur pass. setSize stores the image size, and the bindExtras hook
 * of GlProgram uploads its reciprocal as the texelSize uniform, so the shader steps one pixel at a
 * time in texture coordinates.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

/** First dream pass: a blur whose texel step comes from the image size. */
public class DreamBlurProgram extends GlProgram {
    private final int texelLocation;
    private float width;
    private float height;

    public DreamBlurProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        texelLocation = uniform("texelSize");
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void bindExtras() {
        // A size of zero or less gives a step of 0 instead of dividing by zero; a width of 720
        // gives 1/720 ≈ 0.00139.
        GLES20.glUniform2f(texelLocation, width > 0 ? 1f / width : 0f, height > 0 ? 1f / height : 0f);
    }
}
