package cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.card_feature.flow.FlowActions;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkModel;
import cn.fenbedex.talkmoment.chat.ChatFragment;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import unnamed.BooleanPreference;
import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * The notifications of one card type (likes, comments, new members, group posts, friends), newest
 * first, paged by time. Opening the page marks them read.
 */
public class GroupNotificationDetailPage extends LinearLayout {

    static final String LIST_URL = "http://api.service.example/notification/user/list";
    static final String READ_URL = "http://api.service.example/notification/user/read";
    static final int PAGE_SIZE = 20;

    private final WaTalkModel mTalkModel;
    private final long mLastReadTime;
    private final WaRecycleView<WaGroupNotificationModel> mListView;
    private final FooterView mFooterView;
    private long mCursor;
    private boolean mLoading;

    public GroupNotificationDetailPage(Context context, WaTalkModel model, long lastReadTime) {
        super(context);
        mTalkModel = model;
        mLastReadTime = lastReadTime;
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff5f5f5);
        addView(ChatFragment.backTitleBar(context, titleOf(model.mType)), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListView = new WaRecycleView<WaGroupNotificationModel>(context) {
            @Override
            protected WaBaseRecycleItem<WaGroupNotificationModel> getItemView(ViewGroup parent, int viewType) {
                return new WaGroupNotificationRecycleItemView(getContext());
            }
        };
        mFooterView = new FooterView(context);
        mFooterView.setActionInterface(new FlowActions.FlowActionCallback() {
            @Override
            public void onAction() {
                load();
            }
        });
        mListView.setFooterView(mFooterView);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        load();
    }

    /** The server's notification types shown under a card type. */
    public static String typesOf(int cardType) {
        switch (cardType) {
            case 6:
                return "group_member_add";
            case 7:
                return "group_lego_audit,group_lego_post,group_lego_forward";
            case 8:
                return "group_lego_like";
            case 9:
                return "group_lego_comment,group_lego_comment_reply";
            default:
                return "user_friend_apply,user_friend_accept";
        }
    }

    public static String titleOf(int cardType) {
        switch (cardType) {
            case 6:
                return "新成员";
            case 7:
                return "圈子动态";
            case 8:
                return "赞";
            case 9:
                return "评论";
            default:
                return "好友";
        }
    }

    private void load() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        mFooterView.showLoading();
        final String types = typesOf(mTalkModel.mType);
        HttpHelper.get(LIST_URL + "?uid=" + AppUser.getUserId() + "&type=" + types + "&cursor=" + mCursor
                + "&limit=" + PAGE_SIZE, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                mLoading = false;
                JSONObject object = exception == null ? JsonUtils.parseObject(string) : null;
                JSONObject result = object == null ? null : object.optJSONObject("result");
                JSONArray list = result == null ? null : result.optJSONArray("list");
                if (list == null) {
                    mFooterView.showError();
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    WaGroupNotificationModel model = WaGroupNotificationModel.parse(item);
                    model.unread = model.unread || model.time > mLastReadTime && mLastReadTime > 0;
                    mListView.getAdapter().add(model);
                    mCursor = model.time;
                }
                if (list.length() < PAGE_SIZE) {
                    mFooterView.showNoMore();
                } else {
                    mFooterView.reset();
                }
                markRead(types);
            }
        });
    }

    private void markRead(String types) {
        new BooleanPreference(WaApplication.instance, "group_notification_card_last_read_time_" + mTalkModel.mType, 2, 0L)
                .set(System.currentTimeMillis());
        HttpHelper.get(READ_URL + "?uid=" + AppUser.getUserId() + "&type=" + types, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
            }
        });
    }
}
