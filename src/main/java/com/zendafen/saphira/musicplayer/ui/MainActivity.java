/*
 * Runs the music player screen: a sliding panel that holds a mini player and an expanded player,
 * both driven by a media browser connection to MusicService. MediaBrowserConnection passes the
 * MediaController to both seek bars and to the shared view model once connected.
 * MediaBrowserListener turns playback state and metadata changes into play/pause icons, loading
 * spinners, titles, artwork, and favorite and share actions for the current track. The expanded
 * player flips between its two sides on a Handler timer that starts when the panel expands and is
 * cancelled when it collapses. Counters stored in AppStats for pauses, favorites and shares decide
 * when an interstitial ad or the rate dialog appears. Notification extras either hand a playlist
 * bundle to the view model or queue one song and play it once a controller exists.
 */
package com.zendafen.saphira.musicplayer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.asyncTasks.GetPlaylistSong;
import com.zendafen.saphira.musicplayer.base.BaseActivity;
import com.zendafen.saphira.musicplayer.client.MediaBrowserHelper;
import com.zendafen.saphira.musicplayer.interfaces.NotificationType;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.service.MusicService;
import com.zendafen.saphira.musicplayer.service.SyncMyPlaylistsService;
import com.zendafen.saphira.musicplayer.ui.customs.Circle;
import com.zendafen.saphira.musicplayer.ui.customs.DoubleBounce;
import com.zendafen.saphira.musicplayer.ui.customs.FavoriteButton;
import com.zendafen.saphira.musicplayer.ui.customs.MediaSeekBar;
import com.zendafen.saphira.musicplayer.ui.customs.RepeatButton;
import com.zendafen.saphira.musicplayer.ui.customs.ShuffleButton;
import com.zendafen.saphira.musicplayer.ui.dialog.MigrateDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.QueueDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.RateDialog;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Color;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity state is split between view fields filled by the two setup methods, the activity-scoped
 * MainActivityViewModel, and the two flags that the media callbacks keep current for the click
 * handlers.
 */
public class MainActivity extends BaseActivity {
    /**
     * Delay in milliseconds before flipping away from the back side of easyFlipView; 15000 keeps
     * that side up for 15 s.
     */
    public static final int TIME_SHOW_ADS = 15000;
    /**
     * Delay in milliseconds before flipping away from the front side, so the front shows for 6 s
     * per cycle.
     */
    public static final int TIME_SHOW_TRACK = 6000;

    // mini player
    private RoundedImageView miniArt;
    private TextView miniTitle;
    private ImageView miniPlay;
    private TextView miniDescription;
    private SpinKitView miniLoading;
    private MediaSeekBar miniSeekBar;
    /**
     * Hidden together with the bottom navigation once the panel slides past 0.3, and also by
     * openSong when it opens the expanded player directly.
     */
    private RelativeLayout miniPlayer;

    //expand player
    private RelativeLayout expandPlayer;
    private RoundedImageView expandArt;
    private TextView expandTitle;
    private TextView expandDesc;
    private ImageView expandPlay;
    private ImageView shareSong;
    private SpinKitView expandLoading;
    private MediaSeekBar expandSeekBar;
    /**
     * Its listener is replaced on every metadata change, so a tap always acts on the track
     * currently shown.
     */
    private FavoriteButton favoriteBtn;
    private UnifiedNativeAdView expandNativeAdView;
    /**
     * Latest native ad from the view model; it is kept so the panel listener can inflate it again
     * on expand when it has video content.
     */
    private UnifiedNativeAd nativeAdRect;

    /**
     * Built in onCreate and started and stopped with onStart and onStop; its transport controls
     * can be null, which is why every control handler checks them and shows a toast.
     */
    private MediaBrowserHelper mMediaBrowserHelper;

    /**
     * Activity-scoped view model that carries the panel state, ads, the media controller and
     * notification bundles between this activity and its observers.
     */
    private MainActivityViewModel mainActivityViewModel;

    private BottomNavigationView bottomNavigationView;

    private EasyFlipView easyFlipView;

    private SlidingUpPanelLayout slidingPaneLayout;

    /**
     * Mirrors the last playback state and is true only for STATE_PLAYING; the two play buttons
     * read it to choose between pause and play.
     */
    boolean isPlaying = false;

    /**
     * Set in onConnected; until then next, previous, repeat and shuffle send nothing, while the
     * play buttons check only for transport controls.
     */
    boolean isConnected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingPaneLayout = findViewById(R.id.sliding_layout);
        RelativeLayout player = findViewById(R.id.player);
        miniPlayer = findViewById(R.id.mini_player);
        // The expanded player is looked up inside the player container rather than from the
        // activity root.
        expandPlayer = player.findViewById(R.id.expand_player);
        bottomNavigationView = findViewById(R.id.nav_view);
        easyFlipView = findViewById(R.id.layout_flip_view);

        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes, so ads and the controller survive recreation.
        mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);

        // Both setup calls fill the view fields that the panel, flip and media callbacks below
        // read, so they must run first.
        setUpMiniPlayer(miniPlayer);
        setUpExpandPlayer(expandPlayer);


        slidingPaneLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The test is strictly greater: at an offset of 0.5 the mini player and navigation
                // are hidden, and at exactly 0.3 they show again.
                if (slideOffset > 0.3) {
                    miniPlayer.setVisibility(View.INVISIBLE);
                    bottomNavigationView.setVisibility(View.INVISIBLE);
                } else {
                    miniPlayer.setVisibility(View.VISIBLE);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                mainActivityViewModel.setPanelState(newState);

                // The branch reads the layout's current state rather than newState, and both drive
                // the same decisions here.
                if (slidingPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

                    // disable interaction with sliding layout
                    slidingPaneLayout.setOnClickListener(null);

                    // Only a video ad is inflated again on expand; a null ad or one without video
                    // is left as it was first inflated.
                    if (nativeAdRect != null && nativeAdRect.getMediaContent().hasVideoContent()) {
                        AdHelper.inflateNativeExpand(expandNativeAdView, nativeAdRect);
                    }
                    // Removing the callback before posting keeps at most one flip pending, and the
                    // delay depends on which side is up: front waits 6 s, back 15 s.
                    if (easyFlipView.getCurrentFlipState() == EasyFlipView.FlipState.FRONT_SIDE) {
                        flipHandler.removeCallbacks(flipCallback);
                        flipHandler.postDelayed(flipCallback, TIME_SHOW_TRACK);
                    } else {
                        flipHandler.removeCallbacks(flipCallback);
                        flipHandler.postDelayed(flipCallback, TIME_SHOW_ADS);
                    }

                } else if (slidingPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // Collapsing cancels the pending flip; other states such as dragging leave any
                    // scheduled flip in place.
                    flipHandler.removeCallbacks(flipCallback);
                }
            }
        });

        mainActivityViewModel.getNativeAdRectLiveData().observe(this, nativeAd -> {
            if (nativeAd == null) {
                // With no ad, flipping is turned off so the timer cannot turn the view to its ad
                // side; the non-null case is handled by the observer in setUpExpandPlayer.
                easyFlipView.setFlipEnabled(false);
            }
        });
        // Flips happen only through flipCallback, never by touch.
        easyFlipView.setFlipOnTouch(false);
        // Each completed flip schedules the next one, so while the panel stays expanded the view
        // alternates 6 s front and 15 s back until the callback is removed.
        easyFlipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
            @Override
            public void onViewFlipCompleted(EasyFlipView easyFlipView, EasyFlipView.FlipState newCurrentSide) {
                if (newCurrentSide == EasyFlipView.FlipState.FRONT_SIDE) {
                    flipHandler.removeCallbacks(flipCallback);
                    flipHandler.postDelayed(flipCallback, TIME_SHOW_TRACK);
                } else {
                    flipHandler.removeCallbacks(flipCallback);
                    flipHandler.postDelayed(flipCallback, TIME_SHOW_ADS);
                }
            }
        });
        // The helper and its callback are set up here, but the connection starts in onStart, so
        // controller-dependent work waits for onConnected.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
        // Only the extras of the intent that created the activity are read, once, here.
        handleOpenFromNotification(getIntent());

        // sync local playlist to server
        Config config = SharedPrefHelper.getInstance(this).getConfig();
        // A sync flag of 1 queues a background job that uploads local playlists; any other value
        // skips it.
        if (config.getIsSyncEnabled() == 1) {
            SyncMyPlaylistsService.enqueueWork(this, new Intent(this, SyncMyPlaylistsService.class));
        }

        // migrate
        if (config.getIsMigrate() == 1) {
            // A migrate flag of 1 shows the migrate dialog each time the activity is created with
            // that config.
            showMigrateDialog();
        }
    }


    /**
     * The no-argument Handler binds to the looper of the creating thread, the main thread here, so
     * flips run on the UI thread.
     */
    private Handler flipHandler = new Handler();

    private Runnable flipCallback = new Runnable() {
        @Override
        public void run() {
            // Guards against the callback firing before the flip view is assigned.
            if (easyFlipView != null) {
                easyFlipView.flipTheView();
            }
        }
    };

    /**
     * Looks up the mini player controls and wires them to the shared transport controls and the
     * panel.
     */
    private void setUpMiniPlayer(RelativeLayout miniPlayer) {
        miniPlay = miniPlayer.findViewById(R.id.mini_play);
        miniLoading = miniPlayer.findViewById(R.id.mini_loading);
        ImageView miniPrevious = miniPlayer.findViewById(R.id.mini_previous);
        ImageView miniNext = miniPlayer.findViewById(R.id.mini_next);
        miniSeekBar = miniPlayer.findViewById(R.id.seek_bar);

        // Tapping the mini player toggles the panel between expanded and collapsed.
        miniPlayer.setOnClickListener(v -> {
            if (slidingPaneLayout != null) {
                if (slidingPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });

        // Play and pause depend on isPlaying, so a stale flag sends the opposite command until the
        // next state change corrects it.
        miniPlay.setOnClickListener(v -> {
            MediaControllerCompat.TransportControls controls = mMediaBrowserHelper.getTransportControls();
            if (controls == null) {
                Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            if (isPlaying) {
                mMediaBrowserHelper.getTransportControls().pause();
            } else {
                mMediaBrowserHelper.getTransportControls().play();
            }
        });

        // Before onConnected a tap on next does nothing and shows no message.
        miniNext.setOnClickListener(v -> {
            if (isConnected) {
                MediaControllerCompat.TransportControls controls = mMediaBrowserHelper.getTransportControls();
                if (controls == null) {
                    Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                mMediaBrowserHelper.getTransportControls().skipToNext();
            }

        });

        miniPrevious.setOnClickListener(v -> {
            if (isConnected) {
                MediaControllerCompat.TransportControls controls = mMediaBrowserHelper.getTransportControls();
                if (controls == null) {
                    Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                mMediaBrowserHelper.getTransportControls().skipToPrevious();
            }

        });

        miniTitle = miniPlayer.findViewById(R.id.mini_title);
        miniDescription = miniPlayer.findViewById(R.id.mini_description);
        miniArt = miniPlayer.findViewById(R.id.mini_art);

        // set loading icon
        Circle circle = new Circle();
        // The Circle spinner replaces the play icon while playback is buffering.
        miniLoading.setIndeterminateDrawable(circle);

    }


    /**
     * Wires the expanded player's controls, restores repeat and shuffle modes from preferences,
     * and attaches the native ad.
     */
    public void setUpExpandPlayer(RelativeLayout expandPlayer) {
        // Passing null still marks the view clickable, so taps on empty parts of the expanded
        // player are consumed here instead of reaching views behind it.
        expandPlayer.setOnClickListener(null);
        expandArt = expandPlayer.findViewById(R.id.expand_art);
        expandTitle = expandPlayer.findViewById(R.id.expand_title);
        expandDesc = expandPlayer.findViewById(R.id.expand_desc);
        expandPlay = expandPlayer.findViewById(R.id.expand_play);
        ImageView expandPrevious = expandPlayer.findViewById(R.id.expand_prev);
        ImageView expandNext = expandPlayer.findViewById(R.id.expand_next);
        expandLoading = expandPlayer.findViewById(R.id.expand_loading);
        RepeatButton repeatBtn = expandPlayer.findViewById(R.id.repeat);
        ShuffleButton shuffleBtn = expandPlayer.findViewById(R.id.shuffle);
        expandSeekBar = expandPlayer.findViewById(R.id.expand_seek_bar);
        TextView positionTxt = expandPlayer.findViewById(R.id.position_time);
        TextView durationTxt = expandPlayer.findViewById(R.id.duration);
        // The seek bar writes the current position and the duration into these two text views.
        expandSeekBar.setTimeView(positionTxt, durationTxt);
        favoriteBtn = expandPlayer.findViewById(R.id.favorite);
        shareSong = expandPlayer.findViewById(R.id.share_song);
        ImageView queueBtn = expandPlayer.findViewById(R.id.queue);
        expandNativeAdView = expandPlayer.findViewById(R.id.native_ad_container);


        // set loading icon
        DoubleBounce doubleBounce = new DoubleBounce();
        expandLoading.setIndeterminateDrawable(doubleBounce);

        expandPlay.setOnClickListener(v -> {
            if (mMediaBrowserHelper.getTransportControls() == null) {
                Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            if (isPlaying) {
                mMediaBrowserHelper.getTransportControls().pause();
            } else {
                mMediaBrowserHelper.getTransportControls().play();
            }
        });

        // Unlike previous, next checks the controls before the connection flag, so a missing
        // controller shows a toast even before connecting.
        expandNext.setOnClickListener(v -> {
            if (mMediaBrowserHelper.getTransportControls() == null) {
                Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            if (isConnected) {
                mMediaBrowserHelper.getTransportControls().skipToNext();
            }
        });

        expandPrevious.setOnClickListener(v -> {
            if (isConnected) {
                if (mMediaBrowserHelper.getTransportControls() == null) {
                    Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                mMediaBrowserHelper.getTransportControls().skipToPrevious();
            }
        });

        expandArt.setOnClickListener(v -> {
            Log.d("mylog", "nothing");
        });

        // The stored repeat mode, defaulting to REPEAT_MODE_ALL when none is saved, is shown on
        // the button before any connection exists.
        int current = SharedPrefHelper.getInstance(MainActivity.this).getRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        repeatBtn.setState(current);

        // The mode sent is read from the button itself, not from the lambda argument; before
        // connection a change updates only the button.
        repeatBtn.setListener(state -> {
            if (isConnected) {
                if (mMediaBrowserHelper.getTransportControls() == null) {
                    Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                mMediaBrowserHelper.getTransportControls().setRepeatMode(repeatBtn.getState());
            }
        });

        // Shuffle defaults to SHUFFLE_MODE_NONE when no mode is stored.
        int currentShuffle = SharedPrefHelper.getInstance(MainActivity.this).getShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
        shuffleBtn.setState(currentShuffle);
        shuffleBtn.setListener(state -> {
            if (isConnected) {
                if (mMediaBrowserHelper.getTransportControls() == null) {
                    Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                mMediaBrowserHelper.getTransportControls().setShuffleMode(shuffleBtn.getState());
            }
        });

        // The queue dialog needs a media controller, so it is refused with a toast until one
        // exists.
        queueBtn.setOnClickListener(v -> {
            if (mMediaBrowserHelper.getMediaController() == null) {
                Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            QueueDialog queueDialog = new QueueDialog();
            // The controller is handed over right after show, before the dialog's views are built.
            queueDialog.show(getSupportFragmentManager(), queueDialog.getTag());
            queueDialog.setMediaController(mMediaBrowserHelper.getMediaController());
            Event.logViewQueue(FirebaseAnalytics.getInstance(MainActivity.this));
        });

        // Keeps the ad so the panel listener can re-inflate it; MainActivityViewModel, which
        // outlives a recreated activity, releases it.
        mainActivityViewModel.getNativeAdRectLiveData().observe(this, nativeAd -> {
            // A non-null ad is stored for later re-inflation and inflated at once; null ads are
            // handled by the observer in onCreate.
            if (nativeAd != null) {
                this.nativeAdRect = nativeAd;
                Log.d("mylog", "inflate ad for expand player");
                AdHelper.inflateNativeExpand(expandNativeAdView, nativeAd);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Zero animation resources turn off the transition animation when the activity comes to
        // the front.
        overridePendingTransition(0, 0);
        // Starts the media browser connection; onConnected fires later with the controller.
        mMediaBrowserHelper.onStart();
        // Shows at most one interstitial per 200000 ms (3000 * 60 + 20000, i.e. 3 min 20 s) since
        // the stored foreground time, and that time is updated only when an ad is actually shown.
        // With no stored AppStats, nothing is shown. The observer answers this start only.
        mainActivityViewModel.getInterstitialAdMutableLiveData().observe(this, new Observer<InterstitialAd>() {
            @Override
            public void onChanged(InterstitialAd interstitialAd) {
                mainActivityViewModel.getInterstitialAdMutableLiveData().removeObserver(this);
                AppStats appStats = SharedPrefHelper.getInstance(MainActivity.this).getAppStats();
                if (appStats == null) return;
                long currentTime = new Date().getTime();
                // If the stored time is 1,000,000 ms and now is 1,150,000, the 150,000 ms gap is
                // too short and nothing happens; at 1,200,000 the ad shows and 1,200,000 is saved.
                if (currentTime - appStats.getLastTimeForeground() >= (3000 * 60 + 20000)) {
                    appStats.setLastTimeForeground(currentTime);
                    SharedPrefHelper.getInstance(MainActivity.this).saveAppStats(appStats);
                    AdHelper.showInterstitialAd(interstitialAd, MainActivity.this);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The seek bars are disconnected so they stop tracking the controller while stopped; they
        // receive one again in onConnected.
        mMediaBrowserHelper.onStop();
        expandSeekBar.disconnectController();
        miniSeekBar.disconnectController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared QueueManager singleton when this activity goes away.
        QueueManager.getInstance().clear();
        try {
            // Cancels a pending flip so the callback does not run on a destroyed activity.
            flipHandler.removeCallbacks(flipCallback);
        } catch (Exception e) {
        }
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; only a second press, or a press with the panel
        // not expanded, reaches the default handling.
        if (slidingPaneLayout != null && slidingPaneLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Customize the connection to our {@link MusicService}.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        /**
         * Binds the helper to MusicService as its media browser service.
         */
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
            // The flag is set before the seek bars and view model get the controller, so handlers
            // reacting to the view model already see a connection.
            isConnected = true;
            expandSeekBar.setMediaController(mediaController);
            miniSeekBar.setMediaController(mediaController);
            // Publishing the controller releases any observer waiting in openSong to start its
            // song.
            mainActivityViewModel.setMediaControllerMutableLiveData(mediaController);
        }

        @Override
        protected void onChildrenLoaded(String parentId,
                                        List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            final MediaControllerCompat mediaController = getMediaController();
            if (mediaController == null) {
                Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            // Registering the controller with the activity routes its media keys and volume keys
            // to this session.
            MediaControllerCompat.setMediaController(MainActivity.this, mediaController);
            // Each loaded child is appended to the session queue in the order given.
            for (MediaBrowserCompat.MediaItem mediaItem : children) {
                mediaController.addQueueItem(mediaItem.getDescription());
            }

            // Call prepare now so pressing play just works.
            mediaController.getTransportControls().prepare();
        }
    }

    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {

            // A null state counts as not playing.
            isPlaying = playbackState != null &&
                    playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
            if (playbackState != null) {
                // Buffering swaps the mini play icon for its spinner and fades the expanded play
                // icon, which stays in place because only its alpha changes.
                if (playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING) {
                    miniPlay.setVisibility(View.INVISIBLE);
                    expandPlay.animate().alpha(0);
                    miniLoading.setVisibility(View.VISIBLE);
                    expandLoading.setVisibility(View.VISIBLE);
                } else {
                    miniPlay.setVisibility(View.VISIBLE);
                    expandPlay.animate().alpha(1);
                    miniLoading.setVisibility(View.INVISIBLE);
                    expandLoading.setVisibility(View.INVISIBLE);
                    // Only paused and playing change the icons; other states keep whichever icon
                    // was last set.
                    if (playbackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
                        miniPlay.setImageResource(R.drawable.ic_mini_play);
                        expandPlay.setImageResource(R.drawable.ic_expand_play);
                    } else if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        miniPlay.setImageResource(R.drawable.ic_mini_pause);
                        expandPlay.setImageResource(R.drawable.ic_expand_pause);
                    }
                }

                // show ads
                if (playbackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
                    final AppStats appStats = SharedPrefHelper.getInstance(MainActivity.this).getAppStats();
                    if (appStats == null) return;
                    appStats.setNumberOfPaused(appStats.getNumberOfPaused() + 1);
                    appStats.setPausedCounter(appStats.getPausedCounter() + 1);
                    SharedPrefHelper.getInstance(MainActivity.this).saveAppStats(appStats);
                    // The observer answers this pause only.
                    mainActivityViewModel.getInterstitialAdMutableLiveData().observe(MainActivity.this, new Observer<InterstitialAd>() {
                        @Override
                        public void onChanged(InterstitialAd interstitialAd) {
                            mainActivityViewModel.getInterstitialAdMutableLiveData().removeObserver(this);
                            // The fifth pause since the last reset reaches 5, shows the ad and
                            // saves the counter as 0; pauses six to nine after that show nothing.
                            if (appStats.getPausedCounter() >= 5) {
                                appStats.setPausedCounter(0);
                                SharedPrefHelper.getInstance(MainActivity.this).saveAppStats(appStats);
                                AdHelper.showInterstitialAd(interstitialAd, MainActivity.this);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            if (metadata != null) {
                MediaDescriptionCompat description = metadata.getDescription();
                miniTitle.setText(description.getTitle());
                miniDescription.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));
                // The mini art loads from the description icon URI, while the expanded art below
                // uses the ART_URI key, so the two can differ.
                Picasso.get()
                        .load(description.getIconUri())
                        .placeholder(R.drawable.placeholder_song)
                        .into(miniArt);

                expandTitle.setText(description.getTitle());

                Picasso.get()
                        .load(metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI))
                        .placeholder(R.drawable.placeholder_song)
                        .into(expandArt);

                expandDesc.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));

                // One PlaylistSong pairing this media id with playlist 1 serves the lookup, the
                // removal and the insert, so all three address the same entry.
                final PlaylistSong playlistSong = new PlaylistSong(description.getMediaId(), 1);
                // set up to set favourite icon
                GetPlaylistSong getPlaylistSong = new GetPlaylistSong(MainActivity.this, playlistSong, storedPlaylistSong -> {
                    if (storedPlaylistSong == null) {

                        favoriteBtn.setState(false);
                    } else {

                        favoriteBtn.setState(true);
                    }
                });
                getPlaylistSong.execute();

                // set up favourite button
                final Song song = new Song();
                song.setId(description.getMediaId());
                song.setStreamUrl(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
                song.setTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                song.setDescription(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));
                song.setArtworkUrl(metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI));
                song.setStreamType(metadata.getString("android.media.metadata.MEDIA_STREAM_TYPE"));
                song.setMediaType(metadata.getString("android.media.metadata.MEDIA_TYPE"));
                song.setDuration((int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
                song.setIsLocal((int) metadata.getLong("android.media.metadata.MEDIA_LOCAL"));

                // Setting a new listener per track drops the previous track's song and playlist
                // entry.
                favoriteBtn.setListener(isFavorite -> {

                    // Unfavoriting removes only the playlist link; favoriting stores the song
                    // first and then the link.
                    if (!isFavorite) {
                        // remove playlist_song in database
                        mainActivityViewModel.removePlaylistSong(playlistSong);
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();
                    } else {
                        // add playlist_song to database
                        mainActivityViewModel.insertSong(song);
                        mainActivityViewModel.insertPlaylistSong(playlistSong);
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                        // count favorites and songs added to local storage
                        final AppStats appStats = SharedPrefHelper.getInstance(MainActivity.this).getAppStats();

                        if (appStats != null) {
                            appStats.setNumberOfFavorite(appStats.getNumberOfFavorite() + 1);
                            appStats.setAddSongToLocalCounter(appStats.getAddSongToLocalCounter() + 1);
                            SharedPrefHelper.getInstance(MainActivity.this).saveAppStats(appStats);
                            final long currentTime = new Date().getTime();
                            // The rate dialog can appear from the third favorite on (3 > 2), once
                            // the stored minimum date has passed.
                            if (appStats.getNumberOfFavorite() > 2 && appStats.getRateDialogMinDateToShow() <= currentTime) {
                                RateDialog rateDialog = new RateDialog(MainActivity.this,  true);
                                rateDialog.show();
                            }

                            mainActivityViewModel.getInterstitialAdMutableLiveData().observe(MainActivity.this, interstitialAd -> {
                                // The tenth favorite since the last reset reaches 10, shows the ad
                                // and resets the counter to 0.
                                if (appStats.getAddSongToLocalCounter() >= 10) {
                                    appStats.setAddSongToLocalCounter(0);
                                    SharedPrefHelper.getInstance(MainActivity.this).saveAppStats(appStats);
                                    AdHelper.showInterstitialAd(interstitialAd, MainActivity.this);
                                }
                            });
                        }

                        Event.logFavoriteSong(FirebaseAnalytics.getInstance(MainActivity.this), song.getId(), song.getTitle());
                        RequestService.getInstance(null).increaseFavorite(song.getId());
                    }
                });

                // background gradient
                int size = (int) getResources().getDimension(R.dimen.image_size);
                if (metadata.getDescription().getIconUri() != null) {
                    Color.loadBgBannerAverage(size, expandPlayer,
                            metadata.getDescription().getIconUri().toString());
                }

                // share button
                shareSong.setOnClickListener(v -> {
                    Helper.shareSong(song, new WeakReference<>(MainActivity.this));
                    final AppStats appStats = SharedPrefHelper.getInstance(MainActivity.this).getAppStats();
                    if (appStats != null) {
                        appStats.setNumberOfSongShare(appStats.getNumberOfSongShare() + 1);
                        appStats.setSharedSongCounter(appStats.getSharedSongCounter() + 1);
                        SharedPrefHelper.getInstance(MainActivity.this).saveAppStats(appStats);
                        final long currentTime = new Date().getTime();
                        // The modulo makes the dialog eligible on shares 3, 6, 9 and so on, still
                        // subject to the minimum date.
                        if (appStats.getNumberOfSongShare() % 3 == 0 && appStats.getRateDialogMinDateToShow() <= currentTime) {
                            RateDialog rateDialog = new RateDialog(MainActivity.this,  true);
                            rateDialog.show();
                        }

                        // show ad
                        new ViewModelProvider(MainActivity.this).get(MainActivityViewModel.class)
                                .getInterstitialAdMutableLiveData().observe(MainActivity.this, interstitialAd -> {
                            // The test is strictly greater, so the sixth share since the last
                            // reset shows the ad, unlike the pause rule, which fires at 5.
                            if (appStats.getSharedSongCounter() > 5) {
                                appStats.setSharedSongCounter(0);
                                SharedPrefHelper.getInstance(MainActivity.this).saveAppStats(appStats);
                                AdHelper.showInterstitialAd(interstitialAd, MainActivity.this);
                            }
                        });
                    }

                    Event.logShareSong(FirebaseAnalytics.getInstance(MainActivity.this), song.getId(), song.getTitle());
                });
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);

        }
    }

    public SlidingUpPanelLayout getSlidingPaneLayout() {
        return slidingPaneLayout;
    }


    /**
     * The type extra decides the target: the playlist value opens a playlist and any other
     * non-null value is treated as a song; any exception, such as a bad number, is swallowed,
     * leaving the screen unchanged.
     */
    private void handleOpenFromNotification(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String from = bundle.getString("type");
                if (from == null) {
                    return;
                }
                if (from.equals(NotificationType.PLAYLIST.getValue())) {
                    openPlaylist(bundle);
                } else {
                    openSong(bundle);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * The id is required and parsed to an int before anything reaches the view model, so a missing
     * id returns and a non-numeric one throws to the caller's catch.
     */
    private void openPlaylist(Bundle bundle) {
        Bundle data = new Bundle();
        String id = bundle.getString("id");
        String name = bundle.getString("name");
        String thumbnail = bundle.getString("thumbnail");
        if (id == null) {
            return;
        }
        // An id extra of "42" is stored as the int 42 under the same key.
        data.putInt("id", Integer.parseInt(id));
        data.putString("name", name);
        data.putString("thumbnail", thumbnail);
        mainActivityViewModel.setNotificationBundleLiveData(data);
    }

    /**
     * Builds a single Song from string extras; a missing or non-numeric duration makes parseInt
     * throw before the panel or playback is touched.
     */
    private void openSong(Bundle bundle) {
        String id = bundle.getString("id");
        String title = bundle.getString("title");
        String desc = bundle.getString("description");
        String streamUrl = bundle.getString("stream_url");
        String streamType = bundle.getString("stream_type");
        String mediaType = bundle.getString("media_type");
        String artworkUrl = bundle.getString("artwork_url");
        String duration = bundle.getString("duration");

        Song song = new Song();
        song.setId(id);
        song.setTitle(title);
        song.setDescription(desc);
        song.setStreamUrl(streamUrl);
        song.setStreamType(streamType);
        song.setMediaType(mediaType);
        song.setArtworkUrl(artworkUrl);
        song.setDuration(Integer.parseInt(duration));

        List<Song> songs = new ArrayList<>();
        songs.add(song);

        // The mini player and navigation are hidden at once instead of waiting for the slide
        // listener's 0.3 threshold.
        slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        miniPlayer.setVisibility(View.INVISIBLE);
        bottomNavigationView.setVisibility(View.INVISIBLE);

        // Playback waits until the view model holds a media controller, which is set in
        // onConnected; the queue is a single song, started once, at index 0.
        mainActivityViewModel.getMediaControllerMutableLiveData().observe(this, new Observer<MediaControllerCompat>() {
            @Override
            public void onChanged(MediaControllerCompat mediaController) {
                // Removing the observer first means only the first controller starts the song,
                // even if a later connection publishes another.
                mainActivityViewModel.getMediaControllerMutableLiveData().removeObserver(this);
                QueueManager.getInstance().handleSaveQueueAndPlaySong(MainActivity.this, songs, 0);
            }
        });
    }


    /**
     * Shows the migrate dialog with a listener attached for close, more and ok.
     */
    public void showMigrateDialog() {

        MigrateDialog migrateDialog = new MigrateDialog(this);
        migrateDialog.setListener(new MigrateDialog.DialogListener() {
            @Override
            public void onClose() {

            }

            @Override
            public void onMore() {

            }

            @Override
            public void onOk() {

            }
        });
        migrateDialog.show();
    }

}
