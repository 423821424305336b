/*
 * Wraps one linked GL shader program and draws a textured quad with it. The constructor compiles
 * and links the shaders through GlUtils and looks up attribute and uniform locations once. render
 * sets the two attribute arrays, binds the input on texture unit 0, sends intensity and lets
 * bindExtras add uniforms. It then draws into a framebuffer or the current target and unbinds
 * everything again. Passes are chained by feeding each returned texture into the next draw. A GL
 * context must be current on the calling thread.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * One shader program drawing a quad from an input texture on unit 0, with an intensity uniform.
 * Subclasses bind their own extra uniforms and textures in bindExtras.
 */
public class GlProgram {
    public final int programId;
    public final int positionLocation;
    public final int texCoordLocation;
    /**
     * Input textures are always sampled as plain 2D textures.
     */
    public final int textureTarget = GLES20.GL_TEXTURE_2D;
    public final int textureLocation;
    public final int intensityLocation;
    /**
     * Sent to the intensity uniform on every render.
     */
    public float intensity;
    /** The intensity at which the pass leaves the image as it is. */
    public float neutralIntensity;
    /**
     * Once true, render throws and isSkipped reports true.
     */
    public boolean released;

    public GlProgram(String vertexShader, String fragmentShader) {
        programId = GlUtils.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
    }

    protected final int uniform(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    /** A pass is skipped once released or while its intensity is neutral. */
    public boolean isSkipped() {
        // Exact float comparison: an intensity of 0.0001 against a neutral 0 is still drawn.
        return released || intensity == neutralIntensity;
    }

    /**
     * Runs while this program is in use and before the draw, so uniforms set here reach this draw.
     * The default adds nothing.
     */
    protected void bindExtras() {
    }

    /**
     * Renders into framebuffer and returns outputTexture when both are not -1; otherwise draws to
     * the current target and returns inputTexture. The viewport is width x height when positive.
     */
    public int draw(int inputTexture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, int width, int height, int outputTexture, int framebuffer) {
        return render(inputTexture, vertexBuffer, texCoordBuffer, width, height, outputTexture, framebuffer, true, GLES20.GL_TRIANGLE_STRIP, 4);
    }

    /** A 512x512 pass of the bling detection chain; the target is not cleared. */
    public int draw(int inputTexture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, int outputTexture, int framebuffer) {
        return render(inputTexture, vertexBuffer, texCoordBuffer, 512, 512, outputTexture, framebuffer, false, GLES20.GL_TRIANGLE_STRIP, 4);
    }

    final int render(int inputTexture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, int width, int height, int outputTexture, int framebuffer, boolean clear, int mode, int count) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        // The checks come before any GL call, so a rejected call leaves GL state untouched.
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // Both IDs are needed to render offscreen. If either is -1, the pass draws to whatever
        // framebuffer is bound and returns the input texture.
        boolean useFramebuffer = outputTexture != -1 && framebuffer != -1;
        GLES20.glUseProgram(programId);
        ((Buffer) vertexBuffer).position(0);
        // Two floats per vertex, tightly packed.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, inputTexture);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniform1f(intensityLocation, intensity);
        bindExtras();
        if (useFramebuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        }
        // A size of zero or less leaves the viewport as it was.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        if (clear) {
            // Clears to transparent black, so nothing earlier shows through where the quad does
            // not cover.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        GLES20.glDrawArrays(mode, 0, count);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Unit 0 is made active again so the input binding is the one cleared. A texture bound on
        // unit 1 by bindSecond stays bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
        if (useFramebuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        return useFramebuffer ? outputTexture : inputTexture;
    }

    /** Binds a second texture on unit 1 to the given sampler. */
    static void bindSecond(int target, int texture, int location) {
        // Leaves unit 1 active. render switches back to unit 0 before its cleanup.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(location, 1);
    }
}
