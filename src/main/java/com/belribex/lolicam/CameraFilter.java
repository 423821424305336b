/*
 * Runs a chain of optional GPU image passes on a camera texture and publishes the last pass's
 * texture. In onSurfaceCreated, the effects string decides which shader programs exist.
 * onSurfaceChanged then allocates offscreen framebuffers sized to the surface. onDrawFrame carries
 * a texture id from inputTexture through the beauty, dream blur, LUT, scale blend, aberration,
 * star sparkle and vignette passes into outputTexture. The public setters do not touch GL state
 * themselves: they queue Runnables onto the GLSurfaceView's render thread and request a redraw.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Each program field stays null unless its effect name appeared in effects, and every use of a
 * program checks for null first. onSurfaceChanged must run before onDrawFrame, because the passes
 * render into the framebuffer arrays it allocates.
 */
public final class CameraFilter implements RenderHost.RenderCallback {

    private Context context;

    public GLSurfaceView surfaceView;

    /**
     * Never null, and matched by substring in onSurfaceCreated, so for example "filter,beauty"
     * enables both the LUT/blend pair and the beauty pass.
     */
    private final String effects;

    private int surfaceWidth;
    private int surfaceHeight;

    private ReadbackDrawer drawer;
    /**
     * Camera texture id that the caller sets before each onDrawFrame; every chain starts from it,
     * and the dream and bling passes also read it directly instead of the chain's current texture.
     */
    public int inputTexture;
    /**
     * Texture id produced by the last pass that ran this frame, or inputTexture itself when every
     * pass was skipped.
     */
    public int outputTexture;

    /**
     * Two surface-sized render targets; frameIndex selects the one the next pass writes,
     * alternating so the previous pass's output stays readable.
     */
    private int[] frameTextures;
    private int[] frameFramebuffers;
    private int frameIndex;

    /**
     * Two 512x512 targets used the same alternating way by the bling detection chain, allocated
     * only when the star program exists.
     */
    private int[] blurTextures;
    private int[] blurFramebuffers;
    private int blurIndex;

    /**
     * Single 128x128 target that the detection result is drawn into before its pixels are read
     * back.
     */
    private int[] smallTextures;
    private int[] smallFramebuffers;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    /**
     * GL texture handles created once in onSurfaceCreated and refilled whenever a new filter image
     * is applied.
     */
    private int lutTextureId;
    private int scaleBlendTextureId;

    private StarProgram starFilter;
    /**
     * Holds the 128x128 RGBA readback, which is 128 rows of 512 bytes, 65536 bytes in total.
     */
    private ByteBuffer pixelBuffer;
    /**
     * Interleaved x,y pairs in the 0..1 range, with room for 512 points.
     */
    private float[] pointData;
    private FloatBuffer pointVertexBuffer;

    SingleFilterProgram beautyFilter;
    AberrationProgram aberrationFilter;
    SingleFilterProgram vignetteFilter;

    DreamBlurProgram blur1Filter;
    DreamBlurSecondProgram blur2Filter;

    LutProgram lutFilter;
    ScaleBlendProgram scaleBlendFilter;

    private GrayScaleProgram grayScaleFilter;
    private XyDerivativeProgram xyDerivativeFilter;
    private GaussianBlurProgram blurFilter;
    private HarrisProgram harrisFilter;
    private ThresholdProgram nonMaximumFilter;
    /**
     * Cutoff handed to the non-maximum pass; zero turns the whole bling branch off in onDrawFrame.
     */
    float blingIntensity;

    /**
     * Only buffers and references are set up here; the shader programs, textures and framebuffers
     * are created later in the surface callbacks.
     */
    public CameraFilter(GLSurfaceView surfaceView, String effects) {
        this.context = surfaceView.getContext();
        this.surfaceView = surfaceView;

        this.vertexBuffer = GlUtils.createFloatBuffer(VertexData.VERTICES);
        this.texCoordBuffer = GlUtils.createFloatBuffer(VertexData.TEX_COORDS);

        this.effects = effects == null ? "" : effects;
    }

    /*
     * Updates the scale blend output size, image size and target rect.
     */
    public final void updateScaleBlendTextures(final int[] size, final int[] imageSize, final int[] rect) {
        // A null array drops the request; the arrays are read by fixed index, so size and
        // imageSize need two entries and rect needs four.
        if (size == null || imageSize == null || rect == null)
            return;
        // The arrays are read later, when the queued task runs on the GL thread, so changes the
        // caller makes to them after this call affect what gets applied.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public final void run() {
                if (scaleBlendFilter == null) {
                    return;
                }
                // Only a blend that is already enabled, meaning loadBlendImage loaded an image for
                // it, gets the new geometry; this replaces the full-surface rect that
                // loadBlendImage set.
                if (!scaleBlendFilter.enabled)
                    return;
                scaleBlendFilter.setOutputSize(size[0], size[1]);
                scaleBlendFilter.setImageSize(imageSize[0], imageSize[1]);
                scaleBlendFilter.setTargetRect(rect[0], rect[1], rect[2], rect[3]);
                scaleBlendFilter.enabled = true;
            }
        });
        surfaceView.requestRender();
    }

    /*
     * Applies the filter and adjustment.
     */
    public final void applyFilter(final FilterData filter, final AdjustmentData adjustment) {
        // Bitmap decoding and texture upload happen inside the queued Runnable because the upload
        // needs the GL context of the render thread.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public final void run() {
                if (filter != null) {
                    loadLutImage(filter.getLutImage());
                    loadBlendImage(filter.getBlendImage(), filter.getBlendMode(), filter.getBlendScaleType());
                    setFilterIntensity(filter.getIntensity());
                } else {
                    // A null filter disables both the LUT and blend passes and sets their shared
                    // intensity to zero.
                    loadLutImage(null);
                    loadBlendImage(null, null, null);
                    setFilterIntensity(0f);
                }
                // Adjustments run in the same queued task as the filter change, so no frame is
                // drawn between the two.
                applyAdjustment(adjustment);
            }
        });
        surfaceView.requestRender();
    }

    @Override
    public final void onSurfaceCreated() {
        Log.e("CameraFilter", "CameraFilter onSurfaceCreated: " + effects);
        // The shared vertex shader is paired with the fragment shaders for beauty, aberration,
        // vignette and dream, while the LUT, blend and bling programs load their own vertex
        // shaders.
        String vs = readShaderSource(ShaderAssets.RawResources.vertex);
        // contains() is a substring test, so a single effects string can enable several groups at
        // once.
        if (effects.contains("filter")) {
            String lutvs = readShaderSource(ShaderAssets.RawResources.lut_v);
            String lutfs = readShaderSource(ShaderAssets.RawResources.lut_f);
            // The LUT and blend textures are created empty here and are filled later by
            // loadLutImage and loadBlendImage.
            lutFilter = new LutProgram(lutvs, lutfs);
            lutTextureId = GlUtils.createTexture();
            lutFilter.lutTextureId = lutTextureId;
            String scaleBlendvs = readShaderSource(ShaderAssets.RawResources.scale_blend_v);
            String scaleBlendfs = readShaderSource(ShaderAssets.RawResources.scale_blend_f);
            scaleBlendFilter = new ScaleBlendProgram(scaleBlendvs, scaleBlendfs);
            scaleBlendTextureId = GlUtils.createTexture();
            scaleBlendFilter.textureId = scaleBlendTextureId;
        }
        if (effects.contains("beauty")){
            String beautyfs = readShaderSource(ShaderAssets.RawResources.beautify);
            beautyFilter = new SingleFilterProgram(vs, beautyfs);
        }
        if (effects.contains("aberration")) {
            String aberrationfs = readShaderSource(ShaderAssets.RawResources.aberration);
            aberrationFilter = new AberrationProgram(vs, aberrationfs);
        }
        if (effects.contains("vignette")) {
            String vignettefs = readShaderSource(ShaderAssets.RawResources.vignette);
            vignetteFilter = new SingleFilterProgram(vs, vignettefs);
        }
        if (effects.contains("dream")) {
            String blur1fs = readShaderSource(ShaderAssets.RawResources.blur1);
            blur1Filter = new DreamBlurProgram(vs, blur1fs);
            String blur2fs = readShaderSource(ShaderAssets.RawResources.blur2);
            blur2Filter = new DreamBlurSecondProgram(vs, blur2fs);
        }
        // Bling needs six programs: grayscale, x/y derivative, Gaussian blur, Harris, non-maximum
        // threshold and the star sprite renderer.
        if (effects.contains("bling")) {
            String grayscalevs = readShaderSource(ShaderAssets.RawResources.gray_scale_v);
            String grayscalefs = readShaderSource(ShaderAssets.RawResources.gray_scale_f);
            grayScaleFilter = new GrayScaleProgram(grayscalevs, grayscalefs);
            String derivativevs = readShaderSource(ShaderAssets.RawResources.xy_derivative_v);
            String derivativefs = readShaderSource(ShaderAssets.RawResources.xy_derivative_f);
            xyDerivativeFilter = new XyDerivativeProgram(derivativevs, derivativefs);
            String blurvs = readShaderSource(ShaderAssets.RawResources.blur_v);
            String blurfs = readShaderSource(ShaderAssets.RawResources.blur_f);
            blurFilter = new GaussianBlurProgram(blurvs, blurfs);
            String harrisvs = readShaderSource(ShaderAssets.RawResources.harris_v);
            String harrisfs = readShaderSource(ShaderAssets.RawResources.harris_f);
            harrisFilter = new HarrisProgram(harrisvs, harrisfs);
            String non_maximumvs = readShaderSource(ShaderAssets.RawResources.non_maximum_v);
            String non_maximumfs = readShaderSource(ShaderAssets.RawResources.non_maximum_f);
            nonMaximumFilter = new ThresholdProgram(non_maximumvs, non_maximumfs);
            String starvs = readShaderSource(ShaderAssets.RawResources.star_v);
            String starfs = readShaderSource(ShaderAssets.RawResources.star_f);
            starFilter = new StarProgram(starvs, starfs);
            int textureId = GlUtils.createTexture();
            byte[] bytes = GlUtils.readRawResource(context, ShaderAssets.RawResources.star);
            // The sprite image is stored encrypted like the shader sources and is decrypted before
            // BitmapFactory decodes it.
            bytes = decrypt(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            GlUtils.loadTexture(textureId, bitmap, true);
            starFilter.textureId = textureId;
        }
        // The drawer is created whatever effects were chosen, although only the bling branch uses
        // it.
        drawer = new ReadbackDrawer(true);
    }

    @Override
    public final void onSurfaceChanged(int width, int height) {
        Log.e("CameraFilter", "CameraFilter onSurfaceChanged");
        surfaceWidth = width;
        surfaceHeight = height;
        // New arrays are allocated on every size change, and both targets match the surface so
        // each surface pass renders at full size.
        frameTextures = new int[2];
        frameFramebuffers = new int[2];
        GlUtils.createFrameBuffers(frameTextures, frameFramebuffers, surfaceWidth, surfaceHeight);
        if (aberrationFilter != null)
            aberrationFilter.setSize(width, height);
        if (blur1Filter != null && blur2Filter != null) {
            blur1Filter.setSize(width, height);
            blur2Filter.setSize(width, height);
        }

        if (starFilter != null) {
            // Sprite size scales with surface width and is 100 at a width of 512; a
            // 1080-pixel-wide surface gives 1080 / 512 * 100 ≈ 210.9.
            starFilter.pointSize = width / 512f * 100f;
            smallTextures = new int[1];
            smallFramebuffers = new int[1];
            // Detection runs at a fixed 512x512 and reads back at 128x128, whatever the surface
            // size.
            GlUtils.createFrameBuffers(smallTextures, smallFramebuffers, 128, 128);
            blurTextures = new int[2];
            blurFramebuffers = new int[2];
            GlUtils.createFrameBuffers(blurTextures, blurFramebuffers, 512, 512);
        }
    }

    /**
     * Toggles between the two blur targets, going 0, 1, 0.
     */
    private void advanceBlurIndex() {
        blurIndex += 1;
        if (blurIndex >= 2) {
            blurIndex = 0;
        }
    }

    @Override
    public final void onDrawFrame() {
        // texture is the current head of the chain, and each enabled pass replaces it with its own
        // output.
        int texture = inputTexture;

        if (beautyFilter != null && !beautyFilter.isSkipped()) {
            advanceFrameIndex();
            texture = beautyFilter.draw(texture, vertexBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, frameTextures[frameIndex], frameFramebuffers[frameIndex]);
        }

        // Dream takes two passes: blur1 writes into one frame target, then blur2 receives that
        // blurred texture plus the untouched inputTexture and writes into the other target.
        if (blur1Filter != null && blur2Filter != null && !blur2Filter.isSkipped()) {
            advanceFrameIndex();
            int newTex = blur1Filter.draw(texture, vertexBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, frameTextures[frameIndex], frameFramebuffers[frameIndex]);
            advanceFrameIndex();
            blur2Filter.sourceTexture = inputTexture;
            texture = blur2Filter.draw(newTex, vertexBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, frameTextures[frameIndex], frameFramebuffers[frameIndex]);
        }

        // The LUT and blend passes run only when an image was loaded (enabled) and the intensity
        // is non-zero.
        if (lutFilter != null && lutFilter.intensity != 0f && lutFilter.enabled) {
            advanceFrameIndex();
            texture = lutFilter.draw(texture, vertexBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, frameTextures[frameIndex], frameFramebuffers[frameIndex]);
        }
        if (scaleBlendFilter != null && scaleBlendFilter.intensity != 0f && scaleBlendFilter.enabled) {
            advanceFrameIndex();
            texture = scaleBlendFilter.draw(texture, vertexBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, frameTextures[frameIndex], frameFramebuffers[frameIndex]);
        }

        if (aberrationFilter != null && !aberrationFilter.isSkipped()) {
            advanceFrameIndex();
            texture = aberrationFilter.draw(texture, vertexBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, frameTextures[frameIndex], frameFramebuffers[frameIndex]);
        }

        // The sparkle branch finds corners on a 512x512 copy of inputTexture, reads them back to
        // the CPU, then draws star sprites at those points over the current chain result.
        if (blingIntensity != 0f && grayScaleFilter != null && xyDerivativeFilter != null
                && blurFilter != null && harrisFilter != null && nonMaximumFilter != null
                && starFilter != null) {

            // get points
            advanceBlurIndex();
            // Each detection pass advances blurIndex first so it reads the other 512x512 target;
            // the grayscale pass starts from inputTexture, not from the filtered chain.
            int newTex = grayScaleFilter.draw(inputTexture, vertexBuffer, texCoordBuffer, blurTextures[blurIndex], blurFramebuffers[blurIndex]);
            advanceBlurIndex();
            xyDerivativeFilter.setDefaultTexelSize();
            newTex = xyDerivativeFilter.draw(newTex, vertexBuffer, texCoordBuffer, blurTextures[blurIndex], blurFramebuffers[blurIndex]);
            advanceBlurIndex();
            // The blur is separable: a horizontal pass then a vertical pass, each given the 512
            // detection size along its own axis.
            blurFilter.setDirection(512, 0);
            newTex = blurFilter.draw(newTex, vertexBuffer, texCoordBuffer, blurTextures[blurIndex], blurFramebuffers[blurIndex]);
            advanceBlurIndex();
            blurFilter.setDirection(0, 512);
            newTex = blurFilter.draw(newTex, vertexBuffer, texCoordBuffer, blurTextures[blurIndex], blurFramebuffers[blurIndex]);
            advanceBlurIndex();
            harrisFilter.sensitivity = 3.0f;
            newTex = harrisFilter.draw(newTex, vertexBuffer, texCoordBuffer, blurTextures[blurIndex], blurFramebuffers[blurIndex]);
            advanceBlurIndex();
            nonMaximumFilter.setDefaultTexelSize();
            // blingIntensity serves as the cutoff here, so the slider value mapped in
            // applyAdjustment controls how many points survive.
            nonMaximumFilter.threshold = blingIntensity;
            newTex = nonMaximumFilter.draw(newTex, vertexBuffer, texCoordBuffer, blurTextures[blurIndex], blurFramebuffers[blurIndex]);

            // Allocated once and reused; 512 * 128 equals 128 * 128 pixels times 4 bytes.
            if (pixelBuffer == null) {
                pixelBuffer = ByteBuffer.allocate(512 * 128);
            }
            pixelBuffer.rewind();
            // Draws the thresholded map into the 128x128 target and reads its pixels into
            // pixelBuffer.
            drawer.draw(newTex, 128, 128, smallTextures[0], smallFramebuffers[0], pixelBuffer);
            byte[] bytes = pixelBuffer.array();

            if (pointData == null) pointData = new float[2 * 512];
            // every marked pixel of the 128x128 RGBA readback becomes a normalized point, at most 512
            int index = 0;
            int startIndex = 0;
            int pointCount = 0;
            // Steps one pixel (4 bytes) at a time and tests only the first byte of each; index
            // 1028 gives x = (1028 % 512) / 4 = 1 and y = 1028 / 512 = 2, stored as (1/128,
            // 2/128).
            while (index < bytes.length) {
                int value = bytes[index] & 0xff;
                if (value > 0) {
                    int x = (index % 512) / 4;
                    int y = index / 512;
                    pointData[startIndex++] = x / 128f;
                    pointData[startIndex++] = y / 128f;
                    // Stops at 512 points, which fills pointData exactly (1024 floats).
                    if (++pointCount >= 512) break;
                }
                index += 4;
            }

            // Copies the current chain texture into the next frame target first; the star pass
            // then renders into that same framebuffer, so the sprites land on top of the copy.
            advanceFrameIndex();
            drawer.draw(texture, surfaceWidth, surfaceHeight, frameTextures[frameIndex], frameFramebuffers[frameIndex], null);

            // Additive blending (source alpha, one) adds sprite colour onto the copied image, and
            // blending is turned off again right after the star pass so later passes draw without
            // it.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

            // Only the first pointCount pairs were written this frame.
            starFilter.pointCount = pointCount;
            // The FloatBuffer is built from pointData on first use and afterwards refilled in
            // place, keeping the same 1024-float capacity.
            if (pointVertexBuffer == null) {
                pointVertexBuffer = GlUtils.createFloatBuffer(pointData);
            } else {
                pointVertexBuffer.rewind();
                pointVertexBuffer.put(pointData);
            }

            texture = starFilter.draw(texture, pointVertexBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, frameTextures[frameIndex], frameFramebuffers[frameIndex]);

            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // Vignette runs last, so it applies on top of the sparkles as well.
        if (vignetteFilter != null && !vignetteFilter.isSkipped()) {
            advanceFrameIndex();
            texture = vignetteFilter.draw(texture, vertexBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, frameTextures[frameIndex], frameFramebuffers[frameIndex]);
        }

        outputTexture = texture;
    }

    @Override
    public final void onSurfaceDestroyed() {
        Log.e("CameraFilter", "CameraFilter onSurfaceDestroyed");
    }

    /**
     * Alternates frameIndex 0, 1, 0; with only two targets, a pass that reads index i writes to
     * the other one.
     */
    private void advanceFrameIndex() {
        frameIndex++;
        if (frameIndex >= 2) {
            frameIndex = 0;
        }
    }

    /**
     * Raw resources are stored encrypted, and the decrypted bytes are turned into text with the
     * platform default charset.
     */
    private String readShaderSource(int resId) {
        byte[] bytes = GlUtils.readRawResource(context, resId);
        bytes = decrypt(bytes);
        return new String(bytes);
    }

    /**
     * Uses AES in ECB mode with PKCS5 padding, a fixed key and no IV; any exception makes the
     * result null.
     */
    private static byte[] decrypt(byte[] source) {
        try {

            return AesCipher.transform("AES", "ECB", "PKCS5Padding", "AES_KEY_16_CHARS".getBytes(), null, source);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does nothing when the filter effect is off; a null image disables the pass, and a non-null
     * one is uploaded into the existing LUT texture.
     */
    private void loadLutImage(byte[] image) {
        if (lutFilter != null) {
            if (image == null) {
                lutFilter.enabled = false;
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            GlUtils.loadTexture(lutTextureId, bitmap, false);
            lutFilter.enabled = true;
        }
    }

    /**
     * Uploads the overlay image and resets its geometry to cover the whole surface at the image's
     * own size; updateScaleBlendTextures may narrow it afterwards.
     */
    private void loadBlendImage(byte[] image, String blendMode, String blendScaleType) {
        if (scaleBlendFilter != null) {
            if (image == null) {
                scaleBlendFilter.enabled = false;
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            GlUtils.loadTexture(scaleBlendTextureId, bitmap, false);
            scaleBlendFilter.setBlendMode(blendMode);
            scaleBlendFilter.setBlendScaleType(blendScaleType);
            scaleBlendFilter.setOutputSize(surfaceWidth, surfaceHeight);
            scaleBlendFilter.setImageSize(bitmap.getWidth(), bitmap.getHeight());
            scaleBlendFilter.setTargetRect(0f, 0f, surfaceWidth, surfaceHeight);
            scaleBlendFilter.enabled = true;
        }
    }

    /**
     * Both programs share one intensity, and they exist together or not at all because
     * onSurfaceCreated builds them in the same branch.
     */
    private void setFilterIntensity(float intensity) {
        if (lutFilter != null && scaleBlendFilter != null) {
            lutFilter.intensity = intensity;
            scaleBlendFilter.intensity = intensity;
        }
    }

    /**
     * Maps each slider to the range its program expects; a null adjustment leaves every value
     * unchanged.
     */
    void applyAdjustment(AdjustmentData adjustment) {
        if (adjustment != null) {

            // aberration
            float aber = adjustment.getAberrationIntensity();
            if (aberrationFilter != null) {
                // Aberration maps ±100 to ±0.5, so for example 40 gives 0.2.
                float adjust = clampIntensity(aber, -.5f, 0.5f);
                aberrationFilter.intensity = adjust;
            }
            // vignette
            float vig = adjustment.getVignetteIntensity();
            if (vignetteFilter != null) {
                // Vignette maps ±100 to ±1, so for example -30 gives 1 * -30 / 100 = -0.3.
                float adjust = clampIntensity(vig, -1f, 1f);
                vignetteFilter.intensity = adjust;
            }
            // beautify
            float bea = adjustment.getBeatifyIntensity();
            if (beautyFilter != null) {
                // Beauty works in percent: 0 stays 0, 100 gives 0.01, and any other value gives 1
                // - value, so 30 becomes 0.7.
                bea /= 100f;
                beautyFilter.intensity = bea == 0f ? 0f : (bea == 1f ? .01f : 1f - bea);
            }
            // dream
            float dream = adjustment.getDreamIntensity();
            if (blur1Filter != null && blur2Filter != null) {
                // Dream's range is 0..1; since min is 0, negative sliders come out as zero.
                float adjust = clampIntensity(dream, 0f, 1f);
                blur2Filter.intensity = adjust;
            }
            // bling
            float bling = adjustment.getBlingIntensity();
            // Zero keeps bling off; otherwise 100 gives 0.04, 50 gives 0.27 and 1 gives about
            // 0.495, so a higher slider gives a lower cutoff. This is stored even without the
            // bling programs, and onDrawFrame's null checks then keep the branch off.
            if (bling == 0f) {
                blingIntensity = bling;
            } else {
                blingIntensity = 0.46f * ((100f - bling) / 100f) + 0.04f;
            }
        }
    }

    /**
     * Zero returns at once; other values are clamped to -100..100, then scaled by max when
     * non-negative or by -min when negative, so with a negative min the result keeps the input's
     * sign.
     */
    private static float clampIntensity(float intensity, float min, float max) {
        if (intensity == 0f)
            return 0f;
        else if (intensity < -100)
            intensity = -100;
        else if (intensity > 100)
            intensity = 100;
        if (intensity >= 0)
            return max * intensity / 100;
        return -min * intensity / 100;
    }

    /**
     * Does the same work as setFilterIntensity, packaged as a Runnable, reading the filter's
     * package-private program fields directly.
     */
    public static final class IntensityUpdate implements Runnable {

        final CameraFilter filter;
        final float intensity;

        public IntensityUpdate(CameraFilter filter, float intensity) {
            this.filter = filter;
            this.intensity = intensity;
        }

        @Override
        public final void run() {
            if (filter.lutFilter != null && filter.scaleBlendFilter != null) {
                filter.lutFilter.intensity = intensity;
                filter.scaleBlendFilter.intensity = intensity;
            }
        }
    }

    /**
     * Runnable wrapper around applyAdjustment; a null adjustment changes nothing.
     */
    public static final class AdjustmentUpdate implements Runnable {

        final CameraFilter filter;
        final AdjustmentData adjustment;

        public AdjustmentUpdate(CameraFilter filter, AdjustmentData adjustment) {
            this.filter = filter;
            this.adjustment = adjustment;
        }

        @Override
        public final void run() {
            filter.applyAdjustment(adjustment);
        }
    }
}
