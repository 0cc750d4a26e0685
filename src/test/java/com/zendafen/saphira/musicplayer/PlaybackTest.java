/*
 * Tests playback in two ways: through MainActivity's chart, mini and expanded players and queue
 * dialog, and directly through a MediaControllerCompat on MusicService's session. It also checks
 * QueueManager.shuffle and SharedPrefHelper's recent songs. Before each test, setUp saves a
 * Config; a test that goes through the session calls startService first, which sets the controller
 * field that playQueue and assertPlays use. The static helpers are shared with PlayerActionsTest.
 * Expected values are read from the API server over HTTP, such as play counts and artists, and
 * polled with check until they hold.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.RequestService;
import com.zendafen.saphira.musicplayer.service.MusicService;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dialog.QueueDialog;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Playing a song, the players and their controls, and the rules under them: MusicService's
 * skips, completion and catalogue streams, QueueManager.shuffle and the recent songs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Base URL of the catalogue server, read from a system property; songs built by song() stream
     * from its audio paths.
     */
    static final String CATALOGUE = System.getProperty("saphira.soundcloud.url");
    /**
     * Saved before each test; the catalogue test later replaces it with a config holding another
     * client id.
     */
    static final String CONFIG = "{\"sc_client_id\":\"stand-in-client-id\",\"message_event\":\"new_message\","
            + "\"event_send\":\"send_message\",\"is_show_featured\":1,\"is_sync_enabled\":0,\"is_migrate\":0}";

    Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        SharedPrefHelper.getInstance(app).saveConfig(new Gson().fromJson(CONFIG, Config.class));
    }

    // ---- helpers, shared with PlayerActionsTest ----

    /** Starts MainActivity and waits for the chart and the player's connection. */
    static MainActivity launch(AppStats stats) {
        // The stats are stored before the activity is built so they are in place during setup. The
        // wait needs at least three chart rows because tests use positions 0 to 2, and a non-null
        // media controller because playback goes through it.
        SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication()).saveAppStats(stats);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView chart = activity.findViewById(R.id.chart_list);
        check(() -> chart.getChildCount() >= 3 && MediaControllerCompat.getMediaController(activity) != null);
        return activity;
    }

    static void check(BooleanSupplier condition) {
        // Wraps Host.waitFor in an assertion, so a condition that never holds fails the test.
        assertTrue(Host.waitFor(condition));
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen before itemView is read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Object root, int id) {
        // root must be an Activity or a View, and id must name a TextView.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Taps a chart row and waits until the player plays its song; returns the song's title. */
    static String playChartSong(MainActivity activity, int position) {
        View row = row(activity.findViewById(R.id.chart_list), position);
        String title = text(row, R.id.title);
        row.findViewById(R.id.container).performClick();
        // Waits for both the playing state and a matching expanded title, then drains AsyncTasks
        // so the work started by the tap has delivered before the caller reads prefs.
        check(() -> state(activity) == PlaybackStateCompat.STATE_PLAYING && title.equals(text(activity, R.id.expand_title)));
        drainAsyncTasks();
        return title;
    }

    static MediaControllerCompat controller(MainActivity activity) {
        return MediaControllerCompat.getMediaController(activity);
    }

    static int state(MainActivity activity) {
        PlaybackStateCompat state = controller(activity).getPlaybackState();
        // -1 stands for no playback state at all, so it can be polled before the first state
        // arrives.
        return state == null ? -1 : state.getState();
    }

    static String currentTitle(MediaControllerCompat controller) {
        // null while no metadata is set, so it is safe to poll before the first song loads.
        return controller.getMetadata() == null ? null : controller.getMetadata().getDescription().getTitle().toString();
    }

    /** Waits until the AsyncTasks started so far (serial, as the database's) have delivered. */
    static void drainAsyncTasks() {
        // The one-element array lets the anonymous task set a flag captured from this method.
        // execute() runs on AsyncTask's serial executor, so this empty task completes only after
        // every task queued before it, and onPostExecute sets the flag on the main thread when it
        // is delivered.
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        check(() -> done[0]);
    }

    /** The song as the stand-in API server has it now (Weekend Mix holds every song). */
    static JsonObject serverSong(String title) {
        // Reads playlist 7's songs from the API URL in a system property and returns the first
        // song whose title is exactly equal. A read or parse failure, or no match, fails the test
        // with an AssertionError.
        try (Reader reader = new InputStreamReader(new URL(System.getProperty("saphira.api.url")
                + "api/v1/playlists/7/songs").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement song : new Gson().fromJson(reader, JsonArray.class)) {
                if (title.equals(song.getAsJsonObject().get("title").getAsString())) return song.getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no song " + title);
    }

    static int serverCount(String title, String field) {
        // The server is read again on each call, so polling this sees a count change.
        return serverSong(title).get(field).getAsInt();
    }

    /** The fragment of this type anywhere under the manager, or null. */
    static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        // Depth-first: each fragment is tested before its children, and the first match in the
        // managers' order is returned.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = findFragment(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads every adapter position, so the whole list must be laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) titles.add(text(row(list, i), R.id.title));
        return titles;
    }

    static List<String> titles(List<Song> songs) {
        return songs.stream().map(Song::getTitle).collect(Collectors.toList());
    }

    static Song song(String id) {
        // song("s1") is titled "Song s1" by "Artist s1", streams tone-a.wav directly and lasts
        // 3000 ms, shown as 0:03.
        Song song = new Song();
        song.setId(id);
        song.setTitle("Song " + id);
        song.setDescription("Artist " + id);
        song.setStreamUrl(CATALOGUE + "audio/tone-a.wav");
        song.setStreamType("direct");
        song.setDuration(3000);
        return song;
    }

    // ---- play a song ----

    @Test
    public void tappingAChartSongRecordsQueuesAndPlaysItInBothPlayers() {
        MainActivity activity = launch(new AppStats(System.currentTimeMillis()));
        // Preparing takes 5 s of the paused clock (animations move it less), so buffering shows.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 5000));
        RecyclerView chart = activity.findViewById(R.id.chart_list);
        List<String> chartTitles = titles(chart);
        String title = chartTitles.get(1);
        JsonObject server = serverSong(title);
        // Play count and artist are read before the tap, so the increment can be detected at the
        // end and the artist compared.
        int plays = server.get("play_count").getAsInt();
        String artist = server.get("description").getAsString();

        row(chart, 1).findViewById(R.id.container).performClick();
        check(() -> activity.findViewById(R.id.mini_loading).getVisibility() == View.VISIBLE
                && title.equals(text(activity, R.id.mini_title)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expand_loading).getVisibility());
        assertEquals(title, text(activity, R.id.expand_title));
        assertEquals(artist, text(activity, R.id.mini_description));
        assertEquals(artist, text(activity, R.id.expand_desc));
        // 0:03 is three seconds, not the 180 s that the media info gives, so the duration shown
        // does not come from the player.
        assertEquals("0:03", text(activity, R.id.duration));
        // Recorded as recent, the chart saved as the queue at the tapped index.
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(app);
        assertEquals(title, prefs.getRecentSongs().get(0).getTitle());
        assertEquals(chartTitles, titles(prefs.getQueue()));
        // Row 1 was tapped; -1 would be returned if no index were saved.
        assertEquals(1, prefs.getQueueIndex(-1));

        // Advancing the paused main-looper clock by 5 s lets the 5000 ms preparation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        check(() -> state(activity) == PlaybackStateCompat.STATE_PLAYING
                && activity.findViewById(R.id.mini_loading).getVisibility() != View.VISIBLE);
        // getCreatedFromResId gives the drawable resource the mini play button was last set from.
        assertEquals(R.drawable.ic_mini_pause, shadowOf(((ImageView) activity.findViewById(R.id.mini_play)).getDrawable()).getCreatedFromResId());
        // The 64 px artwork replaces the 96 px placeholder in both players.
        for (int id : new int[]{R.id.mini_art, R.id.expand_art}) {
            ImageView art = activity.findViewById(id);
            check(() -> art.getDrawable() instanceof RoundedDrawable
                    && ((RoundedDrawable) art.getDrawable()).getSourceBitmap().getWidth() == 64);
        }
        // Read fresh from the server until it exceeds the count taken before the tap.
        check(() -> serverCount(title, "play_count") > plays);
    }

    @Test
    public void playerControlsPauseSkipSeekRepeatShuffleAndQueue() {
        MainActivity activity = launch(new AppStats(System.currentTimeMillis()));
        MediaControllerCompat controller = controller(activity);
        RecyclerView chart = activity.findViewById(R.id.chart_list);
        List<String> chartTitles = titles(chart);
        String first = chartTitles.get(0), second = chartTitles.get(1), third = chartTitles.get(2);
        // Position 1 is playing, so next goes to position 2 and previous comes back to 1.
        playChartSong(activity, 1);
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(app);

        activity.findViewById(R.id.expand_next).performClick();
        check(() -> third.equals(text(activity, R.id.mini_title)) && state(activity) == PlaybackStateCompat.STATE_PLAYING);
        activity.findViewById(R.id.mini_previous).performClick();
        check(() -> second.equals(text(activity, R.id.expand_title)) && state(activity) == PlaybackStateCompat.STATE_PLAYING);

        // Pressing play on the expanded player while it plays pauses it.
        activity.findViewById(R.id.expand_play).performClick();
        check(() -> state(activity) == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(R.drawable.ic_mini_play, shadowOf(((ImageView) activity.findViewById(R.id.mini_play)).getDrawable()).getCreatedFromResId());
        // Let go of the seek bar at 2.5 s of the 3 s song: the paused player stands there.
        SeekBar seekBar = activity.findViewById(R.id.expand_seek_bar);
        // The listener is driven by hand, start, progress 2500 and stop, as a drag would, so the
        // seek happens on release.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(2500);
        drag.onStopTrackingTouch(seekBar);
        // 2500 ms into the 3000 ms song.
        check(() -> controller.getPlaybackState().getPosition() == 2500);
        activity.findViewById(R.id.mini_play).performClick();
        check(() -> state(activity) == PlaybackStateCompat.STATE_PLAYING);
        // A second on, the position shown has reached the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 2.5 s plus 1 s passes the 3 s length, so the shown position stops at the end.
        assertEquals("0:03", text(activity, R.id.position_time));

        // Repeat goes all -> one, shuffle off -> on; both kept in the preferences.
        activity.findViewById(R.id.repeat).performClick();
        activity.findViewById(R.id.shuffle).performClick();
        // -1 as the default never equals a mode, so the check waits until both are stored.
        check(() -> prefs.getRepeatMode(-1) == PlaybackStateCompat.REPEAT_MODE_ONE
                && prefs.getShuffleMode(-1) == PlaybackStateCompat.SHUFFLE_MODE_ALL);

        // With shuffle on, a tapped song is saved first in a shuffled queue.
        row(chart, 2).findViewById(R.id.container).performClick();
        check(() -> third.equals(text(activity, R.id.expand_title)) && state(activity) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(third, prefs.getQueue().get(0).getTitle());
        assertEquals(0, prefs.getQueueIndex(-1));
        // Compared as sets: the same songs, in any order.
        assertEquals(new HashSet<>(chartTitles), new HashSet<>(titles(prefs.getQueue())));

        // The queue dialog lists the session's queue; a tap plays that song.
        activity.findViewById(R.id.queue).performClick();
        // The dialog may sit under a child fragment manager, hence the recursive search.
        check(() -> findFragment(activity.getSupportFragmentManager(), QueueDialog.class) != null);
        RecyclerView queue = findFragment(activity.getSupportFragmentManager(), QueueDialog.class)
                .requireDialog().findViewById(R.id.queue_list);
        check(() -> queue.getChildCount() == chartTitles.size());
        for (int i = 0; i < queue.getChildCount(); i++) {
            // Every row is scanned because the queue is shuffled; the row titled with the first
            // chart song is clicked.
            if (first.equals(text(row(queue, i), R.id.queue_title))) row(queue, i).performClick();
        }
        check(() -> first.equals(currentTitle(controller)) && state(activity) == PlaybackStateCompat.STATE_PLAYING);
    }

    // ---- MusicService rules, through a media controller of its session ----

    MediaControllerCompat controller;

    private void startService(int repeatMode) throws Exception {
        // A compat controller on MusicService's own session token. Its commands go through
        // MediaBridge, which posts them, so the stored repeat mode is awaited to know the command
        // was handled.
        controller = new MediaControllerCompat(app, Host.musicService.getSessionToken());
        controller.getTransportControls().setRepeatMode(repeatMode);
        check(() -> SharedPrefHelper.getInstance(app).getRepeatMode(-1) == repeatMode);
    }

    private void playQueue(int index, Song... songs) {
        // The library queue is emptied, then each song's metadata is added in argument order, so
        // songs[i] is at position i. playQueue(2, a, b, c) asks for c with EXTRA_QUEUE_POSITION 2
        // and waits until c plays.
        MusicLibrary.setQueueItems(new ArrayList<>());
        for (Song song : songs) MusicLibrary.createAndPutMediaMetadata(song);
        Bundle extras = new Bundle();
        extras.putInt(MusicService.EXTRA_QUEUE_POSITION, index);
        controller.getTransportControls().playFromMediaId(songs[index].getId(), extras);
        assertPlays(songs[index]);
    }

    private void assertPlays(Song song) {
        check(() -> song.getTitle().equals(currentTitle(controller)) && controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void skipsFollowTheRepeatModeAtTheQueueEnds() throws Exception {
        startService(PlaybackStateCompat.REPEAT_MODE_ALL);
        Song a = song("s1"), b = song("s2"), c = song("s3");
        playQueue(2, a, b, c);
        // Under repeat all, next from c, the last song, wraps to a, and previous from a wraps back
        // to c.
        controller.getTransportControls().skipToNext();
        assertPlays(a);
        controller.getTransportControls().skipToPrevious();
        assertPlays(c);

        controller.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
        controller.getTransportControls().skipToNext();
        // c is already playing, so the polling check below would pass before the skip is handled;
        // this wait lets the posted skip run first.
        Host.waitFor(() -> true);
        assertPlays(c);
        // Item 0's queue id belongs to a.
        controller.getTransportControls().skipToQueueItem(controller.getQueue().get(0).getQueueId());
        assertPlays(a);
        controller.getTransportControls().skipToPrevious();
        // With repeat off, previous at the first song keeps a.
        Host.waitFor(() -> true);
        assertPlays(a);
    }

    @Test
    public void completionRepeatsOneThenMovesOnThenStopsAtTheEnd() throws Exception {
        startService(PlaybackStateCompat.REPEAT_MODE_ONE);
        Song a = song("c1"), b = song("c2");
        playQueue(0, a, b);
        // Time of the last position update, the baseline for detecting the restart.
        long started = controller.getPlaybackState().getLastPositionUpdateTime();

        // The 180 s song ends: repeat one starts it again from the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertPlays(a);
        PlaybackStateCompat again = controller.getPlaybackState();
        // A position update at least 180000 ms after the start, with a position below 180000,
        // shows the song began again rather than staying at its end.
        assertTrue(again.getLastPositionUpdateTime() >= started + 180000 && again.getPosition() < 180000);

        controller.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
        // With repeat off, the end of a moves on to b.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertPlays(b);
        // The last song ends with repeat off: the player pauses on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        check(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(b.getTitle(), currentTitle(controller));
    }

    @Test
    public void catalogueSongPlaysTheUrlTheCatalogueGivesForItsStream() throws Exception {
        startService(PlaybackStateCompat.REPEAT_MODE_ALL);
        // Every DataSource given to a player is appended, so the list counts the sources set.
        List<DataSource> sources = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        Song track = song("1003");
        track.setStreamType(RequestService.STREAM_TYPE_SOUND_CLOUD);
        track.setStreamUrl(CATALOGUE + "media/1003/stream/progressive");
        // The song's stream_url is the catalogue's progressive-stream path, yet the one source
        // recorded is tone-a.wav, so the player is given the URL the catalogue answered with.
        playQueue(0, track);
        assertEquals(1, sources.size());
        assertEquals(DataSource.toDataSource(CATALOGUE + "audio/tone-a.wav"), sources.get(0));

        // A client id the catalogue refuses leaves the song in the error state, unplayed.
        SharedPrefHelper.getInstance(app).saveConfig(new Gson().fromJson("{\"sc_client_id\":\"wrong\"}", Config.class));
        // With one song under repeat all, next selects the same track again, so its stream is
        // looked up once more with the new client id.
        controller.getTransportControls().skipToNext();
        check(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR);
        // Still one source: no data source was set after the refused lookup.
        assertEquals(1, sources.size());
    }

    // ---- QueueManager and SharedPrefHelper rules ----

    @Test
    public void shuffleKeepsTheChosenSongFirst() {
        List<Song> songs = Arrays.asList(song("q1"), song("q2"), song("q3"), song("q4"), song("q5"));
        // Index 3 is q4; it is moved to position 0, and position reports 0.
        QueueManager.ShufflePlaylist shuffled = QueueManager.getInstance().shuffle(songs, 3);
        assertEquals(0, shuffled.position);
        assertEquals("Song q4", shuffled.songs.get(0).getTitle());
        assertEquals(5, shuffled.songs.size());
        assertEquals(new HashSet<>(titles(songs)), new HashSet<>(titles(shuffled.songs)));
        // No chosen song: all are shuffled and there is no position.
        QueueManager.ShufflePlaylist none = QueueManager.getInstance().shuffle(songs, 5);
        assertEquals(-1, none.position);
        // Five distinct titles: nothing is lost or repeated.
        assertEquals(5, new HashSet<>(titles(none.songs)).size());
    }

    @Test
    public void recentSongsAreNewestFirstOncePerId() {
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(app);
        Song again = song("r1");
        again.setTitle("Renamed");
        // Adding r1, r2, then r1 renamed: the second r1 replaces the first and goes to the front,
        // giving Renamed then Song r2.
        for (Song song : new Song[]{song("r1"), song("r2"), again}) prefs.addRecentSong(song);
        assertEquals(Arrays.asList("Renamed", "Song r2"), titles(prefs.getRecentSongs()));
        // A new Song object with the same id and title removes the stored one.
        prefs.removeRecentSong(song("r2"));
        assertEquals(Arrays.asList("Renamed"), titles(prefs.getRecentSongs()));
    }
}
