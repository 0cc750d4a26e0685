/*
 * Builds the single Room database for the process on first request and hands out its DAOs. The
 * favourites row is written by a creation callback, which Room runs when the database file is
 * first made, not on every open.
 */
package com.zendafen.saphira.musicplayer.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;
import com.zendafen.saphira.musicplayer.models.entities.Song;

/**
 * The local store: songs, the user's playlists, their links, and recent searches. The favourites
 * playlist (id 1) is inserted when the database is created, so playlists made later get higher ids.
 */
@Database(entities = {Song.class, Playlist.class, PlaylistSong.class, RecentSearch.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // The favourites playlist's fixed id, passed to the DAO queries that pick it out or leave it
    // out; it is also the id written by the creation callback below.
    public static final int FAVORITES_PLAYLIST_ID = 1;

    private static final String DATABASE_NAME = "music_player.db";

    private static AppDatabase instance;

    public abstract SongDao songDao();

    public abstract PlaylistDao playlistDao();

    public abstract PlaylistSongDao playlistSongDao();

    public abstract RecentSearchDao recentSearchDao();

    // Synchronized so two threads asking at once still build one database; the application context
    // is used so the static instance does not hold an activity.
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                    .addCallback(new Callback() {
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            super.onCreate(db);
                            // Room does not check raw SQL, so these column names must match the
                            // Playlist entity's table; the songs_count written here is 0, while
                            // getMyPlaylists computes counts from the links for other playlists.
                            db.execSQL("INSERT INTO playlist (id, name, type, songs_count) VALUES (?, ?, ?, ?)",
                                    new Object[]{FAVORITES_PLAYLIST_ID, "Your Favorites", 0, 0});
                        }
                    })
                    .build();
        }
        return instance;
    }
}
