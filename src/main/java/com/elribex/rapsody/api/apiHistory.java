package com.elribex.rapsody.api;

import com.elribex.rapsody.pojo.History;

import java.util.ArrayList;

/**
 * The body of get_history: the songs that a computer has played.
 */
public class apiHistory {
    /**
     * Gson fills this field by its name, and a body without "history" leaves it null.
     */
    public ArrayList<History> history;
}
