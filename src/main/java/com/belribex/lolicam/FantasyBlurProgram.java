package com.belribex.lolicam;

import android.opengl.GLES20;
import android.opengl.GLES30;

/**
 * The fantasy glow blur at 1024x1024: the image is squeezed by STEP along the direction axis
 * and stretched back with linear filtering, which smears it along that axis.
 */
public final class FantasyBlurProgram {
    private static final int SIZE = 1024;
    private static final int STEP = 8;
    private final ReadbackDrawer drawer = new ReadbackDrawer(true);
    private int[] squeezeTexture;
    private int[] squeezeFramebuffer;
    private boolean alongX;

    public void setDirection(float x, float y) {
        alongX = x != 0;
    }

    public int draw(int inputTexture, int outputTexture, int framebuffer) {
        if (squeezeTexture == null) {
            squeezeTexture = new int[1];
            squeezeFramebuffer = new int[1];
            GlUtils.createFrameBuffers(squeezeTexture, squeezeFramebuffer, SIZE, SIZE);
        }
        int w = alongX ? SIZE / STEP : SIZE;
        int h = alongX ? SIZE : SIZE / STEP;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, squeezeFramebuffer[0]);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawer.blit(inputTexture, 0, 0, w, h, squeezeFramebuffer[0], GLES20.GL_LINEAR);
        // The squeezed corner is stretched back over the whole target.
        GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, squeezeFramebuffer[0]);
        GLES20.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, framebuffer);
        GLES30.glBlitFramebuffer(0, 0, w, h, 0, 0, SIZE, SIZE, GLES20.GL_COLOR_BUFFER_BIT, GLES20.GL_LINEAR);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return outputTexture;
    }
}
