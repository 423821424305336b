/*
 * A plain pass with no extra uniforms: the given shaders alone decide its output.
 */
package com.belribex.lolicam;

/** Luminance of the input, the first step of the bling corner search. */
public final class GrayScaleProgram extends GlProgram {
    public GrayScaleProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
