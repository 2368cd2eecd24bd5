/*
 * Stand-in for Google Analytics' Tracker: logs each hit under the tag "Analytics" and sends
 * nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("Analytics", trackingId + " screen=" + screenName + " " + params);
    }
}
