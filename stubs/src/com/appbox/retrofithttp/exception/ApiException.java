// Stand-in for the outside HTTP library's error (com.appbox.retrofithttp), not served by any registry.
package com.appbox.retrofithttp.exception;

/** A failed request: the HTTP status as code, or -1 when no reply came (network error). */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message=" + getMessage() + "}";
    }
}
