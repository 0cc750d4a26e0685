/*
 * Sends user actions to Firebase Analytics under fixed event names, each method building a Bundle
 * of parameters for one event. Song events carry the song id and title, adding to a playlist also
 * carries the playlist name, the rating flow has separate events for opening, stars chosen, later
 * and never, and policy events carry an action name. Callers pass in the FirebaseAnalytics
 * instance. Events without parameters still send an empty Bundle.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Event {

    /**
     * Event names as they appear in Analytics; renaming one starts a new series of events there
     * instead of adding to the old one.
     */
    private static final String FAVORITE_SONG = "favorite_song";
    private static final String ADD_TO_MY_PLAYLIST = "add_to_my_playlist";
    private static final String SHARE_SONG = "share_song";
    private static final String OPEN_RATE = "open_rate";
    private static final String RATE_STARS = "rate_stars";
    private static final String RATE_LATER = "rate_later";
    private static final String RATE_NEVER = "rate_never";
    /**
     * Parameter key used only by the stars event.
     */
    private static final String PARAM_STARS_VALUE = "stars_value";
    private static final String VIEW_QUEUE = "view_queue";
    private static final String POLICY_ACTION = "policy_action";
    private static final String PARAM_ACTION_NAME = "action_name";

    /**
     * Public so callers can pass it to logPolicyAction as the action name.
     */
    public static final String POLICY_ACTION_CREATE_MY_PLAYLIST = "create_my_playlist";

    /**
     * Parameter keys shared by the favourite, share and add-to-playlist events.
     */
    private static final String PARAM_SONG_ID = "song_id";
    private static final String PARAM_SONG_TITLE = "song_title";
    private static final String PARAM_PLAYLIST_NAME = "playlist_name";

    public static void logFavoriteSong(FirebaseAnalytics firebaseAnalytics,
                                       String id, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SONG_ID, id);
        bundle.putString(PARAM_SONG_TITLE, title);
        firebaseAnalytics.logEvent(FAVORITE_SONG, bundle);
    }

    public static void logAddToMyPlaylist(FirebaseAnalytics firebaseAnalytics,
                                          String songId, String songTitle, String playlistName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SONG_ID, songId);
        bundle.putString(PARAM_SONG_TITLE, songTitle);
        bundle.putString(PARAM_PLAYLIST_NAME, playlistName);
        firebaseAnalytics.logEvent(ADD_TO_MY_PLAYLIST, bundle);
    }

    public static void logShareSong(FirebaseAnalytics firebaseAnalytics,
                                       String id, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SONG_ID, id);
        bundle.putString(PARAM_SONG_TITLE, title);
        firebaseAnalytics.logEvent(SHARE_SONG, bundle);
    }


    public static void logOpenRate(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(OPEN_RATE, bundle);
    }


    public static void logRateStars(FirebaseAnalytics firebaseAnalytics,
                                    float stars) {
        Bundle bundle = new Bundle();
        // Stored as a float, so fractional ratings such as 3.5 are kept.
        bundle.putFloat(PARAM_STARS_VALUE, stars);
        firebaseAnalytics.logEvent(RATE_STARS, bundle);
    }


    public static void logRateLater(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(RATE_LATER, bundle);
    }

    public static void logRateNever(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(RATE_NEVER, bundle);
    }

    public static void logViewQueue(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(VIEW_QUEUE, bundle);
    }

    public static void logPolicyAction(FirebaseAnalytics firebaseAnalytics, String action) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ACTION_NAME, action);
        firebaseAnalytics.logEvent(POLICY_ACTION, bundle);
    }
}
