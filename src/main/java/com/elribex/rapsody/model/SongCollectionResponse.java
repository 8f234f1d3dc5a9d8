/*
 * Gson target for get_collection; its collection array fills the list.
 */
package com.elribex.rapsody.model;

import java.util.List;

public class SongCollectionResponse {
    private List<SongCollectionModel> collection;

    public List<SongCollectionModel> getCollection() {
        return collection;
    }
}
