package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.room.AppDatabase;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.playlist.PlaylistFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives MainActivity as a user does: stores a config and stats as the splash screen would,
 * launches it, switches tabs with the bottom bar, finds each tab's current screen and taps list
 * rows. Also talks to the stand-in API server to sign in and to read what it holds.
 */
final class TabUi {
    static final Gson GSON = new Gson();

    private TabUi() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Host.start, then the config (featured flag as given, sync off) and fresh stats stored.
     */
    static SharedPrefHelper prepare(int showFeatured) {
        Host.start();
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(app());
        saveConfig(showFeatured, "stand-in-client-id");
        prefs.saveAppStats(new AppStats(System.currentTimeMillis()));
        return prefs;
    }

    /** Stores a config as the splash screen does, with sync and migrate off. */
    static void saveConfig(int showFeatured, String clientId) {
        SharedPrefHelper.getInstance(app()).saveConfig(GSON.fromJson("{\"sc_client_id\":\"" + clientId
                + "\",\"message_event\":\"new_message\",\"event_send\":\"send_message\",\"is_show_featured\":"
                + showFeatured + ",\"is_sync_enabled\":0,\"is_migrate\":0}", Config.class));
    }

    /** Launches MainActivity and waits until the dashboard has its answer (or its failure). */
    static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue("dashboard loaded", Host.waitFor(() -> main.findViewById(R.id.content_container).isShown()));
        return main;
    }

    static void tab(MainActivity main, int menuId) {
        main.findViewById(menuId).performClick();
        Host.waitFor(() -> true);
    }

    /** The screen a tab shows now (the primary fragment of its NavHostFragment). */
    static Fragment screen(MainActivity main, int navHostId) {
        Fragment tab = FragmentManager.findFragment(main.findViewById(navHostId));
        Fragment host = tab.getChildFragmentManager().findFragmentById(navHostId);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static <T extends Fragment> T await(MainActivity main, int navHostId, Class<T> type) {
        assertTrue(type.getSimpleName() + " shown", Host.waitFor(() -> {
            Fragment f = screen(main, navHostId);
            return type.isInstance(f) && f.getView() != null && f.getView().isShown();
        }));
        return type.cast(screen(main, navHostId));
    }

    static RecyclerView list(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    /** Waits until the list holds count rows. */
    static RecyclerView rows(RecyclerView list, int count) {
        boolean done = Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        assertTrue("rows: " + count + ", not " + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()), done);
        return list;
    }

    /** The laid-out row at position (scrolled into view). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        assertTrue("row " + position, Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /** Waits until the mini player shows the title (playback of it has started). */
    static boolean playing(MainActivity main, String title) {
        return Host.waitFor(() -> title.equals(((TextView) main.findViewById(R.id.mini_title)).getText().toString()));
    }

    /** Checks that the dashboard tab shows the server playlist's screen; returns its song list. */
    static RecyclerView playlistScreen(MainActivity main, String name, int songs) {
        PlaylistFragment playlist = await(main, R.id.nav_host_dashboard, PlaylistFragment.class);
        assertEquals(name, ((TextView) playlist.getView().findViewById(R.id.playlist_title)).getText().toString());
        return rows(list(playlist, R.id.playlist), songs);
    }

    /** Polls the server (through sync) until the answer's field is 1: it no longer held the item. */
    static boolean removedAtServer(String token, long installTime, int playlistId, String songId, String field) {
        return Host.waitFor(() -> {
            try {
                return sync(token, installTime, playlistId, songId).get(field).getAsInt() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The view of the dialog shown last, once that dialog is up. */
    static View dialogView(int id) {
        assertTrue("dialog shown", Host.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
        }));
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The text of the share chooser the activity started last. */
    static String shared(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A song as the app's server gives one (a direct stream from the stand-in catalogue). */
    static Song song(String id, String title) {
        Song song = new Song();
        song.setId(id);
        song.setTitle(title);
        song.setDescription("TB");
        song.setStreamUrl(System.getProperty("saphira.soundcloud.url") + "audio/tone-a.wav");
        song.setStreamType("direct");
        song.setMediaType("audio");
        song.setDuration(3000);
        return song;
    }

    /** Runs database work off the main thread, as Room requires, and waits for it. */
    static void db(Consumer<AppDatabase> work) throws InterruptedException {
        AppDatabase database = AppDatabase.getAppDatabase(app());
        Thread thread = new Thread(() -> work.accept(database));
        thread.start();
        thread.join();
    }

    /** Signs Ann in at the API server and stores her as the session user; returns her token. */
    static String signIn() throws Exception {
        JsonObject user = post("api/v1/login", "{\"provider\":\"google\",\"id_token\":\"stand-in-id-token-ann\"}", null);
        SharedPrefHelper.getInstance(app()).saveSessionUser(GSON.fromJson(user, User.class));
        return user.get("api_token").getAsString();
    }

    /** POSTs JSON to the API server and returns its JSON answer. */
    static JsonObject post(String path, String json, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("saphira.api.url") + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int code = http.getResponseCode();
        try (InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(path + " answered " + code + ": " + body, code < 400);
            return GSON.fromJson(body, JsonObject.class);
        }
    }

    /**
     * Syncs one playlist and one link for the user at the server. In the answer, added_playlists
     * and added_songs are 1 for what the server did not hold (so after a removal), 0 for what it did.
     */
    static JsonObject sync(String token, long installTime, int playlistId, String songId) throws Exception {
        return post("api/v1/sync/playlists", "{\"install_time\":" + installTime + ",\"playlists\":[{\"id\":" + playlistId
                + ",\"name\":\"TB\"}],\"playlist_songs\":[{\"songId\":\"" + songId + "\",\"playlistId\":" + playlistId + "}]}",
                token);
    }
}
