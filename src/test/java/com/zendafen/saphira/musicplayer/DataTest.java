/*
 * Exercises the repositories against the Room database after Host.start has reset the singletons,
 * so each test gets a fresh database instance. The await helper observes a LiveData, runs the main
 * looper until the latest value meets a condition, and removes its observer in finally. Direct DAO
 * calls run on a single-thread executor, because Room by default rejects queries on the main
 * thread.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.RecentSearchRepository;
import com.zendafen.saphira.musicplayer.room.AppDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer's rules: Room playlists and recent searches. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Observes the live data until a value meets the condition; returns that value. */
    private static <T> T await(LiveData<T> data, Predicate<T> condition) {
        // Every emitted value is recorded but only the latest is tested, so early values, such as
        // an empty list before an insert lands, are passed over.
        List<T> seen = new ArrayList<>();
        Observer<T> observer = seen::add;
        data.observeForever(observer);
        try {
            // A timeout fails here with the message "value", after Host.waitFor's 20 s.
            assertTrue("value", Host.waitFor(() -> !seen.isEmpty() && condition.test(seen.get(seen.size() - 1))));
            return seen.get(seen.size() - 1);
        } finally {
            data.removeObserver(observer);
        }
    }

    private static List<String> keywords(List<RecentSearch> searches) {
        List<String> keywords = new ArrayList<>();
        for (RecentSearch search : searches) keywords.add(search.getKeyword());
        return keywords;
    }

    @Test
    public void favouritesIsPlaylistOneAndMyPlaylistsLeaveItOut() throws Exception {
        AppDatabase db = AppDatabase.getAppDatabase(app);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // The query is bounded by a 10 s timeout so a stuck database fails the test instead of
        // hanging it.
        List<Playlist> all = worker.submit(() -> db.playlistDao().getAll()).get(10, TimeUnit.SECONDS);
        worker.shutdown();
        // A fresh database holds exactly one playlist, the favourites one.
        assertEquals(1, all.size());
        assertEquals(AppDatabase.FAVORITES_PLAYLIST_ID, all.get(0).getId());

        PlaylistRepository playlists = PlaylistRepository.getInstance(app);
        // The playlist is inserted with one song id, so it reports a song count of 1.
        playlists.insertLocal(new Playlist("Road mix"), "1002");
        List<Playlist> mine = await(playlists.getLocalMyPlaylists(), list -> !list.isEmpty());
        assertEquals(1, mine.size());
        assertEquals("Road mix", mine.get(0).getName());
        assertTrue(mine.get(0).getId() != AppDatabase.FAVORITES_PLAYLIST_ID);
        assertEquals(1, mine.get(0).getSongsCount());
    }

    @Test
    public void recentSearchesRepeatedKeywordMovesFirst() {
        RecentSearchRepository recent = RecentSearchRepository.getInstance(app);
        // "rain" is inserted twice. The list is expected to keep three entries, with the repeat
        // moved to the front and the rest newest first: summer, then night.
        for (String keyword : new String[]{"rain", "night", "summer", "rain"}) {
            RecentSearch search = new RecentSearch();
            search.setKeyword(keyword);
            recent.insert(search);
        }
        // Inserts land asynchronously, so the wait requires both the final size and "rain" at the
        // front.
        List<RecentSearch> searches = await(recent.getAll(), list -> list.size() == 3
                && "rain".equals(list.get(0).getKeyword()));
        assertEquals(Arrays.asList("rain", "summer", "night"), keywords(searches));
    }
}
