/*
 * Gives the playlist screen the songs of one playlist and a way to remove a song from it. The
 * songs LiveData is fetched from SongRepository once, in the constructor, for the given playlist
 * id, while removals go to PlaylistRepository.
 */
package com.zendafen.saphira.musicplayer.ui.myPlaylist;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

import java.util.List;

public class MyPlaylistViewModel extends AndroidViewModel {
    private LiveData<List<Song>> songs;
    private PlaylistRepository playlistRepository;

    public MyPlaylistViewModel(@NonNull Application application, int playlistId) {
        super(application);

        playlistRepository = PlaylistRepository.getInstance(application);
        songs = SongRepository.getInstance(application).getLocalSongs(playlistId);
    }

    public LiveData<List<Song>> getSongs() {
        return songs;
    }

    /**
     * Only the local store is changed here; any server sync is up to the caller.
     */
    public void removePlaylistSong(PlaylistSong playlistSong) {
        playlistRepository.removeLocalPlaylistSong(playlistSong);
    }
}
