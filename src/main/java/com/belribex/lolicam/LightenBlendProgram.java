package com.belribex.lolicam;

/** Drawn inline by FilterPipeline; secondTexture goes on unit 1. */
public final class LightenBlendProgram extends GlProgram {
    public int secondTexture;
    public final int secondTextureLocation;

    public LightenBlendProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        secondTextureLocation = uniform("inputImageTexture2");
    }
}
