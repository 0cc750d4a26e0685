package com.zendafen.saphira.musicplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import com.zendafen.saphira.musicplayer.asyncTasks.SaveQueueAsync;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.service.MusicService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the queue last handed to the player and starts it through MusicService.
 */
public class QueueManager {
    private static QueueManager instance;

    private final List<Song> songs = new ArrayList<>();
    private int position = -1;

    /**
     * A shuffled queue and where the chosen song now stands in it.
     */
    public static class ShufflePlaylist {
        public List<Song> songs;
        public int position;

        public ShufflePlaylist(List<Song> songs, int position) {
            this.songs = songs;
            this.position = position;
        }
    }

    private QueueManager() {
    }

    public static synchronized QueueManager getInstance() {
        if (instance == null) {
            instance = new QueueManager();
        }
        return instance;
    }

    /**
     * Returns the songs in random order with the chosen song first, so it plays now and the
     * others follow. An out-of-range position has no chosen song: all songs are shuffled and the
     * position is -1.
     */
    public ShufflePlaylist shuffle(List<Song> songs, int position) {
        List<Song> shuffled = new ArrayList<>(songs);
        if (position < 0 || position >= songs.size()) {
            Collections.shuffle(shuffled);
            return new ShufflePlaylist(shuffled, -1);
        }
        Song chosen = shuffled.remove(position);
        Collections.shuffle(shuffled);
        shuffled.add(0, chosen);
        return new ShufflePlaylist(shuffled, 0);
    }

    /**
     * Saves the queue and its index, then asks MusicService, through the media controller attached
     * to the activity, to play the song at position. Nothing plays while the activity has no
     * controller.
     */
    public void handleSaveQueueAndPlaySong(Context context, List<Song> songs, int position) {
        this.songs.clear();
        this.songs.addAll(songs);
        this.position = position;

        final WeakReference<Context> weakContext = new WeakReference<>(context);
        final String mediaId = songs.get(position).getId();
        SaveQueueAsync saveQueueAsync = new SaveQueueAsync(context, songs, position);
        saveQueueAsync.setListener(() -> {
            Context current = weakContext.get();
            if (!(current instanceof Activity)) {
                return;
            }
            MediaControllerCompat controller = MediaControllerCompat.getMediaController((Activity) current);
            if (controller == null) {
                return;
            }
            Bundle extras = new Bundle();
            extras.putInt(MusicService.EXTRA_QUEUE_POSITION, position);
            controller.getTransportControls().playFromMediaId(mediaId, extras);
        });
        saveQueueAsync.execute();
    }

    /**
     * Empties the queue held here.
     */
    public void clear() {
        songs.clear();
        position = -1;
    }
}
