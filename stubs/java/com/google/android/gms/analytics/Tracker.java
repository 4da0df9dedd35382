package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for the Google Analytics tracker (see GoogleAnalytics): takes every call, sends nothing. */
public class Tracker {

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
