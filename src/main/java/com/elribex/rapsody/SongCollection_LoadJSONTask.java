/*
 * Loads the song collection the same way: a GET on a background thread, Gson parsing into
 * SongCollectionResponse, and a Listener call on the main thread. doInBackground catches every
 * Exception and logs its message, so any failure reaches onSongCollectionError instead of ending
 * the task with an exception.
 */
package com.elribex.rapsody;

import android.os.AsyncTask;

import com.elribex.rapsody.model.SongCollectionModel;
import com.elribex.rapsody.model.SongCollectionResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import timber.log.Timber;

public class SongCollection_LoadJSONTask extends AsyncTask<String, Void, SongCollectionResponse> {

    public interface Listener {
        void onSongCollectionLoaded(List<SongCollectionModel> songCollections);
        void onSongCollectionError();
    }

    private Listener mListener;

    /**
     * Package-private, so only classes in this package can create the task.
     */
    SongCollection_LoadJSONTask(Listener listener) {
        mListener = listener;
    }

    @Override
    protected SongCollectionResponse doInBackground(String... args) {
        try {
            Timber.e("Url : %s",args[0]);
            String stringResponse = loadJSON(args[0]);
            // An empty body makes Gson return null, which is reported as an error.
            return (new Gson()).fromJson(stringResponse,SongCollectionResponse.class);
        } catch (IOException e) {
            Timber.e("IOException : %s",e.getMessage());
            e.printStackTrace();
            return null;
        } catch (JsonSyntaxException e) {
            Timber.e("JsonException : %s",e.getMessage());
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            Timber.e("Exception : %s",e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(SongCollectionResponse response) {
        if (response != null) {
            mListener.onSongCollectionLoaded(response.getCollection());
        } else {
            Timber.e("di sini on error");
            mListener.onSongCollectionError();
        }
    }

    /**
     * Static and package-visible, so it can be called without a task. It returns the whole body
     * with line breaks removed and throws IOException for connection, timeout or error-status
     * failures.
     */
    static String loadJSON(String urlString) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder resultString = new StringBuilder();
        String line;
        try {
            // readLine strips line endings, so a body of several lines comes back as one line.
            while ((line = rd.readLine()) != null) {
                resultString.append(line);
            }
        } finally {
            rd.close();
            conn.disconnect();
        }
        return resultString.toString();
    }
}
