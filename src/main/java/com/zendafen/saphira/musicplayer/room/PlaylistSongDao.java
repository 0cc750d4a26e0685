/*
 * Room DAO for links between songs and playlists, each link found by its song id and playlist id.
 * Besides adding, finding and removing links, it tracks an isSynced flag: getNotSynced lists links
 * still at 0 and setSynced sets one to 1.
 */
package com.zendafen.saphira.musicplayer.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;

import java.util.List;

@Dao
public interface PlaylistSongDao {
    /**
     * A link that exists already is kept as it is.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(PlaylistSong playlistSong);

    /**
     * Null when the song is not in the playlist.
     */
    @Query("SELECT * FROM playlist_song WHERE songId = :songId AND playlistId = :playlistId")
    PlaylistSong get(String songId, int playlistId);

    /**
     * A link that does not exist deletes nothing and raises no error.
     */
    @Query("DELETE FROM playlist_song WHERE songId = :songId AND playlistId = :playlistId")
    void delete(String songId, int playlistId);

    @Query("DELETE FROM playlist_song WHERE playlistId = :playlistId")
    void deleteByPlaylist(int playlistId);

    @Query("SELECT * FROM playlist_song WHERE isSynced = 0")
    List<PlaylistSong> getNotSynced();

    @Query("UPDATE playlist_song SET isSynced = 1 WHERE songId = :songId AND playlistId = :playlistId")
    void setSynced(String songId, int playlistId);
}
