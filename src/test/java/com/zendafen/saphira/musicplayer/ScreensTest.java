/*
 * Robolectric tests that drive MainActivity through TabUi. Each test stores the config with the
 * featured flag at 1 and fresh stats, then opens the activity. It reaches a list screen inside the
 * dashboard tab's navigation host and waits for an exact row count before reading titles. Song
 * taps are checked by tapAndCheckPlays against the stored recent songs and the mini player.
 * Playlist taps are checked by TabUi.playlistScreen, which awaits a PlaylistFragment in the same
 * host and checks its name and song count.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.chart.ChartFragment;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;
import com.zendafen.saphira.musicplayer.ui.featuredPlaylists.FeaturePlaylistsFragment;
import com.zendafen.saphira.musicplayer.ui.playlists.PlaylistsFragment;
import com.zendafen.saphira.musicplayer.ui.recent.RecentFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The playlist, chart, recent, all-playlists and featured-playlists screens list their
 * items; a tapped song plays (becomes recent, shows in the mini player), a tapped playlist opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Opens the app and taps one of the dashboard's buttons or rows; returns the new screen. */
    private static <T extends Fragment> T openFromDashboard(MainActivity main, int viewId, Class<T> screen) {
        // The dashboard must be the shown screen before its view is searched; the click then
        // navigates inside the same host, so the next await sees the new screen replace it.
        TabUi.await(main, R.id.nav_host_dashboard, DashboardFragment.class).getView().findViewById(viewId).performClick();
        return TabUi.await(main, R.id.nav_host_dashboard, screen);
    }

    /** Taps the song row and checks that it plays: first of the recent songs, in the mini player. */
    private static void tapAndCheckPlays(MainActivity main, RecyclerView list, int position, String title) {
        assertEquals(title, TabUi.title(list, position));
        TabUi.row(list, position).performClick();
        // Index 0: the song just played is expected at the head of the recent songs, newest first,
        // as the recent screen test shows.
        assertEquals(title, SharedPrefHelper.getInstance(main).getRecentSongs().get(0).getTitle());
        assertTrue("mini player shows " + title, TabUi.playing(main, title));
    }

    @Test
    public void playlistScreenListsItsSongsAndPlaysOne() {
        TabUi.prepare(1);
        MainActivity main = TabUi.open();
        Fragment dashboard = TabUi.await(main, R.id.nav_host_dashboard, DashboardFragment.class);
        // The dashboard's playlist list must hold 4 rows; the third, at position 2, is expected to
        // open Road Trip with its 3 songs.
        TabUi.row(TabUi.rows(TabUi.list(dashboard, R.id.playlist_list), 4), 2).performClick();
        RecyclerView songs = TabUi.playlistScreen(main, "Road Trip", 3);
        assertEquals("Night Drive", TabUi.title(songs, 0));
        assertEquals("Winter Song", TabUi.title(songs, 2));
        tapAndCheckPlays(main, songs, 1, "Slow River");
    }

    @Test
    public void chartScreenListsTheChartAndPlaysOne() {
        TabUi.prepare(1);
        MainActivity main = TabUi.open();
        ChartFragment chart = openFromDashboard(main, R.id.see_all_chart, ChartFragment.class);
        RecyclerView songs = TabUi.rows(TabUi.list(chart, R.id.playlist), 5);
        // The title is read from the list itself, so the fifth and last row is checked to play
        // whatever the chart holds.
        tapAndCheckPlays(main, songs, 4, TabUi.title(songs, 4));
    }

    @Test
    public void recentScreenListsAllStoredRecentSongsAndPlaysOne() {
        SharedPrefHelper prefs = TabUi.prepare(1);
        // Stored oldest first, r1 through r12, so the newest is Recent 12.
        for (int i = 1; i <= 12; i++) prefs.addRecentSong(TabUi.song("r" + i, "Recent " + i));
        MainActivity main = TabUi.open();
        RecentFragment recent = openFromDashboard(main, R.id.see_all_recent, RecentFragment.class);
        RecyclerView songs = TabUi.rows(TabUi.list(recent, R.id.playlist), 12);
        // All 12 stored songs are listed newest first: Recent 12 sits at position 0 and Recent 1
        // at position 11.
        assertEquals("Recent 12", TabUi.title(songs, 0));
        // Tapping the oldest entry must move it to the head of the recent songs.
        tapAndCheckPlays(main, songs, 11, "Recent 1");
    }

    @Test
    public void allAndFeaturedPlaylistsScreensListThemAndOpenOne() {
        TabUi.prepare(1);
        MainActivity main = TabUi.open();
        RecyclerView all = TabUi.list(openFromDashboard(main, R.id.see_all_playlist, PlaylistsFragment.class), R.id.playlist_list);
        assertEquals("Acoustic", TabUi.title(TabUi.rows(all, 5), 4));
        TabUi.row(all, 4).performClick();
        TabUi.playlistScreen(main, "Acoustic", 2);

        // Two backs: one leaves the Acoustic playlist and one leaves the all-playlists screen, so
        // the dashboard is shown again for openFromDashboard.
        main.onBackPressed();
        main.onBackPressed();
        RecyclerView featured = TabUi.list(openFromDashboard(main, R.id.see_all_feature_playlist, FeaturePlaylistsFragment.class), R.id.playlist_list);
        assertEquals("Editors' Choice", TabUi.title(TabUi.rows(featured, 2), 0));
        TabUi.row(featured, 0).performClick();
        TabUi.playlistScreen(main, "Editors' Choice", 3);
    }
}
