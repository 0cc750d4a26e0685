/*
 * Stores and reads app state in one private SharedPreferences file obtained from the application
 * context. Objects and song lists go through putObject and getObject as Gson JSON strings under
 * fixed keys. Playback modes and the queue index are stored as plain ints. Writes use apply, so
 * the in-memory values change at once and reach disk in the background. The recent-song list is
 * read, changed and written back whole while holding the instance lock.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * App state kept in one SharedPreferences file; objects are stored as Gson JSON. A value never
 * stored reads back as null (objects), an empty list, or the given default.
 */
public class SharedPrefHelper {
    private static final String PREFS_NAME = "music_player_prefs";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_APP_STATS = "app_stats";
    private static final String KEY_SESSION_USER = "session_user";
    private static final String KEY_RECENT_SONGS = "recent_songs";
    private static final String KEY_QUEUE = "queue";
    private static final String KEY_QUEUE_INDEX = "queue_index";
    private static final String KEY_REPEAT_MODE = "repeat_mode";
    private static final String KEY_SHUFFLE_MODE = "shuffle_mode";

    private static SharedPrefHelper instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * Keeps the List<Song> element type so Gson rebuilds Song objects rather than generic maps.
     */
    private final Type songListType = new TypeToken<List<Song>>() {}.getType();

    private SharedPrefHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call needs a context; later calls return the same instance whatever they pass.
     */
    public static synchronized SharedPrefHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefHelper(context);
        }
        return instance;
    }

    public void saveConfig(Config config) {
        putObject(KEY_CONFIG, config);
    }

    public Config getConfig() {
        return getObject(KEY_CONFIG, Config.class);
    }

    public void saveAppStats(AppStats appStats) {
        putObject(KEY_APP_STATS, appStats);
    }

    public AppStats getAppStats() {
        return getObject(KEY_APP_STATS, AppStats.class);
    }

    /**
     * Null signs the user out.
     */
    public void saveSessionUser(User user) {
        putObject(KEY_SESSION_USER, user);
    }

    public User getSessionUser() {
        return getObject(KEY_SESSION_USER, User.class);
    }

    /**
     * Newest first.
     */
    public List<Song> getRecentSongs() {
        return getSongs(KEY_RECENT_SONGS);
    }

    /**
     * Puts the song first; an earlier entry with the same id is dropped.
     */
    public synchronized void addRecentSong(Song song) {
        // Each read parses the stored JSON anew, so edits to this list reach storage only when it
        // is written back.
        List<Song> songs = getRecentSongs();
        // Example: stored [A, B, C] plus B gives [B, A, C]. The list is never trimmed here.
        removeById(songs, song.getId());
        songs.add(0, song);
        putObject(KEY_RECENT_SONGS, songs);
    }

    /**
     * Synchronized like addRecentSong, so one read-modify-write cannot drop the other's change. A
     * song not in the list leaves it unchanged.
     */
    public synchronized void removeRecentSong(Song song) {
        List<Song> songs = getRecentSongs();
        removeById(songs, song.getId());
        putObject(KEY_RECENT_SONGS, songs);
    }

    public void saveQueue(List<Song> songs) {
        putObject(KEY_QUEUE, songs);
    }

    public List<Song> getQueue() {
        return getSongs(KEY_QUEUE);
    }

    public void saveQueueIndex(int index) {
        prefs.edit().putInt(KEY_QUEUE_INDEX, index).apply();
    }

    /**
     * The default is returned only when no index was ever saved.
     */
    public int getQueueIndex(int defaultIndex) {
        return prefs.getInt(KEY_QUEUE_INDEX, defaultIndex);
    }

    /**
     * A PlaybackStateCompat.REPEAT_MODE_* value.
     */
    public void saveRepeatMode(int repeatMode) {
        prefs.edit().putInt(KEY_REPEAT_MODE, repeatMode).apply();
    }

    public int getRepeatMode(int defaultMode) {
        return prefs.getInt(KEY_REPEAT_MODE, defaultMode);
    }

    /**
     * A PlaybackStateCompat.SHUFFLE_MODE_* value.
     */
    public void saveShuffleMode(int shuffleMode) {
        prefs.edit().putInt(KEY_SHUFFLE_MODE, shuffleMode).apply();
    }

    public int getShuffleMode(int defaultMode) {
        return prefs.getInt(KEY_SHUFFLE_MODE, defaultMode);
    }

    /**
     * Removes every entry with the id, not just the first. Each stored song needs a non-null id,
     * since equals is called on it.
     */
    private void removeById(List<Song> songs, String id) {
        Iterator<Song> iterator = songs.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId().equals(id)) {
                iterator.remove();
            }
        }
    }

    private List<Song> getSongs(String key) {
        List<Song> songs = getObject(key, songListType);
        // A missing key gives a new mutable empty list, so callers may add to it.
        return songs != null ? songs : new ArrayList<>();
    }

    private void putObject(String key, Object value) {
        // Null removes the key instead of storing the JSON text null, so readers see it as never
        // stored.
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, gson.toJson(value)).apply();
        }
    }

    private <T> T getObject(String key, Type type) {
        String json = prefs.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }
}
