/*
 * One get_history entry; Gson fills the public fields by JSON key.
 */
package com.elribex.rapsody.pojo;

public class History {
    public String id;
    public String title;
    public String artist;
}
