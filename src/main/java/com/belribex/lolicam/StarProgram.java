/*
 * Draws one batch of point sprites. bindExtras uploads the point size and binds the star texture,
 * and draw passes render GL_POINTS with pointCount vertices taken from points. pointCount must be
 * set and must not exceed the (x, y) pairs in the buffer, because GL reads that many vertices.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws the star sprite (textureId) as pointCount points at normalised (x, y) positions, without
 * clearing: the caller sets additive blending over the image already in the target.
 */
public final class StarProgram extends GlProgram {
    public int textureId;
    public float pointSize;
    public int pointCount;
    private final int pointSizeLocation;
    private final int starLocation;

    public StarProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        pointSizeLocation = uniform("pointSize");
        starLocation = uniform("starTexture");
    }

    @Override
    protected void bindExtras() {
        GLES20.glUniform1f(pointSizeLocation, pointSize);
        bindSecond(textureTarget, textureId, starLocation);
    }

    @Override
    public int draw(int inputTexture, FloatBuffer points, FloatBuffer texCoordBuffer, int width, int height, int outputTexture, int framebuffer) {
        return render(inputTexture, points, texCoordBuffer, width, height, outputTexture, framebuffer, false, GLES20.GL_POINTS, pointCount);
    }
}
