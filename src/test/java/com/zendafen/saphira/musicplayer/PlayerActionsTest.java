/*
 * Drives MainActivity under Robolectric to check the player's favourite heart, sharing, the song
 * options dialog with its add-to-playlist flow, and the rate dialog's rules for when it may appear
 * again. Each test starts from setUp, which stores the shared test config in the preferences, then
 * launches the activity through PlaybackTest helpers and clicks real views. Results are read back
 * from three places: the Room database through db, the stored AppStats in the preferences, and the
 * intents and toasts Robolectric records. getNextStartedActivity takes intents off a queue, so
 * each share or store intent is asserted once, in the order it was started.
 */
package com.zendafen.saphira.musicplayer;

import static com.zendafen.saphira.musicplayer.PlaybackTest.check;
import static com.zendafen.saphira.musicplayer.PlaybackTest.findFragment;
import static com.zendafen.saphira.musicplayer.PlaybackTest.row;
import static com.zendafen.saphira.musicplayer.PlaybackTest.serverCount;
import static com.zendafen.saphira.musicplayer.PlaybackTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.room.AppDatabase;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dialog.PlaylistListDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.RateDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SongOptionsDialog;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourite from the player, share a song, song options and the rate dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. The long suffix keeps the product
     * in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    Application app;
    SharedPrefHelper prefs;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPrefHelper.getInstance(app);
        // Every test sees the same Config, parsed from the JSON in PlaybackTest.CONFIG, before any
        // activity is launched.
        prefs.saveConfig(new Gson().fromJson(PlaybackTest.CONFIG, Config.class));
    }

    /** Runs a Room query off the main thread, as Room wants. */
    <T> T db(Function<AppDatabase, T> query) {
        // supplyAsync runs the query on the common ForkJoinPool, and join blocks the test thread
        // until it returns. A failure in the query surfaces as an unchecked CompletionException.
        return CompletableFuture.supplyAsync(() -> query.apply(AppDatabase.getAppDatabase(app))).join();
    }

    boolean inPlaylist(String songId, int playlistId) {
        // The DAO gives null when the song has no row in that playlist, so a non-null result means
        // membership.
        return db(d -> d.playlistSongDao().get(songId, playlistId)) != null;
    }

    String serverId(String title) {
        // Reads the id field of the server's song object for this title. The tests use it to look
        // up local rows.
        return PlaybackTest.serverSong(title).get("id").getAsString();
    }

    /** The view of the shown dialog fragment of this type. */
    View dialog(MainActivity activity, Class<? extends DialogFragment> type) {
        // Both the fragment and its view are required, since a dialog fragment has a null view
        // until it has created one. The lookup is then repeated to return that view.
        check(() -> findFragment(activity.getSupportFragmentManager(), type) != null
                && findFragment(activity.getSupportFragmentManager(), type).getView() != null);
        return findFragment(activity.getSupportFragmentManager(), type).getView();
    }

    /** The activity started last is a chooser wrapping a plain-text send of the song. */
    void assertSharedSong(String title) {
        // Takes the next started intent from Robolectric's queue, so each share needs its own
        // call.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the start of the shared text is checked, so anything after the title is allowed.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(title));
    }

    // ---- favourite from the player ----

    @Test
    public void heartAddsAndRemovesTheFavouriteAndTheThirdAsksForARating() {
        // Two favourites are stored beforehand, so the click below makes the third, the count at
        // which the rate dialog shows.
        AppStats stats = new AppStats(System.currentTimeMillis());
        stats.setNumberOfFavorite(2);
        MainActivity activity = PlaybackTest.launch(stats);
        String title = PlaybackTest.playChartSong(activity, 0);
        String id = serverId(title);
        int favourites = serverCount(title, "favorite_count");
        // No dialog is up before the heart is tapped, so the one seen after it comes from the
        // favourite.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.favorite).performClick();
        check(() -> inPlaylist(id, AppDatabase.FAVORITES_PLAYLIST_ID));
        // The song row itself is saved, not just the playlist link, and it keeps the played title.
        assertEquals(title, db(d -> d.songDao().getByIds(Collections.singletonList(id))).get(0).getTitle());
        assertEquals(activity.getString(R.string.added_to_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(3, prefs.getAppStats().getNumberOfFavorite());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog && ShadowDialog.getLatestDialog().isShowing());
        // The server's favourite counter is read before and after, so only an increase is
        // required, not an exact value.
        check(() -> serverCount(title, "favorite_count") > favourites);

        // A second tap on the same heart toggles it back and removes the link.
        activity.findViewById(R.id.favorite).performClick();
        check(() -> !inPlaylist(id, AppDatabase.FAVORITES_PLAYLIST_ID));
        assertEquals(activity.getString(R.string.remove_from_favorite), ShadowToast.getTextOfLatestToast());
    }

    // ---- share a song ----

    @Test
    public void playerShareOpensAChooserWithTheSongAndCountsIt() {
        // Fresh stats start the share counter at zero, so one share should leave it at one.
        MainActivity activity = PlaybackTest.launch(new AppStats(System.currentTimeMillis()));
        String title = PlaybackTest.playChartSong(activity, 0);
        activity.findViewById(R.id.share_song).performClick();
        assertSharedSong(title);
        assertEquals(1, prefs.getAppStats().getNumberOfSongShare());
    }

    // ---- song options ----

    @Test
    public void chartSongOptionsAddToFavouritesAndToANewPlaylist() {
        MainActivity activity = PlaybackTest.launch(new AppStats(System.currentTimeMillis()));
        RecyclerView chart = activity.findViewById(R.id.chart_list);
        String title = text(row(chart, 0), R.id.title);
        String id = serverId(title);
        int favourites = serverCount(title, "favorite_count");

        row(chart, 0).findViewById(R.id.options).performClick();
        View options = dialog(activity, SongOptionsDialog.class);
        assertEquals(title, text(options, R.id.title));
        // Remove from recent is hidden for a chart song; the recent-list test expects it visible.
        assertEquals(View.GONE, options.findViewById(R.id.btn_remove_from_recent).getVisibility());
        options.findViewById(R.id.btn_add_to_favorite).performClick();
        check(() -> inPlaylist(id, AppDatabase.FAVORITES_PLAYLIST_ID));
        check(() -> serverCount(title, "favorite_count") > favourites);

        // The row is looked up again rather than reused, and the same song goes on to a new
        // playlist.
        addToANewPlaylist(activity, row(chart, 0), id);
    }

    /**
     * Add to: the list dialog creates a playlist and, the only dialog left open, lists it; a tap
     * adds the song there.
     */
    void addToANewPlaylist(MainActivity activity, View songRow, String id) {
        // Opens the row's options again, then goes through the list dialog to the save dialog, so
        // three dialogs are stacked at once.
        songRow.findViewById(R.id.options).performClick();
        dialog(activity, SongOptionsDialog.class).findViewById(R.id.btn_add_to_playlist).performClick();
        View list = dialog(activity, PlaylistListDialog.class);
        list.findViewById(R.id.btn_create_playlist).performClick();
        View save = dialog(activity, SaveMyPlaylistDialog.class);
        ((EditText) save.findViewById(R.id.playlist_name)).setText("Road mix");
        save.findViewById(R.id.btn_ok).performClick();
        // The list dialog's view was captured before the save dialog opened, and its recycler is
        // checked after the save.
        RecyclerView playlists = list.findViewById(R.id.playlist_list);
        check(() -> playlists.getChildCount() == 1 && "Road mix".equals(text(row(playlists, 0), R.id.title))
                && ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 1);
        List<Playlist> stored = db(d -> d.playlistDao().getAll());
        // The newest playlist is taken to be the last one getAll returns. Its id is what the song
        // must be linked to.
        int playlistId = stored.get(stored.size() - 1).getId();
        row(playlists, 0).findViewById(R.id.container).performClick();
        check(() -> inPlaylist(id, playlistId));
        assertEquals(activity.getString(R.string.added_to_my_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverPlaylistSongOptionsAddToANewPlaylist() {
        MainActivity activity = PlaybackTest.launch(new AppStats(System.currentTimeMillis()));
        // The home playlist list is expected to hold four rows. Its third row opens the Road Trip
        // screen with three songs, Night Drive first.
        TabUi.row(TabUi.rows(activity.findViewById(R.id.playlist_list), 4), 2).performClick();
        RecyclerView songs = TabUi.playlistScreen(activity, "Road Trip", 3);
        addToANewPlaylist(activity, TabUi.row(songs, 0), serverId("Night Drive"));
    }

    @Test
    public void recentSongOptionsShareAndRemoveFromRecent() {
        // k2 is added after k1 and the recent list shows it first, so row 0 below is the song that
        // gets removed.
        Song kept = PlaybackTest.song("k1"), removed = PlaybackTest.song("k2");
        prefs.addRecentSong(kept);
        prefs.addRecentSong(removed);
        MainActivity activity = PlaybackTest.launch(new AppStats(System.currentTimeMillis()));
        RecyclerView recent = activity.findViewById(R.id.recent_list);
        check(() -> recent.getChildCount() == 2);

        row(recent, 0).findViewById(R.id.options).performClick();
        View options = dialog(activity, SongOptionsDialog.class);
        assertEquals(removed.getTitle(), text(options, R.id.title));
        options.findViewById(R.id.btn_share).performClick();
        assertSharedSong(removed.getTitle());

        // The options view captured before sharing is reused here for the remove button.
        assertEquals(View.VISIBLE, options.findViewById(R.id.btn_remove_from_recent).getVisibility());
        options.findViewById(R.id.btn_remove_from_recent).performClick();
        // The removal is already in the preferences here, while the list on screen is awaited
        // through check.
        assertEquals(Collections.singletonList(kept.getTitle()), PlaybackTest.titles(prefs.getRecentSongs()));
        check(() -> recent.getChildCount() == 1 && kept.getTitle().equals(text(row(recent, 0), R.id.title)));
    }

    // ---- rate dialog ----

    /** Shows a rate dialog over a plain activity, with no rate date stored and this many auto opens. */
    RateDialog rate(boolean autoOpen, int autoOpens) {
        // A fresh AppStats has no rate date, so getRateDialogMinDateToShow reads 0 until the
        // dialog stores one.
        AppStats stats = new AppStats(System.currentTimeMillis());
        stats.setNumberOfRateDialogAutoOpen(autoOpens);
        prefs.saveAppStats(stats);
        // A plain Activity, built and set up by Robolectric, hosts the dialog, so no MainActivity
        // state takes part.
        RateDialog dialog = new RateDialog(Robolectric.buildActivity(Activity.class).setup().get(), autoOpen);
        dialog.show();
        return dialog;
    }

    /** The dialog has closed; returns the days from now to the date it may show again. */
    double daysToNextShow(RateDialog dialog) {
        assertFalse(dialog.isShowing());
        // Converts the stored millisecond date into days from now. For a date 100 days ahead:
        // 8,640,000,000 / 86,400,000 = 100, less the time passed since it was stored.
        return (prefs.getAppStats().getRateDialogMinDateToShow() - System.currentTimeMillis()) / (double) DAY;
    }

    @Test
    public void rateDialogStarsLaterNeverAndBackSetWhenItMayShowAgain() {
        // Four stars or more open the store page; the next showing is 100 days away.
        RateDialog dialog = rate(true, 0);
        // With no earlier automatic showings the Never button stays hidden, and this opening
        // raises the stored count from 0 to 1.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_never).getVisibility());
        assertEquals(1, prefs.getAppStats().getNumberOfRateDialogAutoOpen());
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        // Setting four stars starts a view intent at the market URI for this app's package.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        // The tolerance of 0.05 day, about 72 minutes, absorbs the time between the dialog storing
        // the date and this read.
        assertEquals(100, daysToNextShow(dialog), 0.05);

        // Fewer stars show the toast instead.
        dialog = rate(true, 1);
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(3);
        // Three stars start no activity; null means the queue is empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("We will try our best to improve your expectations", ShadowToast.getTextOfLatestToast());
        assertEquals(100, daysToNextShow(dialog), 0.05);

        // Later: three days when it opened by itself, no date when opened by hand.
        dialog = rate(true, 1);
        dialog.findViewById(R.id.btn_later).performClick();
        // The tighter tolerance of 0.01 day is about 14 minutes.
        assertEquals(3, daysToNextShow(dialog), 0.01);
        dialog = rate(false, 1);
        dialog.findViewById(R.id.btn_later).performClick();
        assertFalse(dialog.isShowing());
        // Opened by hand, Later leaves the date at the 0 that rate stored.
        assertEquals(0, prefs.getAppStats().getRateDialogMinDateToShow());

        // Never, offered from the second automatic showing on: 100 days. Back: one day.
        dialog = rate(true, 1);
        // One earlier automatic showing makes this the second, which shows the Never button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_never).getVisibility());
        dialog.findViewById(R.id.btn_never).performClick();
        assertEquals(100, daysToNextShow(dialog), 0.05);
        dialog = rate(true, 1);
        // Back is sent as a key-down event straight to the dialog. It closes the dialog and stores
        // a date one day ahead.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, daysToNextShow(dialog), 0.01);
    }
}
