package cn.fenbedex.talkmoment.framework.media;

/**
 * What a page link resolves to: its cover image and the playable source. The callback is told
 * when MediaLinkCache completes the entry.
 */
public class MediaInfo {

    public final String url;
    public String coverUrl;
    public String sourceUrl;
    public LinkCallback callback;
    public long legoId;

    public MediaInfo(String url) {
        this.url = url;
    }

    public MediaInfo withCover(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public MediaInfo withVideoUrl(String videoUrl) {
        this.sourceUrl = videoUrl;
        return this;
    }

    /**
     * Takes an answer of the given type ("video" or "image"; the value "err" means none was found)
     * and tells the callback. Returns whether the answer completes this entry.
     */
    public boolean matches(String type, String value) {
        String found = "err".equals(value) ? "" : value;
        if ("video".equals(type)) {
            sourceUrl = found;
        } else if ("image".equals(type)) {
            coverUrl = found;
        } else {
            return false;
        }
        if (callback != null) {
            callback.onFind(url, this);
        }
        return true;
    }

    @Override
    public String toString() {
        return "MediaInfo{url=" + url + ", cover=" + coverUrl + ", source=" + sourceUrl + "}";
    }
}
