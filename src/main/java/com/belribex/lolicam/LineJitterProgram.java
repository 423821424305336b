/*
 * Adds nothing to GlProgram; its constructor only passes both shader sources on.
 */
package com.belribex.lolicam;

/** Drawn inline by FilterPipeline from its locations and intensity. */
public final class LineJitterProgram extends GlProgram {
    public LineJitterProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
