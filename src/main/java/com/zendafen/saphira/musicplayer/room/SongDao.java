/*
 * Room DAO for the song table, which is read mostly through its links in playlist_song.
 */
package com.zendafen.saphira.musicplayer.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zendafen.saphira.musicplayer.models.entities.Song;

import java.util.List;

@Dao
public interface SongDao {
    /**
     * A song stored again replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Song song);

    /**
     * The songs of one playlist, the last added first.
     */
    @Query("SELECT song.* FROM song INNER JOIN playlist_song ON song.id = playlist_song.songId"
            + " WHERE playlist_song.playlistId = :playlistId ORDER BY playlist_song.rowid DESC")
    LiveData<List<Song>> getByPlaylist(int playlistId);

    /**
     * Same join and order as the unpaged query; with rowid descending, a newly added link shifts
     * every later page by one song.
     */
    @Query("SELECT song.* FROM song INNER JOIN playlist_song ON song.id = playlist_song.songId"
            + " WHERE playlist_song.playlistId = :playlistId ORDER BY playlist_song.rowid DESC"
            + " LIMIT :limit OFFSET :offset")
    LiveData<List<Song>> getByPlaylist(int playlistId, int limit, int offset);

    /**
     * Ids that are not stored are skipped, and the rows need not come back in the order of ids.
     */
    @Query("SELECT * FROM song WHERE id IN (:ids)")
    List<Song> getByIds(List<String> ids);
}
