/*
 * Opens the profile tab of MainActivity under Robolectric and works through its favourites and
 * my-playlists pages, the see-all favourites screen, the rate button and the single-playlist
 * screen. Data is put in place first: TabUi.prepare sets up the preferences, and store and
 * storePlaylist fill the local Room tables. For signed-in cases, TabUi.sync registers songs or
 * playlists with the server under a token and an install time. Both profile tab lists have a
 * header row at position 0, so their row counts include it and content starts at row 1. Removals
 * are checked on screen and, where a token exists, at the server through TabUi.removedAtServer.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dialog.RateDialog;
import com.zendafen.saphira.musicplayer.ui.myPlaylist.MyPlaylistFragment;
import com.zendafen.saphira.musicplayer.ui.profile.ProfileFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile's favourites and my-playlists tabs, see-all favourites and the rate button,
 * removals sent to the server for a signed-in user, and the my-playlist screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Stores the songs locally in the playlist, in order (so the last is listed first). */
    private static void store(int playlistId, Song... songs) throws InterruptedException {
        // Each song row is inserted before the link that points at it.
        TabUi.db(db -> {
            for (Song song : songs) {
                db.songDao().insert(song);
                db.playlistSongDao().insert(new PlaylistSong(song.getId(), playlistId));
            }
        });
    }

    private static int storePlaylist(String name) throws InterruptedException {
        // A one-element array lets the lambda hand the new id back, since a lambda cannot assign a
        // local variable.
        int[] id = new int[1];
        // insert returns the new row id as a long, narrowed here to int for use as a playlist id.
        TabUi.db(db -> id[0] = (int) db.playlistDao().insert(new Playlist(name)));
        return id[0];
    }

    private static ProfileFragment profile(MainActivity main) {
        TabUi.tab(main, R.id.navigation_profile);
        return TabUi.await(main, R.id.nav_host_profile, ProfileFragment.class);
    }

    /** The list of the profile's tab (0 favourites, 1 my playlists), that tab selected. */
    private static RecyclerView tabList(ProfileFragment profile, int position) {
        ((TabLayout) profile.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, which is how
        // the selected page is found.
        Fragment page = profile.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        // The page must have a view that is on screen before its list is read.
        assertTrue(Host.waitFor(() -> page.getView() != null && page.getView().isShown()));
        return page.getView().findViewById(R.id.item_rv);
    }

    private static String title(Fragment screen) {
        return ((TextView) screen.getView().findViewById(R.id.playlist_title)).getText().toString();
    }

    @Test
    public void favouritesHeaderPlaysAll() throws Exception {
        SharedPrefHelper prefs = TabUi.prepare(1);
        // Night Drive is stored last, so it is listed first, at row 1 under the header.
        store(1, TabUi.song("1001", "Morning Light"), TabUi.song("1002", "Night Drive"));
        MainActivity main = TabUi.open();
        RecyclerView favourites = TabUi.rows(tabList(profile(main), 0), 3);
        assertEquals("Night Drive", TabUi.title(favourites, 1));

        // Row 0 is the header. Tapping it plays the list from its first song and queues both
        // favourites.
        TabUi.row(favourites, 0).performClick();
        assertTrue(TabUi.playing(main, "Night Drive"));
        assertEquals(2, prefs.getQueue().size());
    }

    @Test
    public void favouriteSharedThenRemovedHereAndAtTheServer() throws Exception {
        TabUi.prepare(1);
        String token = TabUi.signIn();
        // nanoTime makes the song id and install time differ on each run, so earlier server
        // records cannot match.
        String id = "tb-fav-" + System.nanoTime();
        long installTime = System.nanoTime();
        // The server reports one added song for the sync.
        assertEquals(1, TabUi.sync(token, installTime, 1, id).get("added_songs").getAsInt());
        store(1, TabUi.song(id, "Paper Boats"));
        MainActivity main = TabUi.open();
        // Two rows: the header and the one favourite.
        RecyclerView favourites = TabUi.rows(tabList(profile(main), 0), 2);

        TabUi.row(favourites, 1).findViewById(R.id.options).performClick();
        TabUi.dialogView(R.id.btn_share).performClick();
        assertTrue(TabUi.shared(main).startsWith("Paper Boats"));

        TabUi.row(favourites, 1).findViewById(R.id.options).performClick();
        TabUi.dialogView(R.id.btn_remove).performClick();
        // Waiting for a single row means only the header is left.
        TabUi.rows(favourites, 1);
        assertEquals(main.getString(R.string.remove_from_favorite), ShadowToast.getTextOfLatestToast());
        assertTrue(TabUi.removedAtServer(token, installTime, 1, id, "added_songs"));
    }

    @Test
    public void myPlaylistsHeaderCreatesAndOptionsRemoveAfterConfirmHereAndAtTheServer() throws Exception {
        SharedPrefHelper prefs = TabUi.prepare(1);
        String token = TabUi.signIn();
        int id = storePlaylist("Old");
        long installTime = prefs.getAppStats().getInstallTime();
        // The server holds the Old playlist, with song 1001, under this install time, so its
        // removal can be checked there later.
        TabUi.sync(token, installTime, id, "1001");
        MainActivity main = TabUi.open();
        RecyclerView playlists = TabUi.rows(tabList(profile(main), 1), 2);

        TabUi.row(playlists, 1).findViewById(R.id.options).performClick();
        TabUi.dialogView(R.id.btn_remove).performClick();
        // Cancel in the confirmation keeps Old, as the next row count shows.
        TabUi.dialogView(R.id.btn_cancel).performClick();

        // The header creates a playlist; it is stored after any removal the cancel had started.
        TabUi.row(playlists, 0).performClick();
        ((EditText) TabUi.dialogView(R.id.playlist_name)).setText("New");
        TabUi.dialogView(R.id.btn_ok).performClick();
        // Three rows: the header, Old, then New.
        TabUi.rows(playlists, 3);
        assertEquals("Old", TabUi.title(playlists, 1));
        assertEquals("New", TabUi.title(playlists, 2));

        TabUi.row(playlists, 1).findViewById(R.id.options).performClick();
        TabUi.dialogView(R.id.btn_remove).performClick();
        // This time the confirmation is accepted, so Old goes both locally and from the server's
        // added_playlists.
        TabUi.dialogView(R.id.btn_ok).performClick();
        TabUi.rows(playlists, 2);
        assertEquals("New", TabUi.title(playlists, 1));
        assertTrue(TabUi.removedAtServer(token, installTime, id, "1001", "added_playlists"));
    }

    @Test
    public void seeAllFavouritesAndTheRateButton() throws Exception {
        SharedPrefHelper prefs = TabUi.prepare(1);
        AppStats stats = prefs.getAppStats();
        // Two favourites in the stats keep the rate button hidden; the count is raised to three
        // further down.
        stats.setNumberOfFavorite(2);
        prefs.saveAppStats(stats);
        for (int i = 1; i <= 5; i++) store(1, TabUi.song("f" + i, "Favourite " + i));
        MainActivity main = TabUi.open();
        ProfileFragment profile = profile(main);
        assertEquals(View.GONE, profile.getView().findViewById(R.id.fab).getVisibility());
        RecyclerView favourites = TabUi.rows(tabList(profile, 0), 5); // the header and the last four

        // The favourites tab's own see-all, then the profile's, open all the favourites.
        ((View) favourites.getParent()).findViewById(R.id.see_all_my_favorite).performClick();
        assertEquals("Your Favorites", title(TabUi.await(main, R.id.nav_host_profile, MyPlaylistFragment.class)));
        main.onBackPressed();
        TabUi.await(main, R.id.nav_host_profile, ProfileFragment.class).getView().findViewById(R.id.see_all_my_favorite).performClick();
        MyPlaylistFragment all = TabUi.await(main, R.id.nav_host_profile, MyPlaylistFragment.class);
        assertEquals("Your Favorites", title(all));
        // The full screen lists all five favourites, against four on the tab.
        TabUi.rows(TabUi.list(all, R.id.playlist), 5);

        // The stats read at the start are changed and saved again. At three favourites the profile
        // shown after going back has the rate button visible.
        stats.setNumberOfFavorite(3);
        prefs.saveAppStats(stats);
        main.onBackPressed();
        View rate = TabUi.await(main, R.id.nav_host_profile, ProfileFragment.class).getView().findViewById(R.id.fab);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        // The button opens the same RateDialog as the player.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    @Test
    public void myPlaylistScreenPlaysSharesAndRemovesToEmpty() throws Exception {
        TabUi.prepare(1);
        int id = storePlaylist("Mix");
        // Slow River is stored last, so it heads the list.
        store(id, TabUi.song("1003", "Light Rain"), TabUi.song("1005", "Slow River"));
        MainActivity main = TabUi.open();
        TabUi.row(TabUi.rows(tabList(profile(main), 1), 2), 1).performClick();
        MyPlaylistFragment mix = TabUi.await(main, R.id.nav_host_profile, MyPlaylistFragment.class);
        assertEquals("Mix", title(mix));
        RecyclerView songs = TabUi.rows(TabUi.list(mix, R.id.playlist), 2);
        assertEquals("Slow River", TabUi.title(songs, 0));

        // Playing from this screen also makes the song the newest recent song.
        TabUi.row(songs, 1).performClick();
        assertTrue(TabUi.playing(main, "Light Rain"));
        assertEquals("1003", SharedPrefHelper.getInstance(main).getRecentSongs().get(0).getId());

        TabUi.row(songs, 0).findViewById(R.id.options).performClick();
        TabUi.dialogView(R.id.btn_share).performClick();
        assertTrue(TabUi.shared(main).startsWith("Slow River"));
        // Row 0 is removed twice, waiting for one row and then none, with the removal toast
        // checked each time.
        for (int left = 1; left >= 0; left--) {
            TabUi.row(songs, 0).findViewById(R.id.options).performClick();
            TabUi.dialogView(R.id.btn_remove).performClick();
            TabUi.rows(songs, left);
            assertEquals(main.getString(R.string.remove_from_my_playlist), ShadowToast.getTextOfLatestToast());
        }
        // With no songs left, the screen shows its empty view.
        assertTrue(Host.waitFor(() -> mix.getView().findViewById(R.id.empty).isShown()));
    }
}
