/*
 * Holds the state that the main activity's screens share: the sliding panel position, notification
 * extras, the media controller, and ads that are requested once, when the ViewModel is built.
 * Playlist and song writes are handed straight to the repositories. Ad results arrive through ad
 * library callbacks and are posted to LiveData for the UI to observe. The interstitial is reloaded
 * after each close. The native ads are destroyed when the ViewModel is cleared.
 */
package com.zendafen.saphira.musicplayer.ui;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivityViewModel extends AndroidViewModel {
    private PlaylistRepository playlistRepository;
    private SongRepository songRepository;

    /**
     * Starts as COLLAPSED, so an observer gets a panel state before anyone calls setPanelState.
     */
    private MutableLiveData<SlidingUpPanelLayout.PanelState> panelState = new MutableLiveData<>(SlidingUpPanelLayout.PanelState.COLLAPSED);

    /**
     * Created by the first native ad callback, whether that callback reports a success or a
     * failure, so it stays null until one of the two requests has finished.
     */
    private List<UnifiedNativeAd> nativeAds;
    /**
     * Counts finished native ad requests, whether they loaded or failed; reaching 2 triggers the
     * post of the list.
     */
    private int numOfLoaded = 0;
    private MutableLiveData<List<UnifiedNativeAd>> nativeAdsLiveData = new MutableLiveData<>();

    /**
     * Receives the interstitial instance as soon as it is created, before it has loaded.
     */
    private MutableLiveData<InterstitialAd> interstitialAdMutableLiveData = new MutableLiveData<>();
    /**
     * Receives the same instance each time a load finishes, including reloads after the ad is
     * closed.
     */
    private MutableLiveData<InterstitialAd> loadedInterstitialAdMutableLiveData = new MutableLiveData<>();

    private MutableLiveData<Bundle> notificationBundleLiveData = new MutableLiveData<>();

    private MutableLiveData<MediaControllerCompat> mediaControllerMutableLiveData = new MutableLiveData<>();

    private MutableLiveData<UnifiedNativeAd> nativeAdRectLiveData = new MutableLiveData<>();

    public MainActivityViewModel(Application application) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);

        // Each ad is requested once per ViewModel, so the ads outlive activity recreation instead
        // of being fetched again.
        loadNativeAds();
        loadNativeAdRect();
        preloadInterstitialAd();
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

    public void removePlaylistSong(PlaylistSong playlistSong) {
        playlistRepository.removeLocalPlaylistSong(playlistSong);
    }

    public MutableLiveData<SlidingUpPanelLayout.PanelState> getPanelState() {
        return panelState;
    }

    public void setPanelState(SlidingUpPanelLayout.PanelState state) {
        // postValue lets this be called from any thread; if several values are posted before the
        // main thread runs, observers only see the last one.
        panelState.postValue(state);
    }

    public MutableLiveData<List<UnifiedNativeAd>> getNativeAdsLiveData() {
        return nativeAdsLiveData;
    }

    public MutableLiveData<UnifiedNativeAd> getNativeAdRectLiveData() {
        return nativeAdRectLiveData;
    }

    public MutableLiveData<InterstitialAd> getInterstitialAdMutableLiveData() {
        return interstitialAdMutableLiveData;
    }

    public MutableLiveData<InterstitialAd> getLoadedInterstitialAdMutableLiveData() {
        return loadedInterstitialAdMutableLiveData;
    }

    public void setNotificationBundleLiveData(Bundle extras) {
        // setValue dispatches at once and must be called on the main thread.
        notificationBundleLiveData.setValue(extras);
    }

    public MutableLiveData<Bundle> getNotificationBundleLiveData() {
        return notificationBundleLiveData;
    }

    public void setMediaControllerMutableLiveData(MediaControllerCompat mediaControllerCompat) {
        mediaControllerMutableLiveData.setValue(mediaControllerCompat);
    }

    public MutableLiveData<MediaControllerCompat> getMediaControllerMutableLiveData() {
        return mediaControllerMutableLiveData;
    }

    /**
     * The ads outlive the activity that shows them, so they are released here, with the ViewModel.
     */
    @Override
    protected void onCleared() {
        if (nativeAds != null) {
            for (UnifiedNativeAd nativeAd : nativeAds) {
                nativeAd.destroy();
            }
        }
        // After a failed load this LiveData holds null, so only an ad that actually loaded is
        // destroyed.
        if (nativeAdRectLiveData.getValue() != null) {
            nativeAdRectLiveData.getValue().destroy();
        }
    }

    private void loadNativeAds() {
        final AdLoader.Builder builder = new AdLoader.Builder(getApplication(), "YOUR_NATIVE_AD_UNIT_ID");
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setClickToExpandRequested(true)
                .setCustomControlsRequested(true)
                .build();

        // Each pass builds a new AdLoader from the same builder and issues its own load, giving
        // two separate requests.
        for (int i = 0; i < 2; i++) {
            builder.forUnifiedNativeAd(unifiedNativeAd -> {
                Log.d("mylog", "ad loaded");
                if (nativeAds == null) {
                    nativeAds = new ArrayList<>();
                }
                nativeAds.add(unifiedNativeAd);
                // A success counts toward the total of 2 just as a failure does.
                numOfLoaded++;
                // The list is posted only once both requests have finished, so observers get it in
                // one update instead of ad by ad.
                if (numOfLoaded == 2) {
                    nativeAdsLiveData.postValue(nativeAds);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    Log.d("mylog", "failed to load native ads in main activity view model: " + error);
                    // Failures are counted so the list is still posted: if one ad loads and the
                    // other fails, the count reaches 2 here and a one-ad list is posted; if both
                    // fail, an empty list is posted.
                    numOfLoaded++;
                    if (numOfLoaded == 2) {
                        if (nativeAds == null) {
                            nativeAds = new ArrayList<>();
                        }
                        nativeAdsLiveData.postValue(nativeAds);
                    }
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .setVideoOptions(videoOptions)
                    .build()).build().loadAd(new AdRequest.Builder().build());
        }
    }

    private void loadNativeAdRect() {
        final AdLoader.Builder builder = new AdLoader.Builder(getApplication(), "YOUR_NATIVE_AD_RECT_UNIT_ID");
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setClickToExpandRequested(true)
                .setCustomControlsRequested(true)
                .build();

        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            nativeAdRectLiveData.postValue(unifiedNativeAd);
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                Log.d("mylog", "failed to load native in profile " + error);
                // Null tells observers that the load ended without an ad, so they can stop
                // waiting.
                nativeAdRectLiveData.postValue(null);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .setVideoOptions(videoOptions)
                .build()).build().loadAd(new AdRequest.Builder().build());
    }

    private void preloadInterstitialAd() {
        final InterstitialAd mInterstitialAd = new InterstitialAd(getApplication());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        loadInterstitialAd(mInterstitialAd);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading after each close keeps a fresh ad ready for the next show.
                loadInterstitialAd(mInterstitialAd);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Posting on every finished load lets observers show the ad only once it is ready.
                loadedInterstitialAdMutableLiveData.postValue(mInterstitialAd);
            }
        });
        // setValue makes the instance visible as soon as the constructor returns, before any load
        // completes.
        interstitialAdMutableLiveData.setValue(mInterstitialAd);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private void loadInterstitialAd(InterstitialAd interstitialAd) {
        // Skips a new request while one is in flight or an ad is already waiting, so a close
        // during loading does not start a duplicate load.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(getAdRequest());
        }
    }
}
