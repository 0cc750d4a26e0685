/*
 * Runs SplashActivity through Robolectric and checks where it leads. nextStarted polls the main
 * looper through Host.waitFor until the splash starts another activity, and the assertions then
 * read the stored config and AppStats from SharedPrefHelper. One test makes the server unreachable
 * by pointing APIUlti.BASE_URL at a port just freed, restoring it in finally. Another stores an
 * open count of 2 so the launch becomes the third, then checks the "mylog" log tag to confirm an
 * interstitial was requested. The last captures System.out around Playground.main.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.network.APIUlti;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.SplashActivity;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The launch through SplashActivity, its every-third-open rule, and Playground. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** Runs the main looper until the activity starts another one; null if it never does. */
    private static Intent nextStarted(Activity activity) {
        // The lambda cannot assign a local, so the array carries the intent out. It stays null if
        // nothing starts within the 20 s wait.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept on the same poll
        // that finds it.
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static SplashActivity launch(Intent intent) {
        // setup() runs create, start and resume, which starts the splash screen's config request.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    // First start stores the stats, the config is stored, the open counted, extras forwarded.
    @Test
    public void launchStoresConfigCountsOpenAndOpensMainWithExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("campaign", "spring");
        SplashActivity splash = launch(intent);
        Intent next = nextStarted(splash);

        assertNotNull("SplashActivity did not open MainActivity", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("spring", next.getStringExtra("campaign"));
        // The splash finishes itself once it has started MainActivity.
        assertTrue(splash.isFinishing());
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(splash);
        assertEquals("stand-in-client-id", prefs.getConfig().getScClientId());
        AppStats stats = prefs.getAppStats();
        // A first start counts one open and records a positive install time.
        assertEquals(1, stats.getNumberOfAppOpen());
        assertTrue(stats.getInstallTime() > 0);
    }

    // With the server down the splash screen stays and shows its toast.
    @Test
    public void serverDownStaysOnSplashWithToast() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; once the socket closes nothing listens there,
        // so the config request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Field baseUrl = APIUlti.class.getDeclaredField("BASE_URL");
        baseUrl.setAccessible(true);
        Object saved = baseUrl.get(null);
        // The trailing slash matches the base URL's format, so request paths still append
        // correctly.
        baseUrl.set(null, "http://127.0.0.1:" + closedPort + "/");
        try {
            SplashActivity splash = launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
            assertTrue("no toast", Host.waitFor(() -> ShadowToast.getLatestToast() != null));
            // The toast's text is read from the message view inside the toast.
            TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
            assertEquals("Please check your internet connection", message.getText().toString());
            // With no config, the splash neither navigates, finishes nor stores anything.
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
            assertNull(SharedPrefHelper.getInstance(splash).getConfig());
        } finally {
            baseUrl.set(null, saved);
        }
    }

    // The third open asks for an interstitial; the ad service never fills, so Main still opens.
    @Test
    public void thirdOpenTakesNoAdBranchToMain() {
        // A distinctive install time checks that the launch keeps the stored stats; a count of 2
        // makes this launch the third open.
        AppStats stored = new AppStats(12345L);
        stored.setNumberOfAppOpen(2);
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).saveAppStats(stored);

        SplashActivity splash = launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Intent next = nextStarted(splash);

        assertNotNull("the no-ad branch did not open MainActivity", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppStats stats = SharedPrefHelper.getInstance(splash).getAppStats();
        // The count moves from 2 to 3, and the install time is carried over unchanged.
        assertEquals(3, stats.getNumberOfAppOpen());
        assertEquals(12345L, stats.getInstallTime());
        // The interstitial was asked for and reported no fill.
        assertTrue(ShadowLog.getLogsForTag("mylog").stream().anyMatch(l -> l.msg.startsWith("failed load inters")));
    }

    // Playground.main prints the value stored under key 0.
    @Test
    public void playgroundPrintsOne() {
        // System.out is restored in finally, so a failing main cannot leave output redirected for
        // later tests.
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Playground.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        // trim drops the line separator that the printing adds.
        assertEquals("1", out.toString().trim());
    }
}
