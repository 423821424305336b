/*
 * A GlThread is created and assigned to glThread from outside; queueEvent only posts to it. Its
 * SetRendererTask must run first, after renderer is set, to make the context and pbuffer; each
 * RequestRenderTask then draws one frame into the pbuffer. Because every task goes through the
 * same Handler, tasks run in the order they were posted, and release runs after all of them.
 */
package com.belribex.lolicam;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * An offscreen GL surface of a fixed size: one HandlerThread owns an EGL pbuffer, and work is
 * queued to it in FIFO order.
 */
public final class PbufferSurface {
    public boolean destroyed;
    public GlThread glThread;
    public final int width;
    public final int height;

    public PbufferSurface(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void queueEvent(Runnable event) {
        // Throws until glThread is assigned, so a caller cannot queue work before a thread exists.
        if (glThread == null) {
            throw new IllegalStateException("queueEvent can only be called after setRenderer(Renderer r).");
        }
        glThread.handler.post(event);
    }

    public static final class GlThread {
        public GLSurfaceView.Renderer renderer;
        public final Handler handler;
        private final HandlerThread thread;
        private final EglPbuffer egl = new EglPbuffer();
        private final int width;
        private final int height;

        public GlThread(int width, int height, byte unused) {
            this.width = width;
            this.height = height;
            thread = new HandlerThread("PbufferGlThread");
            // The thread starts at construction, so its Looper exists when the Handler is built on
            // it.
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        /** Destroys the EGL state on the thread, after the work queued before, then quits it. */
        public void release() {
            // Posted rather than run directly, so the EGL objects are destroyed on the thread that
            // owns them, after the work already queued.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    egl.release();
                    // After quit the Looper takes no further tasks, so anything posted later never
                    // runs.
                    thread.quit();
                }
            });
        }

        /** Makes the pbuffer current and creates the renderer's surface at the pbuffer size. */
        public static final class SetRendererTask implements Runnable {
            private final GlThread glThread;

            public SetRendererTask(GlThread glThread) {
                this.glThread = glThread;
            }

            @Override
            public void run() {
                // Always asks for a GLES 3 context.
                glThread.egl.createContext(3);
                glThread.egl.createSurface(glThread.width, glThread.height);
                // The renderer gets null for gl and config, so it must not use those arguments.
                glThread.renderer.onSurfaceCreated(null, null);
                glThread.renderer.onSurfaceChanged(null, glThread.width, glThread.height);
            }
        }

        public static final class RequestRenderTask implements Runnable {
            private final GlThread glThread;

            public RequestRenderTask(GlThread glThread) {
                this.glThread = glThread;
            }

            @Override
            public void run() {
                // The frame stays in the pbuffer; nothing is presented to a screen.
                glThread.renderer.onDrawFrame(null);
            }
        }
    }
}
