/*
 * Binds to a media controller: the controller callback stores each playback state and restarts a
 * ticker on the main looper, which moves the bar on every 500 ms while playing and stops once it
 * is not. Metadata changes set the bar's maximum to the track duration in milliseconds. A drag
 * sets isTracking so ticks leave the thumb alone, and letting go sends one seekTo with the dropped
 * position. setMediaController detaches the previous controller first; disconnectController
 * unregisters the callback and drops pending ticks.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.Locale;

/**
 * A seek bar that follows the position and duration of a media session through its controller,
 * and seeks the session when the user lets go of it. Optional text views show the position and
 * the duration as m:ss.
 */
public class MediaSeekBar extends AppCompatSeekBar {
    private static final long TICK_MS = 500;

    private MediaControllerCompat mediaController;
    private PlaybackStateCompat playbackState;
    private TextView positionView;
    private TextView durationView;
    private boolean isTracking;

    /**
     * Bound to the main looper so each tick updates the view on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Moves the bar on while the session plays.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showPosition();
            if (isPlaying()) {
                // Reposts itself only while playing; a pause or stop ends the loop after one last
                // update.
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            playbackState = state;
            // Pending ticks are removed first, so a run of state changes never starts parallel
            // loops.
            handler.removeCallbacks(ticker);
            ticker.run();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            showDuration(metadata);
        }
    };

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (positionView != null) {
                    // Fires for the user's drag and for setProgress from ticks alike, so the
                    // position text follows both.
                    positionView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                if (mediaController != null) {
                    // Progress is in milliseconds because the maximum comes from the duration in
                    // milliseconds.
                    mediaController.getTransportControls().seekTo(getProgress());
                }
            }
        });
    }

    public void setTimeView(TextView positionView, TextView durationView) {
        this.positionView = positionView;
        this.durationView = durationView;
        // Fills the new views at once, so they are not blank until the next change.
        if (positionView != null) {
            positionView.setText(formatTime(getProgress()));
        }
        if (durationView != null) {
            durationView.setText(formatTime(getMax()));
        }
    }

    public void setMediaController(MediaControllerCompat mediaController) {
        // Unregisters any old controller before the new one is registered; passing null only
        // disconnects.
        disconnectController();
        if (mediaController != null) {
            this.mediaController = mediaController;
            mediaController.registerCallback(controllerCallback);
            showDuration(mediaController.getMetadata());
            // Feeds the current state through the callback, which shows the position and starts
            // ticking straight away.
            controllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
        }
    }

    public void disconnectController() {
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        playbackState = null;
        handler.removeCallbacks(ticker);
    }

    private boolean isPlaying() {
        return playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private void showDuration(MediaMetadataCompat metadata) {
        // Without metadata the maximum is 0, which pins the bar at 0; the duration in milliseconds
        // is cast to int.
        int duration = metadata == null ? 0 : (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        setMax(duration);
        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }
    }

    /**
     * The session's position: the last one it reported, moved on by the time since while
     * playing. Left alone while the user drags.
     */
    private void showPosition() {
        if (isTracking || playbackState == null) {
            return;
        }
        long position = playbackState.getPosition();
        if (isPlaying()) {
            // E.g. a position of 30000 ms reported 2000 ms ago at speed 1.0 shows 32000 ms.
            position += (long) ((SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime())
                    * playbackState.getPlaybackSpeed());
        }
        // Capped at the maximum so the estimate never runs past the end of the track.
        setProgress((int) Math.min(position, getMax()));
    }

    private static String formatTime(long ms) {
        // E.g. 125400 ms gives 125 s, shown as 2:05; minutes are not split into hours.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
