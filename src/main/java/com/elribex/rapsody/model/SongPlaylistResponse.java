/*
 * Gson target for get_playlist; the playlist array maps to queue entries.
 */
package com.elribex.rapsody.model;

import java.util.List;

public class SongPlaylistResponse {
    private List<SongPlaylistModel> playlist;

    public List<SongPlaylistModel> getPlaylist() {
        return playlist;
    }
}
