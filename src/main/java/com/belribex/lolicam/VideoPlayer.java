/*
 * Plays an ordered list of paths into a Surface made from a TextureView, using a new MediaPlayer
 * for each item. play(index) always releases the previous player first; when no surface exists
 * yet, the request is remembered, and setSurface replays it. Completion moves through the list as
 * repeatMode says. Every state change ends in updateWakeLocks, so the locks follow isPlaying.
 * Listeners hear of playback start, of a pause or error, and of the end of the list.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a list of videos with MediaPlayer into a TextureView's surface (waiting for the surface
 * when it is not there yet), repeating as its RepeatMode says. While wakeLockEnabled, the screen
 * and wifi stay on during playback.
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener {
    public enum RepeatMode {
        /** Play the list once. */
        NO_REPEAT,
        /** Loop the current video. */
        ONE_REPEAT,
        /** Loop the whole list. */
        ALL_REPEAT
    }

    public interface OnPlayingListener {
        void onPlaying();
    }

    /**
     * onStopped follows a pause, a playback error or a failed start; onCompleted follows the end
     * of the list when nothing repeats.
     */
    public interface OnStoppedListener {
        void onStopped();

        void onCompleted();
    }

    public static final class VideoSource {
        final String path;

        public VideoSource(String path) {
            this.path = path;
        }
    }

    public boolean wakeLockEnabled = true;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public OnPlayingListener onPlayingListener;
    public OnStoppedListener onStoppedListener;

    private RepeatMode repeatMode = RepeatMode.NO_REPEAT;
    private VideoSource[] sources = new VideoSource[0];
    private MediaPlayer player;
    private Surface surface;
    private int index;
    private boolean waitingForSurface;

    public VideoPlayer(Context context, String tag) {
        Context app = context.getApplicationContext();
        wakeLock = ((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        // Not reference-counted, so one release undoes any number of acquires.
        wakeLock.setReferenceCounted(false);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Without a wifi service wifiLock stays null, and updateWakeLocks skips it.
        if (wifi != null) {
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, tag);
            wifiLock.setReferenceCounted(false);
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setSources(VideoSource[] sources) {
        this.sources = sources;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Holds the locks while enabled and playing, releases them otherwise. */
    public void updateWakeLocks() {
        // Comparing with isHeld ties each acquire and release to a real change between held and
        // not held.
        boolean hold = wakeLockEnabled && isPlaying();
        if (wakeLock != null && hold != wakeLock.isHeld()) {
            if (hold) {
                wakeLock.acquire();
            } else {
                wakeLock.release();
            }
        }
        if (wifiLock != null && hold != wifiLock.isHeld()) {
            if (hold) {
                wifiLock.acquire();
            } else {
                wifiLock.release();
            }
        }
    }

    public void setDisplayView(TextureView view) {
        // A view that is already available will not call onSurfaceTextureAvailable, so its surface
        // is wrapped now.
        view.setSurfaceTextureListener(this);
        if (view.isAvailable()) {
            setSurface(new Surface(view.getSurfaceTexture()));
        }
    }

    private void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
        // A play that was requested before any surface existed starts here.
        if (waitingForSurface) {
            play(index);
        }
    }

    /** Starts the index-th source from its beginning. */
    public void play(int index) {
        this.index = index;
        // The old player is released first, even when this call then waits for a surface or gets
        // an index out of range.
        stopPlayer();
        if (surface == null) {
            waitingForSurface = true;
            return;
        }
        waitingForSurface = false;
        // For an index out of range nothing plays and no listener is told.
        if (index < 0 || index >= sources.length) {
            return;
        }
        // Listeners are set before prepareAsync. onPrepared later starts playback, and only then
        // are the locks taken and onPlayingListener told.
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setSurface(surface);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                p.start();
                updateWakeLocks();
                if (onPlayingListener != null) {
                    onPlayingListener.onPlaying();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                onVideoCompleted();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            mp.setDataSource(sources[index].path);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stop();
        }
    }

    private void onVideoCompleted() {
        // ONE_REPEAT always replays the same index; otherwise play moves to the next item, wraps
        // for ALL_REPEAT, or ends. E.g. with 3 sources and index 2 finished, ALL_REPEAT plays 0
        // and NO_REPEAT calls onCompleted.
        if (repeatMode == RepeatMode.ONE_REPEAT) {
            play(index);
        } else if (index + 1 < sources.length) {
            play(index + 1);
        } else if (repeatMode == RepeatMode.ALL_REPEAT) {
            play(0);
        } else {
            // The player is released first, so isPlaying is false and updateWakeLocks drops the
            // locks.
            stopPlayer();
            updateWakeLocks();
            if (onStoppedListener != null) {
                onStoppedListener.onCompleted();
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            // The player is paused and kept, not released.
            player.pause();
            updateWakeLocks();
            if (onStoppedListener != null) {
                onStoppedListener.onStopped();
            }
        }
        // Cancels a play that is still waiting for a surface.
        waitingForSurface = false;
    }

    private void stop() {
        stopPlayer();
        updateWakeLocks();
        if (onStoppedListener != null) {
            onStoppedListener.onStopped();
        }
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        waitingForSurface = false;
        stopPlayer();
        updateWakeLocks();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        setSurface(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // pause tells onStopped if a video was playing; then the player and the surface are freed.
        // pause also cleared waitingForSurface, so a later surface does not restart playback by
        // itself.
        pause();
        stopPlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
