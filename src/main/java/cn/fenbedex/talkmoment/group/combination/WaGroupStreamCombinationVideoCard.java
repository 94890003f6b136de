/*
 * Plays a linked video inside a group stream card, built around one VideoPlayerView held in
 * VideoContentView. setModel maps the model JSON to a FireworksWebViewModel and sets the title and
 * source on the player. It then pulls out a cover image and either hands the URL straight over as
 * a video or asks MediaLinkCache to resolve it. The Playable methods, detach and release drive the
 * player. The player's event listener starts and stops an EventTracker session, and the card's
 * height follows a player sized from its width by a portrait or landscape ratio.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.data.FireworksWebViewModel;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.framework.media.MediaInfo;
import cn.fenbedex.talkmoment.framework.media.MediaEventListener;
import cn.fenbedex.talkmoment.framework.media.MediaLinkCache;
import cn.fenbedex.talkmoment.framework.media.Playable;
import cn.fenbedex.talkmoment.framework.media.VideoPlayerView;
import cn.fenbedex.talkmoment.framework.yang.json.JsonMapper;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.DisplayUtil;
import unnamed.EventTracker;
import unnamed.JsonUtils;
import unnamed.UserManager;

public class WaGroupStreamCombinationVideoCard extends WaGroupStreamCombinationBasicCard implements Playable {
    /**
     * Each setModel resets this to false; while it is false, the player's event 1 does not stop
     * tracking.
     */
    public boolean mDidStartClick;
    private VideoContentView mContentView;
    private FireworksWebViewModel mFireworksWebViewModel;
    /**
     * VideoContentView.onMeasure reads this to choose between the tall height and the 9/16 height.
     * It keeps its previous value when setModel returns early.
     */
    private boolean mIsPortrait;
    /**
     * This is assigned inside the VideoContentView constructor, which the card constructor runs,
     * so it is set before any other method here uses it.
     */
    private VideoPlayerView mMediaView;
    private ChatItemModel mModel;

    public WaGroupStreamCombinationVideoCard(Context context) {
        super(context);

        mContentView = new VideoContentView(context);
        addView(mContentView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching calls the same player method that stop() does.
        mMediaView.playIfNotFullscreen();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        DisplayUtil.measureExactly(mContentView, measuredWidth, 0);
        setMeasuredDimension(measuredWidth, 0 + mContentView.getMeasuredHeight() + mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(mContentView, 0, 0);
    }

    @Override
    public void setModel(final ChatItemModel model) {
        super.setModel(model);

        mDidStartClick = false;
        mModel = model;

        // If the payload does not map, the method ends here and the player keeps whatever the
        // previous model set.
        mFireworksWebViewModel = JsonMapper.fromJson(FireworksWebViewModel.class, model.getJson());
        if (mFireworksWebViewModel == null) {
            return;
        }

        mFireworksWebViewModel.getWidth();
        mFireworksWebViewModel.getHeight();
        String type = mFireworksWebViewModel.getType();
        mIsPortrait = mFireworksWebViewModel.isPortrait();

        String source = mFireworksWebViewModel.getUrl();
        // With no URL, the player shows its empty state and no cover or media lookup happens.
        if (JsonUtils.isEmpty(source)) {
            mMediaView.showEmpty();
            return;
        }

        Logger.debug("yyy_video", "setModel " + source);
        mMediaView.setTitle(this.getTitle(mModel.getJson()));
        mMediaView.setDataSource(source);

        String coverImg = genCoverImg(model.getJson());
        // A cover found in the JSON is handed to the player at once for this source, before any
        // video URL is known.
        if (coverImg != null) {
            mMediaView.onFind(source, new MediaInfo(source).withCover(coverImg));
        }

        if ("video".equals(type) && !source.contains("bilibili.com") && !source.contains("http://www.miaopai.com")) {
            mMediaView.onFind(source, new MediaInfo(source).withVideoUrl(source));
            return;
        }

        // The shared cache resolves the link together with the lego id. When the JSON has a cover,
        // it replaces the cover on the returned info.
        MediaInfo info = MediaLinkCache.getInstance().resolve(source, mMediaView, false, model.getLegoInfo().getLegoId());
        if (coverImg != null) {
            info.coverUrl = coverImg;
        }
    }

    @Override
    public void play() {
        mMediaView.requestStart();
    }

    /**
     * Returns the cover URL from cover_img, or null when the JSON does not parse or the field is
     * absent. For an object cover, src is used, or source when src is empty; when full images are
     * not allowed or no-image mode is on, a non-empty thumb replaces it. For example, {src: "",
     * source: "s", thumb: "t"} gives "s" normally and "t" in no-image mode. A plain string
     * cover_img is returned as it is.
     */
    private String genCoverImg(String json) {
        try {
            JSONObject object = new JSONObject(json);

            JSONObject cover = object.optJSONObject("cover_img");
            String img;
            if (cover != null) {
                img = cover.optString("src");
                if (JsonUtils.isEmpty(img)) {
                    img = cover.optString("source");
                }

                // use the thumbnail when full images are not allowed or no-image mode is on
                if (!AppSettings.getInstance().isFullImageAllowed() || AppSettings.getInstance().isNoImageMode()) {
                    String thumb = cover.optString("thumb");
                    if (!thumb.equals("")) {
                        img = thumb;
                    }
                }
            } else {
                img = object.optString("cover_img", null);
            }

            return img;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void loadImageUrl() {
    }

    @Override
    public void release() {
        // The base card is released first, and then the player resets its cover.
        super.release();

        mMediaView.resetCover();
    }

    @Override
    public void stop() {
        mMediaView.playIfNotFullscreen();
    }

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }

    /**
     * Returns the "title" value, or an empty string when the key is absent or the JSON does not
     * parse.
     */
    private String getTitle(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("title")) {
                return object.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    class VideoContentView extends FrameLayout {
        public VideoContentView(Context context) {
            super(context);

            mMediaView = new VideoPlayerView(context);
            mMediaView.setEventListener(new MediaEventListener() {
                @Override
                public void onEvent(int eventType, Object data) {
                    // -1 means no id yet. The data wrapper's id is used first, and the lego info
                    // id is used when that is -1 or 0. Any exception while reading keeps the id
                    // reached so far.
                    long legoId = -1;

                    try {
                        if (mModel.getDataObject() instanceof ChatDataWrapper) {
                            legoId = ((ChatDataWrapper) mModel.getDataObject()).legoId;
                        }

                        if (legoId == -1 || legoId == 0) {
                            legoId = mModel.getLegoInfo().getLegoId();
                        }
                    } catch (Exception e) {
                    }

                    switch (eventType) {
                        case 0:
                            // Event 0 opens a tracking session keyed on this listener, so the
                            // stopTracking call for event 1 refers to the same session.
                            EventTracker.getInstance().startTracking(this, UserManager.getInstance().getUserId(), legoId);
                            break;
                        case 1:
                            if (mDidStartClick) {
                                EventTracker.getInstance().stopTracking(this);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            addView(mMediaView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            // A portrait player is 1.77 times as tall as it is wide, and a landscape one 9/16 as
            // tall, rounded: width 1080 gives 1912 or 608.
            if (mIsPortrait) {
                DisplayUtil.measureExactly(mMediaView, measuredWidth, Math.round(measuredWidth * 1.77f));
            } else {
                DisplayUtil.measureExactly(mMediaView, measuredWidth, Math.round(measuredWidth * (9 / 16f)));
            }

            setMeasuredDimension(measuredWidth, 0 + mMediaView.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            DisplayUtil.layoutAt(mMediaView, 0, 0);
        }
    }
}
