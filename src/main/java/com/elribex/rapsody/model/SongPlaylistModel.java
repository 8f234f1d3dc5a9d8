package com.elribex.rapsody.model;

/**
 * One song of a computer's queue; nomor_antrian is its 1-based queue number.
 */
public class SongPlaylistModel extends SongCollectionModel {
    /**
     * Gson also fills the inherited id, title and artist from the same JSON object.
     */
    private String nomor_antrian;

    public String getNomorAntrian() {
        return nomor_antrian;
    }
}
