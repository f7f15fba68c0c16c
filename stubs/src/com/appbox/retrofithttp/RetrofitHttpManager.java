// Stand-in for the app's outside HTTP library (com.appbox.retrofithttp), which no registry serves.
// Requests run over java.net.HttpURLConnection; see request/BaseRequest.
package com.appbox.retrofithttp;

import com.appbox.retrofithttp.request.GetRequest;
import com.appbox.retrofithttp.request.PostRequest;

/**
 * Entry point: post(url) and get(url) make requests. The system property {@code sing.server}
 * (e.g. {@code http://127.0.0.1:8765}) points the hosts the app names (api.example and
 * api.songplay.example, http or https) at a server on this machine.
 */
public class RetrofitHttpManager {

    public static final String SERVER_PROPERTY = "sing.server";

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** The URL with scheme and host of the app's hosts replaced by {@code sing.server} when set. */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return url.replaceFirst("^https?://(api\\.example|api\\.songplay\\.example)(?=/|\\?|$)",
                java.util.regex.Matcher.quoteReplacement(server));
    }
}
