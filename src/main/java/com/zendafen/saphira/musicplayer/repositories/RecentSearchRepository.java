/*
 * Gives one process-wide access point to the recent-search table. Reads come straight from the DAO
 * as LiveData, which Room refreshes after each write; every write is queued on WriteAsync so it
 * runs off the main thread and returns before it has happened.
 */
package com.zendafen.saphira.musicplayer.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;
import com.zendafen.saphira.musicplayer.room.AppDatabase;
import com.zendafen.saphira.musicplayer.room.RecentSearchDao;

import java.util.List;

/**
 * Searched keywords, the last searched first.
 */
public class RecentSearchRepository {
    private static RecentSearchRepository instance;

    private final RecentSearchDao recentSearchDao;

    private RecentSearchRepository(Context context) {
        recentSearchDao = AppDatabase.getAppDatabase(context).recentSearchDao();
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized RecentSearchRepository getInstance(Context context) {
        if (instance == null) {
            instance = new RecentSearchRepository(context);
        }
        return instance;
    }

    public LiveData<List<RecentSearch>> getAll() {
        return recentSearchDao.getAll();
    }

    public void insert(RecentSearch recentSearch) {
        WriteAsync.run(() -> recentSearchDao.insert(recentSearch));
    }

    public void delete(RecentSearch recentSearch) {
        WriteAsync.run(() -> recentSearchDao.delete(recentSearch));
    }

    public void deleteAll() {
        // Clears the whole table in one statement; observers of getAll then receive an empty list.
        WriteAsync.run(recentSearchDao::deleteAll);
    }
}
