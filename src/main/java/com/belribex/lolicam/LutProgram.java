/*
 * Wraps a two-texture lookup shader. draw binds the input image to texture unit 0 and lutTextureId
 * to unit 1, sets the intensity uniform and draws the full quad, into the given framebuffer when
 * one is passed. The caller sets intensity, enabled and lutTextureId; draw itself never reads
 * enabled.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class LutProgram
{
    private final int target;
    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int baseTextureLocation;
    private final int lutTextureLocation;
    private final int intensityLocation;
    private boolean released;

    public LutProgram(final String vertexShader, final String fragmentShader) {
        this.intensity = 0.0f;
        // 3553 is GL_TEXTURE_2D, the target every texture here is bound to.
        this.target = 3553;
        this.program = GlUtils.createProgram(vertexShader, fragmentShader);
        this.positionLocation = GLES20.glGetAttribLocation(this.program, "a_Position");
        this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "a_TextureCoordinates");
        this.baseTextureLocation = GLES20.glGetUniformLocation(this.program, "baseTexture");
        this.lutTextureLocation = GLES20.glGetUniformLocation(this.program, "lutTexture");
        this.intensityLocation = GLES20.glGetUniformLocation(this.program, "lutIntensity");
    }
    
    /**
     * Returns outputTexture when a framebuffer was used, otherwise inputTexture, so the caller can
     * chain the result into the next stage. Passing -1 for either outputTexture or framebuffer
     * draws into whatever framebuffer is currently bound.
     */
    public final int draw(final int inputTexture, final FloatBuffer vertexBuffer, final FloatBuffer texCoordBuffer, final int width, final int height, final int outputTexture, final int framebuffer) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        final boolean useFramebuffer = outputTexture != -1 && framebuffer != -1;
        GLES20.glUseProgram(this.program);
        ((Buffer) vertexBuffer).position(0);
        // Each vertex is two floats (5126 is GL_FLOAT), read tightly packed from the start of the
        // buffer.
        GLES20.glVertexAttribPointer(this.positionLocation, 2, 5126, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        // Units 0 and 1 (33984 and 33985) hold the image and the LUT, matching the sampler values
        // set right after each bind.
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(this.target, inputTexture);
        GLES20.glUniform1i(this.baseTextureLocation, 0);
        GLES20.glActiveTexture(33985);
        GLES20.glBindTexture(this.target, this.lutTextureId);
        GLES20.glUniform1i(this.lutTextureLocation, 1);
        GLES20.glUniform1f(this.intensityLocation, this.intensity);
        if (useFramebuffer) {
            GLES20.glBindFramebuffer(36160, framebuffer);
        }
        // A zero or negative size keeps the current viewport.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // 16640 clears both color and depth, and mode 5 draws the four vertices as a triangle
        // strip.
        GLES20.glClear(16640);
        GLES20.glDrawArrays(5, 0, 4);
        GlUtils.readPixels(width, height, null);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        // Only unit 0 is unbound; the LUT stays bound on unit 1.
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(this.target, 0);
        if (useFramebuffer) {
            GLES20.glBindFramebuffer(36160, 0);
        }
        GLES20.glUseProgram(0);
        return useFramebuffer ? outputTexture : inputTexture;
    }
    
    public float intensity;
    public boolean enabled;
    public int lutTextureId;
}
