/*
 * Fetches a URL on a background thread, parses the JSON body into a PreviewResponse with Gson, and
 * reports either the preview list or an error to a Listener on the main thread. An I/O or parse
 * failure becomes a null result, and onPostExecute turns that into onError.
 */
package com.elribex.rapsody;

import android.os.AsyncTask;

import com.elribex.rapsody.model.PreviewModel;
import com.elribex.rapsody.model.PreviewResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import timber.log.Timber;

public class Preview_LoadJSONTask extends AsyncTask<String, Void, PreviewResponse> {

    public interface Listener {
        void onPreviewLoaded(List<PreviewModel> previews);
        void onError();
    }

    private Listener mListener;

    public Preview_LoadJSONTask(Listener listener) {
        mListener = listener;
    }

    @Override
    protected PreviewResponse doInBackground(String... args) {
        try {
            // Only the first argument is fetched.
            String stringResponse = loadJSON(args[0]);
            Timber.e("stringResponse: "+stringResponse);
            // This is only logging the decoded form. The raw, undecoded string is what gets parsed
            // below, so a percent sign that is no escape must not stop it.
            try {
                Timber.e("stringResponseDecoded: "+ URLDecoder.decode(stringResponse,"UTF-8"));
            } catch (IllegalArgumentException e) {
                Timber.e("stringResponseDecoded: %s", e.getMessage());
            }
            // The raw text is what gets parsed. Gson returns null for an empty body, which also
            // ends in onError.
            return (new Gson()).fromJson(stringResponse,PreviewResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(PreviewResponse result) {
        // Runs on the main thread after doInBackground; a null result means the fetch or the parse
        // failed.
        if (result != null) {

            Timber.e("previewResponse: "+result.getPreview());
            mListener.onPreviewLoaded(result.getPreview());
        } else {
            mListener.onError();
        }
    }

    private String loadJSON(String urlString) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        // A read that stalls for 10 s, or a connection that takes 15 s, throws
        // SocketTimeoutException, an IOException, so it ends as a null result.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();

        // getInputStream throws for error statuses, so only a successful answer is read. Lines are
        // joined without separators.
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder resultString = new StringBuilder();
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                resultString.append(line);
            }
        } finally {
            // Closing the reader and disconnecting both run even if a read fails.
            rd.close();
            conn.disconnect();
        }
        return resultString.toString();
    }
}
