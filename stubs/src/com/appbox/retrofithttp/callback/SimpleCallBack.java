// Stand-in for the outside HTTP library's callback (com.appbox.retrofithttp), not served by any registry.
package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

/**
 * Result of a request, called on the main thread. onSuccess gets the reply body as text
 * (T is String, or Object for callers that cast it).
 */
public abstract class SimpleCallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);
}
