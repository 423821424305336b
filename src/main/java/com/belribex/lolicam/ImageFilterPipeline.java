/*
 * Runs a bitmap through an offscreen OpenGL ES filter chain and returns the result as a new
 * bitmap. The constructor sizes a pbuffer surface to the source bitmap, attaches a FilterRenderer
 * to its GL thread and queues the source upload. apply queues new LUT and blend settings, requests
 * a render, then blocks on a queued marker task before copying the renderer's pixel buffer into a
 * bitmap. FilterRenderer draws each active stage into one of two framebuffers in turn, so each
 * stage reads the previous stage's output, and the last target is read back into that shared
 * buffer. After release, apply throws.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class ImageFilterPipeline {
    FilterRenderer renderer;
    private PbufferSurface offscreen;

    public ImageFilterPipeline(Context context, Bitmap sourceBitmap) {
        // The pbuffer takes the source bitmap's dimensions, and apply later uses the same width
        // and height to build the output bitmap.
        this.offscreen = new PbufferSurface(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        this.renderer = new FilterRenderer(context, (byte)0);
        PbufferSurface surface = this.offscreen;
        FilterRenderer filterRenderer = this.renderer;
        // These checks enforce a set-renderer-once contract: a destroyed surface, or one that
        // already has a GL thread, is rejected before a new thread is made.
        if (surface.destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        }
        if (surface.glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        surface.glThread = new PbufferSurface.GlThread(surface.width, surface.height, (byte) 0);
        PbufferSurface.GlThread glThread = surface.glThread;
        if (filterRenderer == null) {
            throw new IllegalStateException("setRenderer renderer can not be null.");
        }
        if (glThread.renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        // The renderer is stored on the thread before the set-renderer task is posted, so that
        // task can find it.
        glThread.renderer = filterRenderer;
        glThread.handler.post(new PbufferSurface.GlThread.SetRendererTask(glThread));
        // The source upload runs as a queued event because baseTexture only gets a texture name in
        // onSurfaceCreated, which has to run first.
        this.offscreen.queueEvent(new Runnable() {
            @Override
            public final void run() {
                FilterRenderer renderer = ImageFilterPipeline.this.renderer;
                Bitmap bitmap = sourceBitmap;
                GlUtils.loadTexture(renderer.baseTexture, bitmap, false);
            }
        });
    }

    /**
     * Synchronized so that two callers cannot interleave their settings, render request and wait.
     * A null LUT or blend bitmap turns that stage off. The single intensity drives both stages,
     * and an intensity of 0 makes onDrawFrame skip a stage even when it is enabled. Returns null
     * only if no frame has allocated the renderer's pixel buffer.
     */
    public final synchronized Bitmap apply(final Bitmap rgbLutBitmap, final Bitmap rgbBlendBitmap, final String blendMode, final String scaleMode, final float intensity) {
        // Texture uploads and program settings go into a queued event, where the GL work done by
        // loadTexture can run.
        this.offscreen.queueEvent(new Runnable() {
            @Override
            public final void run() {
                if (rgbLutBitmap == null) {
                    FilterRenderer renderer = ImageFilterPipeline.this.renderer;
                    renderer.lutProgram.enabled = false;
                } else {
                    FilterRenderer renderer = ImageFilterPipeline.this.renderer;
                    Bitmap lutBitmap = rgbLutBitmap;
                    GlUtils.loadTexture(renderer.lutTexture, lutBitmap, false);
                    renderer.lutProgram.enabled = true;
                }
                ImageFilterPipeline.this.renderer.lutProgram.intensity = intensity;
                if (rgbBlendBitmap == null) {
                    FilterRenderer renderer = ImageFilterPipeline.this.renderer;
                    renderer.blendProgram.enabled = false;
                } else {
                    FilterRenderer renderer = ImageFilterPipeline.this.renderer;
                    Bitmap bitmap = rgbBlendBitmap;
                    String blendModeName = blendMode;
                    String scaleModeName = scaleMode;
                    GlUtils.loadTexture(renderer.blendTexture, bitmap, false);
                    renderer.blendProgram.setBlendMode(blendModeName);
                    renderer.blendProgram.setBlendScaleType(scaleModeName);
                    // The blend stage gets the output size (the renderer's viewport), the blend
                    // image's own size, and a target rectangle from (0,0) to (width,height) that
                    // covers the whole output.
                    renderer.blendProgram.setOutputSize(renderer.width, renderer.height);
                    renderer.blendProgram.setImageSize(bitmap.getWidth(), bitmap.getHeight());
                    renderer.blendProgram.setTargetRect(0.0f, 0.0f, renderer.width, renderer.height);
                    renderer.blendProgram.enabled = true;
                }
                ImageFilterPipeline.this.renderer.blendProgram.intensity = intensity;
            }
        });
        // These are the same guards as in the constructor: rendering needs a live surface whose GL
        // thread already has a renderer.
        PbufferSurface surface = this.offscreen;
        if (surface.destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        }
        if (surface.glThread == null) {
            throw new IllegalStateException("requestRender can only be called after setRenderer(Renderer r).");
        }
        PbufferSurface.GlThread glThread = surface.glThread;
        if (glThread.renderer == null) {
            throw new IllegalStateException("requestRender can only be called after setRenderer(Renderer r).");
        }
        glThread.handler.post(new PbufferSurface.GlThread.RequestRenderTask(glThread));
        // Block until the GL thread has worked through the queued render request.
        final byte[] lock = new byte[0];
        // The flag is read and written only while holding lock. It lets the loop below tell a real
        // completion from a spurious wakeup, and it also covers a marker that runs before this
        // thread starts waiting.
        final int[] done = { 0 };
        this.offscreen.queueEvent(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    lock.notify();
                    done[0] = 1;
                }
            }
        });
        // If the thread is interrupted, the wait ends early and the pixel buffer is read in
        // whatever state it is in.
        synchronized (lock) {
            try {
                while (done[0] != 1) {
                    lock.wait();
                }
            }
            catch (InterruptedException ex) {
                // An interrupt is re-flagged on the thread for the caller to see.
                Thread.currentThread().interrupt();
            }
        }
        // The buffer holds RGBA bytes read back in onDrawFrame, width * height * 4 of them.
        final ByteBuffer pixels = this.renderer.pixels;
        if (pixels != null) {
            return GlUtils.createBitmap(pixels, this.offscreen.width, this.offscreen.height);
        }
        return null;
    }

    /**
     * Does nothing if already released or if no GL thread exists. Once it runs, the surface is
     * marked destroyed, so apply throws from then on.
     */
    public final void release() {
        PbufferSurface surface = this.offscreen;
        if (!surface.destroyed && surface.glThread != null) {
            surface.glThread.release();
            surface.destroyed = true;
        }
    }

    /**
     * Owns the GL objects of the filter chain: the source, LUT and blend textures, the two
     * programs, and a pair of framebuffer textures used alternately as render targets.
     */
    static final class FilterRenderer implements GLSurfaceView.Renderer
    {
        /**
         * A full-viewport quad in clip space: four x,y pairs drawn as a triangle strip.
         * TEXTURE_COORDS gives the matching 0..1 texture corner for each vertex.
         */
        public static final float[] VERTEX_COORDS = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
        public static final float[] TEXTURE_COORDS = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
        LutProgram lutProgram;
        ScaleBlendProgram blendProgram;
        /**
         * Allocated on the first frame as width * height * 4 bytes and reused on later frames; for
         * example, 1080x1920 gives 8,294,400 bytes.
         */
        ByteBuffer pixels;
        private FloatBuffer vertexBuffer;
        private FloatBuffer texBuffer;
        int width;
        int height;
        int baseTexture;
        int lutTexture;
        int blendTexture;
        private ReadbackDrawer readbackDrawer;
        private int[] textures;
        private int[] framebuffers;
        /**
         * Index into textures and framebuffers of the target drawn to last. It keeps its value
         * across frames.
         */
        private int pingIndex;
        private Context context;
        
        FilterRenderer(final Context context, final byte b) {
            this(context);
        }
        
        private FilterRenderer(final Context context) {
            this.context = context;
            this.vertexBuffer = GlUtils.createFloatBuffer(FilterRenderer.VERTEX_COORDS);
            this.texBuffer = GlUtils.createFloatBuffer(FilterRenderer.TEXTURE_COORDS);
        }
        
        @Override
        public final void onSurfaceCreated(final GL10 gl10, final EGLConfig eglConfig) {
            GLES20.glClearColor(0.0f, 0.0f, 1.0f, 1.0f);
            this.baseTexture = GlUtils.createTexture();
            final String lutVertexShader = this.loadShader(ShaderAssets.RawResources.lut_v);
            final String lutFragmentShader = this.loadShader(ShaderAssets.RawResources.lut_f);
            (this.lutProgram = new LutProgram(lutVertexShader, lutFragmentShader)).lutTextureId = (this.lutTexture = GlUtils.createTexture());
            final String blendVertexShader = this.loadShader(ShaderAssets.RawResources.scale_blend_v);
            final String blendFragmentShader = this.loadShader(ShaderAssets.RawResources.scale_blend_f);
            (this.blendProgram = new ScaleBlendProgram(blendVertexShader, blendFragmentShader)).textureId = (this.blendTexture = GlUtils.createTexture());
            this.readbackDrawer = new ReadbackDrawer(true);
        }
        
        @Override
        public final void onSurfaceChanged(final GL10 gl10, final int width, final int height) {
            this.width = width;
            this.height = height;
            GLES20.glViewport(0, 0, this.width, this.height);
            // Two color textures with matching framebuffers, sized to the surface, serve as the
            // alternating targets for onDrawFrame.
            this.textures = new int[2];
            this.framebuffers = new int[2];
            GlUtils.createFrameBuffers(this.textures, this.framebuffers, this.width, this.height);
        }
        
        @Override
        public final void onDrawFrame(final GL10 gl10) {
            // A stage runs only when it is enabled with a nonzero intensity. It switches to the
            // other target and draws the current texture into it, and the result becomes the next
            // stage's input. Starting from pingIndex 0 with both stages on, the LUT draws into
            // textures[1], the blend reads textures[1] and draws into textures[0], and
            // framebuffers[0] is read back.
            int baseTexture = this.baseTexture;
            if (this.lutProgram.intensity != 0.0f && this.lutProgram.enabled) {
                this.swapPing();
                baseTexture = this.lutProgram.draw(baseTexture, this.vertexBuffer, this.texBuffer, this.width, this.height, this.textures[this.pingIndex], this.framebuffers[this.pingIndex]);
            }
            if (this.blendProgram.intensity != 0.0f && this.blendProgram.enabled) {
                this.swapPing();
                baseTexture = this.blendProgram.draw(baseTexture, this.vertexBuffer, this.texBuffer, this.width, this.height, this.textures[this.pingIndex], this.framebuffers[this.pingIndex]);
            }
            // The buffer is allocated once and then rewound every frame, so each readback writes
            // from position 0.
            if (this.pixels == null) {
                this.pixels = ByteBuffer.allocate(this.width * this.height * 4);
            }
            ((Buffer) this.pixels).rewind();
            // No filter was applied: draw the source texture straight into the pixel buffer.
            if (baseTexture == this.baseTexture) {
                this.readbackDrawer.draw(baseTexture, this.width, this.height, -1, -1, this.pixels);
                return;
            }
            // The last stage's framebuffer is bound again because each program unbinds it after
            // drawing. glReadPixels then copies RGBA unsigned bytes into pixels, and the default
            // framebuffer is restored.
            GLES20.glBindFramebuffer(36160, this.framebuffers[this.pingIndex]);
            GLES20.glReadPixels(0, 0, this.width, this.height, 6408, 5121, this.pixels);
            GLES20.glBindFramebuffer(36160, 0);
        }
        
        // Shader sources are stored encrypted in raw resources.
        private String loadShader(final int n) {
            // The raw resource is decrypted, and the resulting bytes are decoded with the platform
            // default charset.
            final byte[] decrypt = decryptShader(GlUtils.readRawResource(this.context, n));
            return new String(decrypt);
        }
        
        /**
         * Any cipher exception yields null instead of propagating.
         */
        private static byte[] decryptShader(final byte[] array) {
            try {
                return AesCipher.transform("AES", "ECB", "PKCS5Padding", "2b7e109123aed2a6".getBytes(), null, array);
            }
            catch (Exception ex) {
                return null;
            }
        }
        
        // Alternates between the two offscreen framebuffers.
        private void swapPing() {
            // Cycles 0 -> 1 -> 0.
            ++this.pingIndex;
            if (this.pingIndex >= 2) {
                this.pingIndex = 0;
            }
        }
    }
}
