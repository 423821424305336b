/*
 * Extends GlProgram with a size uniform: setSize stores the image size and bindExtras uploads it
 * as two floats, which stay 0 until setSize is first called.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

/** Chromatic aberration; the channel offset is scaled to the image size. */
public final class AberrationProgram extends GlProgram {
    private final int sizeLocation;
    private float width;
    private float height;

    public AberrationProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        sizeLocation = uniform("size");
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void bindExtras() {
        GLES20.glUniform2f(sizeLocation, width, height);
    }
}
