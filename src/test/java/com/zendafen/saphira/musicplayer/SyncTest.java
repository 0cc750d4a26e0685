/*
 * Robolectric tests of SyncMyPlaylistsService against the API server at the saphira.api.url
 * property. setUp gives each test a fresh install time stored in the app stats. held() reads the
 * server's counts for that install by posting an empty sync, so counts taken before and after a
 * run show what that run sent. runSync calls the service's onHandleWork by reflection on a single
 * worker thread and waits for it; database work goes through the same thread. The last test checks
 * that MainActivity schedules the sync job only when the stored config enables it.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.google.gson.Gson;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.APIUlti;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.room.AppDatabase;
import com.zendafen.saphira.musicplayer.service.SyncMyPlaylistsService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** SyncMyPlaylistsService against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String API_URL = System.getProperty("saphira.api.url");

    /**
     * One thread per test instance, so bg calls run one after another on it; tearDown shuts it
     * down.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Application app;
    private AppDatabase db;
    private SharedPrefHelper prefs;
    /** This run's install, which keys its playlists on the server apart from other runs'. */
    private long install;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        db = AppDatabase.getAppDatabase(app);
        prefs = SharedPrefHelper.getInstance(app);
        // Milliseconds scaled by 1000 plus the remainder of nanoTime by 1000: millis 5 with a
        // nanoTime ending in 437 gives 5437, so two runs in the same millisecond will most likely
        // differ.
        install = System.currentTimeMillis() * 1000 + System.nanoTime() % 1000;
        prefs.saveAppStats(new AppStats(install));
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    /** Runs database work off the main thread, as Room requires. */
    private <T> T bg(Callable<T> work) throws Exception {
        // get throws TimeoutException after 10 seconds and wraps any exception from the work in an
        // ExecutionException, so failures surface in the test.
        return worker.submit(work).get(10, TimeUnit.SECONDS);
    }

    /** Runs the service's work on its worker thread, as JobIntentService does. */
    private void runSync() throws Exception {
        // setupService creates the service and runs onCreate; onHandleWork is then reached by
        // reflection because it is not public.
        SyncMyPlaylistsService service = Robolectric.setupService(SyncMyPlaylistsService.class);
        Method work = SyncMyPlaylistsService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // invoke's return value, null for this void method, makes the call a Callable; bg blocks
        // until the work ends.
        bg(() -> work.invoke(service, new Intent(app, SyncMyPlaylistsService.class)));
    }

    private List<PlaylistSong> notSynced() {
        try {
            return bg(() -> db.playlistSongDao().getNotSynced());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void link(String songId, int playlistId) throws Exception {
        // The song row goes in first, then its playlist link, which starts out unsynced.
        bg(() -> {
            Song song = new Song();
            song.setId(songId);
            song.setTitle("Song " + songId);
            db.songDao().insert(song);
            db.playlistSongDao().insert(new PlaylistSong(songId, playlistId));
            return null;
        });
    }

    private User login(String idToken) {
        // A one-slot array lets the anonymous callback hand back the result; onError leaves it
        // null, so a failed login fails the assertion below.
        User[] user = new User[1];
        RequestService.getInstance(null).login("google", idToken, new APICallback<User>() {
            @Override
            public void onSuccess(User response) {
                user[0] = response;
            }

            @Override
            public void onError(NetworkError error) {
            }
        });
        assertTrue("login", Host.waitFor(() -> user[0] != null));
        return user[0];
    }

    /**
     * Unlike TabUi.post, an error status is not read: getInputStream throws IOException for it and
     * the test fails.
     */
    private static JSONObject post(String path, String token, String type, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(API_URL + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Bearer " + token);
        http.setRequestProperty("Content-Type", type);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** What the server holds for the user: an empty sync answers with its playlist and song counts. */
    private JSONObject held(User user) throws Exception {
        return post("api/v1/sync/playlists", user.getApiToken(), "application/json",
                "{\"install_time\":" + install + ",\"playlists\":[],\"playlist_songs\":[]}");
    }

    @Test
    public void sendsUnsyncedPlaylistSongsOnceAndMarksThem() throws Exception {
        User user = login("stand-in-id-token-bob");
        // A stored session user is what lets the service send; withoutSessionUserNothingIsSent
        // runs without one.
        prefs.saveSessionUser(user);
        String a = "td-" + install + "-a";
        String b = "td-" + install + "-b";
        int mine = bg(() -> (int) db.playlistDao().insert(new Playlist("Road mix")));
        // Three links over two playlists: a in favorites, a and b in mine, hence +2 playlists and
        // +3 playlist songs below.
        link(a, AppDatabase.FAVORITES_PLAYLIST_ID);
        link(a, mine);
        link(b, mine);
        JSONObject before = held(user);

        runSync();
        // The sync marks what it sent, so success leaves no link unsynced.
        assertTrue("marked synced", Host.waitFor(() -> notSynced().isEmpty()));
        JSONObject after = held(user);
        assertEquals(before.getInt("playlists") + 2, after.getInt("playlists"));
        assertEquals(before.getInt("playlist_songs") + 3, after.getInt("playlist_songs"));

        // The server drops one synced song; a new link is added on the device. The next sync sends
        // only the new link: the dropped one is not sent again.
        post("api/v1/sync/remove-song", user.getApiToken(), "application/x-www-form-urlencoded",
                "playlist_id=" + mine + "&song_id=" + b);
        link(b, AppDatabase.FAVORITES_PLAYLIST_ID);
        runSync();
        assertTrue("marked synced", Host.waitFor(() -> notSynced().isEmpty()));
        JSONObject again = held(user);
        // Counts stay equal only if the new link (+1) offsets the removal (-1); resending the
        // dropped b link would make playlist_songs one higher, say 4 instead of 3.
        assertEquals(after.getInt("playlists"), again.getInt("playlists"));
        assertEquals(after.getInt("playlist_songs"), again.getInt("playlist_songs"));
    }

    @Test
    public void aServiceGivenTheTokenSendsItWithEachRequest() {
        User user = login("stand-in-id-token-bob");
        // A body like held()'s: this install and no playlists, so nothing is added at the server.
        Map<String, Object> body = new HashMap<>();
        body.put("install_time", install);
        body.put("playlists", new ArrayList<>());
        body.put("playlist_songs", new ArrayList<>());
        // No header argument: the client itself signs the request in.
        assertNotNull(APIUlti.getApiService(user.getApiToken()).syncMyPlaylists(null, body).blockingFirst());
    }

    @Test
    public void withoutSessionUserNothingIsSent() throws Exception {
        // No session user is stored in this test.
        link("td-" + install + "-c", AppDatabase.FAVORITES_PLAYLIST_ID);
        // The service returns before any request: the link stays unsynced.
        runSync();
        assertEquals(1, notSynced().size());
    }

    @Test
    public void mainActivityEnqueuesSyncOnlyWhenFlagIsOn() {
        // Robolectric's JobScheduler records scheduled jobs, which is how the enqueued sync is
        // seen.
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The server's config has the sync flag on.
        ActivityController<MainActivity> main = ChatTest.launchMain();
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(SyncMyPlaylistsService.class.getName(), job.getService().getClassName());
        main.pause().stop().destroy();

        // Cancelling first means the check below sees only jobs the second launch schedules.
        jobs.cancelAll();
        // The same config as before, but with is_sync_enabled at 0.
        prefs.saveConfig(new Gson().fromJson("{\"message_event\":\"new_message\",\"event_send\":\"send_message\","
                + "\"is_show_featured\":1,\"is_sync_enabled\":0,\"is_migrate\":0}", Config.class));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        main.pause().stop().destroy();
    }
}
