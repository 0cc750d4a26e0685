package com.zendafen.saphira.musicplayer.service.contentcatalogs;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.zendafen.saphira.musicplayer.models.entities.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of the current queue as media metadata, in queue order. SaveQueueAsync fills it off
 * the main thread while MusicService reads it on the main thread, so every access is
 * synchronized and readers get copies.
 */
public class MusicLibrary {
    /**
     * Custom metadata keys; MainActivity reads them back to rebuild the playing song.
     */
    public static final String METADATA_KEY_MEDIA_STREAM_TYPE = "android.media.metadata.MEDIA_STREAM_TYPE";
    public static final String METADATA_KEY_MEDIA_TYPE = "android.media.metadata.MEDIA_TYPE";
    public static final String METADATA_KEY_MEDIA_LOCAL = "android.media.metadata.MEDIA_LOCAL";

    private static final String MEDIA_ROOT_ID = "root";

    private static List<MediaMetadataCompat> queueItems = new ArrayList<>();

    public static String getRoot() {
        return MEDIA_ROOT_ID;
    }

    public static synchronized void setQueueItems(List<MediaMetadataCompat> items) {
        queueItems = new ArrayList<>(items);
    }

    /**
     * Builds the metadata of a song and appends it to the queue.
     */
    public static synchronized MediaMetadataCompat createAndPutMediaMetadata(Song song) {
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, song.getDescription())
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, song.getArtworkUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, song.getArtworkUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, song.getStreamUrl())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration())
                .putString(METADATA_KEY_MEDIA_STREAM_TYPE, song.getStreamType())
                .putString(METADATA_KEY_MEDIA_TYPE, song.getMediaType())
                .putLong(METADATA_KEY_MEDIA_LOCAL, song.getIsLocal())
                .build();
        queueItems.add(metadata);
        return metadata;
    }

    public static synchronized List<MediaMetadataCompat> getQueueItems() {
        return new ArrayList<>(queueItems);
    }

    public static synchronized List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        for (MediaMetadataCompat metadata : queueItems) {
            result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return result;
    }

    /**
     * The first queued song with this media id, or null.
     */
    public static synchronized MediaMetadataCompat getMetadata(String mediaId) {
        for (MediaMetadataCompat metadata : queueItems) {
            if (mediaId != null && mediaId.equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {
                return metadata;
            }
        }
        return null;
    }
}
