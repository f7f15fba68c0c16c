// Stand-in for the outside HTTP library's Gson holder (com.appbox.retrofithttp), not served by any registry.
package com.appbox.retrofithttp;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
