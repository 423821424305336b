/*
 * Program for the second blur pass: it keeps the first pass's texelSize upload and adds the
 * original image as a second sampler. The caller must set sourceTexture before drawing.
 */
package com.belribex.lolicam;

/** Second dream pass: mixes the blurred image with the original (sourceTexture, unit 1). */
public final class DreamBlurSecondProgram extends DreamBlurProgram {
    public int sourceTexture;
    private final int sourceLocation;

    public DreamBlurSecondProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        sourceLocation = uniform("sourceImageTexture");
    }

    @Override
    protected void bindExtras() {
        // Calling super first keeps the texel step; bindSecond then binds sourceTexture on the
        // program's texture target to the sourceImageTexture uniform.
        super.bindExtras();
        bindSecond(textureTarget, sourceTexture, sourceLocation);
    }
}
