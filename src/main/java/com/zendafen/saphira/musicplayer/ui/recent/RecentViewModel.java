package com.zendafen.saphira.musicplayer.ui.recent;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.List;

/**
 * Holds the stored recent songs, read once at construction, and forwards local inserts to the
 * song and playlist repositories.
 */
public class RecentViewModel extends AndroidViewModel {
    private final MutableLiveData<List<Song>> recentSongs = new MutableLiveData<>();
    private final PlaylistRepository playlistRepository;
    private final SongRepository songRepository;

    public RecentViewModel(@NonNull Application application) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);
        recentSongs.setValue(SharedPrefHelper.getInstance(application).getRecentSongs());
    }

    public LiveData<List<Song>> getRecentSongs() {
        return recentSongs;
    }

    public void insertSong(Song song) {
        songRepository.insertLocal(song);
    }

    public void insertPlaylistSong(PlaylistSong playlistSong) {
        playlistRepository.insertLocalPlaylistSong(playlistSong);
    }

    /**
     * Creates the playlist with the song in it; the song, one of the recent songs, is stored too so
     * the playlist can show it.
     */
    public void insertPlaylist(Playlist playlist, String songId) {
        for (Song song : recentSongs.getValue()) {
            if (song.getId().equals(songId)) {
                songRepository.insertLocal(song);
            }
        }
        playlistRepository.insertLocal(playlist, songId);
    }
}
