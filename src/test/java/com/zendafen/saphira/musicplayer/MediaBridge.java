/*
 * Robolectric shadows that connect media controllers to a session: each command a controller sends
 * is posted to the main looper and then calls the session's Callback, and the session's metadata,
 * queue and flags are copied to the controllers. The static fields are shared by all three shadow
 * classes: target receives every forwarded command, controllers records every MediaController
 * built, and queue and flags keep the session's last values. attach must run before any command is
 * sent, because target is the object every posted runnable calls.
 */
package com.zendafen.saphira.musicplayer;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's media session service, which Robolectric lacks: a media controller's transport and
 * queue commands reach the session's callback, and the session's metadata, queue and flags reach
 * the controllers, as Android's system service carries them. Registered in robolectric.properties;
 * Host.start attaches MusicService's session.
 */
public class MediaBridge {
    static MediaSession.Callback target;

    /**
     * Clears what an earlier session left in the static fields, then goes from the compat session
     * to its framework MediaSession, then through that session's mCallback holder to the Callback
     * object itself, which becomes target.
     */
    static void attach(Object mediaSessionCompat) {
        controllers.clear();
        queue = null;
        Object fwk = ReflectionHelpers.callInstanceMethod(mediaSessionCompat, "getMediaSession");
        Object handler = ReflectionHelpers.getField(fwk, "mCallback");
        target = ReflectionHelpers.getField(handler, "mCallback");
    }

    /**
     * A Handler on the main looper is created on each call; the runnable runs only when that
     * looper next processes messages, so a caller sees the effect after the looper idles, not on
     * return.
     */
    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation protected void play() { post(() -> target.onPlay()); }
        @Implementation protected void pause() { post(() -> target.onPause()); }
        @Implementation protected void prepare() { post(() -> target.onPrepare()); }
        @Implementation protected void skipToNext() { post(() -> target.onSkipToNext()); }
        @Implementation protected void skipToPrevious() { post(() -> target.onSkipToPrevious()); }
        @Implementation protected void skipToQueueItem(long id) { post(() -> target.onSkipToQueueItem(id)); }
        @Implementation protected void seekTo(long pos) { post(() -> target.onSeekTo(pos)); }
        @Implementation protected void playFromMediaId(String id, Bundle extras) { post(() -> target.onPlayFromMediaId(id, extras)); }
        @Implementation protected void sendCustomAction(String action, Bundle args) { post(() -> target.onCustomAction(action, args)); }
    }

    /**
     * Filled by Controller's constructor and cleared only by attach, so metadata and queue changes
     * reach every controller built since the last attach.
     */
    static final java.util.List<Controller> controllers = new java.util.ArrayList<>();
    /**
     * null until setQueue is called after the latest attach.
     */
    static java.util.List<MediaSession.QueueItem> queue;
    /**
     * Written by Session.setFlags and read back by Controller.getFlags.
     */
    static long flags;

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Override
        @Implementation
        protected void __constructor__(android.content.Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(this);
        }
        @Implementation protected void sendCommand(String command, Bundle args, ResultReceiver cb) { post(() -> target.onCommand(command, args, cb)); }
        @Implementation protected java.util.List<MediaSession.QueueItem> getQueue() { return queue; }
        @Implementation protected long getFlags() { return flags; }
    }

    @Implements(MediaSession.class)
    public static class Session extends org.robolectric.shadows.ShadowMediaSession {
        @Implementation protected void setMetadata(android.media.MediaMetadata m) {
            // For each controller, the metadata is stored before its listeners are notified, so a
            // listener that reads the metadata sees the new value.
            for (Controller c : controllers) { c.setMetadata(m); c.executeOnMetadataChanged(m); }
        }
        @Implementation protected void setFlags(int f) { flags = f; }
        @Implementation protected void setQueue(java.util.List<MediaSession.QueueItem> q) {
            // The list is copied so later changes to the caller's list do not alter what getQueue
            // returns; null stays null and is passed on as null.
            queue = q == null ? null : new java.util.ArrayList<>(q);
            for (Controller c : controllers) for (MediaController.Callback cb : c.getCallbacks()) cb.onQueueChanged(queue);
        }
    }
}
