/*
 * Adds nothing to SecondInputProgram; its constructor only passes both shader sources on.
 */
package com.belribex.lolicam;

/** The fantasy glow's lighten blend: the blurred image is the second input. */
public final class LightenBlendProgram extends SecondInputProgram {
    public LightenBlendProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
