/*
 * Adds a sensitivity uniform to the base pass and sends the field's current value on every draw.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

/** Harris corner response of the blurred derivatives. */
public final class HarrisProgram extends GlProgram {
    /**
     * Read at each draw, so a change takes effect on the next render.
     */
    public float sensitivity;
    private final int sensitivityLocation;

    public HarrisProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        sensitivityLocation = uniform("sensitivity");
    }

    @Override
    protected void bindExtras() {
        GLES20.glUniform1f(sensitivityLocation, sensitivity);
    }
}
