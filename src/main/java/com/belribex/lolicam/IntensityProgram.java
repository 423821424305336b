package com.belribex.lolicam;

import android.opengl.GLES20;

/**
 * Holds the program and its locations. The attribute names match LutProgram; intensity starts at
 * 0.
 */
public final class IntensityProgram
{
    final int textureTarget;
    final int programId;
    final int positionLocation;
    final int texCoordLocation;
    final int textureLocation;
    final int intensityLocation;
    boolean released;
    float intensity;
    
    public IntensityProgram(final String vertexShader, final String fragmentShader) {
        this.intensity = 0.0f;
        this.textureTarget = 3553;
        this.programId = GlUtils.createProgram(vertexShader, fragmentShader);
        this.positionLocation = GLES20.glGetAttribLocation(this.programId, "a_Position");
        this.texCoordLocation = GLES20.glGetAttribLocation(this.programId, "a_TextureCoordinates");
        this.textureLocation = GLES20.glGetUniformLocation(this.programId, "inputImageTexture");
        this.intensityLocation = GLES20.glGetUniformLocation(this.programId, "intensity");
    }
}
