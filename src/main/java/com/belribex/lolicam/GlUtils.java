/*
 * Static GL helpers for the programs and pipelines. They create direct float buffers for vertex
 * data, 2D textures and texture-backed framebuffers, and compile and link shaders. They also read
 * raw resources and read framebuffer pixels back into a Bitmap. Every helper that binds a texture
 * or framebuffer binds 0 again before returning. All GL calls need a current context on the
 * calling thread.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Small GL helpers shared by the filter programs and pipelines.
 */
public final class GlUtils {

    public static FloatBuffer createFloatBuffer(float[] data) {
        // Direct and in native byte order, because GL reads vertex arrays from native memory; 4
        // bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * A 2D texture with linear filtering and edge clamping, left bound to nothing.
     */
    public static int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // Bound only while its parameters are set; no storage is allocated here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids[0];
    }

    /**
     * Uploads the bitmap into the texture and recycles it when asked. A null bitmap (an image that
     * did not decode) leaves the texture as it was.
     */
    public static void loadTexture(int texture, Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Takes size and format from the bitmap and replaces the texture's storage. Recycling
        // happens only after the upload.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Fills textures[i] with an RGBA texture of w x h and frameBuffers[i] with a framebuffer that
     * renders into it.
     */
    public static void createFrameBuffers(int[] textures, int[] frameBuffers, int width, int height) {
        // The loop runs over textures.length and indexes frameBuffers with the same i, so
        // frameBuffers needs at least as many slots.
        GLES20.glGenFramebuffers(frameBuffers.length, frameBuffers, 0);
        for (int i = 0; i < textures.length; i++) {
            textures[i] = createTexture();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Storage with no data: its contents are undefined until something renders into it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            // Level 0 is attached as the colour target. No depth buffer is attached.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * The whole raw resource, or an empty array when it cannot be read.
     */
    public static byte[] readRawResource(Context context, int rawId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the stream even on failure. A failure mid-read drops what was
        // read and returns an empty array.
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        // Both stages are compiled and attached before linking. The ID returned is what GlProgram
        // keeps as programId.
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * After a draw: reads the w x h RGBA pixels of the bound framebuffer into out, when out is
     * given.
     */
    public static void readPixels(int width, int height, ByteBuffer out) {
        if (out == null) {
            return;
        }
        ((Buffer) out).rewind();
        // Reads from the lower-left corner, so the first row in out is the bottom row of the
        // image. out needs at least width*height*4 bytes.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, out);
    }

    public static Bitmap createBitmap(ByteBuffer rgba, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ((Buffer) rgba).rewind();
        bitmap.copyPixelsFromBuffer(rgba);
        return bitmap;
    }
}
