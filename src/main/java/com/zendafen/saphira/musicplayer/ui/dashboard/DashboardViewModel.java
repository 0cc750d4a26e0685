/*
 * Holds the state of the dashboard screen: the dashboard LiveData comes from the
 * DashboardRepository instance rather than being loaded here, while the recent-songs LiveData is
 * created here and receives values only through setRecentSongs. Insert methods hand songs,
 * playlists and song-to-playlist links straight to the local song and playlist repositories.
 */
package com.zendafen.saphira.musicplayer.ui.dashboard;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.Dashboard;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.DashboardRepository;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

import java.util.List;

public class DashboardViewModel extends AndroidViewModel {
    /**
     * Starts with no value, so observers receive nothing until the fragment first calls
     * setRecentSongs.
     */
    private MutableLiveData<List<Song>> recentSongs;
    /**
     * The object returned by the repository, not a copy, so values the repository posts reach
     * every observer of getDashboard.
     */
    private MutableLiveData<Dashboard> dashboard;
    private final PlaylistRepository playlistRepository;
    private final SongRepository songRepository;
    public DashboardViewModel(@NonNull Application application) {
        super(application);
        recentSongs = new MutableLiveData<>();
        DashboardRepository dashboardRepository = DashboardRepository.getInstance();
        dashboard = dashboardRepository.getDashboard();
        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);
    }
    public LiveData<Dashboard> getDashboard() { return dashboard; }
    public LiveData<List<Song>> getRecentSongs() { return recentSongs; }
    /**
     * Keeps at most the first 10, as the dashboard shows no more. setValue must be called on the
     * main thread.
     */
    public void setRecentSongs(List<Song> list){ recentSongs.setValue(list.size() > 10 ? list.subList(0, 10) : list); }
    /**
     * Each insert forwards directly to a repository local-insert method, with no checks or
     * ordering added here.
     */
    public void insertPlaylistSong(PlaylistSong playlistSong) { playlistRepository.insertLocalPlaylistSong(playlistSong); }
    public void insertSong(Song song){ songRepository.insertLocal(song); }
    public void insertPlaylist(Playlist playlist) {
        playlistRepository.insertLocal(playlist);
    }
}
