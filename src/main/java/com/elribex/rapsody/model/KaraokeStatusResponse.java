/*
 * Gson target for get_status; the status array maps onto the list.
 */
package com.elribex.rapsody.model;

import java.util.List;

public class KaraokeStatusResponse {
    private List<KaraokeStatusModel> status;

    public List<KaraokeStatusModel> getStatus() {
        return status;
    }
}
