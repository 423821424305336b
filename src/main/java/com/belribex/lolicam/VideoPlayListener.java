/*
 * Plays the result video in the fragment's TextureView when the play button is clicked. On the
 * first click it creates the fragment's shared VideoPlayer, set to repeat all sources, and turns
 * off its wake handling. Every click then binds the TextureView, sets filePath as the only source,
 * installs fresh listeners and starts playback. The listeners hide the play icon and the overlay
 * while the video plays and show them again when it stops or completes. The fragment pauses this
 * player on pause, hide and close, and releases it in onDestroy.
 */
package com.belribex.lolicam;

import android.view.TextureView;
import android.view.View;

final class VideoPlayListener implements View.OnClickListener {
    final GifPreviewFragment fragment;

    VideoPlayListener(GifPreviewFragment previewFragment) {
        this.fragment = previewFragment;
    }

    @Override
    public final void onClick(View view) {
        final TextureView textureView = this.fragment.videoFrame;
        final View playIcon = this.fragment.playButton;
        String path = this.fragment.filePath;
        // The player is created only once and reused by later clicks.
        if (this.fragment.videoPlayer == null) {
            this.fragment.videoPlayer = new VideoPlayer(this.fragment.getHostActivity(), "VideoPlayer");
            this.fragment.videoPlayer.setRepeatMode(VideoPlayer.RepeatMode.ALL_REPEAT);
            VideoPlayer player = this.fragment.videoPlayer;
            // turn off the player's wake handling and release any locks it holds
            if (player.wakeLockEnabled) {
                // The flag is cleared before updateWakeLocks so that the call acts on the new
                // setting.
                player.wakeLockEnabled = false;
                player.updateWakeLocks();
            }
            if (player.wakeLock != null) {
                // Each lock is released only when held, then dropped from the player.
                if (player.wakeLock.isHeld()) {
                    player.wakeLock.release();
                }
                player.wakeLock = null;
            }
            if (player.wifiLock != null) {
                if (player.wifiLock.isHeld()) {
                    player.wifiLock.release();
                }
                player.wifiLock = null;
            }
        }
        // This runs on every click, so the current view and filePath are always used.
        this.fragment.videoPlayer.setDisplayView(textureView);
        this.fragment.videoPlayer.setSources(new VideoPlayer.VideoSource[]{
                new VideoPlayer.VideoSource(path)});
        // Each click replaces both listeners, so only the latest pair reacts.
        this.fragment.videoPlayer.onPlayingListener = new VideoPlayer.OnPlayingListener() {
            @Override
            public final void onPlaying() {
                // Both views are null-checked before their visibility changes.
                if (playIcon != null) {
                    playIcon.setVisibility(View.INVISIBLE);
                }
                if (fragment.overlayView != null) {
                    fragment.overlayView.setVisibility(View.INVISIBLE);
                }
            }
        };
        this.fragment.videoPlayer.onStoppedListener = new VideoPlayer.OnStoppedListener() {
            @Override
            public final void onStopped() {
                if (playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                if (fragment.overlayView != null) {
                    fragment.overlayView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onCompleted() {
                // Completion restores the same views as a stop.
                if (playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                if (fragment.overlayView != null) {
                    fragment.overlayView.setVisibility(View.VISIBLE);
                }
            }
        };
        this.fragment.videoPlayer.play(0);
    }
}
