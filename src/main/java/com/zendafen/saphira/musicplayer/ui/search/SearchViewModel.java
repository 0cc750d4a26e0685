/*
 * Holds the search screen's data for SearchFragment. It keeps a LiveData of song results filled by
 * network requests, the last submitted keyword, and a LiveData of stored recent searches taken
 * from RecentSearchRepository. Inserts and deletes for songs, playlists, playlist links and recent
 * searches are passed to singleton repositories obtained in the constructor.
 */
package com.zendafen.saphira.musicplayer.ui.search;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.RecentSearchRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

import java.util.List;

public class SearchViewModel extends AndroidViewModel {

    private final PlaylistRepository playlistRepository;
    private final SongRepository songRepository;
    private final RecentSearchRepository recentSearchRepository;

    private MutableLiveData<List<Song>> searchSongs = new MutableLiveData<>();
    /**
     * Used only to tell whether a network answer still belongs to the latest keyword.
     */
    private MutableLiveData<String> keyword = new MutableLiveData<>();
    /**
     * Replaced in the constructor by the repository's LiveData, which the fragment observes.
     */
    private LiveData<List<RecentSearch>> recentSearches = new MutableLiveData<>();

    public SearchViewModel(Application application) {
        super(application);

        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);
        recentSearchRepository = RecentSearchRepository.getInstance(application);
        recentSearches = recentSearchRepository.getAll();
    }

    public LiveData<List<Song>> getSearchSongs() {
        return searchSongs;
    }

    public void setKeyword(String kw, String scClientId) {
        keyword.setValue(kw);
        // Every call starts a new request. Only the answer for the latest keyword sets the list.
        RequestService.getInstance(null).search(kw, 200, 0, new APICallback<List<Song>>() {
            @Override
            public void onSuccess(List<Song> body) {
                // For example, submitting "a" and then "ab" leaves keyword at "ab". If the answer
                // for "a" arrives later, it is dropped.
                if (!kw.equals(keyword.getValue())) return;
                searchSongs.setValue(body);
            }

            @Override
            public void onError(NetworkError error) {
                if (!kw.equals(keyword.getValue())) return;
                // null signals a failure, and the fragment shows its EMPTY state for it.
                searchSongs.setValue(null);
            }
        });
    }

    /**
     * Used by clearSearch. It leaves keyword unchanged, so a pending answer for that same keyword
     * can still replace this value when it arrives.
     */
    public void setSearchSongs(List<Song> data) {
        searchSongs.setValue(data);
    }

    public void insertSong(Song song) {
        songRepository.insertLocal(song);
    }

    public void insertPlaylist(Playlist playlist) {
        playlistRepository.insertLocal(playlist);
    }

    public void insertPlaylistSong(PlaylistSong playlistSong) {
        playlistRepository.insertLocalPlaylistSong(playlistSong);
    }

    public LiveData<List<RecentSearch>> getRecentSearches() {
        return recentSearches;
    }

    public void insertRecentSearch(RecentSearch recentSearch) {
        recentSearchRepository.insert(recentSearch);
    }

    public void deleteAllRecentSearch() {
        recentSearchRepository.deleteAll();
    }

    public void deleteRecentSearch(RecentSearch recentSearch) {
        recentSearchRepository.delete(recentSearch);
    }
}
