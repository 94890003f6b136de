/*
 * Resolves a page url to a MediaInfo with cover and video links, trying in turn an in-memory map
 * of finished results, a stored WaMediaDataEntity record under five minutes old, and a short list
 * of pending lookups, and otherwise queueing a new lookup. Lookups go to an extraction endpoint
 * keyed by legoId. Answers come back through onFindUrl or onFindUrlAndSave, which move the
 * matching pending entry into resolvedLinks, store it unless told not to, and then fetch the
 * newest pending entry. The single instance comes from getInstance, and clearCache empties both
 * in-memory collections.
 */
package cn.fenbedex.talkmoment.framework.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpHelper;
import unnamed.JsonUtils;

public class MediaLinkCache {


    private static MediaLinkCache instance;
    /**
     * Pending lookups, each a one-entry map from url to MediaInfo. The last element is the one
     * fetchLastLink requests next, and resolve keeps the list at four maps or fewer.
     */
    ArrayList<Map<String, MediaInfo>> recentCaches = new ArrayList<>();
    /**
     * Finished lookups by url. Entries are only added by onFindUrlAndSave and only removed by
     * clearCache.
     */
    HashMap<String, MediaInfo> resolvedLinks = new HashMap<>();

    private MediaLinkCache() {

    }

    /**
     * Builds the instance on first use; later calls return the same object.
     */
    public synchronized static MediaLinkCache getInstance() {
        if (instance == null) {
            synchronized (MediaLinkCache.class) {
                if (instance == null) {
                    instance = new MediaLinkCache();
                }
            }
        }
        return instance;
    }

    public void clearCache() {
        recentCaches.clear();
        resolvedLinks.clear();
    }


    /**
     * Always returns a MediaInfo at once. The callback fires synchronously only on a resolvedLinks
     * hit or a fresh stored record; for pending or new lookups it is stored in info.callback for
     * later. A null callback becomes a no-op.
     */
    public MediaInfo resolve(String url, LinkCallback outerCall, boolean cacheFirst, long legoId) {
        LinkCallback callback = outerCall;
        if (callback == null) {
            callback = new LinkCallback() {
                @Override
                public void onFind(String url, MediaInfo info) {

                }
            };
        }

        MediaInfo info = resolvedLinks.get(url);
        if (info != null) {
            callback.onFind(url, info);
            return info;
        } else {
            // Only the first stored record is used. A restored info is returned without being put
            // into resolvedLinks, so each call rebuilds it from storage until it expires.
            List<WaMediaDataEntity> backups = WaMediaDataEntity.queryByUrl(url);
            if (backups == null || backups.isEmpty()) {

            } else {
                WaMediaDataEntity record = backups.get(0);
                // 5 分钟过期
                if (System.currentTimeMillis() - record.mCreateTime > 1000 * 60 * 5) {
                    WaMediaDataEntity.delete(record);
                } else {
                    // 创建超链接的 mediaInfo
                    MediaInfo restoreInfo = new MediaInfo(url);
                    restoreInfo.coverUrl = record.mImgUrl;
                    restoreInfo.sourceUrl = record.mVideoUrl;

                    restoreInfo.callback = callback;
                    restoreInfo.legoId = legoId;
                    callback.onFind(url, restoreInfo);
                    return restoreInfo;
                }
            }
        }


        boolean found = false;
        Map<String, MediaInfo> targetMap = null;
        // The scan has no break, so if several maps hold the url, the last one wins and gets the
        // new callback.
        for (Map<String, MediaInfo> map : recentCaches) {
            MediaInfo info2 = map.get(url);
            if (info2 != null) {
                found = true;
                info = info2;
                info.callback = callback;
                targetMap = map;
            }
        }

        if (found) {
            // With cacheFirst, an existing pending lookup keeps its place and no new request
            // starts.
            if (cacheFirst) {

            } else {
                // Moving the map to the end makes it the entry fetchLastLink picks after the
                // current answer arrives. It is also fetched now.
                recentCaches.remove(targetMap);
                recentCaches.add(targetMap);
                fetchVideoLink(url,legoId);
            }
            return info;
        } else {

            MediaManager.log("mi1ra start find:"+url);
            info = new MediaInfo(url);
            info.callback = callback;
            info.legoId = legoId;
            targetMap = new HashMap<String, MediaInfo>();
            targetMap.put(url, info);
            // With four maps pending, the oldest at index 0 is dropped before the add, so the size
            // stays at four.
            if (recentCaches.size() > 3) {
                recentCaches.remove(0);
            }
            if (cacheFirst) {
                recentCaches.add(0, targetMap);
                // A cacheFirst entry goes to the front, while fetchLastLink takes from the back.
                // It is fetched at once only when nothing else is pending; otherwise it waits
                // until the entries behind it are answered.
                if (recentCaches.size() == 1) {
                    fetchVideoLink(url,legoId);
                }
            } else {
                recentCaches.add(targetMap);
                fetchVideoLink(url,legoId);
            }
            return info;
        }
    }


    /**
     * Only legoId goes into the request. The url is passed back to the result handlers to find the
     * pending entry. A null or empty video_url is reported as "err" through onFindUrl, so unlike
     * the network-error path it can be stored.
     */
    private void fetchVideoLink(String url, long legoId) {

        final String apiUrl = "http://chatbot.api.videoapp.example/video/lego/link/extract?lego_id=" + legoId;
        HttpHelper.getAlternate(apiUrl, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception error, String result) {
                if (error != null || result == null) {
                    // A network error records "err" with ignoreSave true, so it is not persisted.
                    // A JSONException, such as a missing video_url, records "err" the same way.
                    MediaLinkCache.this.onFindUrlAndSave("video", "err", url, true);
                    return;
                }
                try {
                    JSONObject object = JsonUtils.parseObject(result);
                    if (object == null) {
                        MediaLinkCache.this.onFindUrl("video", "err", url);
                        return;
                    }
                    String value = object.getString("video_url");
                    if (JsonUtils.isEmpty(value)) {
                        MediaLinkCache.this.onFindUrl("video", "err", url);
                    } else {
                        MediaLinkCache.this.onFindUrl("video", value, url);
                    }
                } catch (JSONException e) {
                    MediaLinkCache.this.onFindUrlAndSave("video", "err", url, true);
                }

            }
        });
    }

    public void onFindUrl(String type, String value, String url) {
        onFindUrlAndSave(type, value, url, false);
    }

    /**
     * Iterates over a copy, so removing a map from recentCaches inside the loop cannot break the
     * iteration. Only entries whose matches(type, value) is true are moved. The stored record
     * takes coverUrl and sourceUrl from the info after that check. The lock on recentCaches is
     * held through fetchLastLink.
     */
    public void onFindUrlAndSave(String type, String value, String url, boolean ignoreSave) {

        MediaManager.log(" onFindUrl" + type + " v: " + value + " url: " + url);
        boolean fetchNext = false;
        synchronized (recentCaches) {
            List<Map<String, MediaInfo>> caches = new ArrayList<Map<String, MediaInfo>>(recentCaches);
            for (Map<String, MediaInfo> map : caches) {
                MediaInfo info = map.get(url);
                if (info != null && info.matches(type, value)) {
                    fetchNext = true;
                    recentCaches.remove(map);
                    resolvedLinks.put(url, info);
                    WaMediaDataEntity entity = new WaMediaDataEntity();
                    entity.mUrl = url;
                    entity.mImgUrl = info.coverUrl;
                    entity.mVideoUrl = info.sourceUrl;
                    if (!ignoreSave) {
                        WaMediaDataEntity.insert(entity);
                    }
                }
            }
            if (fetchNext) {
                fetchLastLink();
            }
        }
    }

    /**
     * Each map built by resolve holds one entry, so this requests only the newest pending lookup;
     * the loop returns after its first entry.
     */
    private void fetchLastLink() {
        if (recentCaches.isEmpty()) return;
        Map<String, MediaInfo> src = recentCaches.get(recentCaches.size() - 1);
        Set<Map.Entry<String, MediaInfo>> entries = src.entrySet();
        Iterator<Map.Entry<String, MediaInfo>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MediaInfo> entry = iterator.next();
            fetchVideoLink(entry.getKey(), entry.getValue().legoId);
            return;
        }
    }

}
