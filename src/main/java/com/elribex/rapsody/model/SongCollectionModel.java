package com.elribex.rapsody.model;

/**
 * One song of the server's collection, as get_collection lists it.
 */
public class SongCollectionModel {
    /**
     * Kept as the string the server sends, for example "1001".
     */
    private String id;
    private String title;
    private String artist;

    public String getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
}
