package com.elribex.rapsody.model;

/**
 * A song's file path on the server, encoded; Playlist decodes it with the row's seed.
 */
public class PreviewModel {
    /**
     * Gson matches the JSON key "path". The value stays encoded in this model.
     */
    private String path;

    public String getPath() {
        return path;
    }
}
