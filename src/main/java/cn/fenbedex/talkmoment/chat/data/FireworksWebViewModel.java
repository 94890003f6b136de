package cn.fenbedex.talkmoment.chat.data;

import cn.fenbedex.talkmoment.framework.yang.json.JsonKey;
import cn.fenbedex.talkmoment.framework.yang.json.WaJSONModel;

/**
 * A video or web page item {url, mType "video"|"web_url", width, height, portrait}.
 */
public class FireworksWebViewModel extends WaJSONModel {
    @JsonKey(key = "url")
    public String mSource;

    @JsonKey(key = "mType")
    public String mType = "web_url";

    @JsonKey(key = "width")
    public int mWidth;

    @JsonKey(key = "height")
    public int mHeight;

    @JsonKey(key = "portrait")
    public boolean mPortrait;

    /** The post's link: played as is for plain video links, else resolved through MediaLinkCache. */
    public String getUrl() {
        return mSource;
    }

    public String getType() {
        return mType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isPortrait() {
        return mPortrait || mHeight > mWidth;
    }
}
