/*
 * Loads the status off the main thread and reports it to a Listener once done. doInBackground
 * reads the body through SongCollection_LoadJSONTask.loadJSON from the URL passed as the first
 * execute argument, and Gson maps it onto KaraokeStatusResponse. onPostExecute then calls exactly
 * one of the two callbacks.
 */
package com.elribex.rapsody;

import android.os.AsyncTask;

import com.elribex.rapsody.model.KaraokeStatusModel;
import com.elribex.rapsody.model.KaraokeStatusResponse;
import com.google.gson.Gson;

import java.util.List;

import timber.log.Timber;

/**
 * Reads the player's status from get_status. Any failure, an empty body included, gives a null
 * response, which reaches onKaraokeStatusError.
 */
public class KaraokeStatus_LoadJSONTask extends AsyncTask<String, Void, KaraokeStatusResponse> {

    public interface Listener {
        void onKaraokeStatusLoaded(List<KaraokeStatusModel> karaokeStatus);
        void onKaraokeStatusError();
    }

    private Listener mListener;

    KaraokeStatus_LoadJSONTask(Listener listener) {
        mListener = listener;
    }

    @Override
    protected KaraokeStatusResponse doInBackground(String... args) {
        try {
            // args[0] must be the full request URL. Calling execute with no argument throws here,
            // and the catch turns that into the error callback.
            String stringResponse = SongCollection_LoadJSONTask.loadJSON(args[0]);
            return (new Gson()).fromJson(stringResponse, KaraokeStatusResponse.class);
        } catch (Exception e) {
            Timber.e("Exception : %s", e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(KaraokeStatusResponse response) {
        if (response != null) {
            mListener.onKaraokeStatusLoaded(response.getStatus());
        } else {
            mListener.onKaraokeStatusError();
        }
    }
}
