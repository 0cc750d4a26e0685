/*
 * Keeps one media browser connection to the given service between onStart and onStop, and turns it
 * into a media controller when the service accepts. It then passes the controller's events out to
 * the callbacks in mCallbackList. The connection callback fixes the order: build the controller,
 * register the forwarding callback, attach it to the activity, push the current metadata and
 * state, run the onConnected hook, then subscribe to the root so that onChildrenLoaded runs.
 * Suspension, failure and a destroyed session clear the controller and send a null playback state
 * to every registered callback.
 */
package com.zendafen.saphira.musicplayer.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to a media browser service while started: builds the media controller once the
 * connection exists, subscribes to the service's root, and passes the controller's callbacks on
 * to every registered callback. Subclasses customise it through onConnected and
 * onChildrenLoaded.
 */
public class MediaBrowserHelper {
    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;

    /**
     * Callbacks hear events in the order they were registered. The same callback added twice hears
     * each event twice. Nothing here removes entries, so callbacks stay registered across onStop
     * and onStart.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();

    private final MediaBrowserConnectionCallback mMediaBrowserConnectionCallback = new MediaBrowserConnectionCallback();
    private final MediaControllerCallback mMediaControllerCallback = new MediaControllerCallback();
    private final MediaBrowserSubscriptionCallback mMediaBrowserSubscriptionCallback = new MediaBrowserSubscriptionCallback();

    /**
     * Null before onStart and after onStop. onStart relies on that null to avoid building and
     * connecting a second browser while one exists.
     */
    private MediaBrowserCompat mMediaBrowser;
    /**
     * Set only in the connection callback. Null before a connection, after onStop, and after
     * suspension, failure or a destroyed session.
     */
    @Nullable
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    public void onStart() {
        // Calling onStart twice without onStop leaves the first browser in place.
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext,
                    new ComponentName(mContext, mMediaBrowserServiceClass),
                    mMediaBrowserConnectionCallback,
                    null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        // Unregistering before dropping the reference stops the old controller from calling into
        // mCallbackList after stop. Unlike resetState, this path sends registered callbacks no
        // null state.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
            mMediaController = null;
        }
        // disconnect runs only on a connected browser. The reference is dropped either way, so the
        // next onStart builds a new one.
        if (mMediaBrowser != null && mMediaBrowser.isConnected()) {
            mMediaBrowser.disconnect();
        }
        mMediaBrowser = null;
    }

    /**
     * Called once the controller exists, before the root's children are requested.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    /**
     * Called with the children of the service's root.
     */
    protected void onChildrenLoaded(@NonNull String parentId,
                                    @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    @Nullable
    public MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    /**
     * Null while not connected.
     */
    @Nullable
    public MediaControllerCompat.TransportControls getTransportControls() {
        if (mMediaController == null) {
            return null;
        }
        return mMediaController.getTransportControls();
    }

    /**
     * A callback registered while connected hears the current metadata and state at once.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        // A null callback is ignored. Metadata and state are each pushed only when the controller
        // has one, so a new callback may get neither.
        if (callback != null) {
            mCallbackList.add(callback);
            if (mMediaController != null) {
                MediaMetadataCompat metadata = mMediaController.getMetadata();
                if (metadata != null) {
                    callback.onMetadataChanged(metadata);
                }
                PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
                if (playbackState != null) {
                    callback.onPlaybackStateChanged(playbackState);
                }
            }
        }
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            try {
                // On RemoteException nothing further runs: the controller stays null, no callback
                // hears anything and the root is not subscribed.
                mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                return;
            }
            // From here on, session changes reach every registered callback through
            // mMediaControllerCallback.
            mMediaController.registerCallback(mMediaControllerCallback);

            // Attached right away, so whoever plays through the activity's controller can do so
            // from the onConnected hook on.
            if (mContext instanceof Activity) {
                MediaControllerCompat.setMediaController((Activity) mContext, mMediaController);
            }

            // Brings the registered callbacks up to date with the session.
            mMediaControllerCallback.onMetadataChanged(mMediaController.getMetadata());
            // Unlike registerCallback, which skips nulls, these two calls pass a null metadata or
            // a null state on to every registered callback.
            mMediaControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());

            // The call is qualified with MediaBrowserHelper.this because the inner no-argument
            // onConnected would otherwise hide the outer hook by name.
            MediaBrowserHelper.this.onConnected(mMediaController);

            // The root id comes from the connected browser. Only the root's direct children are
            // requested, and they reach the onChildrenLoaded hook through
            // mMediaBrowserSubscriptionCallback.
            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), mMediaBrowserSubscriptionCallback);
        }

        @Override
        public void onConnectionSuspended() {
            // The browser reference is left as it is, so only onStop clears it.
            resetState();
        }

        @Override
        public void onConnectionFailed() {
            resetState();
        }
    }

    private class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(@NonNull String parentId,
                                     @NonNull List<MediaBrowserCompat.MediaItem> children) {
            // The call is qualified to reach the outer hook; the inner method has the same name
            // and signature, so an unqualified call would call itself.
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    }

    /**
     * Shared by suspension, failure and session destruction. It stops forwarding from the old
     * controller, drops it so that getTransportControls returns null, and tells every registered
     * callback the state is now null. Metadata is not cleared.
     */
    private void resetState() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
        }
        mMediaController = null;
        for (MediaControllerCompat.Callback callback : mCallbackList) {
            callback.onPlaybackStateChanged(null);
        }
    }

    /**
     * Passes the controller's callbacks on to the registered ones.
     */
    private class MediaControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onQueueChanged(queue);
            }
        }

        @Override
        public void onSessionDestroyed() {
            // resetState runs first, so each callback sees a null state before onSessionDestroyed.
            resetState();
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onSessionDestroyed();
            }
        }
    }
}
