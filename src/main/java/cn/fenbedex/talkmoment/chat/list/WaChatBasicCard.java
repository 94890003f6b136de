package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import unnamed.DisplayUtil;

/**
 * Base of the chat list cards. A card is bound to one ChatItemModel; its content view (getContent())
 * is placed with the card paddings unless the card measures and lays out itself.
 */
public abstract class WaChatBasicCard extends ViewGroup {

    /**
     * What the list hands to its cards: a card reports a user action (e.g. 13 = the action row).
     */
    public interface ListBridge {
        void onAction(int action, Object card);
    }

    protected final String mType;
    protected ChatItemModel mModel;
    protected ListBridge mListBridge = new ListBridge() {
        @Override
        public void onAction(int action, Object card) {
        }
    };
    /** The model set last is the one set before. */
    protected boolean mIsSameModel;
    /** Set by a card when it must rebind its model (e.g. after release). */
    protected boolean mIsStateChanged;
    protected boolean mInLab;
    protected int mPaddingX;
    protected int mPaddingY;
    protected int mLeftPadding;
    protected int mMaxContentWidth;
    protected Context mApplicationContext;

    public WaChatBasicCard(Context context, String type) {
        super(context);
        mType = type;
        mApplicationContext = context.getApplicationContext();
        initResource();
    }

    protected void initResource() {
        mPaddingX = DisplayUtil.dpToPx(12);
        mPaddingY = DisplayUtil.dpToPx(8);
        mLeftPadding = DisplayUtil.dpToPx(16);
        mMaxContentWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(32);
    }

    public String getType() {
        return mType;
    }

    public void setListBridge(ListBridge bridge) {
        if (bridge != null) {
            mListBridge = bridge;
        }
    }

    public boolean isInLab() {
        return mInLab;
    }

    public ChatItemModel getModel() {
        return mModel;
    }

    public void setModel(ChatItemModel model) {
        mIsSameModel = model == mModel;
        mModel = model;
        ViewGroup content = getContent();
        if (content != null && content.getParent() == null) {
            addView(content);
        }
        onModelChanged(model);
    }

    protected void onModelChanged(ChatItemModel model) {
    }

    public abstract ViewGroup getContent();

    public void release() {
    }

    public float getSize(int dimenRes) {
        return getResources().getDimension(dimenRes) / getResources().getDisplayMetrics().scaledDensity;
    }

    public int getColor(int colorRes) {
        return DisplayUtil.getColorRes(colorRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View content = getContent();
        int height = 0;
        if (content != null && content.getParent() == this) {
            int contentWidth = Math.min(width - mLeftPadding * 2, mMaxContentWidth);
            content.measure(MeasureSpec.makeMeasureSpec(Math.max(0, contentWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = content.getMeasuredHeight() + mPaddingY * 2;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContent();
        if (content != null && content.getParent() == this) {
            DisplayUtil.layoutAt(content, mLeftPadding, mPaddingY);
        }
    }
}
