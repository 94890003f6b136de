package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.talkmoment.card_feature.flow.FlowActions;

import unnamed.DisplayUtil;

/**
 * Last row of a paged list. While it is loading, showing it (scrolling to the end of the list)
 * asks for the next page through the action interface; after an error a tap asks again.
 */
public class FooterView extends TextView {
    protected static final int STATE_LOADING = 0;
    protected static final int STATE_ERROR = 1;
    protected static final int STATE_NO_MORE = 2;

    protected int mState = STATE_LOADING;
    private String mHintText = "加载中...";
    private FlowActions.FlowActionCallback mActionInterface;
    private final boolean mHorizontal;

    public FooterView(Context context) {
        this(context, false);
    }

    public FooterView(Context context, boolean horizontal) {
        super(context);
        mHorizontal = horizontal;
        setGravity(Gravity.CENTER);
        setTextSize(13);
        setTextColor(0xff9e9e9e);
        int padding = DisplayUtil.dpToPx(16);
        setPadding(padding, padding, padding, padding);
        setText(mHintText);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_ERROR) {
                    showLoading();
                    requestMore();
                }
            }
        });
    }

    public void setActionInterface(FlowActions.FlowActionCallback callback) {
        mActionInterface = callback;
    }

    public void setHintText(String text) {
        mHintText = text;
        if (mState == STATE_LOADING) {
            setText(text);
        }
    }

    public void showLoading() {
        mState = STATE_LOADING;
        setVisibility(VISIBLE);
        setText(mHintText);
    }

    public void showError() {
        mState = STATE_ERROR;
        setVisibility(VISIBLE);
        setText(mHorizontal ? "重试" : "加载失败，点击重试");
    }

    public void showNoMore() {
        mState = STATE_NO_MORE;
        setText("没有更多了");
    }

    public void reset() {
        showLoading();
    }

    protected void requestMore() {
        if (mActionInterface != null) {
            mActionInterface.onAction();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mState == STATE_LOADING) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestMore();
                }
            });
        }
    }
}
