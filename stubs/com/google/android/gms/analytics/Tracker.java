// Stand-in for the Google Play services analytics service, which is not served: each hit is logged, none is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        // Only logs here; the real Tracker sends the hit.
        Log.i("Analytics", mTrackingId + " hit " + params);
    }
}
