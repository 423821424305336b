/*
 * All behaviour comes from SecondInputProgram and the given shaders; this type adds nothing.
 */
package com.belribex.lolicam;

/** The grid glitch: the glitch picture is the second input. */
public final class GridGlitchProgram extends SecondInputProgram {
    public GridGlitchProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
