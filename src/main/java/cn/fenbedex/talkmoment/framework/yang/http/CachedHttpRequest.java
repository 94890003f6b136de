package cn.fenbedex.talkmoment.framework.yang.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AssetUtils;
import unnamed.HttpHelper;

/**
 * A GET whose last accepted answer is kept in a file. The listener says whether it accepted the
 * text (null when the request failed); only accepted network answers are written to the cache.
 */
public class CachedHttpRequest {

    public interface Listener {
        boolean onResult(String s, boolean isFromCache);
    }

    private final String url;
    private final File cacheFile;

    public CachedHttpRequest(String url, String cacheDir, String key) {
        this.url = url;
        this.cacheFile = new File(cacheDir, key);
    }

    public void request(final Listener listener) {
        HttpHelper.get(url, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                if (listener.onResult(string, false) && string != null) {
                    AssetUtils.saveBytes(string.getBytes(), cacheFile.getPath());
                }
            }
        });
    }

    /**
     * Delivers the cached text first (if any), then the network answer.
     */
    public void requestWithCache(Listener listener) {
        String cached = readCache();
        if (cached != null) {
            listener.onResult(cached, true);
        }
        request(listener);
    }

    private String readCache() {
        if (!cacheFile.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(cacheFile)) {
            return AssetUtils.readText(in);
        } catch (IOException e) {
            return null;
        }
    }
}
