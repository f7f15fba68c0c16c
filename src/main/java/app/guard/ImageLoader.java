/*
 * Loads a picture from a URL into an ImageView. The URL is resolved through RetrofitHttpManager,
 * then fetched and decoded on a new background thread. The bitmap is set on the view through a
 * main-thread Handler. loadWithPlaceholder sets a resource image first and then follows the same
 * path.
 */
package app.guard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.appbox.retrofithttp.RetrofitHttpManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a picture from a URL: fetched on a thread, set on the main thread. A failed fetch leaves
 * the view as it was (the placeholder, when one was given).
 */
public class ImageLoader {

    /**
     * Views may only be changed on the main thread, so decoded bitmaps are posted through this
     * handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void load(ImageView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        final String target = RetrofitHttpManager.resolve(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(target);
                // A failed fetch or undecodable data gives null, and returning here leaves the
                // view unchanged.
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }, "ImageLoader").start();
    }

    public static void loadWithPlaceholder(ImageView view, String url, int placeholderRes) {
        if (view == null) {
            return;
        }
        view.setImageResource(placeholderRes);
        load(view, url);
    }

    /**
     * Any exception is logged and turned into null. This includes the 10 s connect and 15 s read
     * timeouts and the error statuses that getInputStream throws for.
     */
    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogUtil.debug("ImageLoader", "load failed " + url + " " + e);
            return null;
        } finally {
            // The connection is released on success and on failure, after the stream has been
            // closed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
