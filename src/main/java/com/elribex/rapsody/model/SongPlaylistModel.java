package com.elribex.rapsody.model;

/**
 * One song of a computer's queue; nomor_antrian is its 1-based queue number.
 */
public class SongPlaylistModel {
    private String id;
    private String title;
    private String artist;
    private String nomor_antrian;

    public String getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getNomorAntrian() {
        return nomor_antrian;
    }
}
