package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.Map;

/**
 * Image view of the picture cards. showImage loads the image map's "src" through the given
 * request (the "_small" variant while "small" is set).
 */
public class ImageContentView extends ImageView {
    /** 0 fit, 1 long image, 2 flow card. */
    public int imageMode;
    private boolean mIsBigImg;
    private boolean mLongImage;
    private int mPlaceHolder;

    public ImageContentView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setIsBigImg(boolean isBigImg) {
        mIsBigImg = isBigImg;
    }

    public void setImageScaleType(ScaleType scaleType) {
        setScaleType(scaleType);
    }

    public void setLongImage(boolean longImage) {
        mLongImage = longImage;
        if (longImage) {
            setScaleType(ScaleType.FIT_START);
        }
    }

    public void setPlaceHolder(int resId) {
        mPlaceHolder = resId;
        setImageResource(resId);
    }

    @SuppressWarnings("unchecked")
    public void showImage(Map map, DrawableRequestBuilder request) {
        Object src = map.get("src");
        if (src == null) {
            return;
        }
        String url = src.toString();
        if (Boolean.TRUE.equals(map.get("small")) && !mIsBigImg && !url.endsWith("_small")) {
            url = url + "_small";
        }
        request.load(url).into(this);
    }

    @SuppressWarnings("unchecked")
    public void loadImage(String url, DrawableRequestBuilder request) {
        request.load(url).into(this);
    }

    public void cancelLoad() {
        Glide.clear(this);
    }

    public void clearImage() {
        cancelLoad();
        setImageDrawable(null);
    }
}
