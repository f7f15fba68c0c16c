// Stand-in for the outside HTTP library's request (com.appbox.retrofithttp), not served by any registry.
// Real HTTP with java.net.HttpURLConnection on a background thread; replies on the main thread.
package com.appbox.retrofithttp.request;

import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A request with form parameters: POST sends them as the form body, GET as the query. */
public abstract class BaseRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "retrofithttp");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();

    BaseRequest(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public BaseRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BaseRequest params(Map<String, String> map) {
        if (map != null) {
            params.putAll(map);
        }
        return this;
    }

    /** Sends the request on a background thread; the callback runs on the main thread. */
    @SuppressWarnings("unchecked")
    public <T> void execute(final SimpleCallBack<T> callBack) {
        final String form = encode(params);
        final String target = RetrofitHttpManager.resolve(url);
        EXECUTOR.execute(() -> {
            Runnable result;
            try {
                final String body = send(target, form);
                result = () -> callBack.onSuccess((T) body);
            } catch (ApiException e) {
                result = () -> callBack.onError(e);
            } catch (Exception e) {
                ApiException error = new ApiException(-1, String.valueOf(e.getMessage()), e);
                result = () -> callBack.onError(error);
            }
            if (callBack != null) {
                new Handler(Looper.getMainLooper()).post(result);
            }
        });
    }

    private String send(String target, String form) throws Exception {
        if (!post && !form.isEmpty()) {
            target += (target.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] data = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ApiException(status, "HTTP " + status + " " + conn.getResponseMessage(), null);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
