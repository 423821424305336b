/*
 * Wraps a single-input shader that takes a threshold and a texel size and always renders at
 * 512x512. The threshold defaults to 0.06, while texelWidth and texelHeight stay 0 until
 * setDefaultTexelSize sets them. draw uploads all three as uniforms and draws the full quad, into
 * the given framebuffer when neither it nor outputTexture is -1, and returns the texture holding
 * the result.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class ThresholdProgram
{
    private final int target;
    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int thresholdLocation;
    private final int texelWidthLocation;
    private final int texelHeightLocation;
    private float texelWidth;
    private float texelHeight;
    private boolean released;
    public float threshold;
    
    public ThresholdProgram(final String vertexShader, final String fragmentShader) {
        this.threshold = 0.06f;
        this.target = 3553;
        this.program = GlUtils.createProgram(vertexShader, fragmentShader);
        // These attribute names differ from the other programs, so the shaders used here must
        // declare position and inputTextureCoordinate.
        this.positionLocation = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.inputTextureLocation = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.thresholdLocation = GLES20.glGetUniformLocation(this.program, "threshold");
        this.texelWidthLocation = GLES20.glGetUniformLocation(this.program, "texelWidth");
        this.texelHeightLocation = GLES20.glGetUniformLocation(this.program, "texelHeight");
    }
    
    // Texel size for a 512x512 target.
    public final void setDefaultTexelSize() {
        // 1/512 = 0.001953125, the distance between neighboring texel centers in normalized
        // coordinates.
        this.texelWidth = 0.001953125f;
        this.texelHeight = 0.001953125f;
    }
    
    /**
     * Unlike LutProgram.draw, this takes no size parameters and does no clear. The viewport is
     * fixed, so only a 512x512 region of the target is drawn.
     */
    public final int draw(final int inputTexture, final FloatBuffer vertexBuffer, final FloatBuffer texCoordBuffer, final int outputTexture, final int framebuffer) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        new StringBuilder("draw(").append(inputTexture).append(")");
        final boolean useFramebuffer = outputTexture != -1 && framebuffer != -1;
        GLES20.glUseProgram(this.program);
        new StringBuilder("glUseProgram(").append(this.program).append(")");
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, 5126, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(this.target, inputTexture);
        GLES20.glUniform1i(this.inputTextureLocation, 0);
        // Texel sizes are sent as they stand, so they are 0 if setDefaultTexelSize was never
        // called.
        GLES20.glUniform1f(this.thresholdLocation, this.threshold);
        GLES20.glUniform1f(this.texelWidthLocation, this.texelWidth);
        GLES20.glUniform1f(this.texelHeightLocation, this.texelHeight);
        if (useFramebuffer) {
            GLES20.glBindFramebuffer(36160, framebuffer);
        }
        GLES20.glViewport(0, 0, 512, 512);
        GLES20.glDrawArrays(5, 0, 4);
        GlUtils.readPixels(512, 512, null);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glActiveTexture(33984);
        // Restores GL state: attributes disabled, texture unit 0 unbound, the default framebuffer
        // bound and no program in use.
        GLES20.glBindTexture(this.target, 0);
        if (useFramebuffer) {
            GLES20.glBindFramebuffer(36160, 0);
        }
        GLES20.glUseProgram(0);
        // With -1 for outputTexture or framebuffer, the input texture name is returned, because
        // the drawing went to the framebuffer that was already bound.
        return useFramebuffer ? outputTexture : inputTexture;
    }
}
