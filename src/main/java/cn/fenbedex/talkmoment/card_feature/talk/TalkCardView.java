package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.GroupNotificationDetailPage;

import unnamed.BooleanPreference;
import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.UserManager;

/**
 * A notification card of the message centre header (likes, comments, ...): its title and the
 * count of notifications that came after it was last read. A tap opens its notifications.
 */
public class TalkCardView extends LinearLayout {

    static final String LIST_URL = "http://api.service.example/notification/user/list";

    private final WaTalkModel mModel;
    private final TextView mTitleView;
    private final TalkNumberView mNumberView;

    public TalkCardView(Context context, final WaTalkModel model) {
        super(context);
        mModel = model;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(0, 24, 0, 24);

        FrameLayout badge = new FrameLayout(context);
        mTitleView = new TextView(context);
        mTitleView.setText(GroupNotificationDetailPage.titleOf(model.mType));
        mTitleView.setTextSize(14);
        mTitleView.setTextColor(0xff424242);
        mTitleView.setPadding(24, 8, 24, 8);
        badge.addView(mTitleView);
        mNumberView = new TalkNumberView(context, false);
        badge.addView(mNumberView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        addView(badge);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
    }

    public WaTalkModel getModel() {
        return mModel;
    }

    public int getNum() {
        return mModel.hasUnread() ? mModel.mUnread : 0;
    }

    /**
     * Opens the card's notifications with the time they were last read, and marks the card read.
     */
    public void open() {
        BooleanPreference pref = new BooleanPreference(WaApplication.instance,
                "group_notification_card_last_read_time_" + mModel.mType, 2, 0L);
        GroupNotificationDetailPage page = new GroupNotificationDetailPage(getContext(), mModel, pref.getLong());
        AppContext.getInstance().showPage(page);
        mModel.updateReadTime();
        updateNum();
    }

    public void updateNum() {
        mNumberView.setNum(getNum());
    }

    /**
     * Asks the server how many of the card's notifications are unread and when the last came.
     */
    public void refresh() {
        if (!UserManager.getInstance().isLogined()) {
            updateNum();
            return;
        }
        HttpHelper.get(LIST_URL + "?uid=" + AppUser.getUserId() + "&type="
                + GroupNotificationDetailPage.typesOf(mModel.mType) + "&limit=1", new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                JSONObject object = exception == null ? JsonUtils.parseObject(string) : null;
                JSONObject result = object == null ? null : object.optJSONObject("result");
                if (result != null) {
                    mModel.mUnread = result.optInt("unread");
                    JSONArray list = result.optJSONArray("list");
                    JSONObject newest = list == null ? null : list.optJSONObject(0);
                    if (newest != null) {
                        mModel.mLastUpdateTime = newest.optLong("created_at");
                    }
                }
                updateNum();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }
}
