/*
 * Supplies the profile screen with the user's local playlists, a fixed slice of favorite songs and
 * one native ad. The constructor gets the repositories as shared instances from the Application
 * and captures each LiveData once, so every getter returns the same stream for the life of the
 * ViewModel. Playlist writes go straight to PlaylistRepository. The ad request also starts in the
 * constructor; its result, or null on failure, lands in a MutableLiveData that onCleared reads to
 * release the ad.
 */
package com.zendafen.saphira.musicplayer.ui.profile;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class ProfileViewModel extends AndroidViewModel {

    private PlaylistRepository playlistRepository;
    private LiveData<List<Playlist>> myPlaylists;
    private LiveData<List<Song>> myFavorites;
    /**
     * Starts with no value, so getValue returns null until the loader's callback posts. The
     * callbacks use postValue, which may be called from any thread.
     */
    private MutableLiveData<UnifiedNativeAd> nativeAdLiveData = new MutableLiveData<>();


    public ProfileViewModel(@NonNull Application application) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);
        SongRepository songRepository = SongRepository.getInstance(application);
        myPlaylists = playlistRepository.getLocalMyPlaylists();
        // The two fixed arguments pick which favorites the repository returns. The LiveData is
        // fetched once here, so every caller of getMyFavorites observes this same query.
        myFavorites = songRepository.getLocalFavoriteSongs(4,0);
        loadNativeAd();
    }

    public LiveData<List<Playlist>> getMyPlaylists() {
        return myPlaylists;
    }

    public void insert(Playlist playlist) {
        playlistRepository.insertLocal(playlist);
    }

    public LiveData<List<Song>> getMyFavorites() {
        return myFavorites;
    }

    public void removePlaylistSong(PlaylistSong playlistSong) {
        playlistRepository.removeLocalPlaylistSong(playlistSong);
    }

    public void removePlaylist(Playlist playlist) {
        playlistRepository.removeLocalPlaylist(playlist);
    }

    public LiveData<UnifiedNativeAd> getNativeAdLiveData() {
        return nativeAdLiveData;
    }

    /**
     * The ad outlives the screens that show it, so it is released here, with the ViewModel.
     */
    @Override
    protected void onCleared() {
        // A null value covers both a failed load (null posted) and a load that has not delivered
        // yet. In either case there is nothing to destroy.
        if (nativeAdLiveData.getValue() != null) {
            nativeAdLiveData.getValue().destroy();
        }
    }

    private void loadNativeAd() {
        String adId = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
        AdLoader.Builder builder = new AdLoader.Builder(getApplication(), adId);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setClickToExpandRequested(true)
                .setCustomControlsRequested(true)
                .build();
        builder.forUnifiedNativeAd(
                unifiedNativeAd -> {
                    // Each delivered ad replaces the current value, and observers of
                    // getNativeAdLiveData receive it.
                    nativeAdLiveData.postValue(unifiedNativeAd);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("mylog","failed to load native in profile " + errorCode);
                        // Posting null on failure means observers get an explicit empty value
                        // instead of never hearing back.
                        nativeAdLiveData.postValue(null);
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                .setVideoOptions(videoOptions)
                                .build());
        // This runs only from the constructor, so each ViewModel instance makes one ad request.
        builder.build().loadAd(new AdRequest.Builder().build());
    }
}
