package cn.fenbedex.talkmoment.framework.media;

/**
 * Told when MediaLinkCache has found the media behind a page link.
 */
public interface LinkCallback {

    void onFind(String url, MediaInfo info);
}
