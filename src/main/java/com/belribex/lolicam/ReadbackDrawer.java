/*
 * draw picks the target framebuffer and calls blit, then optionally reads the result back. blit
 * attaches the source texture to a private read framebuffer, asks GLES 3.1 for the texture's
 * level-0 size, and blits that whole area into the destination rectangle. The read framebuffer
 * belongs to the current GL context, so one instance must stay on one context.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;

import java.nio.ByteBuffer;

/**
 * Copies a texture into a framebuffer (or the current surface when outTexture/outFramebuffer are
 * -1) at width x height by a framebuffer blit, then reads the copied pixels back into readInto
 * when it is given. Needs a GLES 3.1 context.
 */
public final class ReadbackDrawer {
    private final int filter;
    /**
     * Created on the first blit and reused afterwards; it is never deleted here.
     */
    private int readFramebuffer = -1;

    /** linear: smooth scaling; otherwise nearest-pixel. */
    public ReadbackDrawer(boolean linear) {
        filter = linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
    }

    public int draw(int texture, int width, int height, int outTexture, int outFramebuffer, ByteBuffer readInto) {
        // Both outTexture and outFramebuffer must be given; if either is -1, the copy goes to
        // framebuffer 0.
        int target = outTexture != -1 && outFramebuffer != -1 ? outFramebuffer : 0;
        blit(texture, 0, 0, width, height, target, filter);
        if (readInto != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target);
            GlUtils.readPixels(width, height, readInto);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // Returns the source texture when the copy went to framebuffer 0, otherwise outTexture.
        return target == 0 ? texture : outTexture;
    }

    /** Blits the whole texture into (x0, y0)-(x1, y1) of the target framebuffer. */
    void blit(int texture, int x0, int y0, int x1, int y1, int targetFramebuffer, int filter) {
        if (readFramebuffer == -1) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            readFramebuffer = ids[0];
        }
        int[] size = new int[2];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The source size is read from the texture itself, so the whole texture is scaled to fit.
        // Example: a 1920x1080 texture blitted into 0,0 to 960,540 is halved using filter.
        GLES31.glGetTexLevelParameteriv(GLES20.GL_TEXTURE_2D, 0, GLES31.GL_TEXTURE_WIDTH, size, 0);
        GLES31.glGetTexLevelParameteriv(GLES20.GL_TEXTURE_2D, 0, GLES31.GL_TEXTURE_HEIGHT, size, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, readFramebuffer);
        // Each call attaches the given texture, replacing the previous attachment.
        GLES20.glFramebufferTexture2D(GLES30.GL_READ_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, targetFramebuffer);
        GLES30.glBlitFramebuffer(0, 0, size[0], size[1], x0, y0, x1, y1, GLES20.GL_COLOR_BUFFER_BIT, filter);
        // Binding GL_FRAMEBUFFER to 0 resets both read and draw bindings, leaving the default
        // framebuffer bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
