package com.zendafen.saphira.musicplayer.models.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A searched keyword; searching the same keyword again replaces its row.
 */
@Entity(tableName = "recent_search")
public class RecentSearch {
    @PrimaryKey
    @NonNull
    private String keyword = "";

    @NonNull
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(@NonNull String keyword) {
        this.keyword = keyword;
    }
}
