/*
 * Applies a chain of OpenGL ES image effects to one source bitmap on an offscreen render thread
 * and hands the result back as a bitmap. The constructor sizes a pbuffer to the bitmap, requests a
 * GLES 3 context, starts the render thread in render-on-request mode and wraps a FilterRenderer
 * that builds only the shader programs whose flags appear in the effect name. Public setters post
 * tasks to the render thread, which change renderer fields there. applyFilter posts its settings
 * with a one-off lock, requests a frame and blocks until onDrawFrame has copied the result into
 * the shared bitmap. onDrawFrame runs the enabled passes in a fixed order, ping-ponging between
 * two framebuffers.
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

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 基于 OpenGL ES 的滤镜渲染管线
 * <p>
 * 通过 RenderHost 构建离屏渲染环境，按需初始化并管理各滤镜处理器，实现滤镜与调节效果的链式叠加应用，
 * 最终输出处理后的位图结果
 * </p>
 */
public class FilterPipeline {

    /**
     * Log tag used only by the log call in onSurfaceCreated.
     */
    private static final String TAG = "att";

    /**
     * 渲染结果监听器
     */
    public interface ResultListener {
        /**
         * 渲染结果回调
         *
         * @param bitmap 最新渲染完成的输出位图
         */
        void onResult(Bitmap bitmap);
    }

    /**
     * Holds the EGL target, the pbuffer size, the render thread and its pause/resume flags; every
     * public method below reads or changes it.
     */
    private RenderHost renderHost;
    /**
     * Its effect fields are written only from tasks posted to the render thread; applyFilter reads
     * its resultBitmap after the frame has signalled completion.
     */
    public FilterRenderer renderer;

    /**
     * 创建滤镜管线
     *
     * @param context    应用上下文
     * @param srcBitmap  输入图像
     * @param filterName 启用的效果标识（如 filter、contrast 等）
     */
    public FilterPipeline(Context context, Bitmap srcBitmap, String filterName) {
        // The host is configured step by step below, and the order matters: size and context
        // settings are stored before the render thread is created and started.
        renderHost = new RenderHost();

        // 以输入图像尺寸作为离屏 pbuffer 渲染目标
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        renderHost.checkRenderThread();
        // A zero-sized bitmap is rejected here, before any thread is started; for example a 0x480
        // bitmap throws IllegalArgumentException.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("render pbuffer size is invalid: " + width + "x" + height);
        }
        renderHost.pbufferWidth = width;
        renderHost.pbufferHeight = height;
        // A null target is not a GLSurfaceView, so the instanceof branches below take the
        // offscreen render-thread path.
        renderHost.target = null;

        // 暂停时保留 EGL 上下文
        renderHost.checkTargetSet();
        // The flag is kept on the host as well, so it applies whether the target is a view or the
        // offscreen thread.
        renderHost.preserveEGLContextOnPause = true;
        if (renderHost.target instanceof GLSurfaceView) {
            ((GLSurfaceView) renderHost.target).setPreserveEGLContextOnPause(true);
        }

        // 使用 GLES 3 上下文
        renderHost.checkTargetSet();
        renderHost.checkRenderThread();
        // Stored on the host because the GLSurfaceView branch further down reads
        // eglContextClientVersion again when it picks the config factory.
        renderHost.eglContextClientVersion = 3;
        if (renderHost.target instanceof GLSurfaceView) {
            ((GLSurfaceView) renderHost.target).setEGLContextClientVersion(3);
        }

        // A null effect name becomes the empty string, so every contains() check in
        // onSurfaceCreated fails and no effect program is built; frames then only copy the source
        // into the result.
        renderer = new FilterRenderer(context, srcBitmap, filterName != null ? filterName : "");
        // Adapts the host's callbacks to FilterRenderer, passing null for GL10 and EGLConfig; the
        // renderer's methods never read those parameters. Surface destruction does nothing here,
        // so GL objects are not freed by this callback.
        RenderHost.RenderCallback callback = new RenderHost.RenderCallback() {
            @Override
            public void onSurfaceCreated() {
                renderer.onSurfaceCreated(null, null);
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                renderer.onSurfaceChanged(null, width, height);
            }

            @Override
            public void onDrawFrame() {
                renderer.onDrawFrame(null);
            }

            @Override
            public void onSurfaceDestroyed() {
            }
        };

        // 绑定渲染回调并启动渲染线程
        renderHost.checkTargetSet();
        renderHost.checkRenderThread();
        // Both branches drive the renderer through this adapter: the view branch calls it from
        // GLSurfaceView.Renderer, and the render thread reads it from the host.
        renderHost.rendererAdapter = new RenderHost.RendererAdapter(callback);
        if (renderHost.target instanceof GLSurfaceView) {
            // A version of 0 means unset and falls back to 2; with the 3 set above, the view gets
            // 3.
            int version = renderHost.eglContextClientVersion == 0 ? 2 : renderHost.eglContextClientVersion;
            GLSurfaceView view = (GLSurfaceView) renderHost.target;
            view.setEGLContextClientVersion(version);
            if (!renderHost.customEglConfig) {
                // An unset version picks the GLES 3 config factory, so a custom factory is
                // installed only when customEglConfig is false.
                int configVersion = renderHost.eglContextClientVersion != 0 ? renderHost.eglContextClientVersion : 3;
                RenderHost.DefaultEglFactory factory = new RenderHost.DefaultEglFactory(configVersion);
                view.setEGLConfigChooser(factory);
                view.setEGLContextFactory(factory);
                view.setEGLWindowSurfaceFactory(factory);
            }
            // Copied to a final local so the anonymous renderer below can reach the host.
            final RenderHost host = renderHost;
            view.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    host.rendererAdapter.onSurfaceCreated(gl, config);
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    host.rendererAdapter.onSurfaceChanged(gl, width, height);
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    host.rendererAdapter.onDrawFrame(gl);
                }
            });
        } else {
            // The thread gets only a weak reference to the host and starts at once, so the surface
            // may already exist before the constructor returns.
            renderHost.renderThread = new RenderHost.RenderThread(renderHost.thisWeakRef);
            renderHost.renderThread.start();
        }

        // 仅在请求时渲染
        renderHost.checkTargetSet();
        if (renderHost.target instanceof GLSurfaceView) {
            ((GLSurfaceView) renderHost.target).setRenderMode(0);
            return;
        }
        RenderHost.RenderThread thread = renderHost.renderThread;
        // Under the shared thread lock the render thread is woken to see mode 0; because the mode
        // was just set to 0, the frame scheduler is stopped rather than started.
        synchronized (RenderHost.getThreadLock()) {
            thread.renderMode = 0;
            RenderHost.getThreadLock().notifyAll();
            if (thread.renderMode == 0) {
                thread.frameScheduler.stop();
            } else {
                thread.frameScheduler.start();
            }
        }
    }

    /**
     * Called once the render thread has a surface and has built its programs.
     */
    public interface SurfaceReadyListener {
        void onReady();
    }

    /**
     * 设置渲染环境初始化完成监听器
     */
    public final void setReadyListener(final SurfaceReadyListener listener) {
        // The render thread creates its surface as soon as the constructor starts it, usually
        // before this call. The listener is therefore set on the render thread, whose events run
        // only once the surface exists, and told there that it is ready.
        postToRender(new Runnable() {
            @Override
            public void run() {
                // Kept on the renderer so that any later onSurfaceCreated also calls it, after the
                // programs are rebuilt.
                renderer.readyListener = listener;
                if (listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    /* ========== 过滤器 ========== */

    /**
     * 应用滤镜与调节参数，阻塞等待渲染完成后返回结果位图
     *
     * @param filterData 滤镜数据
     * @param adjustData 调节参数
     * @return 渲染结果位图
     */
    public final synchronized Bitmap applyFilter(final FilterData filterData, final AdjustmentData adjustData) {
        // A fresh lock and flag are made for each call; result[0] stays 0 until onDrawFrame sets
        // it to 1 inside synchronized(lock). The method is synchronized, so only one caller's lock
        // is in flight at a time.
        final byte[] lock = new byte[0];
        final int[] result = new int[]{0};
        postToRender(new Runnable() {
            @Override
            public void run() {
                // With no filter data the LUT and blend are cleared and the intensity set to 0, so
                // both passes are skipped in onDrawFrame.
                if (filterData != null) {
                    renderer.setLutImage(filterData.getLutImage());
                    renderer.setBlendImage(filterData.getBlendImage(),
                            filterData.getBlendMode(),
                            filterData.getBlendScaleType());
                    renderer.setBlendIntensity(filterData.getIntensity());
                } else {
                    renderer.setLutImage(null);
                    renderer.setBlendImage(null, null, null);
                    renderer.setBlendIntensity(0F);
                }

                // Adjustments run in the same task as the filter settings, so the frame that
                // answers this call sees both.
                updateAdjustment(adjustData);
                // syncLock is set only inside this task, and onDrawFrame signals only when
                // syncLock is non-null; the wait below therefore ends only after a frame that ran
                // after these settings were applied.
                renderer.syncLock = lock;
                renderer.syncResult = result;
            }
        });
        // The settings are posted before the frame is requested; a frame that runs before the task
        // leaves syncLock null and signals nobody.
        requestRender2();
        synchronized (lock) {
            try {
                // The flag is checked under the lock that onDrawFrame also holds when it sets it,
                // so a frame that finishes before this block is entered leaves result[0] at 1 and
                // no wait happens; the loop also absorbs spurious wakeups.
                while (result[0] == 0) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt is re-flagged on the thread for the caller to see.
                Thread.currentThread().interrupt();
            }
        }
        // After a completed frame this is non-null, because a set syncLock forces the readback
        // that creates it. The same Bitmap instance is returned by every call and is overwritten
        // by later frames.
        return renderer.resultBitmap;
    }

    /**
     * 设置 LUT 图片
     *
     * @param cubeData LUT 图片数据
     */
    public final void setLutImage(final byte[] cubeData) {
        // Posted without a render request; the change shows on the next frame asked for through
        // requestRender2 or applyFilter.
        postToRender(new Runnable() {
            @Override
            public void run() {
                renderer.setLutImage(cubeData);
            }
        });
    }

    /**
     * 设置混合图片
     *
     * @param imageData      混合图片数据
     * @param blendMode      混合模式
     * @param blendScaleType 缩放类型
     */
    public final void setBlendImage(final byte[] imageData, final String blendMode, final String blendScaleType) {
        // Decoding and texture upload happen on the render thread, where the GL context is
        // current.
        postToRender(new Runnable() {
            @Override
            public void run() {
                renderer.setBlendImage(imageData, blendMode, blendScaleType);
            }
        });
    }

    /**
     * 设置滤镜强度
     *
     * @param intensity 滤镜强度
     */
    public final void setBlendIntensity(final float intensity) {
        // Sets both the LUT and the blend intensity at once.
        postToRender(new Runnable() {
            @Override
            public void run() {
                renderer.setBlendIntensity(intensity);
            }
        });
    }

    /* ========== Adjustment ========== */

    /**
     * 应用调节参数
     *
     * @param adjustData 调节参数
     */
    public final void applyAdjustment(final AdjustmentData adjustData) {
        // Like the setters above, this only posts; nothing is drawn until a frame is requested.
        postToRender(new Runnable() {
            @Override
            public void run() {
                updateAdjustment(adjustData);
            }
        });
    }

    /**
     * 将调节参数映射为各效果的强度，须在渲染线程调用
     */
    private void updateAdjustment(AdjustmentData data) {
        // A null argument leaves every intensity as it was set by the previous call.
        if (data != null) {
            float brightnessIntensity = data.getBrightnessIntensity();
            // Each program exists only when its flag was in the effect name, so every write is
            // guarded.
            if (renderer.brightnessProgram != null) {
                // Slider values from -100 to 100 map around 0; for example 50 gives 0.25 * 50 /
                // 100 = 0.125, and -100 gives -0.25.
                renderer.brightnessProgram.intensity =
                        FilterRenderer.mapIntensity(brightnessIntensity, -0.25F, 0.25F, 0.0F);
            }
            float contrastIntensity = data.getContrastIntensity();
            if (renderer.contrastProgram != null) {
                // Neutral is 1.0 and the two halves are uneven: 40 gives 0.45 * 0.4 + 1 = 1.18,
                // while -40 gives 0.3 * -0.4 + 1 = 0.88.
                renderer.contrastProgram.intensity =
                        FilterRenderer.mapIntensity(contrastIntensity, 0.7F, 1.45F, 1.0F);
            }
            float saturationIntensity = data.getSaturationIntensity();
            if (renderer.saturationProgram != null) {
                // For example -50 gives 1 * -0.5 + 1 = 0.5 and 50 gives 1.5; -100 reaches 0.
                renderer.saturationProgram.intensity =
                        FilterRenderer.mapIntensity(saturationIntensity, 0.0F, 2.0F, 1.0F);
            }
            float sharpenIntensity = data.getSharpenIntensity();
            if (renderer.sharpenProgram != null) {
                // With min equal to the default, negative values also yield 0, the same as
                // neutral, so only positive values sharpen.
                renderer.sharpenProgram.intensity =
                        FilterRenderer.mapIntensity(sharpenIntensity, 0.0F, 1.0F, 0.0F);
            }
            float shadowIntensity = data.getShadowIntensity();
            if (renderer.shadowProgram != null) {
                // For example -30 gives 1 * -0.3 + 0 = -0.3.
                renderer.shadowProgram.intensity =
                        FilterRenderer.mapIntensity(shadowIntensity, -1.0F, 1.0F, 0.0F);
            }
            float aberrationIntensity = data.getAberrationIntensity();
            if (renderer.aberrationProgram != null) {
                // For example 20 gives 0.5 * 0.2 = 0.1.
                renderer.aberrationProgram.intensity =
                        FilterRenderer.mapIntensity(aberrationIntensity, -0.5F, 0.5F, 0.0F);
            }
            float vignetteIntensity = data.getVignetteIntensity();
            if (renderer.vignetteProgram != null) {
                renderer.vignetteProgram.intensity =
                        FilterRenderer.mapIntensity(vignetteIntensity, -1.0F, 1.0F, 0.0F);
            }
            float beatifyIntensity = data.getBeatifyIntensity();
            if (renderer.beautyProgram != null) {
                // The value is divided by 100 and inverted, with no clamp: 0 stays 0, exactly 100
                // becomes 0.01 rather than 0, 25 becomes 0.75 and -50 becomes 1.5.
                float f = beatifyIntensity / 100.0F;
                renderer.beautyProgram.intensity = f == 0.0F ? 0.0F : f == 1.0F ? 0.01F : 1.0F - f;
            }
            float temperatureIntensity = data.getTemperatureIntensity();
            if (renderer.temperatureProgram != null) {
                renderer.temperatureProgram.intensity =
                        FilterRenderer.mapIntensity(temperatureIntensity, -1.0F, 1.0F, 0.0F);
            }
            float dreamIntensity = data.getDreamIntensity();
            // Only the second dream program gets an intensity; onDrawFrame gates both dream passes
            // on that program, so it needs both to exist.
            if (renderer.dreamBlurProgram != null && renderer.dreamBlurSecondProgram != null) {
                renderer.dreamBlurSecondProgram.intensity =
                        FilterRenderer.mapIntensity(dreamIntensity, 0.0F, 1.0F, 0.0F);
            }
            float jamIntensity = data.getJamIntensity();
            // Negative slider values map to 0 here, which leaves this pass switched off.
            if (renderer.gridGlitchProgram != null) {
                renderer.gridGlitchProgram.intensity =
                        FilterRenderer.mapIntensity(jamIntensity, 0.0F, 1.0F, 0.0F);
            }
            float electricityIntensity = data.getElectricityIntensity();
            // As with the glitch, only positive values give a nonzero intensity.
            if (renderer.electricityProgram != null) {
                renderer.electricityProgram.intensity =
                        FilterRenderer.mapIntensity(electricityIntensity, 0.0F, 1.0F, 0.0F);
            }
            float pinkyTemperatureIntensity = data.getPinkyTemperatureIntensity();
            if (renderer.pinkyTemperatureProgram != null) {
                // For example 60 gives 0.6, and -60 gives -0.6.
                renderer.pinkyTemperatureProgram.intensity =
                        FilterRenderer.mapIntensity(pinkyTemperatureIntensity, -1.0F, 1.0F, 0.0F);
            }
            float blingIntensity = data.getBlingIntensity();
            // Zero is kept as 0 so the bling pass is skipped; any other value becomes the corner
            // threshold, and larger values lower it: 100 gives 0.04, 50 gives 0.46 * 0.5 + 0.04 =
            // 0.27, and 1 gives 0.4954.
            if (blingIntensity == 0.0F) {
                renderer.blingIntensity = blingIntensity;
            } else {
                renderer.blingIntensity = 0.46F * ((100.0F - blingIntensity) / 100.0F) + 0.04F;
            }
            // Written without a null check because it is a plain float; a nonzero value still
            // needs the fantasy programs to run.
            renderer.fantasyIntensity = FilterRenderer.mapIntensity(data.getFantasyIntensity(), 0.0F, 1.0F, 0.0F);
        }
    }

    /* ========== 渲染生命周期 ========== */

    /**
     * 结束渲染线程
     */
    public final void release() {
        // Only the offscreen thread is stopped, and the call waits for it to exit; a GLSurfaceView
        // target is left alone here.
        if (!(renderHost.target instanceof GLSurfaceView) && renderHost.renderThread != null) {
            renderHost.renderThread.requestExitAndWait();
        }
    }

    private void postToRender(Runnable task) {
        // Every renderer change goes through the host's event queue, so GL calls run on the thread
        // that owns the context.
        renderHost.queueEvent(task);
    }

    /**
     * 请求重绘一帧
     */
    public final void requestRender2() {
        // In the offscreen path renderThread is the one created in the constructor, which must
        // have run first.
        renderHost.checkTargetSet();
        if (renderHost.target instanceof GLSurfaceView) {
            ((GLSurfaceView) renderHost.target).requestRender();
            return;
        }
        renderHost.renderThread.requestRender();
    }

    /**
     * 恢复渲染，离屏模式下重新创建 pbuffer 表面并等待渲染线程就绪
     */
    public final void onResume() {
        // A view target manages its own thread and surface, so resuming is passed straight to it.
        if (renderHost.target instanceof GLSurfaceView) {
            ((GLSurfaceView) renderHost.target).onResume();
            return;
        }
        // The resumed flag makes repeated calls no-ops until onPause clears it.
        if (!renderHost.resumed) {
            if (renderHost.renderThread != null) {
                RenderHost.RenderThread thread = renderHost.renderThread;
                synchronized (RenderHost.getThreadLock()) {
                    // Phase one: clear the pause request and ask for a frame, then wait until the
                    // thread has left the paused state, finished a frame, or exited.
                    thread.requestPaused = false;
                    thread.renderRequested = true;
                    thread.renderComplete = false;
                    RenderHost.getThreadLock().notifyAll();
                    while (!thread.exited && thread.paused && !thread.renderComplete) {
                        try {
                            RenderHost.getThreadLock().wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    // Once the thread is running again, frame scheduling is restarted.
                    thread.frameScheduler.start();
                }
                // Phase two recreates the pbuffer surface; the size is always positive after the
                // constructor's check, so this runs for offscreen targets.
                if (renderHost.pbufferWidth > 0 && renderHost.pbufferHeight > 0) {
                    renderHost.surfaceDestroyed = false;
                    thread = renderHost.renderThread;
                    synchronized (RenderHost.getThreadLock()) {
                        thread.hasSurface = true;
                        thread.finishedCreatingEglSurface = false;
                        RenderHost.getThreadLock().notifyAll();
                        // Waits until the render thread has finished creating its EGL surface,
                        // unless it is not waiting for one or has exited.
                        while (thread.waitingForSurface && !thread.finishedCreatingEglSurface && !thread.exited) {
                            try {
                                RenderHost.getThreadLock().wait();
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                        thread.frameScheduler.start();
                    }
                    thread = renderHost.renderThread;
                    // Phase three reapplies the pbuffer size and requests a frame so the renderer
                    // receives onSurfaceChanged for the new surface.
                    int width = renderHost.pbufferWidth;
                    int height = renderHost.pbufferHeight;
                    synchronized (RenderHost.getThreadLock()) {
                        thread.width = width;
                        thread.height = height;
                        thread.sizeChanged = true;
                        thread.renderRequested = true;
                        thread.renderComplete = false;
                        // The wait is skipped when this runs on the render thread itself, since it
                        // would be waiting for its own frame and that wait could not end.
                        if (Thread.currentThread() != thread) {
                            RenderHost.getThreadLock().notifyAll();
                            // The wait ends once the frame is done or the thread can no longer
                            // draw: exited, paused, or without a context, surface, or readiness.
                            while (!thread.exited && !thread.paused && !thread.renderComplete
                                    && thread.haveEglContext && thread.haveEglSurface && thread.readyToDraw()) {
                                try {
                                    RenderHost.getThreadLock().wait();
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    }
                }
            }
            // Both flags flip only after the thread has resumed, so onPause is accepted again.
            renderHost.resumed = true;
            renderHost.paused = false;
        }
    }

    /**
     * 暂停渲染，离屏模式下销毁 pbuffer 表面并等待渲染线程暂停
     */
    public final void onPause() {
        if (renderHost.target instanceof GLSurfaceView) {
            GLSurfaceView view = (GLSurfaceView) renderHost.target;
            // The host is prepared before the view pauses, as in the offscreen path.
            renderHost.prepareForPause();
            view.onPause();
            return;
        }
        // Repeated calls are ignored until onResume clears paused.
        if (!renderHost.paused) {
            if (renderHost.renderThread != null) {
                renderHost.prepareForPause();
                RenderHost.RenderThread thread = renderHost.renderThread;
                synchronized (RenderHost.getThreadLock()) {
                    // Phase one asks the thread to pause and waits until it reports paused or has
                    // exited, then stops frame scheduling.
                    thread.requestPaused = true;
                    RenderHost.getThreadLock().notifyAll();
                    while (!thread.exited && !thread.paused) {
                        try {
                            RenderHost.getThreadLock().wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    thread.frameScheduler.stop();
                }
                // Phase two drops the pbuffer surface and waits until the thread is waiting for a
                // new one, which onResume then supplies.
                if (renderHost.pbufferWidth > 0 && renderHost.pbufferHeight > 0) {
                    renderHost.surfaceDestroyed = true;
                    thread = renderHost.renderThread;
                    synchronized (RenderHost.getThreadLock()) {
                        thread.hasSurface = false;
                        RenderHost.getThreadLock().notifyAll();
                        while (!thread.waitingForSurface && !thread.exited) {
                            try {
                                RenderHost.getThreadLock().wait();
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                        thread.frameScheduler.stop();
                    }
                }
            }
            // Both flags flip even if no render thread exists, so pause and resume still
            // alternate.
            renderHost.resumed = false;
            renderHost.paused = true;
        }
    }

    /**
     * 渲染执行主体，负责纹理加载、按顺序应用各效果并输出结果
     */
    public static final class FilterRenderer implements GLSurfaceView.Renderer {

        /**
         * Used only to read raw resources for shaders and textures.
         */
        private Context context;
        /** 启用的效果标识 */
        private String filterName;
        /** 输入图像 */
        private Bitmap sourceBitmap;

        /**
         * Set by onSurfaceChanged; every main pass, the readback and the blend layout use this
         * size.
         */
        private int viewWidth;
        private int viewHeight;

        /** 顶点坐标 */
        private FloatBuffer positionBuffer2;
        /** 纹理坐标 */
        private FloatBuffer textureCoordBuffer2;
        /** 输入图像纹理 */
        private int sourceTexture;

        /** 结果像素读取缓冲 */
        private ByteBuffer readBuffer;
        /**
         * Created on the first readback at the view size and then reused for every frame.
         */
        private Bitmap resultBitmap;
        /**
         * Receives each frame's result when no synchronous caller is waiting.
         */
        public ResultListener resultListener;
        /** 渲染环境初始化完成监听器 */
        SurfaceReadyListener readyListener;

        /**
         * Each program stays null unless its flag was in the effect name; the fields are
         * package-private so FilterPipeline can write their intensities.
         */
        LutProgram lutProgram;
        ScaleBlendProgram scaleBlendProgram;
        SingleFilterProgram brightnessProgram;
        SingleFilterProgram contrastProgram;
        SingleFilterProgram saturationProgram;
        SharpenProgram sharpenProgram;
        ShadowToneProgram shadowProgram;
        AberrationProgram aberrationProgram;
        SingleFilterProgram vignetteProgram;
        SingleFilterProgram beautyProgram;
        SingleFilterProgram temperatureProgram;
        DreamBlurProgram dreamBlurProgram;
        DreamBlurSecondProgram dreamBlurSecondProgram;
        GridGlitchProgram gridGlitchProgram;
        LineJitterProgram electricityProgram;
        IntensityProgram pinkyTemperatureProgram;
        /**
         * A value of 0 switches off the matching pass; both are written by updateAdjustment.
         */
        float fantasyIntensity;
        float blingIntensity;
        /**
         * These six programs form the bling corner-detection chain and are built together or not
         * at all.
         */
        private GrayScaleProgram grayScaleProgram;
        private XyDerivativeProgram xyDerivativeProgram;
        private GaussianBlurProgram blurProgram;
        private HarrisProgram harrisProgram;
        private ThresholdProgram nonMaximumProgram;
        private StarProgram starProgram;
        private LightenBlendProgram lightenBlendProgram;
        private FantasyBlurProgram fantasyBlurProgram;

        /**
         * Texture ids created in onSurfaceCreated and refilled by setLutImage and setBlendImage.
         */
        private int lutTexture;
        private int scaleBlendTexture;

        /** 主链路的双缓冲帧缓冲 */
        private int[] frameTextures;
        /**
         * Two view-sized texture and framebuffer pairs; each main pass writes to one and the next
         * pass reads it.
         */
        private int[] frameBuffers;
        /** 当前使用的双缓冲下标 */
        private int bufferIndex;

        /**
         * One 128x128 target into which the corner map is drawn for CPU readback.
         */
        private int[] smallFrameTextures;
        private int[] smallFrameBuffers;
        /**
         * Two 512x512 pairs that the bling detection passes alternate between.
         */
        private int[] blingTextures;
        private int[] blingFrameBuffers;
        private int blingIndex;
        /**
         * Two 1024x1024 pairs for the horizontal and vertical fantasy blurs.
         */
        private int[] fantasyTextures;
        private int[] fantasyFbos;
        private int fantasyIndex;

        /** 角点检测结果的像素缓冲 */
        private ByteBuffer pixelBuffer;
        /**
         * Holds up to 512 x,y pairs of normalised corner positions, 1024 floats in all.
         */
        private float[] starPoints;
        private FloatBuffer starPointBuffer;
        /**
         * One-element flag owned by applyFilter; set to 1 when the frame it waits for is read
         * back.
         */
        int[] syncResult;

        /** 同步渲染时等待方持有的锁 */
        Object syncLock;
        /** 纹理绘制与像素回读 */
        private ReadbackDrawer quadRenderer;

        /**
         * No GL calls are made here, so it can run off the render thread; the vertex and texture
         * coordinate buffers are built once and shared by every pass.
         */
        public FilterRenderer(Context context, Bitmap bitmap, String fName) {
            this.context = context;
            sourceBitmap = bitmap;
            filterName = fName;
            positionBuffer2 = GlUtils.createFloatBuffer(VertexData.VERTICES);
            textureCoordBuffer2 = GlUtils.createFloatBuffer(VertexData.TEX_COORDS);
        }

        /**
         * 设置lut图片
         */
        public final void setLutImage(byte[] cubeData) {
            // Ignored when the LUT program was not built, which happens when the effect name lacks
            // "filter".
            if (lutProgram == null) return;
            if (cubeData == null) {
                lutProgram.enabled = false;
                return;
            }
            // The bitmap is decoded and uploaded into the existing LUT texture id, so each call
            // replaces the previous table.
            Bitmap cubeBmp = BitmapFactory.decodeByteArray(cubeData, 0, cubeData.length);
            GlUtils.loadTexture(lutTexture, cubeBmp, false);
            lutProgram.enabled = true;
        }

        /**
         * 设置Blend图片
         */
        public final void setBlendImage(byte[] imageData, String blendMode, String blendScaleType) {
            // A null image disables the blend pass without touching its texture.
            if (scaleBlendProgram == null) return;
            if (imageData == null) {
                scaleBlendProgram.enabled = false;
                return;
            }
            Bitmap b = BitmapFactory
                    .decodeByteArray(imageData, 0, imageData.length);
            GlUtils.loadTexture(scaleBlendTexture, b, false);
            scaleBlendProgram.setBlendMode(blendMode);
            scaleBlendProgram.setBlendScaleType(blendScaleType);
            // The output size and target rect come from the current view size, which is 0 until
            // onSurfaceChanged has run.
            scaleBlendProgram.setOutputSize(viewWidth, viewHeight);
            scaleBlendProgram.setImageSize(b.getWidth(), b.getHeight());
            scaleBlendProgram.setTargetRect(0, 0, viewWidth, viewHeight);
            scaleBlendProgram.enabled = true;
        }

        /**
         * 设置强度
         */
        public final void setBlendIntensity(float intensity) {
            // Both programs are built together under the same flag and share one intensity.
            if (lutProgram == null || scaleBlendProgram == null) return;
            lutProgram.intensity = intensity;
            scaleBlendProgram.intensity = intensity;
        }

        /**
         * Toggles between 0 and 1. It starts at 0, so the first pass writes buffer 1 and the next
         * reads buffer 1 and writes buffer 0; no pass reads and writes the same texture.
         */
        private void advanceBufferIndex() {
            bufferIndex++;
            if (bufferIndex >= 2) {
                bufferIndex = 0;
            }
        }

        /** 切换闪光效果使用的双缓冲 */
        private void advanceBlingIndex() {
            // Each bling stage reads the pair it did not just write.
            blingIndex++;
            if (blingIndex >= 2) {
                blingIndex = 0;
            }
        }

        /**
         * Same alternation as the main chain, on the 1024-sized fantasy pair.
         */
        private void advanceFantasyIndex() {
            fantasyIndex++;
            if (fantasyIndex >= 2) {
                fantasyIndex = 0;
            }
        }

        /**
         * 加载输入纹理，并按效果标识创建所需的着色器程序
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Logs the effect name each time the programs are built.
            Log.e(TAG, "onSurfaceCreated: " + filterName);
            GLES20.glClearColor(0f, 0f, 0f, 1f);

            // One shared vertex shader serves every SingleFilterProgram and the other programs
            // built with it.
            String vertexShader = loadShaderText(ShaderAssets.RawResources.vertex);

            // The source texture is never drawn into; it stays the input of the chain, of the
            // bling detection and of the dream second pass.
            sourceTexture = GlUtils.createTexture(); // 输入

            GlUtils.loadTexture(sourceTexture, sourceBitmap, false);
            // Flags are matched with contains(), so one name can enable several effects, for
            // example "filter,contrast" builds the LUT, blend and contrast programs.
            if (filterName.contains("filter")) {
                String lutVertex = loadShaderText(
                        ShaderAssets.RawResources.lut_v);
                String lutFragment = loadShaderText(
                        ShaderAssets.RawResources.lut_f);
                lutProgram = new LutProgram(lutVertex, lutFragment);
                lutTexture = GlUtils.createTexture();
                lutProgram.lutTextureId = lutTexture;

                String blendVertex = loadShaderText(ShaderAssets.RawResources.scale_blend_v);
                String blendFragment = loadShaderText(
                        ShaderAssets.RawResources.scale_blend_f);
                scaleBlendProgram = new ScaleBlendProgram(blendVertex, blendFragment);
                scaleBlendTexture = GlUtils.createTexture();
                scaleBlendProgram.textureId = scaleBlendTexture;
            }

            if (filterName.contains("contrast")) {
                String a = loadShaderText(ShaderAssets.RawResources.contrast);
                // Contrast and saturation are initialised right after construction; the other
                // programs here are not.
                contrastProgram = new SingleFilterProgram(vertexShader, a);
                contrastProgram.init();
            }
            if (filterName.contains("brightness")) {
                String a = loadShaderText(ShaderAssets.RawResources.brightness);
                brightnessProgram = new SingleFilterProgram(vertexShader, a);
            }
            if (filterName.contains("saturation")) {
                String a = loadShaderText(ShaderAssets.RawResources.saturation);
                saturationProgram = new SingleFilterProgram(vertexShader, a);
                saturationProgram.init();
            }
            if (filterName.contains("sharpen")) {
                String b = loadShaderText(ShaderAssets.RawResources.sharpenv);
                String bb = loadShaderText(ShaderAssets.RawResources.sharpenf);
                sharpenProgram = new SharpenProgram(b, bb);
            }
            if (filterName.contains("shadow")) {
                String c = loadShaderText(ShaderAssets.RawResources.shadow_tone_v);
                String cc = loadShaderText(ShaderAssets.RawResources.shadow_tone_f);
                shadowProgram = new ShadowToneProgram(c, cc);
            }


            if (filterName.contains("beauty")) {
                String beautyFragment = loadShaderText(ShaderAssets.RawResources.beautify);
                beautyProgram = new SingleFilterProgram(vertexShader, beautyFragment);
            }

            if (filterName.contains("aberration")) {
                String aberrationFragment = loadShaderText(ShaderAssets.RawResources.aberration);
                aberrationProgram = new AberrationProgram(vertexShader, aberrationFragment);
            }
            if (filterName.contains("vignette")) {
                String vignetteFragment = loadShaderText(ShaderAssets.RawResources.vignette);
                vignetteProgram = new SingleFilterProgram(vertexShader, vignetteFragment);
            }
            if (filterName.contains("temperature")) {
                String temperatureFragment = loadShaderText(ShaderAssets.RawResources.temperature);
                temperatureProgram = new SingleFilterProgram(vertexShader, temperatureFragment);
            }
            if (filterName.contains("dream")) {
                String dream1 = loadShaderText(ShaderAssets.RawResources.blur1);
                dreamBlurProgram = new DreamBlurProgram(vertexShader, dream1);
                String dream2 = loadShaderText(ShaderAssets.RawResources.blur2);
                dreamBlurSecondProgram = new DreamBlurSecondProgram(vertexShader, dream2);
            }
            if (filterName.contains("jam")) {
                String g1 = loadShaderText(
                        ShaderAssets.RawResources.grid_glitch_v);
                String g2 = loadShaderText(
                        ShaderAssets.RawResources.grid_glitch_f);
                gridGlitchProgram = new GridGlitchProgram(g1, g2);

                // The glitch overlay texture is read from a raw resource, passed through
                // decryptAes, decoded and bound as the second input.
                int texture = GlUtils.createTexture();
                byte[] picture = GlUtils.readRawResource(context, ShaderAssets.RawResources.glitch_picture);
                picture = decryptAes(picture);
                Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                GlUtils.loadTexture(texture, bitmap, true);
                gridGlitchProgram.secondTexture = texture;
            }

            if (filterName.contains("electricity")) {
                String line1 = loadShaderText(
                        ShaderAssets.RawResources.line_jitter_v);
                String line2 = loadShaderText(ShaderAssets.RawResources.line_jitter_f);
                electricityProgram = new LineJitterProgram(line1, line2);
            }

            // "pinky_temperature" also contains "temperature", so a name with it builds the plain
            // temperature program too.
            if (filterName.contains("pinky_temperature")) {
                String p1 = loadShaderText(
                        ShaderAssets.RawResources.pinky_temperature_v);
                String p2 = loadShaderText(ShaderAssets.RawResources.pinky_temperature_f);
                pinkyTemperatureProgram = new IntensityProgram(p1, p2);
            }

            if (filterName.contains("bling")) {
                String s_1 = loadShaderText(ShaderAssets.RawResources.gray_scale_v);
                String s_2 = loadShaderText(ShaderAssets.RawResources.gray_scale_f);
                grayScaleProgram = new GrayScaleProgram(s_1, s_2);

                String x_1 = loadShaderText(ShaderAssets.RawResources.xy_derivative_v);
                String x_2 = loadShaderText(ShaderAssets.RawResources.xy_derivative_f);
                xyDerivativeProgram = new XyDerivativeProgram(x_1, x_2);

                String b_1 = loadShaderText(ShaderAssets.RawResources.blur_v);
                String b_2 = loadShaderText(ShaderAssets.RawResources.blur_f);
                blurProgram = new GaussianBlurProgram(b_1, b_2);

                String h_1 = loadShaderText(ShaderAssets.RawResources.harris_v);
                String h_2 = loadShaderText(ShaderAssets.RawResources.harris_f);
                harrisProgram = new HarrisProgram(h_1, h_2);

                String non_1 = loadShaderText(ShaderAssets.RawResources.non_maximum_v);
                String non_2 = loadShaderText(ShaderAssets.RawResources.non_maximum_f);
                nonMaximumProgram = new ThresholdProgram(non_1, non_2);

                String s1 = loadShaderText(ShaderAssets.RawResources.star_v);
                String s2 = loadShaderText(ShaderAssets.RawResources.star_f);
                starProgram = new StarProgram(s1, s2);

                // The star sprite texture is loaded the same way as the glitch overlay and given
                // to the star program.
                int texture = GlUtils.createTexture();
                byte[] picture = GlUtils.readRawResource(context, ShaderAssets.RawResources.star);
                picture = decryptAes(picture);
                Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                GlUtils.loadTexture(texture, bitmap, true);
                starProgram.textureId = texture;
            }

            if (filterName.contains("fantasy")) {
                String l_1 = loadShaderText(ShaderAssets.RawResources.lighten_blend_v);
                String l_2 = loadShaderText(ShaderAssets.RawResources.lighten_blend_f);
                lightenBlendProgram = new LightenBlendProgram(l_1, l_2);
                fantasyBlurProgram = new FantasyBlurProgram();
            }
            // Built after the programs; it copies a texture into a target and can read its pixels
            // back, which the bling stage and the final readback use.
            quadRenderer = new ReadbackDrawer(true);
            // Fires on every surface creation, so the listener hears about each rebuild.
            if (readyListener != null) {
                readyListener.onReady();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The view size recorded here decides the size of every main framebuffer, the readback
            // buffer and the result bitmap.
            GLES20.glViewport(0, 0, width, height);
            viewWidth = width;
            viewHeight = height;

            // New framebuffer arrays are made on every size change.
            frameTextures = new int[2];
            frameBuffers = new int[2];
            GlUtils.createFrameBuffers(frameTextures, frameBuffers, viewWidth, viewHeight);

            // 更新锐化着色器的视图尺寸
            if (sharpenProgram != null) {
                // Stored for the texel step computed in the sharpen pass.
                sharpenProgram.viewWidth = width;
                sharpenProgram.viewHeight = height;
            }

            if (aberrationProgram != null) {
                aberrationProgram.setSize(width, height);
            }

            if (dreamBlurProgram != null && dreamBlurSecondProgram != null) {
                float w = width;
                float h = height;
                dreamBlurProgram.setSize(w, h);
                dreamBlurSecondProgram.setSize(w, h);
            }

            if (starProgram != null) {
                // Star size scales with the view width: a width of 1024 gives 1024 / 512 * 100 =
                // 200.
                starProgram.pointSize = width / 512f * 100f;

                smallFrameTextures = new int[1];
                smallFrameBuffers = new int[1];
                // The corner map is read back at 128x128, so at most 16384 pixels are scanned on
                // the CPU.
                GlUtils.createFrameBuffers(smallFrameTextures, smallFrameBuffers, 128, 128);

                blingTextures = new int[2];
                blingFrameBuffers = new int[2];
                GlUtils.createFrameBuffers(blingTextures, blingFrameBuffers, 512, 512);
            }

            if (fantasyBlurProgram != null) {
                fantasyTextures = new int[2];
                fantasyFbos = new int[2];
                // The fantasy blur runs at a fixed 1024x1024 whatever the view size.
                GlUtils.createFrameBuffers(fantasyTextures, fantasyFbos, 1024, 1024);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Clears the default target; each pass below binds and clears its own framebuffer.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // inputTexture always names the latest output: it starts as the source, and each pass
            // that runs reads it and replaces it with the texture it wrote.
            int inputTexture = sourceTexture;
            int currentTexture;

            // 依次应用启用的着色器
            // 美颜
            if (beautyProgram != null && !beautyProgram.isSkipped()) {
                // Advanced before every pass, so the target never equals the pass input.
                advanceBufferIndex();
                currentTexture = beautyProgram.draw(inputTexture, positionBuffer2,
                        textureCoordBuffer2, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }

            // 色温调整
            if (temperatureProgram != null && !temperatureProgram.isSkipped()) {
                advanceBufferIndex();
                currentTexture = temperatureProgram.draw(inputTexture, positionBuffer2,
                        textureCoordBuffer2, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }

            // 粉色色温
            if (pinkyTemperatureProgram != null && pinkyTemperatureProgram.intensity != 0.0F) {
                // Drawn inline with the program's own GL handles; the pass is gated on a nonzero
                // intensity rather than isSkipped().
                advanceBufferIndex();
                IntensityProgram program = pinkyTemperatureProgram;
                FloatBuffer positionBuffer = positionBuffer2;
                FloatBuffer texCoordBuffer = textureCoordBuffer2;
                int width = viewWidth;
                int height = viewHeight;
                int targetTexture = frameTextures[bufferIndex];
                int targetFramebuffer = frameBuffers[bufferIndex];
                // A released program or a missing vertex buffer throws before any GL state is
                // touched.
                if (program.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (positionBuffer == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (texCoordBuffer == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                // An id of -1 for either texture or framebuffer draws to the currently bound
                // target instead, and then inputTexture is left unchanged.
                boolean useFramebuffer = targetTexture != -1 && targetFramebuffer != -1;
                GLES20.glUseProgram(program.program);
                positionBuffer.position(0);
                GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
                GLES20.glEnableVertexAttribArray(program.positionLocation);
                texCoordBuffer.position(0);
                GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(program.texCoordLocation);
                // The input is bound to unit 0 and the sampler uniform is pointed at unit 0.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.target, inputTexture);
                GLES20.glUniform1i(program.inputTextureLocation, 0);
                GLES20.glUniform1f(program.intensityLocation, program.intensity);
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                // Cleared to transparent black so nothing from the last use of this buffer shows
                // through.
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                // Four vertices as a triangle strip cover the whole target with one quad.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtils.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(program.positionLocation);
                GLES20.glDisableVertexAttribArray(program.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.target, 0);
                // Attributes, texture, framebuffer and program are unbound afterwards so the next
                // pass starts from default state.
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                if (useFramebuffer) {
                    inputTexture = targetTexture;
                }
            }

            // 梦幻模糊
            if (dreamBlurProgram != null && dreamBlurSecondProgram != null && !dreamBlurSecondProgram.isSkipped()) {
                advanceBufferIndex();
                currentTexture = dreamBlurProgram.draw(inputTexture, positionBuffer2,
                        textureCoordBuffer2, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;

                advanceBufferIndex();
                // The second dream pass also gets the untouched source texture alongside the
                // blurred image.
                dreamBlurSecondProgram.sourceTexture = sourceTexture;
                currentTexture = dreamBlurSecondProgram.draw(inputTexture, positionBuffer2,
                        textureCoordBuffer2, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }

            // 亮度调整
            if (brightnessProgram != null && !brightnessProgram.isSkipped()) {
                advanceBufferIndex();
                currentTexture = brightnessProgram.draw(inputTexture, positionBuffer2,
                        textureCoordBuffer2, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }

            // 对比度调整
            if (contrastProgram != null && !contrastProgram.isSkipped()) {
                advanceBufferIndex();
                currentTexture = contrastProgram.draw(inputTexture, positionBuffer2,
                        textureCoordBuffer2, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }

            // 饱和度调整
            if (saturationProgram != null && !saturationProgram.isSkipped()) {
                advanceBufferIndex();
                currentTexture = saturationProgram.draw(inputTexture, positionBuffer2,
                        textureCoordBuffer2, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }

            // 梦幻光晕：两次方向模糊后与当前画面变亮混合
            if (fantasyIntensity != 0 && fantasyBlurProgram != null && lightenBlendProgram != null) {
                // Blurs horizontally, then vertically, each into a separate fantasy buffer; the
                // vertical pass reads the horizontal result.
                advanceFantasyIndex();
                fantasyBlurProgram.setDirection(1024, 0);
                currentTexture = fantasyBlurProgram.draw(inputTexture,
                        fantasyTextures[fantasyIndex], fantasyFbos[fantasyIndex]);

                advanceFantasyIndex();
                fantasyBlurProgram.setDirection(0, 1024);
                currentTexture = fantasyBlurProgram.draw(currentTexture,
                        fantasyTextures[fantasyIndex], fantasyFbos[fantasyIndex]);

                // The blurred image becomes the second input of a lighten blend with the current
                // image, drawn into the main chain at view size.
                advanceBufferIndex();
                lightenBlendProgram.intensity = fantasyIntensity;
                lightenBlendProgram.secondTexture = currentTexture;
                LightenBlendProgram program = lightenBlendProgram;
                FloatBuffer positionBuffer = positionBuffer2;
                FloatBuffer texCoordBuffer = textureCoordBuffer2;
                int width = viewWidth;
                int height = viewHeight;
                int targetTexture = frameTextures[bufferIndex];
                int targetFramebuffer = frameBuffers[bufferIndex];
                if (program.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (positionBuffer == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (texCoordBuffer == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                boolean useFramebuffer = targetTexture != -1 && targetFramebuffer != -1;
                GLES20.glUseProgram(program.programId);
                positionBuffer.position(0);
                GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
                GLES20.glEnableVertexAttribArray(program.positionLocation);
                texCoordBuffer.position(0);
                GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(program.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, inputTexture);
                GLES20.glUniform1i(program.textureLocation, 0);
                // The blurred texture is bound to unit 1 and its sampler set to 1, next to the
                // current image on unit 0.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(program.textureTarget, program.secondTexture);
                GLES20.glUniform1i(program.secondTextureLocation, 1);
                // The fantasy intensity is passed straight through to the blend shader.
                GLES20.glUniform1f(program.intensityLocation, program.intensity);
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtils.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(program.positionLocation);
                GLES20.glDisableVertexAttribArray(program.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, 0);
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                if (useFramebuffer) {
                    inputTexture = targetTexture;
                }
            }

            // 阴影效果
            if (shadowProgram != null && shadowProgram.intensity != 0f) {
                // Unlike most inline passes, shadow and sharpen do not clear their target before
                // drawing, since the quad covers it fully.
                advanceBufferIndex();
                ShadowToneProgram program = shadowProgram;
                FloatBuffer positionBuffer = positionBuffer2;
                FloatBuffer texCoordBuffer = textureCoordBuffer2;
                int width = viewWidth;
                int height = viewHeight;
                int targetTexture = frameTextures[bufferIndex];
                int targetFramebuffer = frameBuffers[bufferIndex];
                if (program.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (positionBuffer == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (texCoordBuffer == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                boolean useFramebuffer = targetTexture != -1 && targetFramebuffer != -1;
                new StringBuilder("draw(").append(inputTexture).append(")");
                GLES20.glUseProgram(program.programId);
                new StringBuilder("glUseProgram(").append(program.programId).append(")");
                positionBuffer.position(0);
                GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
                GLES20.glEnableVertexAttribArray(program.positionLocation);
                texCoordBuffer.position(0);
                GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(program.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, inputTexture);
                GLES20.glUniform1i(program.textureLocation, 0);
                GLES20.glUniform1f(program.intensityLocation, program.intensity);
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtils.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(program.positionLocation);
                GLES20.glDisableVertexAttribArray(program.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, 0);
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                if (useFramebuffer) {
                    inputTexture = targetTexture;
                }
            }

            // 锐化
            if (sharpenProgram != null) {
                // The pass runs only when the intensity differs from the program's neutral value.
                if (sharpenProgram.intensity != sharpenProgram.neutralIntensity) {
                    advanceBufferIndex();
                    SharpenProgram program = sharpenProgram;
                    FloatBuffer positionBuffer = positionBuffer2;
                    FloatBuffer texCoordBuffer = textureCoordBuffer2;
                    int width = viewWidth;
                    int height = viewHeight;
                    int targetTexture = frameTextures[bufferIndex];
                    int targetFramebuffer = frameBuffers[bufferIndex];
                    if (program.released) {
                        throw new IllegalStateException("GL program has been released.");
                    }
                    if (positionBuffer == null) {
                        throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                    }
                    if (texCoordBuffer == null) {
                        throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                    }
                    boolean useFramebuffer = targetTexture != -1 && targetFramebuffer != -1;
                    new StringBuilder("draw(").append(inputTexture).append(")");
                    GLES20.glUseProgram(program.programId);
                    new StringBuilder("glUseProgram(").append(program.programId).append(")");
                    positionBuffer.position(0);
                    GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
                    GLES20.glEnableVertexAttribArray(program.positionLocation);
                    texCoordBuffer.position(0);
                    GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
                    GLES20.glEnableVertexAttribArray(program.texCoordLocation);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(program.textureTarget, inputTexture);
                    GLES20.glUniform1i(program.textureLocation, 0);
                    GLES20.glUniform1f(program.intensityLocation, program.intensity);
                    // Texel steps are sent as reciprocals; a 1080-wide view gives 1 / 1080, about
                    // 0.000926.
                    GLES20.glUniform1f(program.widthFactorLocation, 1.0F / program.viewWidth);
                    GLES20.glUniform1f(program.heightFactorLocation, 1.0F / program.viewHeight);
                    if (useFramebuffer) {
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
                    }
                    if (width > 0 && height > 0) {
                        GLES20.glViewport(0, 0, width, height);
                    }
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    GlUtils.readPixels(width, height, null);
                    GLES20.glDisableVertexAttribArray(program.positionLocation);
                    GLES20.glDisableVertexAttribArray(program.texCoordLocation);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(program.textureTarget, 0);
                    if (useFramebuffer) {
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    }
                    GLES20.glUseProgram(0);
                    if (useFramebuffer) {
                        inputTexture = targetTexture;
                    }
                }
            }

            // lut滤镜
            if (lutProgram != null && lutProgram.intensity != 0f && lutProgram.enabled) {
                advanceBufferIndex();
                currentTexture = lutProgram.draw(inputTexture, positionBuffer2, textureCoordBuffer2,
                        viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }

            // 混合滤镜
            if (scaleBlendProgram != null && scaleBlendProgram.intensity != 0f
                    && scaleBlendProgram.enabled) {
                advanceBufferIndex();
                currentTexture = scaleBlendProgram.draw(inputTexture, positionBuffer2,
                        textureCoordBuffer2, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }

            // 色差效果
            if (aberrationProgram != null && !aberrationProgram.isSkipped()) {
                advanceBufferIndex();
                currentTexture = aberrationProgram.draw(inputTexture, positionBuffer2, textureCoordBuffer2,
                        viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }

            // 网格故障
            if (gridGlitchProgram != null && gridGlitchProgram.intensity != 0.0F) {
                // Works like the fantasy blend: the overlay is bound to unit 1 next to the current
                // image.
                advanceBufferIndex();
                GridGlitchProgram program = gridGlitchProgram;
                FloatBuffer positionBuffer = positionBuffer2;
                FloatBuffer texCoordBuffer = textureCoordBuffer2;
                int width = viewWidth;
                int height = viewHeight;
                int targetTexture = frameTextures[bufferIndex];
                int targetFramebuffer = frameBuffers[bufferIndex];
                if (program.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (positionBuffer == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (texCoordBuffer == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                boolean useFramebuffer = targetTexture != -1 && targetFramebuffer != -1;
                GLES20.glUseProgram(program.programId);
                positionBuffer.position(0);
                GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
                GLES20.glEnableVertexAttribArray(program.positionLocation);
                texCoordBuffer.position(0);
                GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(program.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, inputTexture);
                GLES20.glUniform1i(program.textureLocation, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(program.textureTarget, program.secondTexture);
                GLES20.glUniform1i(program.secondTextureLocation, 1);
                GLES20.glUniform1f(program.intensityLocation, program.intensity);
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtils.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(program.positionLocation);
                GLES20.glDisableVertexAttribArray(program.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, 0);
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                if (useFramebuffer) {
                    inputTexture = targetTexture;
                }
            }

            // 电流抖动
            if (electricityProgram != null && electricityProgram.intensity != 0.0F) {
                // A single-input pass with one intensity uniform, drawn the same way as the pink
                // temperature pass.
                advanceBufferIndex();
                LineJitterProgram program = electricityProgram;
                FloatBuffer positionBuffer = positionBuffer2;
                FloatBuffer texCoordBuffer = textureCoordBuffer2;
                int width = viewWidth;
                int height = viewHeight;
                int targetTexture = frameTextures[bufferIndex];
                int targetFramebuffer = frameBuffers[bufferIndex];
                if (program.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (positionBuffer == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (texCoordBuffer == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                boolean useFramebuffer = targetTexture != -1 && targetFramebuffer != -1;
                GLES20.glUseProgram(program.programId);
                positionBuffer.position(0);
                GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
                GLES20.glEnableVertexAttribArray(program.positionLocation);
                texCoordBuffer.position(0);
                GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(program.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, inputTexture);
                GLES20.glUniform1i(program.textureLocation, 0);
                GLES20.glUniform1f(program.intensityLocation, program.intensity);
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtils.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(program.positionLocation);
                GLES20.glDisableVertexAttribArray(program.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, 0);
                if (useFramebuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                if (useFramebuffer) {
                    inputTexture = targetTexture;
                }
            }

            // 闪光：在原图上检测角点，并在角点处绘制星光
            if (blingIntensity != 0 && grayScaleProgram != null && xyDerivativeProgram != null
                    && blurProgram != null && harrisProgram != null && nonMaximumProgram != null
                    && starProgram != null) {

                // Detection starts from sourceTexture, not from the filtered image, so corners
                // come from the original picture; each stage writes the 512x512 buffer its input
                // is not in.
                advanceBlingIndex();
                int grayTexture = grayScaleProgram.draw(sourceTexture, positionBuffer2, textureCoordBuffer2,
                        blingTextures[blingIndex], blingFrameBuffers[blingIndex]);

                advanceBlingIndex();
                xyDerivativeProgram.setDefaultTexelSize();
                int derivativeTexture = xyDerivativeProgram.draw(grayTexture, positionBuffer2, textureCoordBuffer2,
                        blingTextures[blingIndex], blingFrameBuffers[blingIndex]);

                advanceBlingIndex();
                // Blurs the derivatives horizontally, then vertically, in two passes.
                blurProgram.setDirection(512, 0);
                int blurXTexture = blurProgram.draw(derivativeTexture, positionBuffer2, textureCoordBuffer2,
                        blingTextures[blingIndex], blingFrameBuffers[blingIndex]);

                advanceBlingIndex();
                blurProgram.setDirection(0, 512);
                int blurYTexture = blurProgram.draw(blurXTexture, positionBuffer2, textureCoordBuffer2,
                        blingTextures[blingIndex], blingFrameBuffers[blingIndex]);

                advanceBlingIndex();
                harrisProgram.sensitivity = 3f;
                int harrisTexture = harrisProgram.draw(blurYTexture, positionBuffer2, textureCoordBuffer2,
                        blingTextures[blingIndex], blingFrameBuffers[blingIndex]);

                advanceBlingIndex();
                nonMaximumProgram.setDefaultTexelSize();
                // The threshold is the value built in updateAdjustment, so a higher slider lets
                // weaker corners through.
                nonMaximumProgram.threshold = blingIntensity;
                int cornerTexture = nonMaximumProgram.draw(harrisTexture, positionBuffer2, textureCoordBuffer2,
                        blingTextures[blingIndex], blingFrameBuffers[blingIndex]);

                if (pixelBuffer == null) {
                    // 128 * 128 pixels * 4 bytes = 65536 bytes, allocated once.
                    pixelBuffer = ByteBuffer.allocate(128 * 128 * 4);
                }

                pixelBuffer.rewind();
                // Draws the corner map into the 128x128 target and reads its RGBA bytes into
                // pixelBuffer.
                quadRenderer.draw(cornerTexture, 128, 128,
                        smallFrameTextures[0], smallFrameBuffers[0], pixelBuffer);

                byte[] bytes = pixelBuffer.array();
                if (starPoints == null) {
                    starPoints = new float[1024];
                }

                // 收集角点坐标，最多 512 个
                int index = 0;
                int pointCount = 0;
                // Every pixel whose red byte is nonzero becomes a point. For example byte offset
                // 5132 is row 5132 / 512 = 10 and column byte 12, pixel 3, giving x = 3 / 128 ≈
                // 0.023 and y = 10 / 128 ≈ 0.078.
                for (int i = 0; i < bytes.length; i += 4) {
                    int r = bytes[i] & 0xff;
                    if (r > 0) {
                        int column = i % (128 * 4);
                        int row = i / (128 * 4);
                        starPoints[index++] = column / 4 / 128f;
                        starPoints[index++] = row / 128f;
                        // Stops at 512 points, which fills all 1024 floats; entries past
                        // pointCount keep older values, and only pointCount is passed on.
                        if (++pointCount >= 512) {
                            break;
                        }
                    }
                }

                // The current image is first copied into the next main buffer so the stars are
                // drawn over it in that same buffer.
                advanceBufferIndex();
                quadRenderer.draw(inputTexture, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex], null);

                GLES20.glEnable(GLES20.GL_BLEND);
                // Additive blending: each star adds its colour scaled by its alpha to what is
                // already there.
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

                starProgram.pointCount = pointCount;

                // The float buffer is created once, then rewound and refilled with all 1024 floats
                // each frame.
                if (starPointBuffer == null) {
                    starPointBuffer = GlUtils.createFloatBuffer(starPoints);
                } else {
                    starPointBuffer.rewind();
                    starPointBuffer.put(starPoints);
                }

                // The point buffer serves as the position input, so each corner is drawn at its
                // position into the buffer just filled.
                currentTexture = starProgram.draw(inputTexture, starPointBuffer, textureCoordBuffer2,
                        viewWidth, viewHeight, frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;

                // Blending is turned off again so later passes overwrite rather than add.
                GLES20.glDisable(GLES20.GL_BLEND);
            }

            // 暗角效果
            if (vignetteProgram != null && !vignetteProgram.isSkipped()) {
                advanceBufferIndex();
                currentTexture = vignetteProgram.draw(inputTexture, positionBuffer2,
                        textureCoordBuffer2, viewWidth, viewHeight,
                        frameTextures[bufferIndex], frameBuffers[bufferIndex]);
                inputTexture = currentTexture;
            }


            // 读取 FBO 像素输出到结果位图
            if (resultListener != null || syncLock != null) {
                if (readBuffer == null) {
                    // Sized from the view once; for example 1080x1920 gives 8,294,400 bytes.
                    readBuffer = ByteBuffer.allocate(viewWidth * viewHeight * 4);
                }
                readBuffer.rewind();

                // When no pass ran there is no framebuffer holding the image, so the source is
                // drawn through quadRenderer with -1 targets and read back.
                if (sourceTexture == inputTexture) {
                    quadRenderer.draw(inputTexture, viewWidth, viewHeight,
                            -1, -1, readBuffer);
                } else {
                    // Otherwise the last pass wrote frameBuffers[bufferIndex], so its pixels are
                    // read directly at the view size.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[bufferIndex]);
                    GLES20.glReadPixels(0, 0, viewWidth, viewHeight,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }

                if (resultBitmap == null) {
                    resultBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                }
                // Fills the reused result bitmap from the RGBA bytes just read.
                resultBitmap.copyPixelsFromBuffer(readBuffer);
            }

            // 异步回调（非同步调用时使用）
            if (syncLock == null && resultListener != null) {
                // The listener gets the original bitmap when no effect ran, and the shared result
                // bitmap otherwise.
                resultListener.onResult(inputTexture == sourceTexture ? sourceBitmap : resultBitmap);
            }

            // 通知同步等待者
            if (syncLock != null) {
                // Sets the flag and wakes the applyFilter caller under the same lock it waits on.
                synchronized (syncLock) {
                    syncResult[0] = 1;
                    syncLock.notify();
                }
                // Cleared so later frames neither signal again nor read back only for that caller.
                syncLock = null;
                syncResult = null;
            }
        }

        /**
         * Reads a raw resource, passes it through decryptAes and turns the bytes into shader text
         * with the platform default charset.
         */
        private String loadShaderText(int resId) {
            byte[] bytes = GlUtils.readRawResource(context, resId);
            bytes = decryptAes(bytes);
            return new String(bytes);
        }

        /**
         * AES in ECB mode with PKCS5 padding and a key fixed in the code; any failure returns
         * null, and callers then fail when they use the null array.
         */
        private static byte[] decryptAes(byte[] bytes) {
            try {
                return AesCipher.transform("AES", "ECB", "PKCS5Padding",
                        "2b7e109123aed2a6".getBytes(), null, bytes);
            } catch (Exception e) {
                return null;
            }
        }

        /** 将 [-100, 100] 的调节值线性映射到 [min, max]，0 对应默认值 */
        static float mapIntensity(float intensity, float min, float max, float defaultValue) {
            // Zero returns the default exactly; other values are clamped to [-100, 100] and scaled
            // on whichever side of the default they fall, so the two sides can stretch
            // differently.
            if (intensity == 0) {
                return defaultValue;
            }
            if (intensity < -100) {
                intensity = -100;
            } else if (intensity > 100) {
                intensity = 100;
            }
            if (intensity >= 0) {
                return (max - defaultValue) * intensity / 100f + defaultValue;
            } else {
                return (defaultValue - min) * intensity / 100f + defaultValue;
            }
        }
    }
}
