/*
 * Follows the same flow as the status task, but for the queue. The first execute argument is the
 * URL, and Gson maps the body onto SongPlaylistResponse. onPostExecute passes the list to
 * onLoaded, or calls onError when loading or parsing threw.
 */
package com.elribex.rapsody;

import android.os.AsyncTask;

import com.elribex.rapsody.model.SongPlaylistModel;
import com.elribex.rapsody.model.SongPlaylistResponse;
import com.google.gson.Gson;

import java.util.List;

import timber.log.Timber;

/**
 * Reads a computer's queue from get_playlist. Any failure, an empty body included, gives a null
 * response, which reaches onError.
 */
public class SongPlaylist_LoadJSONTask extends AsyncTask<String, Void, SongPlaylistResponse> {

    public interface Listener {
        void onLoaded(List<SongPlaylistModel> songPlaylist);
        void onError();
    }

    private Listener mListener;

    SongPlaylist_LoadJSONTask(Listener listener) {
        mListener = listener;
    }

    @Override
    protected SongPlaylistResponse doInBackground(String... args) {
        try {
            String stringResponse = SongCollection_LoadJSONTask.loadJSON(args[0]);
            return (new Gson()).fromJson(stringResponse, SongPlaylistResponse.class);
        } catch (Exception e) {
            Timber.e("Exception : %s", e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(SongPlaylistResponse response) {
        if (response != null) {
            // A body that parses but has no playlist field passes null to onLoaded rather than
            // reaching onError.
            mListener.onLoaded(response.getPlaylist());
        } else {
            mListener.onError();
        }
    }
}
