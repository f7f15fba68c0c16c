/*
 * Caches songs ahead of playback. preload starts one background download per URL into the songs
 * folder of the cache directory. Each file is named by the MD5 hex of its URL. getProxyUrl returns
 * a file URI for a finished download, or the original URL otherwise. The loading set, guarded by
 * its own lock, keeps the same URL from downloading twice at once.
 */
package app.guard;

import android.net.Uri;
import android.text.TextUtils;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.liquid.box.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the next songs ahead of time into the cache directory. A download goes to a
 * ".part" file renamed when complete, so a cached file is always whole; getProxyUrl gives that
 * file for a URL, else the URL to stream.
 */
public class PreloadManager {

    private static final PreloadManager INSTANCE = new PreloadManager();
    /**
     * URLs with a running download; each is removed in a finally block, so a failed download can
     * be tried again later.
     */
    private final Set<String> loading = new HashSet<>();

    public static PreloadManager getInstance() {
        return INSTANCE;
    }

    public String getProxyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        File file = cacheFile(url);
        return file.isFile() ? Uri.fromFile(file).toString() : url;
    }

    public void preload(final String url) {
        // This file check runs outside the lock, and the set check below catches callers racing
        // each other.
        if (TextUtils.isEmpty(url) || cacheFile(url).isFile()) {
            return;
        }
        synchronized (loading) {
            // add returns false when the URL is already loading, so a second caller stops here.
            if (!loading.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                } finally {
                    synchronized (loading) {
                        loading.remove(url);
                    }
                }
            }
        }, "PreloadManager").start();
    }

    private void download(String url) {
        File target = cacheFile(url);
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            // The network address comes from RetrofitHttpManager.resolve, while the cache name
            // uses the URL as given.
            conn = (HttpURLConnection) new URL(RetrofitHttpManager.resolve(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            // If the rename fails, the partial file is removed, so no cache file exists and a
            // later preload retries.
            if (!part.renameTo(target)) {
                part.delete();
            }
        } catch (Exception e) {
            // Any failure, including a connection broken mid-stream, deletes the partial file.
            part.delete();
            LogUtil.debug("PreloadManager", "preload failed " + url + " " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private File cacheFile(String url) {
        StringBuilder name = new StringBuilder();
        try {
            // The 16 digest bytes become a 32-character lowercase hex name.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // The same URL always maps to the same file, which is how getProxyUrl and preload find
        // each other's work.
        return new File(new File(BaseApplication.getContext().getCacheDir(), "songs"), name.toString());
    }
}
