/*
 * Draws one grid cell for an open or waiting admin slot as a 44dp button. Its label is chosen by
 * the model's role: role 1 gets one label and any other role gets the other. A tap logs an event
 * picked by that label, then reports action 0 with the role to the shared MemberActionListener,
 * which ManagerPanel turns into an admin request.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.DisplayUtil;
import unnamed.EventTracker;
import unnamed.ThrottledClickListener;

public class WaActionItemView extends WaBaseRecycleItem<MemberModel> {
    private TextView mActionBtn;
    private int mActionBtnSize;
    private MemberActionListener mBridge;

    public WaActionItemView(@NonNull final Context context, MemberActionListener l) {
        super(context);
        mBridge = l;
        mActionBtnSize = DisplayUtil.dpToPx(44);
        mActionBtn = new TextView(context);
        mActionBtn.setTextSize(14f);
        mActionBtn.setTextColor(DisplayUtil.getColorRes(R.color.white));
        mActionBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The event is picked by comparing the current label text, so it matches the slot
                // type only while this string equals the one set in onModelChanged.
                if(mActionBtn.getText().toString().equals("抢位")){
                    EventTracker.getInstance().track(context,"fanquan_detail_admin_success");
                }else{
                    EventTracker.getInstance().track(context,"fanquan_detail_admin_wait");
                }

                // mModel is the item bound by the base class. Its role is boxed to an Integer for
                // the listener.
                mBridge.onAction(0,mModel.role);
            }
        });
        mActionBtn.setGravity(Gravity.CENTER);
        mActionBtn.setBackgroundResource(R.drawable.wa_qun_fan_yellow);
        addView(mActionBtn);
    }

    @Override
    protected void onModelChanged(MemberModel model) {
        if (model.role == 1) {
            mActionBtn.setText("抢位");
        } else {
            mActionBtn.setText("等位");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(mActionBtn, mActionBtnSize,mActionBtnSize);

        // The cell is at least 44dp tall and keeps a taller height spec if given. The button stays
        // top-aligned and horizontally centred.
        setMeasuredDimension(measureWidth, Math.max(measureHeight,mActionBtnSize));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(mActionBtn, (getMeasuredWidth() - mActionBtn.getMeasuredWidth()) / 2, 0);
    }
}
