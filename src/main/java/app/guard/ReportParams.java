/*
 * Assembles event parameter maps with the keys page, source, type, id and value.
 */
package app.guard;

import java.util.HashMap;

/**
 * Event parameters for StatsReporter; null values are left out.
 */
public class ReportParams {

    /**
     * Example: build("home", null, "click", null, null) gives {page=home, type=click}; an empty
     * string is still kept.
     */
    public static HashMap<String, String> build(String page, String source, String type, String id, String value) {
        HashMap<String, String> map = new HashMap<>();
        put(map, "page", page);
        put(map, "source", source);
        put(map, "type", type);
        put(map, "id", id);
        put(map, "value", value);
        return map;
    }

    private static void put(HashMap<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
