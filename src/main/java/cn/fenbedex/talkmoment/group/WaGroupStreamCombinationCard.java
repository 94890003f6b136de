package cn.fenbedex.talkmoment.group;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.framework.media.Playable;
import cn.fenbedex.talkmoment.group.combination.CombinationItem;
import cn.fenbedex.talkmoment.group.combination.PickDissView;
import cn.fenbedex.talkmoment.group.combination.WaBasicCombinationCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupSteamCombinationImageCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamCombinationMultiImageCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamCombinationNewsCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamCombinationTextCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamCombinationVideoCard;
import cn.fenbedex.talkmoment.group.combination.WaGroupStreamNotificationCard;
import cn.fenbedex.talkmoment.group.combination.activity.WaGroupStreamCombinationActivityCard;
import cn.fenbedex.talkmoment.group.combination.activity.WaGroupStreamCombinationVoteCard;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.Danmu;
import unnamed.DanmuView;
import unnamed.DisplayUtil;

/**
 * A post card: the header (GroupCardView), one body piece per content item chosen by the item's
 * type, the audit buttons on pending lists, and the footer with the comments. The post's danmus
 * float over it (showDanmus). play() is handed to a video body.
 */
public class WaGroupStreamCombinationCard extends WaGroupStreamBasicCard implements Playable {
    private final GroupCardView mHeader;
    private final ArrayList<WaBasicCombinationCard> mBodies = new ArrayList<>();
    private final PickDissView mPickDissView;
    private final CommentFooter mFooter;
    private final ArrayList<DanmuView> mDanmuViews = new ArrayList<>();
    private final ArrayList<Danmu> mDanmus = new ArrayList<>();
    private boolean mShowPickDiss = true;

    public WaGroupStreamCombinationCard(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        mHeader = new GroupCardView(context);
        addView(mHeader);
        mPickDissView = new PickDissView(context);
        mPickDissView.setVisibility(GONE);
        addView(mPickDissView);
        mFooter = new CommentFooter(context);
        addView(mFooter);
    }

    public void hideDelBtn() {
        mHeader.hideMoreButton();
    }

    public void hidePickOrDiss() {
        mShowPickDiss = false;
        mPickDissView.setVisibility(GONE);
    }

    public CommentFooter getFooterView() {
        return mFooter;
    }

    @Override
    protected void onModelChanged(final CardBinding binding) {
        final CardFeed feed = binding.feed;
        if (mListBridge == null) {
            mListBridge = new CardActionListener() {
                @Override
                public void onAction(int action, Object data) {
                }
            };
        }
        mHeader.bind(binding, mListBridge);

        for (WaBasicCombinationCard body : mBodies) {
            body.release();
            removeView(body);
        }
        mBodies.clear();
        for (DataHolder item : feed.content.items) {
            WaBasicCombinationCard body = createBody(item.getType());
            body.setModel(new ChatItemModel(feed, item));
            mBodies.add(body);
            addView(body);
        }

        boolean pending = feed.json != null && "pending".equals(feed.json.optString("state"));
        if (mShowPickDiss && pending && mListBridge.needAudit && mListBridge.isAuditor) {
            mPickDissView.setVisibility(VISIBLE);
            mPickDissView.setCallback(new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean pick) {
                    FansGroupManager.getInstance().auditLego(getContext(), feed.groupId, feed.id, AppUser.getUserId(),
                            pick ? "1" : "0", new ResultCallback<String>() {
                                @Override
                                public void onResult(String result) {
                                    if (result != null) {
                                        mListBridge.onAction(18, binding);
                                    }
                                }
                            });
                }
            });
        } else {
            mPickDissView.setVisibility(GONE);
        }
        mFooter.refresh();
        showDanmus();
    }

    private WaBasicCombinationCard createBody(String type) {
        Context context = getContext();
        if ("image".equals(type)) {
            return new WaGroupSteamCombinationImageCard(context);
        } else if ("multi_image".equals(type)) {
            return new WaGroupStreamCombinationMultiImageCard(context);
        } else if ("video".equals(type)) {
            return new WaGroupStreamCombinationVideoCard(context);
        } else if ("web_url".equals(type)) {
            return new WaGroupStreamCombinationNewsCard(context);
        } else if ("notification".equals(type)) {
            return new WaGroupStreamNotificationCard(context);
        } else if ("activity".equals(type)) {
            return new WaGroupStreamCombinationActivityCard(context);
        } else if ("vote".equals(type)) {
            return new WaGroupStreamCombinationVoteCard(context);
        }
        return new WaGroupStreamCombinationTextCard(context);
    }

    /**
     * Shows the post's danmus where they were placed.
     */
    public void showDanmus() {
        for (DanmuView view : mDanmuViews) {
            removeView(view);
        }
        mDanmuViews.clear();
        mDanmus.clear();
        if (mModel == null) {
            return;
        }
        for (Danmu danmu : mModel.feed.danmus) {
            DanmuView view = new DanmuView(getContext(), false);
            view.setModel(danmu);
            mDanmuViews.add(view);
            mDanmus.add(danmu);
            addView(view);
        }
        requestLayout();
    }

    /**
     * Shows the danmus for a while (ms) and hides them again.
     */
    public void showDanmus(int duration) {
        showDanmus();
        final ArrayList<DanmuView> shown = new ArrayList<>(mDanmuViews);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (DanmuView view : shown) {
                    view.setVisibility(GONE);
                }
            }
        }, duration);
    }

    @Override
    public void play() {
        for (WaBasicCombinationCard body : mBodies) {
            if (body instanceof Playable) {
                ((Playable) body).play();
                return;
            }
        }
    }

    @Override
    public void stop() {
        for (WaBasicCombinationCard body : mBodies) {
            if (body instanceof Playable) {
                ((Playable) body).stop();
            }
        }
    }

    @Override
    public void release() {
        for (WaBasicCombinationCard body : mBodies) {
            body.release();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int exactly = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        mHeader.measure(exactly, unspecified);
        height += mHeader.getMeasuredHeight();
        for (WaBasicCombinationCard body : mBodies) {
            body.measure(exactly, unspecified);
            height += body.getMeasuredHeight();
        }
        if (mPickDissView.getVisibility() != GONE) {
            mPickDissView.measure(exactly, unspecified);
            height += mPickDissView.getMeasuredHeight();
        }
        mFooter.measure(exactly, unspecified);
        height += mFooter.getMeasuredHeight() + DisplayUtil.dpToPx(8);
        for (DanmuView view : mDanmuViews) {
            view.measure(0, 0);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = 0;
        DisplayUtil.layoutAt(mHeader, 0, y);
        y += mHeader.getMeasuredHeight();
        for (WaBasicCombinationCard body : mBodies) {
            DisplayUtil.layoutAt(body, 0, y);
            y += body.getMeasuredHeight();
        }
        if (mPickDissView.getVisibility() != GONE) {
            DisplayUtil.layoutAt(mPickDissView, 0, y);
            y += mPickDissView.getMeasuredHeight();
        }
        DisplayUtil.layoutAt(mFooter, 0, y);
        for (int i = 0; i < mDanmuViews.size(); i++) {
            DanmuView view = mDanmuViews.get(i);
            Danmu danmu = mDanmus.get(i);
            int x = Math.max(0, Math.min(danmu.x, getMeasuredWidth() - view.getMeasuredWidth()));
            int top = Math.max(0, Math.min(danmu.y, getMeasuredHeight() - view.getMeasuredHeight()));
            DisplayUtil.layoutAt(view, x, top);
        }
    }

    /**
     * The comments under the post, oldest first, and a 评论 row. A tap hands a CombinationItem to
     * the list (action 15): on a comment to reply to or manage it, on 评论 to write a new one.
     */
    public class CommentFooter extends LinearLayout {
        public CommentFooter(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int padding = DisplayUtil.dpToPx(16);
            setPadding(padding, 0, padding, 0);
        }

        public void refresh() {
            removeAllViews();
            if (mModel == null) {
                return;
            }
            CardFeed feed = mModel.feed;
            ArrayList<ChatMessage> comments = new ArrayList<>(feed.comments);
            comments.addAll(feed.localComments);
            for (final ChatMessage comment : comments) {
                TextView row = new TextView(getContext());
                row.setTextSize(14);
                row.setTextColor(0xff616161);
                String name = comment.sender != null ? comment.sender.getNickName() : "";
                String reply = comment.referUser != null ? " 回复 " + comment.referUser.getNickName() : "";
                row.setText(name + reply + "：" + comment.content);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CombinationItem item = createItem(v);
                        item.comment = comment;
                        item.user = comment.sender;
                        item.referMsgId = comment.msgId;
                        item.messageId = comment.msgId;
                        mListBridge.onAction(15, item);
                    }
                });
                addView(row);
            }
            TextView commentButton = new TextView(getContext());
            commentButton.setTextSize(14);
            commentButton.setTextColor(0xff9e9e9e);
            commentButton.setPadding(0, DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8));
            commentButton.setText("评论");
            commentButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListBridge.onAction(15, createItem(v));
                }
            });
            addView(commentButton);
        }

        private CombinationItem createItem(View v) {
            CombinationItem item = new CombinationItem();
            item.card = mModel.feed;
            item.binding = mModel;
            item.top = WaGroupStreamCombinationCard.this.getTop() + getTop() + v.getBottom();
            return item;
        }
    }
}
