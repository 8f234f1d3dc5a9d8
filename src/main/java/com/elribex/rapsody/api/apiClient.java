package com.elribex.rapsody.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the karaoke server at the address stored in the settings.
 */
public class apiClient {

    /**
     * The address is stored as the user typed it, without a trailing slash, while Retrofit needs
     * a base URL that ends in one. Callbacks run on the main thread, where they update the views.
     */
    public static Retrofit getClient(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
