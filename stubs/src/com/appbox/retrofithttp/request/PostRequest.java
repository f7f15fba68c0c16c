// Stand-in for the outside HTTP library's POST request (com.appbox.retrofithttp), not served by any registry.
package com.appbox.retrofithttp.request;

/** POST with form-encoded parameters. */
public class PostRequest extends BaseRequest {

    public PostRequest(String url) {
        super(url, true);
    }
}
