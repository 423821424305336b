/*
 * Passes a step of one texel along one axis to the blur shader as the texelOffset uniform. The
 * value is sent by bindExtras before each draw.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

/** A blur along one axis: setDirection(size, 0) steps in x, (0, size) in y, one texel each. */
public final class GaussianBlurProgram extends GlProgram {
    private final int offsetLocation;
    private float dx;
    private float dy;

    public GaussianBlurProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        offsetLocation = uniform("texelOffset");
    }

    public void setDirection(float x, float y) {
        // The argument is a texture size, turned here into the width of one texel. Zero keeps that
        // axis still: setDirection(512, 0) stores (1/512, 0).
        dx = x == 0 ? 0 : 1f / x;
        dy = y == 0 ? 0 : 1f / y;
    }

    @Override
    protected void bindExtras() {
        GLES20.glUniform2f(offsetLocation, dx, dy);
    }
}
