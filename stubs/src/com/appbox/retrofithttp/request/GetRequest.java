// Stand-in for the outside HTTP library's GET request (com.appbox.retrofithttp), not served by any registry.
package com.appbox.retrofithttp.request;

/** GET with the parameters in the query string. */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url, false);
    }
}
