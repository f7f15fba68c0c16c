// Stand-in for the ad SDK's analytics tracker (com.liquid.adx.sdk.tracker), an outside library no registry serves.
package com.liquid.adx.sdk.tracker;

import android.util.Log;

import java.util.Map;

/** Core events are written to the log instead of an analytics service. */
public class ReportHandler {

    private static final String TAG = "ReportHandler";

    public static void onCoreEvent(String name, Map<String, String> params) {
        Log.i(TAG, name + " " + params);
    }
}
