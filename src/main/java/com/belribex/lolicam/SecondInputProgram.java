/*
 * Only looks up the inputImageTexture2 location; the caller sets secondTexture, and this class
 * never binds it itself.
 */
package com.belribex.lolicam;

/** A pass drawn inline by FilterPipeline with a second input: secondTexture goes on unit 1. */
public class SecondInputProgram extends GlProgram {
    public int secondTexture;
    public final int secondTextureLocation;

    public SecondInputProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        secondTextureLocation = uniform("inputImageTexture2");
    }
}
