/*
 * Adds only init(), which sets both inherited intensity fields to 1; without that call the program
 * keeps GlProgram's values.
 */
package com.belribex.lolicam;

/**
 * A one-input effect (beauty, contrast, brightness, saturation, vignette, temperature).
 */
public final class SingleFilterProgram extends GlProgram {

    public SingleFilterProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** For effects whose neutral value is 1 (contrast, saturation). */
    public void init() {
        neutralIntensity = 1f;
        intensity = 1f;
    }
}
