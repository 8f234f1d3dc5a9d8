/*
 * Gson fills the private snake_case fields by name from the JSON. The getters return the strings
 * unparsed, so any numeric use needs its own parsing.
 */
package com.elribex.rapsody.model;

/**
 * The player's state as get_status reports it; every value is a number sent as a string.
 */
public class KaraokeStatusModel {
    /**
     * Field names must match the JSON keys exactly, because Gson maps by field name and no
     * annotation renames them. A renamed field would stay null.
     */
    private String playlist_state_id;
    private String play_state;
    private String karaoke_state;
    private String pitch;
    private String volume;
    private String audio_stream_state;
    private String is_business;

    public String getPlaylistStateID() {
        return playlist_state_id;
    }

    public String getPlayState() {
        return play_state;
    }

    public String getKaraokeState() {
        return karaoke_state;
    }

    public String getPitch() {
        return pitch;
    }

    public String getVolume() {
        return volume;
    }

    public String getAudioStreamState() {
        return audio_stream_state;
    }

    public String getIsBusiness() {
        return is_business;
    }
}
