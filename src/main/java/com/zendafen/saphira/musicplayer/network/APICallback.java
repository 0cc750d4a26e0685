/*
 * A result callback: onSuccess gets the typed response, and onError gets a NetworkError.
 */
package com.zendafen.saphira.musicplayer.network;

public interface APICallback<T> {
    void onSuccess(T response);
    void onError(NetworkError error);
}
