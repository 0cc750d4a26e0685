package com.zendafen.saphira.musicplayer.network;

/**
 * A failed request: the cause is what Retrofit or OkHttp reported (an HTTP error or an I/O error).
 */
public class NetworkError extends Exception {
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
