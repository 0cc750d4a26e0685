/*
 * Checks the dashboard tab of MainActivity against the server's data. TabUi prepares the prefs and
 * opens the activity, and Host.waitFor runs the looper until lists and banners fill. TabUi.prepare
 * returns the prefs, so a test can add recent songs or change the open count before opening.
 * Native ads are handed in by setting the activity's view model LiveData directly. The failure
 * test points APIUlti.BASE_URL at an unreachable address and restores it in finally so later tests
 * reach the server again.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.network.APIUlti;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.chart.ChartFragment;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;
import com.zendafen.saphira.musicplayer.ui.featuredPlaylists.FeaturePlaylistsFragment;
import com.zendafen.saphira.musicplayer.ui.playlists.PlaylistsFragment;
import com.zendafen.saphira.musicplayer.ui.recent.RecentFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The dashboard's sections, its see-all buttons, banner and playlist taps, a failed load. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Fetched again after each back press rather than kept, since returning from another screen
     * can give the dashboard a new view.
     */
    private static Fragment dashboard(MainActivity main) {
        return TabUi.await(main, R.id.nav_host_dashboard, DashboardFragment.class);
    }

    @Test
    public void showsServerSectionsAndAtMostTenRecentSongs() {
        SharedPrefHelper prefs = TabUi.prepare(1);
        // Twelve songs are added in order; the section keeps ten and puts the newest first, so
        // "Recent 12" is row 0.
        for (int i = 1; i <= 12; i++) prefs.addRecentSong(TabUi.song("r" + i, "Recent " + i));
        MainActivity main = TabUi.open();
        Fragment dashboard = dashboard(main);

        ViewPager banners = dashboard.getView().findViewById(R.id.viewPager_home);
        // The server's data yields three banners once the adapter is set.
        assertTrue(Host.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3));
        RecyclerView recent = TabUi.rows(TabUi.list(dashboard, R.id.recent_list), 10);
        assertEquals("Recent 12", TabUi.title(recent, 0));
        TabUi.rows(TabUi.list(dashboard, R.id.chart_list), 5);
        RecyclerView playlists = TabUi.rows(TabUi.list(dashboard, R.id.playlist_list), 4);
        assertEquals("Fresh Picks", TabUi.title(playlists, 0));
        RecyclerView featured = TabUi.rows(TabUi.list(dashboard, R.id.feature_playlist_list), 2);
        assertEquals("Editors' Choice", TabUi.title(featured, 0));
        assertEquals(View.VISIBLE, dashboard.getView().findViewById(R.id.feature_playlist_container).getVisibility());
    }

    @Test
    public void featuredSectionHidesWhenConfigSaysSo() {
        // With 0 passed instead of 1, the featured playlists section is expected to be hidden.
        TabUi.prepare(0);
        Fragment dashboard = dashboard(TabUi.open());
        assertEquals(View.GONE, dashboard.getView().findViewById(R.id.feature_playlist_container).getVisibility());
    }

    @Test
    public void seeAllButtonsOpenTheirScreens() {
        TabUi.prepare(1).addRecentSong(TabUi.song("r1", "Recent 1"));
        MainActivity main = TabUi.open();
        // Buttons and screens pair by index. Each click is checked and then backed out of, so the
        // next button is found on the dashboard again.
        int[] buttons = {R.id.see_all_chart, R.id.see_all_recent, R.id.see_all_playlist, R.id.see_all_feature_playlist};
        Class<?>[] screens = {ChartFragment.class, RecentFragment.class, PlaylistsFragment.class, FeaturePlaylistsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard(main).getView().findViewById(buttons[i]).performClick();
            TabUi.await(main, R.id.nav_host_dashboard, screens[i].asSubclass(Fragment.class));
            main.onBackPressed();
        }
        // The final lookup checks that the dashboard is back after the last back press.
        dashboard(main);
    }

    @Test
    public void bannerAndPlaylistsOpenThePlaylistScreen() {
        TabUi.prepare(1);
        MainActivity main = TabUi.open();
        ViewPager banners = dashboard(main).getView().findViewById(R.id.viewPager_home);
        // Pages are tagged by position once built, so the wait ends when the second banner's page
        // exists.
        assertTrue(Host.waitFor(() -> banners.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION1") != null));
        banners.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION1").performClick();
        TabUi.playlistScreen(main, "Easy Evening", 3);

        main.onBackPressed();
        // Taps the second featured playlist row, which opens a playlist with 8 rows.
        TabUi.row(TabUi.rows(TabUi.list(dashboard(main), R.id.feature_playlist_list), 2), 1).performClick();
        TabUi.playlistScreen(main, "Weekend Mix", 8);
    }

    /** A native ad as the ad service would hand it in: a headline, no other assets, no video. */
    private static final UnifiedNativeAd AD = new UnifiedNativeAd() {
        public String getHeadline() { return "Ad"; }
        public String getBody() { return null; }
        public String getCallToAction() { return null; }
        public NativeAd.Image getIcon() { return null; }
        public Double getStarRating() { return null; }
        public String getPrice() { return null; }
        public String getStore() { return null; }
        public String getAdvertiser() { return null; }
        public MediaContent getMediaContent() { return () -> false; }
        public void destroy() { }
    };

    /** Opens the main screen on the given open and hands the ad in, as a fill would (the stand-in never fills). */
    private static MainActivity openWithAnAd(SharedPrefHelper prefs, int opens) {
        AppStats stats = prefs.getAppStats();
        // The open count is stored before opening, because the dashboard reads it when it builds
        // the banners.
        stats.setNumberOfAppOpen(opens);
        prefs.saveAppStats(stats);
        MainActivity main = TabUi.open();
        // Setting the value on the activity-scoped view model stands in for an ad load that
        // succeeded.
        new ViewModelProvider(main).get(MainActivityViewModel.class).getNativeAdsLiveData()
                .setValue(Collections.singletonList(AD));
        assertTrue(Host.waitFor(() -> banners(main).getAdapter() != null));
        return main;
    }

    private static ViewPager banners(MainActivity main) {
        return dashboard(main).getView().findViewById(R.id.viewPager_home);
    }

    @Test
    public void adFreeOpensKeepAdsOutOfTheBannersAndOtherOpensMixThemIn() {
        SharedPrefHelper prefs = TabUi.prepare(1);
        // On the third open the ad stays out and the three banners remain; on the fourth open the
        // ad adds a page, making four.
        assertEquals(3, banners(openWithAnAd(prefs, 3)).getAdapter().getCount());

        MainActivity main = openWithAnAd(prefs, 4);
        ViewPager banners = banners(main);
        assertEquals(4, banners.getAdapter().getCount());
        // The ad is page 0, so page 2 is the second banner.
        banners.setCurrentItem(1);
        assertTrue(Host.waitFor(() -> banners.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION2") != null));
        banners.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION2").performClick();
        TabUi.playlistScreen(main, "Easy Evening", 4); // its 3 songs after the ad
    }

    @Test
    public void failedLoadShowsItsToast() {
        String url = ReflectionHelpers.getStaticField(APIUlti.class, "BASE_URL");
        // Nothing is expected to answer on this address, so every dashboard request fails and the
        // failure toast appears.
        ReflectionHelpers.setStaticField(APIUlti.class, "BASE_URL", "http://127.0.0.1:1/");
        try {
            TabUi.prepare(1);
            Fragment dashboard = dashboard(TabUi.open());
            assertTrue(Host.waitFor(() -> "Something went wrong! Please try again.".equals(ShadowToast.getTextOfLatestToast())));
            // After the failure the chart list stays empty instead of showing stale rows.
            assertEquals(0, TabUi.list(dashboard, R.id.chart_list).getAdapter().getItemCount());
        } finally {
            ReflectionHelpers.setStaticField(APIUlti.class, "BASE_URL", url);
        }
    }
}
