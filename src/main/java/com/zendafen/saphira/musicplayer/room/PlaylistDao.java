package com.zendafen.saphira.musicplayer.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;

import java.util.List;

@Dao
public interface PlaylistDao {
    /**
     * Returns the new playlist's id.
     */
    @Insert
    long insert(Playlist playlist);

    @Query("DELETE FROM playlist WHERE id = :playlistId")
    void delete(int playlistId);

    /**
     * The user's playlists without the favourites one, oldest first, each with its song count.
     */
    @Query("SELECT id, name, thumbnail_url, image, color, type,"
            + " (SELECT COUNT(*) FROM playlist_song WHERE playlist_song.playlistId = playlist.id) AS songs_count"
            + " FROM playlist WHERE id != :favoritesId ORDER BY id")
    LiveData<List<Playlist>> getMyPlaylists(int favoritesId);

    /**
     * Every local playlist, the favourites one included.
     */
    @Query("SELECT * FROM playlist ORDER BY id")
    List<Playlist> getAll();
}
