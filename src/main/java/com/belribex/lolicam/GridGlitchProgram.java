package com.belribex.lolicam;

/** Drawn inline by FilterPipeline; secondTexture goes on unit 1. */
public final class GridGlitchProgram extends GlProgram {
    public int secondTexture;
    public final int secondTextureLocation;

    public GridGlitchProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        secondTextureLocation = uniform("inputImageTexture2");
    }
}
