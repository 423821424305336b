/*
 * Adds two uniforms for the sampling step to GlProgram. Their locations are looked up once in the
 * constructor, and bindExtras sends the stored values to them.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

/** x and y derivatives of the gray image, sampled one texel apart. */
public final class XyDerivativeProgram extends GlProgram {
    private final int texelWidthLocation;
    private final int texelHeightLocation;
    /**
     * Both stay 0 until setDefaultTexelSize is called.
     */
    private float texelWidth;
    private float texelHeight;

    public XyDerivativeProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        texelWidthLocation = uniform("texelWidth");
        texelHeightLocation = uniform("texelHeight");
    }

    /** Texel size of the 512x512 target. */
    public void setDefaultTexelSize() {
        // 1/512 = 0.001953125, one texel in 0..1 texture coordinates.
        texelWidth = 1f / 512f;
        texelHeight = 1f / 512f;
    }

    @Override
    protected void bindExtras() {
        GLES20.glUniform1f(texelWidthLocation, texelWidth);
        GLES20.glUniform1f(texelHeightLocation, texelHeight);
    }
}
