/*
 * Looks up the two factor locations once. viewWidth and viewHeight must be set before drawing; for
 * example, a 720px-wide view gives a width factor of 1/720, about 0.00139.
 */
package com.belribex.lolicam;

/** Drawn inline by FilterPipeline; the texel factors are 1/viewWidth and 1/viewHeight. */
public final class SharpenProgram extends GlProgram {
    public final int widthFactorLocation;
    public final int heightFactorLocation;
    public int viewWidth;
    public int viewHeight;

    public SharpenProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        widthFactorLocation = uniform("imageWidthFactor");
        heightFactorLocation = uniform("imageHeightFactor");
    }
}
