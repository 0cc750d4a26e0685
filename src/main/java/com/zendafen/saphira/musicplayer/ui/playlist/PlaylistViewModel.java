/*
 * Holds the LiveData song list of one playlist and forwards local inserts of songs, playlists and
 * song-playlist links to the repositories. Because the constructor needs the playlist id,
 * instances are built through PlaylistViewModelFactory.
 */
package com.zendafen.saphira.musicplayer.ui.playlist;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

import java.util.List;

public class PlaylistViewModel extends AndroidViewModel {

  private MutableLiveData<List<Song>> songs;
  private PlaylistRepository playlistRepository;
  private SongRepository songRepository;

  public PlaylistViewModel(Application application, int playlistId) {
    super(application);
    playlistRepository = PlaylistRepository.getInstance(application);
    songRepository = SongRepository.getInstance(application);

    // Fetched once per view model instance, so every call to getSongs returns this same LiveData
    // for the id given at construction.
    songs = SongRepository.getInstance(application).getSongs(playlistId);
  }

  public MutableLiveData<List<Song>> getSongs() {
    return songs;
  }

  public void insertPlaylistSong(PlaylistSong playlistSong) {
    playlistRepository.insertLocalPlaylistSong(playlistSong);
  }

  public void insertSong(Song song) {
    songRepository.insertLocal(song);
  }

  public void insertPlaylist(Playlist playlist) {
    playlistRepository.insertLocal(playlist);
  }
}
