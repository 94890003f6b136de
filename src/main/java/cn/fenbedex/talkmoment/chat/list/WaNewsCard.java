/*
 * Shows a news item in the chat as blue, ellipsized title text and opens the news reader when
 * tapped. setModel parses the content, either a JSON object or the first object of a JSON array,
 * with AudioData.parse into mFireworksModel. It then sets the title and schedules a line check 200
 * ms later. Clicks on the card and on its inner NewsTextLayout both go to onClick, which fills in
 * legoId and opens the news when a url is set. getSourceIconUrl looks up a news source's avatar by
 * name, caches it and hands it to setSourceImage, which loads it as a round icon.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.INoProGuard;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.data.AudioData;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.data.NewsSourceCache;
import cn.fenbedex.talkmoment.lab.LabTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import unnamed.HttpHelper;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;
import unnamed.PhotoBrowser;

public class WaNewsCard extends WaChatBasicCard implements INoProGuard {
    /**
     * Size in dp of a single bitmap, converted to pixels in initResource.
     */
    private static final int SINGLE_BITMAP_WIDTH = 48;
    private static final int SINGLE_BITMAP_HEIGHT = 48;
    private AudioData mFireworksModel;
    private NewsTextLayout mContentView;
    protected TextView mText;
    private View mTextBg;
    private NewsStateCallback mHasIconState;
    private NewsStateCallback mNoIconState;

    /**
     * Starts as mHasIconState, which is set and updated once in NewsTextLayout's constructor.
     */
    private NewsStateCallback mCurrentState;
    private String mImgUrl = "";
    /**
     * Size in pixels of the news source icon, 15dp.
     */
    private int mSourceIconSize;
    private int mSingleBitmapWidth;
    private int mSingleBitmapHeight;

    public WaNewsCard(Context context) {
        super(context, "news");
        mContentView = new NewsTextLayout(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WaNewsCard.this.onClick();
            }
        });
    }

    @Override
    protected void initResource() {
        super.initResource();
        mPaddingY = DisplayUtil.dpToPx(12);
        mSourceIconSize = DisplayUtil.dpToPx(15);
        mSingleBitmapWidth = DisplayUtil.dpToPx(SINGLE_BITMAP_WIDTH);
        mSingleBitmapHeight = DisplayUtil.dpToPx(SINGLE_BITMAP_HEIGHT);
    }

    @Override
    public FrameLayout getContent() {
        return mContentView;
    }

    public TextView getTextView() {
        return mText;
    }

    interface NewsStateCallback {
        public void update();
    }

    class NewsTextLayout extends FrameLayout {
        /**
         * Lower bound for the layout height, so a one-line title still measures at least 36dp.
         */
        private int minHeight = DisplayUtil.dpToPx(36);

        public NewsTextLayout(Context context) {
            super(context);

            // Background view, hidden by default and sized 1dp taller than the layout in
            // onMeasure.
            mTextBg = new View(context);
            mTextBg.setVisibility(GONE);
            addView(mTextBg);
            mText = new TextView(getContext());
            mText.setEllipsize(TextUtils.TruncateAt.END);
            mText.setTextSize(getSize(R.dimen.chat_text_size));
            mText.setGravity(Gravity.TOP);
            mText.setIncludeFontPadding(false);

            mText.setTextColor(0xff5da2ff);
            // This later call replaces the TOP gravity set above.
            mText.setGravity(Gravity.CENTER_VERTICAL);
            mText.setPadding(mPaddingX, mPaddingY, mPaddingX, mPaddingY);

            mText.setLineSpacing(0, 1.2f);
            addView(mText);

            // Returning true consumes the long press on the text, so it goes no further.
            mText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            mHasIconState = new NewsStateCallback() {
                @Override
                public void update() {
                    refresh();
                }

                public void refresh() {
                }
            };

            mNoIconState = new NewsStateCallback() {
                @Override
                public void update() {
                    refresh();
                }

                public void refresh() {
                    if (mFireworksModel == null) {
                        return;
                    }
                }
            };

            mCurrentState = mHasIconState;
            mCurrentState.update();
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WaNewsCard.this.onClick();
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // AT_MOST lets the text wrap within the given width but stay narrower for short
            // titles; the zero height spec is UNSPECIFIED.
            int safeMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            mText.measure(safeMeasureSpec, 0);
            // The layout takes the text's width and at least minHeight.
            int myHeight = Math.max(mText.getMeasuredHeight(), minHeight);
            int myWidth = mText.getMeasuredWidth();

            DisplayUtil.measureExactly(mTextBg, myWidth, myHeight + UiUtils.dp2px(getContext(), 1));

            setMeasuredDimension(myWidth, myHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Centers the text vertically when minHeight makes the layout taller; for example, a
            // 30dp text in a 36dp layout starts 3dp down.
            int textTop = (getMeasuredHeight() - mText.getMeasuredHeight()) / 2;

            // The taller background is centered too, so it overhangs slightly: with a 100px layout
            // and a 103px background the top is (100 - 103) / 2 = -1.
            DisplayUtil.layoutAt(mTextBg, 0, (getMeasuredHeight() - mTextBg.getMeasuredHeight()) / 2);

            DisplayUtil.layoutAt(mText, 0, textTop);
            // Runs after the text is laid out, because getLayout returns null before then and
            // checkLastLine then returns early.
            checkLastLine();
        }

        /**
         * Reads the bounds of the text's last line from its Layout.
         */
        public void checkLastLine() {
            Layout layout = mText.getLayout();
            if (layout == null) {
                return;
            }

            int lineCount = layout.getLineCount();
            Rect rect = new Rect();
            int line = lineCount - 1;
            layout.getLineBounds(line, rect);
            int bottom = layout.getLineTop(line);
            int right = (int) layout.getLineRight(line);
        }

    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setModel(ChatItemModel model) {
        super.setModel(model);
        // Skips reparsing when the base class reports the same model.
        if (mIsSameModel) {
            return;
        }

        JSONObject json = null;
        String content = model.getContent();
        // Array content contributes its first object; a parse failure is logged and leaves json
        // null.
        if (JsonUtils.isJsonArray(content)) {
            try {
                JSONArray array = new JSONArray(content);
                json = array.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (JsonUtils.isJsonObject(content)) {
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mFireworksModel = AudioData.parse(json);

        String title = mFireworksModel.title;
        // The trimmed title is followed by four spaces and a middle dot.
        title = title.trim() + "    " + "\u00b7";
        mText.setText(title);

        // The new text is laid out first, and the delayed check runs on the UI dispatcher after
        // 200 ms.
        mText.requestLayout();
        AppContext.getUiDispatcher().postDelayed(new DelayedTask() {
                                              @Override
                                              public void execute() {
                                                  mContentView.checkLastLine();
                                              }

                                          }

                , 200);

    }

    private void setSourceImage(String url, final ImageView sourceImage) {
        // Does nothing when no target view is given.
        if (sourceImage == null) {
            return;
        }
        Glide.with(getContext()).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new
                        BitmapTransformation(mApplicationContext) {
                            @Override
                            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int
                                    outHeight) {
                                // Crops the source to a square icon, then rounds it with a radius
                                // of half the size, which gives a circle; the intermediate bitmap
                                // is recycled once the round copy exists.
                                Bitmap suitBitmap = WaBitmapUtil.getSuitCoverBitmap(toTransform, mSourceIconSize,
                                        mSourceIconSize);
                                Bitmap bitmap = WaBitmapUtil.createRoundCornerIcon(suitBitmap, mSourceIconSize,
                                        mSourceIconSize / 2, 0);
                                suitBitmap.recycle();
                                return bitmap;
                            }

                            @Override
                            public String getId() {
                                // The output depends only on mSourceIconSize, the same 15dp for
                                // every card, so one fixed cache id is used.
                                return "iconNewsCard";
                            }
                        }
                ).dontAnimate().into(sourceImage);
    }

    private void getSourceIconUrl(String url, final ImageView sourceImage) {
        // The url argument is sent as the name query parameter of a GET request.
        HttpHelper.get("http://chatbot.api.example/source/get/by/name?name=" + url,
                new HttpHelper.ResultCallback() {
                    @Override
                    public void onResult(Exception e, String json) {
                        Log.d("yyy", "新闻来源 Image:" + json);
                        if (json == null) {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(json);
                            // A missing err_no reads as -1, so only an explicit 0 counts as
                            // success.
                            int errNo = obj.optInt("err_no", -1);
                            if (errNo != 0) {
                                return;
                            }
                            obj = obj.optJSONObject("result");
                            if (obj != null) {
                                // getString throws when name or avatar is absent; the catch below
                                // logs it and nothing is cached.
                                String name = obj.getString("name");
                                String avatar = obj.getString("avatar");
                                if (name != null && avatar != null) {
                                    // The avatar is cached under the source name before it is
                                    // loaded into the view.
                                    NewsSourceCache.getInstance().put(name, avatar);
                                    setSourceImage(avatar, sourceImage);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    public void onClick() {
        // Repeated taps within the fast-click window are ignored.
        if (JsonUtils.isFastClick()) {
            return;
        }

        // legoId is taken from the chat data wrapper first; if that leaves 0 or -1, it falls back
        // to the model's lego info.
        Object data = mModel.getData();
        if (data instanceof ChatDataWrapper) {
            mFireworksModel.legoId = ((ChatDataWrapper) data).legoId;
        }

        if (mFireworksModel.legoId == 0 || mFireworksModel.legoId == -1) {
            mFireworksModel.legoId = mModel.getLegoInfo().getLegoId();
        }

        // The reader opens only when the news url is not empty; the tracked title comes from the
        // raw content.
        if (mFireworksModel != null && !"".equals(mFireworksModel.url)) {
            LabTracker.getInstance().track(ActionEvents.make("action_read_start", getTitle(mModel.getContent())));
            PhotoBrowser.getInstance().openNews(mFireworksModel);
        }
    }

    /**
     * Returns the "title" of content parsed as a JSON object, or an empty string when there is no
     * title or the content is not an object, as with array content.
     */
    private String getTitle(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("title")) {
                return jsonObject.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
