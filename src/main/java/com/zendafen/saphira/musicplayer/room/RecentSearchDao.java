package com.zendafen.saphira.musicplayer.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;

import java.util.List;

@Dao
public interface RecentSearchDao {
    /**
     * A keyword searched again replaces its row, which gives it a new rowid and so moves it first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RecentSearch recentSearch);

    @Delete
    void delete(RecentSearch recentSearch);

    @Query("DELETE FROM recent_search")
    void deleteAll();

    /**
     * The last searched first.
     */
    @Query("SELECT * FROM recent_search ORDER BY rowid DESC")
    LiveData<List<RecentSearch>> getAll();
}
