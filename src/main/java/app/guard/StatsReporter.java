package app.guard;

import com.liquid.adx.sdk.tracker.ReportHandler;

import java.util.Map;

/**
 * Reports a user action or page view to the tracker.
 */
public class StatsReporter {

    public static void report(String event, Map<String, String> params) {
        ReportHandler.onCoreEvent(event, params);
    }
}
