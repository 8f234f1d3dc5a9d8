/*
 * Gson target whose preview array holds the encoded song paths.
 */
package com.elribex.rapsody.model;

import java.util.List;

public class PreviewResponse {
    private List<PreviewModel> preview;

    public List<PreviewModel> getPreview() {
        return preview;
    }
}
