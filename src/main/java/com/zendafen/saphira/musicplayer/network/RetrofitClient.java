package com.zendafen.saphira.musicplayer.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Each call creates a new client, so callers do not share a connection pool.
     */
    public static Retrofit getClient(String baseUrl, String bearerToken) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // Rebuilds the request with the same method and body, signed in with the
                    // bearer token when the service was given one.
                    Request.Builder requestBuilder = original.newBuilder()
                            .method(original.method(), original.body());
                    if (bearerToken != null) {
                        requestBuilder.header("Authorization", "Bearer " + bearerToken);
                    }
                    Request request = requestBuilder.build();

                    // query is left out of the log since it may carry the client id
                    Log.i("network", "API" + request.method() + "  " + request.url().newBuilder().query(null).build().url());
                    // An IOException from proceed propagates to Retrofit, which passes it to the
                    // subscriber.
                    return chain.proceed(request);
                }
            });

            OkHttpClient client = builder.build();
            // Gson converts the bodies; the RxJava2 adapter lets service methods return
            // Observable.
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
    }
}
