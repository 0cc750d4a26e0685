package com.zendafen.saphira.musicplayer.network;

public class APIUlti {
    /**
     * Base URLs end in a slash, which Retrofit requires of a base URL. Each is a setting: the Java
     * system properties saphira.api.url, saphira.soundcloud.url and saphira.chat.url override them.
     */
    private static String BASE_URL = System.getProperty("saphira.api.url", "https://music-api.example/");
    private static String SOUND_CLOUD_URL = System.getProperty("saphira.soundcloud.url", "https://api-v2.soundcloud.com/");
    public static String CHAT_URL = System.getProperty("saphira.chat.url", "https://chat.example/");

    /**
     * Each call builds a fresh OkHttpClient and Retrofit instance; nothing here is cached.
     */
    public static APIService getApiService(String bearerToken) {
        return RetrofitClient.getClient(BASE_URL, bearerToken).create(APIService.class);
    }

    public static SoundCloudService getSoundCloudService(String bearerToken) {
        return RetrofitClient.getClient(SOUND_CLOUD_URL, bearerToken).create(SoundCloudService.class);
    }

    public static ChatService getChatService(String bearerToken) {
        return RetrofitClient.getClient(CHAT_URL, bearerToken).create(ChatService.class);
    }
}
