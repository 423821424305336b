/*
 * Callers set target or a pbuffer size, check them with checkTargetSet, set rendererAdapter, and
 * with no GLSurfaceView build a RenderThread from thisWeakRef; checkRenderThread keeps that to one
 * thread per host. queueEvent and prepareForPause send work to the view's GL thread or to the own
 * thread. RenderThread's fields are shared with outside threads under THREAD_LOCK: callers set
 * requestPaused, renderRequested or queue events and notify, the thread waits on the lock and
 * reports back through paused, waitingForSurface, finishedCreatingEglSurface and renderComplete.
 * The thread keeps only a weak reference, so it ends once the host is collected.
 */
package com.belribex.lolicam;

import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hosts a renderer either on a GLSurfaceView target or, with no target, on its own render thread
 * drawing into an EGL14 pbuffer of pbufferWidth x pbufferHeight. The thread follows
 * GLSurfaceView's pause/resume handshake under one global lock.
 */
public final class RenderHost {
    /**
     * One lock for every host and thread: a notifyAll from any host wakes every waiting render
     * thread, which then rechecks its own state.
     */
    private static final Object THREAD_LOCK = new Object();

    /**
     * Copied into RenderThread when it is built; later changes do not reach a running thread.
     */
    public int pbufferWidth;
    public int pbufferHeight;
    /**
     * Only a GLSurfaceView counts as a view target; anything else, or null, sends events to
     * renderThread.
     */
    public Object target;
    public boolean preserveEGLContextOnPause;
    public boolean customEglConfig;
    public boolean resumed;
    public boolean paused;
    public boolean surfaceDestroyed;
    /**
     * 0 means GLES 2 when the own thread creates its context.
     */
    public int eglContextClientVersion;
    public RendererAdapter rendererAdapter;
    public RenderThread renderThread;
    /**
     * The render thread keeps this weak reference, so it does not keep the host alive.
     */
    public final WeakReference<RenderHost> thisWeakRef = new WeakReference<>(this);

    public interface RenderCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

        void onSurfaceDestroyed();
    }

    public static Object getThreadLock() {
        return THREAD_LOCK;
    }

    /**
     * Throws once a thread exists, so a host never gets a second render thread.
     */
    public void checkRenderThread() {
        if (renderThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }

    /** A host needs a view or a positive pbuffer size. */
    public void checkTargetSet() {
        // A size of zero or less on either side counts as no pbuffer.
        if (target == null && (pbufferWidth <= 0 || pbufferHeight <= 0)) {
            throw new IllegalStateException("No render target: set a view or a pbuffer size.");
        }
    }

    public void queueEvent(Runnable event) {
        if (target instanceof GLSurfaceView) {
            ((GLSurfaceView) target).queueEvent(event);
        } else {
            // Needs renderThread set whenever the target is not a GLSurfaceView.
            renderThread.queueEvent(event);
        }
    }

    /**
     * A GLSurfaceView never reports its surface going away to the renderer, so the callback is
     * told on the GL thread before the view pauses. The own render thread tells it itself when it
     * tears the pbuffer down.
     */
    public void prepareForPause() {
        if (target instanceof GLSurfaceView && rendererAdapter != null) {
            ((GLSurfaceView) target).queueEvent(new Runnable() {
                @Override
                public void run() {
                    rendererAdapter.callback.onSurfaceDestroyed();
                }
            });
        }
    }

    public static final class RendererAdapter implements GLSurfaceView.Renderer {
        /**
         * Also called directly for onSurfaceDestroyed, which GLSurfaceView.Renderer does not have.
         */
        final RenderCallback callback;

        public RendererAdapter(RenderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            callback.onSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            callback.onSurfaceChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            callback.onDrawFrame();
        }
    }

    /** RGBA8888 config, context and window surface of the given GLES version for a GLSurfaceView. */
    public static final class DefaultEglFactory implements GLSurfaceView.EGLConfigChooser,
            GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory {
        private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        private static final int EGL_OPENGL_ES2_BIT = 4;
        private static final int EGL_OPENGL_ES3_BIT = 0x40;
        private final int esVersion;

        public DefaultEglFactory(int esVersion) {
            this.esVersion = esVersion;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Only colour sizes and the renderable type are requested, so no depth or stencil
            // buffer is asked for; GLES 3 and above ask for the ES3 bit.
            int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE,
                    esVersion >= 3 ? EGL_OPENGL_ES3_BIT : EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Takes the first matching config; no match throws instead of returning null.
            if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                throw new IllegalArgumentException("eglChooseConfig failed");
            }
            return configs[0];
        }

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Shares with no other context and passes esVersion as the client version.
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, esVersion, EGL10.EGL_NONE});
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }

        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
            return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            egl.eglDestroySurface(display, surface);
        }
    }

    /** In continuous mode (renderMode 1) frames are drawn while the scheduler runs. */
    public static final class FrameScheduler {
        /**
         * Read under THREAD_LOCK by readyToDraw, so the thread sees a start or stop on its next
         * check.
         */
        boolean running;

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }
    }

    /**
     * The pbuffer render thread. It starts with its surface present at the pbuffer size, creates
     * the EGL context and pbuffer, then runs queued events and draws requested frames.
     */
    public static final class RenderThread extends Thread {
        public int renderMode = 1;
        public int width;
        public int height;
        /**
         * hasSurface starts true because a pbuffer needs no window; sizeChanged starts true,
         * though the first surface creation clears it.
         */
        public boolean requestPaused, renderRequested, renderComplete, exited, paused, hasSurface = true,
                finishedCreatingEglSurface, waitingForSurface, sizeChanged = true, haveEglContext, haveEglSurface;
        public final FrameScheduler frameScheduler = new FrameScheduler();
        private boolean shouldExit;
        private final ArrayList<Runnable> eventQueue = new ArrayList<>();
        private final WeakReference<RenderHost> hostRef;
        private final EglPbuffer egl = new EglPbuffer();

        public RenderThread(WeakReference<RenderHost> hostRef) {
            super("RenderThread");
            this.hostRef = hostRef;
            RenderHost host = hostRef.get();
            // The host must still be reachable here, since its pbuffer size is read at once.
            width = host.pbufferWidth;
            height = host.pbufferHeight;
        }

        public boolean readyToDraw() {
            // Example: with renderMode 1 and the scheduler running, every pass draws; in any other
            // mode only a requestRender does. Called with THREAD_LOCK held.
            return !paused && hasSurface && width > 0 && height > 0
                    && (renderRequested || (renderMode == 1 && frameScheduler.running));
        }

        public void requestRender() {
            synchronized (THREAD_LOCK) {
                renderRequested = true;
                THREAD_LOCK.notifyAll();
            }
        }

        public void queueEvent(Runnable event) {
            synchronized (THREAD_LOCK) {
                // Events run only while an EGL surface exists, so events queued before creation
                // wait for it.
                eventQueue.add(event);
                THREAD_LOCK.notifyAll();
            }
        }

        /**
         * Blocks until run's finally sets exited. An interrupt is re-flagged and the wait goes on.
         * Calling it from the render thread itself never returns.
         */
        public void requestExitAndWait() {
            synchronized (THREAD_LOCK) {
                shouldExit = true;
                THREAD_LOCK.notifyAll();
                while (!exited) {
                    try {
                        THREAD_LOCK.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        @Override
        public void run() {
            try {
                guardedRun();
            } catch (InterruptedException ignored) {
            } finally {
                // Runs on every way out, an exception from the renderer included, so the EGL state
                // is always released and waiters are always woken.
                egl.release();
                synchronized (THREAD_LOCK) {
                    haveEglSurface = false;
                    haveEglContext = false;
                    exited = true;
                    THREAD_LOCK.notifyAll();
                }
            }
        }

        private void guardedRun() throws InterruptedException {
            boolean created = false;
            while (true) {
                // Read again each pass; once the host is collected the thread ends.
                RenderHost host = hostRef.get();
                if (host == null) {
                    return;
                }
                RendererAdapter renderer = host.rendererAdapter;
                Runnable event = null;
                boolean create = false;
                boolean changeSize = false;
                int w = 0, h = 0;
                synchronized (THREAD_LOCK) {
                    // The checks run in a fixed order: exit, pause, tearing down, surface
                    // handshake, creating, events, drawing, and only then waiting. Creating comes
                    // before events, so every event runs with a current surface, and events come
                    // before frames, so queued work is done before the next draw.
                    while (true) {
                        if (shouldExit) {
                            return;
                        }
                        if (paused != requestPaused) {
                            paused = requestPaused;
                            // Wakes whoever waits for the pause to take effect.
                            THREAD_LOCK.notifyAll();
                        }
                        if ((paused || !hasSurface) && haveEglSurface) {
                            // The callback is told before the surface goes, while the context is
                            // still current. Unless preserveEGLContextOnPause is set, a pause also
                            // drops the context, and created is reset so onSurfaceCreated runs
                            // again on the next context.
                            renderer.callback.onSurfaceDestroyed();
                            egl.destroySurface();
                            haveEglSurface = false;
                            if (paused && !host.preserveEGLContextOnPause) {
                                egl.release();
                                haveEglContext = false;
                                created = false;
                            }
                        }
                        if (!hasSurface && !waitingForSurface) {
                            waitingForSurface = true;
                            THREAD_LOCK.notifyAll();
                        }
                        if (hasSurface && waitingForSurface) {
                            waitingForSurface = false;
                            THREAD_LOCK.notifyAll();
                        }
                        if (!paused && hasSurface && width > 0 && height > 0 && !haveEglSurface) {
                            create = true;
                            w = width;
                            h = height;
                            // Cleared because onSurfaceChanged always follows a new surface.
                            sizeChanged = false;
                            break;
                        }
                        if (haveEglSurface && !eventQueue.isEmpty()) {
                            // One event per pass, so a pause or exit set meanwhile is seen between
                            // events.
                            event = eventQueue.remove(0);
                            break;
                        }
                        if (haveEglSurface && readyToDraw()) {
                            // A pending size change is applied before the frame is drawn.
                            if (sizeChanged) {
                                changeSize = true;
                                w = width;
                                h = height;
                                sizeChanged = false;
                            }
                            // Cleared so that one requestRender gives one frame.
                            renderRequested = false;
                            renderComplete = false;
                            break;
                        }
                        THREAD_LOCK.wait();
                    }
                }
                // Events, creation and drawing run outside the lock, so other threads are not
                // blocked while the GL work runs.
                if (event != null) {
                    event.run();
                    continue;
                }
                if (create) {
                    // A context kept across a pause is reused; otherwise one is made at
                    // eglContextClientVersion, 2 when that is 0.
                    if (!haveEglContext) {
                        egl.createContext(host.eglContextClientVersion == 0 ? 2 : host.eglContextClientVersion);
                    }
                    egl.createSurface(w, h);
                    // The flags are set only after both EGL objects exist, and waiters are woken.
                    synchronized (THREAD_LOCK) {
                        haveEglContext = true;
                        haveEglSurface = true;
                        finishedCreatingEglSurface = true;
                        THREAD_LOCK.notifyAll();
                    }
                    // Example: after a pause with preserveEGLContextOnPause set, the surface is
                    // recreated but created stays true, so only onSurfaceChanged runs.
                    if (!created) {
                        renderer.onSurfaceCreated(null, null);
                        created = true;
                    }
                    renderer.onSurfaceChanged(null, w, h);
                    continue;
                }
                if (changeSize) {
                    renderer.onSurfaceChanged(null, w, h);
                }
                renderer.onDrawFrame(null);
                synchronized (THREAD_LOCK) {
                    // Lets waiters see that the requested frame has been drawn.
                    renderComplete = true;
                    THREAD_LOCK.notifyAll();
                }
            }
        }
    }
}
