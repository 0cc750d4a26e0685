/*
 * Drives MainActivity under Robolectric and checks its navigation: a four-page pager kept in step
 * with the bottom bar, Back handled in a fixed order (open player, then active search, then the
 * tab's back stack, then a return to the dashboard page, then finishing), deep links passed as
 * notification extras, and the migrate dialog. Every test starts through launch, which writes a
 * Config and an AppStats to SharedPrefHelper before it builds the activity. The controller and
 * main fields hold the current test's activity, so later steps can drive its lifecycle. Host
 * supplies the waiting and the running MusicService.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.dialog.MigrateDialog;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen: tabs, reselect and Back order, opening from a notification, and the
 * migrate dialog. MainActivity is launched with the config SplashActivity would store.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so a test can drive lifecycle steps such as recreate, or pause, stop, start and resume,
     * on the same activity after launch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // The tests below use Host.musicService and Host's waiting helpers, which are used only
        // after this call.
        Host.start();
    }

    /**
     * migrate becomes the config's is_migrate value, so 0 keeps the migrate dialog away and 1
     * makes it appear. The prefs are written before buildActivity so they are in place while the
     * activity is set up. setup() takes the activity through create, start and resume, and
     * visible() attaches its window so views can report being shown.
     */
    private MainActivity launch(int migrate, Intent intent) {
        Config config = new Gson().fromJson("{\"sc_client_id\":\"stand-in-client-id\",\"message_event\":\"new_message\","
                + "\"event_send\":\"send_message\",\"is_show_featured\":1,\"is_sync_enabled\":0,\"is_migrate\":"
                + migrate + "}", Config.class);
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveConfig(config);
        // An AppStats stamped with the current time goes with every launch.
        prefs.saveAppStats(new AppStats(System.currentTimeMillis()));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        main = controller.get();
        return main;
    }

    private MainActivity launch() {
        return launch(0, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * The extras are read as key/value pairs: ("type", "playlist", "id", "2") puts type=playlist
     * and id=2, both as strings. An odd count makes extras[i + 1] run past the end of the array,
     * and a null value is stored as a null string extra.
     */
    private MainActivity launchFromNotification(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return launch(0, intent);
    }

    private ViewPager pager() {
        return main.findViewById(R.id.main_pager);
    }

    private void tapTab(int itemId) {
        BottomNavigationView bar = main.findViewById(R.id.nav_view);
        // Clicks the item's own view inside the bar, as a tap would, so the bar's selection
        // handling runs rather than a direct call to set the selection.
        bar.findViewById(itemId).performClick();
        // The result is discarded and the condition holds at once; the call is there so that the
        // caller's next assertions come after that wait rather than straight after the tap.
        Host.waitFor(() -> true);
    }

    private NavController dashboardNav() {
        return Navigation.findNavController(main, R.id.nav_host_dashboard);
    }

    /**
     * A null current destination counts as not being there, so this can be polled before the graph
     * has a destination.
     */
    private boolean dashboardAt(int destination) {
        return dashboardNav().getCurrentDestination() != null
                && dashboardNav().getCurrentDestination().getId() == destination;
    }

    /** Waits for the dashboard to load, then taps the chart's see-all button. */
    private void openChart() {
        // content_container being shown is taken as the sign that the dashboard has loaded, and
        // see_all_chart is clicked only after that.
        View content = main.findViewById(R.id.content_container);
        assertTrue("dashboard did not load", Host.waitFor(content::isShown));
        main.findViewById(R.id.see_all_chart).performClick();
        assertTrue(Host.waitFor(() -> dashboardAt(R.id.chart_fragment)));
    }


    private void back() {
        // onBackPressed is called directly, so the activity's whole Back order runs; the wait
        // after it matches tapTab's.
        main.onBackPressed();
        Host.waitFor(() -> true);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string,
     * stopping at the first match. contentEquals compares against any CharSequence, including
     * styled text. A view that is neither a TextView nor a ViewGroup yields false.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // The bottom bar moves the pager and the pager moves the bottom bar.
    @Test
    public void tabsFollowBottomBarAndPager() {
        launch();
        BottomNavigationView bar = main.findViewById(R.id.nav_view);
        // The config's flag is 0 in launch(), and the pager holds four pages.
        assertEquals(4, pager().getAdapter().getCount());
        // The config's migrate flag is off here.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MigrateDialog);

        tapTab(R.id.navigation_search);
        // Search is page 2 of the pager, and the next step shows that chat is page 3.
        assertEquals(2, pager().getCurrentItem());

        // Moving the pager in code, not through the bar, checks the other direction of the link.
        pager().setCurrentItem(3);
        Host.waitFor(() -> true);
        assertEquals(R.id.navigation_chat, bar.getSelectedItemId());
    }

    // Reselecting the current tab pops it to its root.
    @Test
    public void reselectingTabPopsToRoot() {
        launch();
        openChart();
        // Tapping the dashboard item while it is already selected is the reselect.
        tapTab(R.id.navigation_dashboard);
        assertTrue(Host.waitFor(() -> dashboardAt(R.id.dashboard_fragment)));
    }

    // Back pops inside the tab, then returns to the dashboard tab, then leaves.
    @Test
    public void backPopsTabThenReturnsToDashboardThenLeaves() {
        launch();
        openChart();
        // The first Back pops chart_fragment back to dashboard_fragment without finishing.
        back();
        assertTrue(dashboardAt(R.id.dashboard_fragment));
        assertFalse(main.isFinishing());

        tapTab(R.id.navigation_profile);
        // Profile is page 1, and Back from it returns to page 0 instead of finishing.
        assertEquals(1, pager().getCurrentItem());
        back();
        assertEquals(0, pager().getCurrentItem());
        assertFalse(main.isFinishing());

        // Only a Back at the dashboard root, with nothing left to pop, finishes the activity.
        back();
        assertTrue(main.isFinishing());
    }

    // After the activity is made again, Back still pops inside the restored tab.
    @Test
    public void backPopsTheRestoredTabAfterRecreation() {
        launch();
        openChart();
        // recreate returns a new MainActivity; main is reassigned so later lookups and
        // onBackPressed reach the live instance and not the destroyed one.
        main = controller.recreate().get();
        assertTrue(Host.waitFor(() -> dashboardAt(R.id.chart_fragment)));
        back();
        assertTrue(dashboardAt(R.id.dashboard_fragment));
        assertFalse(main.isFinishing());
    }

    // Back first clears an active search, and only then leaves the search tab.
    @Test
    public void backClearsActiveSearchFirst() {
        launch();
        tapTab(R.id.navigation_search);
        EditText input = main.findViewById(R.id.search_input);
        input.setText("night");
        // Pressing Enter submits "night" as an active search, which the first Back must clear.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        back();
        assertEquals("", input.getText().toString());
        // Clearing the search leaves the pager on the search page.
        assertEquals(2, pager().getCurrentItem());

        back();
        assertEquals(0, pager().getCurrentItem());
        assertFalse(main.isFinishing());
    }

    // Back first collapses an open player, before the tab's own Back.
    @Test
    public void backCollapsesOpenPlayerFirst() {
        launch();
        openChart();
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        main.findViewById(R.id.player).performClick();
        // Each poll calls Host.frame(main) before it reads the panel state; the collapse wait
        // below does the same.
        assertTrue(Host.waitFor(() -> { Host.frame(main); return panel.getPanelState() == PanelState.EXPANDED; }));

        back();
        assertTrue(Host.waitFor(() -> { Host.frame(main); return panel.getPanelState() == PanelState.COLLAPSED; }));
        assertTrue(dashboardAt(R.id.chart_fragment));
        assertFalse(main.isFinishing());
    }

    // type=playlist opens that playlist's screen in the dashboard tab.
    @Test
    public void notificationPlaylistOpensPlaylistScreen() {
        // "thumbnail" is passed as null. The id arrives as the string "2", yet the next assertions
        // expect the int 2 as the destination's argument.
        launchFromNotification("type", "playlist", "id", "2", "name", "Easy Evening", "thumbnail", null);
        assertTrue(Host.waitFor(() -> dashboardAt(R.id.playlist_fragment)));
        assertEquals(2, dashboardNav().getCurrentBackStackEntry().getArguments().getInt("id"));
        View screen = main.findViewById(R.id.nav_host_dashboard);
        assertEquals("Easy Evening", ((TextView) screen.findViewById(R.id.playlist_title)).getText().toString());
        // The songs of playlist 2 on the server.
        assertTrue(Host.waitFor(() -> containsText(screen.findViewById(R.id.playlist), "Light Rain")));
    }

    // Another type with song fields plays that song once the player connects.
    @Test
    public void notificationSongPlaysOnceConnected() {
        // The catalogue base URL comes from a system property and also builds the song's
        // stream_url.
        String catalogue = System.getProperty("saphira.soundcloud.url");
        launchFromNotification("type", "song", "id", "1002", "title", "Night Drive", "description", "The Long Roads",
                "stream_url", catalogue + "audio/tone-b.wav", "stream_type", "direct", "media_type", "audio",
                "duration", "3000");
        TextView miniTitle = main.findViewById(R.id.mini_title);
        // The session is read by reflection from the service's mSession field, so the test sees
        // the playback state the service itself publishes.
        MediaSessionCompat session = ReflectionHelpers.getField(Host.musicService, "mSession");
        assertTrue(Host.waitFor(() -> "Night Drive".contentEquals(miniTitle.getText())
                && session.getController().getPlaybackState() != null
                && session.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING));

        // Paused, then back from the background: the new connection does not start it again.
        session.getController().getTransportControls().pause();
        assertTrue(Host.waitFor(() -> session.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED));
        // The view model's live data holds the activity's current media controller, and the
        // reference taken before the lifecycle steps is compared by identity to detect a new
        // connection.
        MutableLiveData<MediaControllerCompat> connected =
                new ViewModelProvider(main).get(MainActivityViewModel.class).getMediaControllerMutableLiveData();
        MediaControllerCompat before = connected.getValue();
        // Taking the activity to the background and back produces the new controller that the wait
        // below looks for.
        controller.pause().stop().start().resume();
        assertTrue(Host.waitFor(() -> connected.getValue() != before));
        // A further second of the paused main-looper clock gives any play posted by the
        // reconnection time to run before the state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getController().getPlaybackState().getState());
    }

    // A non-numeric notification id is swallowed: the activity opens on the dashboard.
    @Test
    public void nonNumericNotificationIdIsSwallowed() {
        // The id "abc" cannot be read as a number, so no playlist screen should open.
        launchFromNotification("type", "playlist", "id", "abc", "name", "Broken");
        View content = main.findViewById(R.id.content_container);
        assertTrue(Host.waitFor(content::isShown));
        assertTrue(dashboardAt(R.id.dashboard_fragment));
        assertFalse(main.isFinishing());
    }

    // The config's migrate flag shows the migrate dialog; OK closes it.
    @Test
    public void migrateFlagShowsMigrateDialog() {
        launch(1, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // ShadowDialog.getLatestDialog returns the dialog shown most recently.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MigrateDialog);
        assertTrue(dialog.isShowing());
        // Clicking btn_ok must dismiss the dialog.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
