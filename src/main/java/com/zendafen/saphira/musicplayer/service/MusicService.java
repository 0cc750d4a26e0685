/*
 * Runs playback as a media browser service: clients send commands through the media session
 * callback, which fills or walks an in-service queue taken from MusicLibrary and plays one item at
 * a time. playAt makes an item current and calls load, which releases any earlier player, may
 * first resolve a stream url through an Rx request, then prepares a new MediaPlayer asynchronously
 * whose listeners start playback or report errors. Every state change goes through setState, which
 * publishes the position and active queue id. The flags mLoading, mPlayerPrepared and
 * mPlayWhenReady together decide what play and pause do at each stage.
 */
package com.zendafen.saphira.musicplayer.service;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.APIUlti;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Plays the queue built in MusicLibrary with a MediaPlayer and publishes the queue, the current
 * song's metadata and the playback state on its media session.
 */
public class MusicService extends MediaBrowserServiceCompat {
    /**
     * Extra of playFromMediaId: the index in MusicLibrary's queue to play.
     */
    public static final String EXTRA_QUEUE_POSITION = "queue_position";

    /**
     * The transport controls offered to clients; setState sends this same set with every state,
     * whatever the state is.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_PREPARE
            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
            | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_SET_REPEAT_MODE
            | PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE;

    private MediaSessionCompat mSession;
    private MediaPlayer mMediaPlayer;

    /**
     * Filled and cleared together with mPlaylistMetadata, so an index into one is valid in the
     * other.
     */
    private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
    /**
     * The metadata of each queue item, same order.
     */
    private final List<MediaMetadataCompat> mPlaylistMetadata = new ArrayList<>();
    /**
     * Never reset, even when onPlayFromMediaId clears the queue, so an id from an old queue does
     * not match a new item.
     */
    private long mNextQueueId = 0;
    /**
     * -1 means no current item; setState then reports UNKNOWN_ID as the active queue item.
     */
    private int mQueueIndex = -1;
    /**
     * Null until onPrepare or playAt picks a song; onPrepare and onPlay test it to tell whether a
     * song is current.
     */
    private MediaMetadataCompat mCurrentMedia;

    /**
     * Kept here as well as on the session so onCompletion and the skip methods can read it
     * directly.
     */
    private int mRepeatMode;
    private int mState = PlaybackStateCompat.STATE_NONE;
    /**
     * The stream url lookup or the player's preparation is under way.
     */
    private boolean mLoading;
    /**
     * True only between the prepared listener and the next release; every call on mMediaPlayer
     * that needs a prepared player checks it first.
     */
    private boolean mPlayerPrepared;
    /**
     * Tells the prepared listener whether to start; onPause clears it during loading so the song
     * ends up prepared but paused.
     */
    private boolean mPlayWhenReady;
    /**
     * The pending stream url request, disposed on release so a late answer cannot start a player
     * for a song that is no longer current.
     */
    private Disposable mStreamRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        mSession.setCallback(new MediaSessionCallback());
        // Setting the token lets browser clients connect to this session.
        setSessionToken(mSession.getSessionToken());

        // Same defaults as the player's buttons.
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(this);
        mRepeatMode = prefs.getRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        mSession.setRepeatMode(mRepeatMode);
        mSession.setShuffleMode(prefs.getShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE));

        // A new process starts with an empty library: the saved queue is put back, so the last
        // song can be prepared again.
        if (MusicLibrary.getQueueItems().isEmpty()) {
            // This fills MusicLibrary only; mPlaylist stays empty until a client adds queue items
            // or plays from a media id.
            for (Song song : prefs.getQueue()) {
                MusicLibrary.createAndPutMediaMetadata(song);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releasing the player also disposes any pending stream request before the session goes
        // away.
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, whatever its package or hints.
        return new BrowserRoot(MusicLibrary.getRoot(), null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The library's items are sent for any parentId, so the browse tree has one level.
        result.sendResult(MusicLibrary.getMediaItems());
    }

    private void addToPlaylist(MediaMetadataCompat metadata) {
        mPlaylistMetadata.add(metadata);
        // The post-increment gives each added item the next unused queue id: the first three songs
        // get 0, 1 and 2.
        mPlaylist.add(new MediaSessionCompat.QueueItem(metadata.getDescription(), mNextQueueId++));
    }

    /**
     * Makes the song at index current, remembers the index as the saved queue's and plays it.
     */
    private void playAt(int index) {
        mQueueIndex = index;
        // Saved before loading starts, so onPrepare in a new process shows this song even if
        // loading fails.
        SharedPrefHelper.getInstance(this).saveQueueIndex(index);
        mCurrentMedia = mPlaylistMetadata.get(index);
        mSession.setMetadata(mCurrentMedia);
        // An active session is the one that media buttons and controllers are routed to.
        mSession.setActive(true);
        load();
    }

    /**
     * Loads the current song and starts it once prepared. A catalogue song's stream url leads to
     * the url to play, which the catalogue gives for the config's client id.
     */
    private void load() {
        // Releasing first drops the old player and any pending url request, so at most one
        // MediaPlayer exists at a time.
        releasePlayer();
        mLoading = true;
        // Every load aims to start playback once prepared; onPause during loading can clear this
        // before preparation ends.
        mPlayWhenReady = true;
        setState(PlaybackStateCompat.STATE_BUFFERING);

        String url = mCurrentMedia.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
        String streamType = mCurrentMedia.getString(MusicLibrary.METADATA_KEY_MEDIA_STREAM_TYPE);
        if (RequestService.STREAM_TYPE_SOUND_CLOUD.equals(streamType)) {
            Config config = SharedPrefHelper.getInstance(this).getConfig();
            // With no saved config the request goes out with a null client id.
            String clientId = config == null ? null : config.getScClientId();
            // Runs on the io scheduler and answers on the main thread, where the player and
            // session are used; the url in the answer, not the catalogue url, is what gets played.
            mStreamRequest = APIUlti.getSoundCloudService(null).getStreamUrl(url, clientId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(streamResp -> startPlayer(streamResp.getUrl()), error -> onPlayerError());
        } else {
            // Any other stream type is played from its media uri as it stands.
            startPlayer(url);
        }
    }

    private void startPlayer(String url) {
        mMediaPlayer = new MediaPlayer();
        // May fire after onPause: then mPlayWhenReady is false and the song stays prepared and
        // paused at its start.
        mMediaPlayer.setOnPreparedListener(mp -> {
            mLoading = false;
            mPlayerPrepared = true;
            if (mPlayWhenReady) {
                mp.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> onCompletion());
        // The new position is known once the seek is done.
        mMediaPlayer.setOnSeekCompleteListener(mp -> setState(mState));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onPlayerError();
            return true;
        });
        try {
            mMediaPlayer.setDataSource(url);
            // prepareAsync returns at once; the prepared or error listener ends the loading stage.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A url the player rejects ends here, the same way as an error reported later by the
            // player.
            onPlayerError();
        }
    }

    private void onPlayerError() {
        // Releasing sets mPlayerPrepared false, so the error state is published with position 0.
        releasePlayer();
        setState(PlaybackStateCompat.STATE_ERROR);
    }

    /**
     * At the end of a song: repeat one plays it again, otherwise the next song plays; after the
     * last one the queue starts over unless repeat is off, which leaves the player paused.
     */
    private void onCompletion() {
        if (mRepeatMode == PlaybackStateCompat.REPEAT_MODE_ONE) {
            // The player is still prepared at completion, so start replays the song from the
            // beginning without loading again.
            mMediaPlayer.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        } else if (mQueueIndex + 1 < mPlaylist.size()) {
            playAt(mQueueIndex + 1);
        } else if (mRepeatMode != PlaybackStateCompat.REPEAT_MODE_NONE) {
            // Example: a three-song queue at index 2 with repeat all; 3 is not below 3, so index 0
            // plays.
            playAt(0);
        } else {
            // The finished player is kept prepared, so a later onPlay starts it again from the
            // beginning.
            mPlayWhenReady = false;
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    private void releasePlayer() {
        if (mStreamRequest != null) {
            mStreamRequest.dispose();
            mStreamRequest = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mLoading = false;
        mPlayerPrepared = false;
    }

    private void setState(int state) {
        mState = state;
        // The player is asked for its position only when prepared, since it may be null or still
        // preparing.
        long position = mPlayerPrepared ? mMediaPlayer.getCurrentPosition() : 0;
        // An index of -1 or past the queue's end reports UNKNOWN_ID instead of reading outside the
        // list.
        long activeQueueId = mQueueIndex >= 0 && mQueueIndex < mPlaylist.size()
                ? mPlaylist.get(mQueueIndex).getQueueId()
                : MediaSessionCompat.QueueItem.UNKNOWN_ID;
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setActiveQueueItemId(activeQueueId)
                .setState(state, position, 1.0f, SystemClock.elapsedRealtime())
                .build());
    }

    /**
     * Each command reads and changes the service's queue and player fields directly; none of them
     * returns a result to the client.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * Each song is queued once: a client that connects again re-adds the queue it loaded.
         */
        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // Media ids are compared; items whose media id is null are passed over in this check.
            for (MediaSessionCompat.QueueItem item : mPlaylist) {
                if (item.getDescription().getMediaId() != null
                        && item.getDescription().getMediaId().equals(description.getMediaId())) {
                    return;
                }
            }
            // Ids the library does not know are dropped without error.
            MediaMetadataCompat metadata = MusicLibrary.getMetadata(description.getMediaId());
            if (metadata == null) {
                return;
            }
            addToPlaylist(metadata);
            // The whole queue is republished after each single add.
            mSession.setQueue(mPlaylist);
        }

        /**
         * Shows the saved current song of the queue without loading it. Does nothing once a song
         * is current.
         */
        @Override
        public void onPrepare() {
            if (mPlaylist.isEmpty() || mCurrentMedia != null) {
                return;
            }
            // A saved index out of range, say 5 for a three-song queue, falls back to the first
            // song.
            int index = SharedPrefHelper.getInstance(MusicService.this).getQueueIndex(0);
            if (index < 0 || index >= mPlaylist.size()) {
                index = 0;
            }
            mQueueIndex = index;
            mCurrentMedia = mPlaylistMetadata.get(index);
            mSession.setMetadata(mCurrentMedia);
            // No player is created here; the first onPlay loads this song.
            mSession.setActive(true);
        }

        /**
         * Takes MusicLibrary's queue as the new queue and plays the song at the position extra
         * (or the first with this media id).
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The old queue is replaced, not appended to.
            mPlaylist.clear();
            mPlaylistMetadata.clear();
            for (MediaMetadataCompat metadata : MusicLibrary.getQueueItems()) {
                addToPlaylist(metadata);
            }
            mSession.setQueue(mPlaylist);

            // An in-range position extra wins, since the queue can hold the same media id twice;
            // otherwise the first matching id is used, and no match returns after the queue is
            // replaced without playing anything.
            int index = extras == null ? -1 : extras.getInt(EXTRA_QUEUE_POSITION, -1);
            if (index < 0 || index >= mPlaylist.size()) {
                index = -1;
                for (int i = 0; i < mPlaylist.size(); i++) {
                    if (mPlaylist.get(i).getDescription().getMediaId() != null
                            && mPlaylist.get(i).getDescription().getMediaId().equals(mediaId)) {
                        index = i;
                        break;
                    }
                }
            }
            if (index < 0) {
                return;
            }
            playAt(index);
        }

        @Override
        public void onPlay() {
            if (mPlaylist.isEmpty()) {
                return;
            }
            if (mCurrentMedia == null) {
                // In a new process this picks the saved song, so play resumes it.
                onPrepare();
            }
            // A prepared player resumes at once, a load under way is told to start when prepared,
            // and otherwise the current song is loaded from the start.
            if (mPlayerPrepared) {
                mMediaPlayer.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            } else if (mLoading) {
                mPlayWhenReady = true;
                setState(PlaybackStateCompat.STATE_BUFFERING);
            } else {
                load();
            }
        }

        @Override
        public void onPause() {
            mPlayWhenReady = false;
            // Only a playing player is paused; a prepared one that has not started, or has
            // finished, is left as it is.
            if (mPlayerPrepared && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            // With no player and nothing loading there is nothing to pause, so the state is left
            // alone.
            if (mPlayerPrepared || mLoading) {
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            for (int i = 0; i < mPlaylist.size(); i++) {
                // Queue ids are matched, not positions; an id not in the queue does nothing.
                if (mPlaylist.get(i).getQueueId() == queueId) {
                    playAt(i);
                    return;
                }
            }
        }

        /**
         * After the last song, goes back to the first unless repeat is off.
         */
        @Override
        public void onSkipToNext() {
            if (mPlaylist.isEmpty()) {
                return;
            }
            // From index 2 of a three-song queue, next is 3: with repeat off nothing happens,
            // otherwise index 0 plays.
            int next = mQueueIndex + 1;
            if (next >= mPlaylist.size()) {
                if (mRepeatMode == PlaybackStateCompat.REPEAT_MODE_NONE) {
                    return;
                }
                next = 0;
            }
            playAt(next);
        }

        /**
         * Before the first song, goes to the last one unless repeat is off, which plays the first
         * again.
         */
        @Override
        public void onSkipToPrevious() {
            if (mPlaylist.isEmpty()) {
                return;
            }
            int previous = mQueueIndex - 1;
            if (previous < 0) {
                // At index 0 of five songs, repeat off plays index 0 again and any other mode
                // plays index 4.
                previous = mRepeatMode == PlaybackStateCompat.REPEAT_MODE_NONE ? 0 : mPlaylist.size() - 1;
            }
            playAt(previous);
        }

        @Override
        public void onSeekTo(long pos) {
            // A seek before preparation is dropped, not kept for later.
            if (mPlayerPrepared) {
                mMediaPlayer.seekTo((int) pos);
            }
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            // Takes effect at the next completion or skip, which read mRepeatMode.
            mRepeatMode = repeatMode;
            mSession.setRepeatMode(repeatMode);
            SharedPrefHelper.getInstance(MusicService.this).saveRepeatMode(repeatMode);
        }

        @Override
        public void onSetShuffleMode(int shuffleMode) {
            // Published on the session and saved, so onCreate restores it in a new process.
            mSession.setShuffleMode(shuffleMode);
            SharedPrefHelper.getInstance(MusicService.this).saveShuffleMode(shuffleMode);
        }
    }
}
