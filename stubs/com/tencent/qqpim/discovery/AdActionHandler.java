// Stands in for the request handler of the discovery ad module (an ad SDK): asks for ads for a list
// of positions and hands on shows and clicks of its ads. Ads are not rebuilt: no ad is ever loaded.
// A request ends at once, on the caller's thread, with no ad for any position; shows and clicks go
// to the listener, and no report is sent.
package com.tencent.qqpim.discovery;

import android.util.SparseArray;

import java.util.List;

public class AdActionHandler extends AdRequestBuilder {

    private final SparseArray<List<AdDisplayModel>> adMap = new SparseArray<>();
    private volatile AdRequestListener listener;

    /** The positions to ask for; no ad is loaded for any of them. */
    public AdActionHandler(List<AdRequestData> requests) {
    }

    public void setRequestListener(AdRequestListener listener) {
        this.listener = listener;
    }

    /** Ends the request with no ads and tells the listener. */
    public void loadAds() {
        finishRequest();
    }

    /** Like loadAds: there is no ad to load ahead either. */
    public void preloadAds() {
        finishRequest();
    }

    /** The loaded ads by position id: always empty. */
    public SparseArray<List<AdDisplayModel>> getAdMap() {
        return adMap;
    }

    public void onAdShown(AdDisplayModel model) {
        AdRequestListener l = listener;
        if (l != null) {
            l.onAdShown(model);
        }
    }

    public void onAdClicked(AdDisplayModel model) {
        AdRequestListener l = listener;
        if (l != null) {
            l.onAdClicked(model);
        }
    }

    private void finishRequest() {
        AdRequestListener l = listener;
        if (l != null) {
            l.onRequestFinished(this);
        }
    }
}
