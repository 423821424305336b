/*
 * Adds nothing to GlProgram beyond compiling the two shaders; all uniform setup happens outside
 * it.
 */
package com.belribex.lolicam;

/** Drawn inline by FilterPipeline from its locations and intensity. */
public final class ShadowToneProgram extends GlProgram {
    public ShadowToneProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
