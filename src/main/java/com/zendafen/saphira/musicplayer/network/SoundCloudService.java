/*
 * A Retrofit service whose three calls take a full URL through @Url in place of a relative path.
 * Each appends client_id as a query parameter and returns an RxJava Observable.
 */
package com.zendafen.saphira.musicplayer.network;

import com.zendafen.saphira.musicplayer.models.soundcloud.SCSong;
import com.zendafen.saphira.musicplayer.models.soundcloud.SearchResp;
import com.zendafen.saphira.musicplayer.models.soundcloud.StreamResp;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SoundCloudService {

    /**
     * This adds q, limit and offset; for example, a pageSize of 20 and an offset of 40 asks for
     * the third page.
     */
    @GET
    public Observable<SearchResp> search(@Url String url, @Query("q") String query, @Query("limit") int pageSize, @Query("offset") int offset, @Query("client_id") String clientId);

    @GET
    public Observable<StreamResp> getStreamUrl(@Url String url, @Query("client_id") String clientId);

    @GET
    public Observable<SCSong> resolveTrack(@Url String url, @Query("client_id") String clientId);
}
