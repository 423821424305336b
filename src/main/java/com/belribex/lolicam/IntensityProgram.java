/*
 * Compiles a shader program and looks up its position and texture-coordinate attributes and its
 * input-texture and intensity uniforms. It holds these handles with an intensity that starts at 0
 * and a released flag.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

public final class IntensityProgram
{
    final int target;
    final int program;
    final int positionLocation;
    final int texCoordLocation;
    final int inputTextureLocation;
    final int intensityLocation;
    boolean released;
    float intensity;
    
    public IntensityProgram(final String vertexShader, final String fragmentShader) {
        this.intensity = 0.0f;
        // 3553 is GL_TEXTURE_2D.
        this.target = 3553;
        this.program = GlUtils.createProgram(vertexShader, fragmentShader);
        this.positionLocation = GLES20.glGetAttribLocation(this.program, "a_Position");
        this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "a_TextureCoordinates");
        this.inputTextureLocation = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.intensityLocation = GLES20.glGetUniformLocation(this.program, "intensity");
    }
}
