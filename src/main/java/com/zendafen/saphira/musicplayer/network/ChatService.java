/*
 * A Retrofit service with one GET. Its leading-slash path resolves from the host root and drops
 * any base URL path.
 */
package com.zendafen.saphira.musicplayer.network;

import com.zendafen.saphira.musicplayer.models.entities.Message;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

public interface ChatService {

    @GET("/api/v1/messages")
    public Observable<List<Message>> getMessages();
}
