/*
 * Shows one group post in a detail page: a title bar, a retryable loading/error container holding
 * a scrolling combination card, and a bottom comment input. The post is fetched by id in
 * loadSession and bound through setModel, which builds the CardBinding that later comment
 * refreshes reuse. Card actions arrive in one CardActionListener that dispatches on numeric codes
 * to share, comment, delete, feature, favorite and edit flows. Comments are shown at once and
 * posted in the background; postComment undoes the local insert if the server does not answer with
 * err_no 0. pendingComment carries the comment being replied to from showCommentActions into
 * sendComment.
 */
package cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.fenbedex.corelib.core.CompletionCallback;
import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.list.FeedOperationManager;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.group.CardActionListener;
import cn.fenbedex.talkmoment.group.CardBinding;
import cn.fenbedex.talkmoment.group.WaGroupStreamBasicCard;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.group.combination.CombinationItem;
import cn.fenbedex.talkmoment.home.user.GroupJoinView;
import cn.fenbedex.talkmoment.home.user.fansgroup.CommentInputView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupStatus;
import cn.fenbedex.talkmoment.home.user.ugc.WaEditUGCView;
import cn.fenbedex.talkmoment.widget.OptionListView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfirmDialog;
import unnamed.DanmuEditLayer;
import unnamed.DisplayUtil;
import unnamed.EventTracker;
import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.KeyboardHelper;
import unnamed.PopupDialog;
import unnamed.SessionParser;
import unnamed.StateLayout;
import unnamed.StatusConfig;
import unnamed.ThrottledClickListener;
import unnamed.UserManager;

public class GroupNotificationDetailView extends FrameLayout {
    /**
     * The post shown here. With the id-only constructor it stays null until loadSession creates an
     * empty CardFeed for the parser to fill.
     */
    private CardFeed model;
    /**
     * Binding built by the latest setModel call; sendComment uses it as the binding for new
     * top-level comments, so it is only non-null after a successful setModel.
     */
    private CardBinding cardModel;
    private FansGroupModel fansGroup;
    private WaGroupStreamCombinationCard combinationCard;
    private TitleBar titleBar;
    /**
     * Receives actions forwarded to the previous page: code 22 as is, and code 28 with the model
     * after a delete.
     */
    private CardActionListener lastPageListener;
    private boolean isMoment;
    private boolean showDelBtn = true;
    private CardActionListener streamListener;
    private CommentInputView commentInput;
    /**
     * Comment picked in showCommentActions. Null means the next send is a top-level comment;
     * sendComment clears it after every send.
     */
    private CombinationItem pendingComment;
    private CompletionCallback commentDoneCallback;
    private ResultCallback topListener;
    private KeyboardHelper sizeObserver;
    private ImageView addTimelineButton;

    /**
     * Post id used in the session request; copied from model.id when a model is supplied.
     */
    private long legoId;
    private StateLayout stateView;
    private ScrollView scrollView;


    /**
     * Assigns showDelBtn before setupViews because setupViews reads it to decide whether the
     * card's delete button is hidden; the other constructors keep the default true.
     */
    public GroupNotificationDetailView(@NonNull Context context,long legoId,boolean showDel) {
        super(context);
        this.legoId = legoId;
        showDelBtn = showDel;
        setupViews(context);
    }

    /**
     * A supplied model is shown at once by loadSession and then refreshed from the server with the
     * same id.
     */
    public GroupNotificationDetailView(@NonNull Context context, CardFeed model, FansGroupModel fansGroup) {
        super(context);
        this.model = model;
        legoId = this.model.id;
        this.fansGroup = fansGroup;
        setupViews(context);
    }


    public GroupNotificationDetailView(@NonNull Context context, CardFeed model) {
        this(context, model, (FansGroupModel) null);
    }

    /**
     * streamListener already exists here because the delegated constructor ran setupViews.
     */
    public GroupNotificationDetailView(@NonNull Context context, CardFeed model, boolean single) {
        this(context, model, (FansGroupModel) null);
        this.streamListener.singleMode = single;
    }

    public void setLastPageListBridge(CardActionListener stream) {
        lastPageListener = stream;
    }

    /**
     * The flag is read inside the action and send listeners and is also pushed into
     * streamListener, which is null only if this is called before setupViews.
     */
    public void setIsMoment(boolean b) {
        isMoment = b;
        if (streamListener != null) {
            streamListener.isMoment = b;
        }
    }

    public void setTopListener(ResultCallback cb) {
        topListener = cb;
    }

    /**
     * Builds the child views, wires the action and send listeners, and starts the first load. The
     * retry listener on stateView calls loadSession again, so a failed load can be repeated by the
     * user.
     */
    private void setupViews(Context context) {
        setBackgroundColor(0xFFF1F3F5);
        sizeObserver = new KeyboardHelper(context);

        titleBar = new TitleBar(context);
        titleBar.setTitle("详情");
        addView(titleBar);
        stateView = new StateLayout(context);
        scrollView = new ScrollView(context);

        combinationCard = new WaGroupStreamCombinationCard(context);
        if (!showDelBtn) {
            combinationCard.hideDelBtn();
        }
        combinationCard.setVisibility(GONE);
        scrollView.addView(combinationCard);

        stateView.setContent(scrollView);
        StatusConfig config = new StatusConfig();
        stateView.setConfig(config);
        addView(stateView);
        stateView.setOnRetryListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                loadSession();
            }
        });
        // One listener handles every card action. lego_id is read from model when the action
        // fires; model is never null by then because loadSession has set it.
        streamListener = new CardActionListener() {
            @Override
            public void onAction(int action, Object data) {
                final Long lego_id = model.id;
                switch (action) {
                    case 1:
                        FansGroupManager.getInstance().shareCard(model);
                        break;
                    case 2:
                        AppContext.getUiDispatcher().openShare("share2");
                        break;
                    // Commenting needs a login; moments skip the membership check, while group
                    // posts first ask the server whether the user is a member. A null answer
                    // (request failed) and a false answer both show the same join prompt instead
                    // of opening the comment flow.
                    case 15:
                        // 评论
                        if (!AppUser.isLoggedIn()) {
                            UserManager.getInstance().showLoginPage();
                            return;
                        }
                        if (isMoment) {
                            showCommentActions((CombinationItem) data);
                            return;
                        }

                        FansGroupManager.getMemberStatus(model.talkModel.getGroupId(), AppUser.getUserId(), new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                if (result == null) {
                                    JsonUtils.showToast(getContext(), "请先加入圈子~");
                                    return;
                                }
                                if (!result) {
                                    JsonUtils.showToast(getContext(), "请先加入圈子~");
                                    return;
                                }
                                showCommentActions((CombinationItem) data);
                            }
                        });

                        break;
                    case 22:
                        if (lastPageListener != null) {
                            lastPageListener.onAction(22, data);
                        }
                        break;
                    // Delete runs only if a confirm dialog is available. After the delete request
                    // returns, whatever the result, the top page is closed and the previous page
                    // gets code 28 with the model so it can drop the item. The action code (19) is
                    // passed on to deleteLego.
                    case 19:
                        // 删除
                        final ConfirmDialog confirm = AppContext.getUiDispatcher().currentConfirm();
                        if (confirm == null) {
                            return;
                        }
                        confirm.setMessage("确定要删除吗")
                                .setConfirmCallback(new CompletionCallback() {
                                    @Override
                                    public void onDone(Exception e) {
                                        Long lego_id = model.id;
                                        FansGroupManager.getInstance().deleteLego(lego_id, action, new ResultCallback() {
                                            @Override
                                            public void onResult(Object result) {
                                                AppContext.getUiDispatcher().closeTop();
                                                if (lastPageListener != null) {
                                                    lastPageListener.onAction(28, model);
                                                }
                                            }
                                        });
                                    }
                                })
                                .show();
                        break;
                    case 18:
                        combinationCard.hidePickOrDiss();
                        AppContext.getUiDispatcher().closeTop();
                        break;
                    // Toggles the featured state: isWnat is true when selectedAt is positive, so
                    // the request asks to undo it. On a non-null result the local status flips,
                    // for example selectedAt 0 becomes the current time, then updateState
                    // refreshes the card.
                    case 23:
                        // 设置或取消精华
                        FansGroupStatus groupStatus = model.talkModel.getmFansGroupStatus();
                        {
                            final boolean isWnat = groupStatus.getSelectedAt() > 0;
                            FansGroupManager.getInstance().setLegoSelect(isWnat, lego_id, fansGroup.groupId, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    if (result != null) {
                                        String showText = "设置精华成功";
                                        if (!isWnat) {
                                            model.talkModel.getmFansGroupStatus().setSelectedAt(System.currentTimeMillis());
                                            model.talkModel.updateState();
                                        } else {
                                            model.talkModel.getmFansGroupStatus().setSelectedAt(0);
                                            showText = "取消精华成功";
                                            model.talkModel.updateState();
                                        }
                                        JsonUtils.showToast(getContext(), showText);
                                    }
                                }
                            });
                        }
                        break;
                    // isFav is captured before the request, so the callback flips the local flag
                    // and picks its toast from the state at tap time, not from the current state.
                    case 24:
                        // 收藏或取消收藏
                        boolean isFav = model.talkModel.isFavorite();

                        FeedOperationManager.getInstance().toggleFavorite(lego_id, isFav, new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                if (result == null) {
                                    return;
                                }
                                String favString = isFav ? "取消收藏成功" : "收藏成功";
                                if (isFav) {
                                    model.talkModel.setFavorite(false);
                                } else {
                                    model.talkModel.setFavorite(true);
                                }
                                JsonUtils.showToast(getContext(), favString);
                            }
                        });

                        break;

                    case 27:
                        // 编辑
                        WaEditUGCView addView = new WaEditUGCView(getContext(), fansGroup, model, true);
                        AppContext.getUiDispatcher().show(addView, addView.getUGCViewCallback());
                        break;
                }
            }
        };
        streamListener.allowActions = true;
        streamListener.groupModel = fansGroup;
        combinationCard.setStreamListBridge(streamListener);

        commentInput = new CommentInputView(getContext());
        // Returning false only when logged out; otherwise true even though the send may still stop
        // after the async membership check.
        commentInput.setTextSendListener(new CommentInputView.TextSendListener() {
            @Override
            public boolean onSend(final String text) {
                if (!AppUser.isLoggedIn()) {
                    UserManager.getInstance().showLoginPage();
                    return false;
                }
                if (isMoment) {
                    sendComment(text);
                    return true;
                }

                // For a non-member the join dialog opens and the typed text is put back into the
                // input; a failed check only shows a network-error toast.
                FansGroupManager.getMemberStatus(model.talkModel.getGroupId(), AppUser.getUserId(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        String errorMessage = null;
                        if (result == null) {
                            errorMessage = "网络错误，请稍后重试";
                        } else {
                            if (!result) {
                                showJoinGroupDialog(model.talkModel.getGroupId());
                                commentInput.setText(text);
                            } else {
                                sendComment(text);
                            }
                        }
                        if (errorMessage != null) {
                            JsonUtils.showToast(getContext(), errorMessage);
                        }
                    }
                });
                return true;
            }
        });
        addView(commentInput);

        // Hidden here and never shown in this class. Clicks pass two guards, the throttled
        // listener and JsonUtils.isFastClick, before the event is tracked and the timeline editor
        // opens on the card.
        addTimelineButton = new ImageView(context);
        addTimelineButton.setImageResource(R.drawable.fanquan_time_line_entery_view);
        addTimelineButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (JsonUtils.isFastClick()) {
                    return;
                }
                EventTracker.getInstance().track(getContext(), "fanquan_addtimeline");
                DanmuEditLayer.showTimelineEditor(getContext(), combinationCard);
            }
        });
        addTimelineButton.setVisibility(GONE);
        addView(addTimelineButton);


        loadSession();
    }


    /**
     * Loads the group by id before showing the join popup; an error or a null group only shows a
     * toast. The popup's show, dismiss and cancel callbacks do nothing, and a successful join only
     * shows a message.
     */
    private void showJoinGroupDialog(String groupId) {
        FansGroupManager.getInstance().fetchGroupByUid(groupId, new DataCallback<FansGroupModel>() {
            @Override
            public void onResult(Exception ex, FansGroupModel model) {
                if (ex != null || model == null) {
                    JsonUtils.showToast(getContext(), "网络错误，请稍后重试");
                    return;
                }
                GroupJoinView view = new GroupJoinView(getContext(), model);
                view.setJoinedCallback(new CompletionCallback() {
                    @Override
                    public void onDone(Exception error) {
                        AppContext.getUiDispatcher().showMessage("加入成功");
                    }
                });
                AppContext.getUiDispatcher().show(view, new PopupDialog.DialogCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    /**
     * Stores the tapped comment for the next send. The user's own comment opens a copy/delete menu
     * and returns without focusing the input; another user's comment sets a reply hint with their
     * nickname; a comment with no user sets a plain comment hint.
     */
    private void showCommentActions(CombinationItem comment) {
        pendingComment = comment;
        final WaUserInfoModel user = pendingComment.user;
        if (user != null) {
            if (user.getUserId() == AppUser.getUserId()) {
                final OptionListView menu = new OptionListView(getContext());
                menu.setList(new String[]{"复制", "删除"});
                menu.setSelectListener(new OptionListView.OnSelectListener() {
                    @Override
                    public void onSelect(int index, String title) {
                        switch (index) {
                            case 0:
                                // 复制
                                JsonUtils.showToast(getContext(), "回复", pendingComment.comment.content);
                                break;
                            // Deletion is local first: the comment is removed from both the loaded
                            // and the locally added lists and the card redrawn, while the server
                            // request is started without waiting for its outcome.
                            case 1:
                                // 删除
                                pendingComment.card.comments.remove(pendingComment.comment);
                                pendingComment.card.localComments.remove(pendingComment.comment);
                                //请求接口删除
                                FansGroupManager.deleteComment(pendingComment);
                                refreshCard(pendingComment);
                                break;
                        }
                    }
                });
                menu.show();
                return;
            }
            commentInput.setHint("回复" + user.getNickName() + ":");
        } else {
            commentInput.setHint("评论");
        }
        commentInput.clearAndFocus();
    }

    /**
     * Adds the comment to the card at once, redraws it, and then posts it; postComment removes it
     * again on failure.
     */
    private void sendComment(final String text) {
        final ChatMessage message = new ChatMessage();
        message.content = text;
        message.sender = new WaUserInfoModel(UserManager.getInstance().getUserInfo());

        // 不回复自己的评论
        if (pendingComment != null && pendingComment.user != null && pendingComment.user.getUserId() == AppUser.getUserId()) {
            pendingComment = null;
        }

        // A reply goes into the replied-to comment's card and records the referred user; scored is
        // false, so the popularity score is left alone.
        if (pendingComment != null) {

            message.referUser = pendingComment.user;

            pendingComment.card.localComments.add(message);
            refreshCard(pendingComment);
            postComment(text, pendingComment, message, false);
        } else {
            // A top-level comment uses a fresh item bound to cardModel. binding must be set before
            // refreshCard, which reads it, and card must be set before postComment, which reads
            // card.id; card is the same object as model, so a rollback removes the message from
            // model.localComments. The score rises by one here and falls by one on failure.
            pendingComment = new CombinationItem();

            model.localComments.add(message);
            pendingComment.binding = cardModel;
            model.talkModel.mPopScore += 1;
            refreshCard(pendingComment);

            pendingComment.card = model;
            postComment(text, pendingComment, message, true);
        }
        // Always cleared, so a later send is top-level unless showCommentActions runs again.
        pendingComment = null;
    }

    public void setCommentDoneCallback(CompletionCallback callback) {
        commentDoneCallback = callback;
    }

    /**
     * Marks the binding highlighted and rebinds the card view to it so new or removed comments
     * show; combination cards also refresh their footer.
     */
    private void refreshCard(CombinationItem item) {
        item.binding.highlighted = true;
        item.binding.getCardView().setModel(item.binding);
        WaGroupStreamBasicCard card = item.binding.getCardView();
        if (card instanceof WaGroupStreamCombinationCard) {
            ((WaGroupStreamCombinationCard) card).getFooterView().refresh();
        }
    }

    /**
     * Empty text or a null item sends nothing and leaves any local insert in place. The content
     * field is a JSON string nested inside the body: text "hi" becomes content {"data":"hi"}. A
     * referMsgId of 0 is sent as -1.
     */
    private void postComment(final String text, final CombinationItem comment, final ChatMessage message, final boolean scored) {
        if (JsonUtils.isEmpty(text) || comment == null) {
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("lego_id", comment.card.id);
            body.put("uid", AppUser.getUserId());
            body.put("refer_msg_id", comment.referMsgId == 0 ? -1 : comment.referMsgId);

            JSONObject contentObject = new JSONObject();
            contentObject.put("data", text);

            body.put("content", contentObject.toString());
        } catch (JSONException ignored) {
        }

        HttpHelper.post2("http://api.service.example/arena/room/lego/comment/post", body.toString(), new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(Exception e, String body) {
                boolean success = false;
                // Success depends only on err_no being 0. Later parse failures, such as a missing
                // result object, are caught and printed and do not reset success that was already
                // set.
                if (e == null && body != null) {
                    try {
                        JSONObject rootObject = new JSONObject(body);
                        int errorNo = rootObject.getInt("err_no");
                        success = (errorNo == 0);

                        JSONObject result = rootObject.optJSONObject("result");
                        result.optJSONObject("points");

                        // 解析豆子数
                        JSONObject silverPoints = result.optJSONObject("beans");
                        if (silverPoints != null) {

                            int deltaPoints = silverPoints.optInt("total_bean_delta");
                            int totalPoints = silverPoints.optInt("total_bean");

                            AppContext.getUiDispatcher().showBeanDelta(deltaPoints, totalPoints);
                        }

                        JSONObject commentJson = result.optJSONObject("comment");
                        if (commentJson != null) {
                            long newId = commentJson.optLong("msg_id");
                            message.msgId = newId;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (success) {
                    JsonUtils.showToast(getContext(), "评论成功");
                    if (commentDoneCallback != null) {
                        commentDoneCallback.onDone(null);
                    }
                } else {
                    // Rollback: the optimistic message is removed, the score bump is undone only
                    // for top-level comments, and the card is redrawn.
                    comment.card.localComments.remove(message);
                    if (scored) {
                        comment.card.talkModel.mPopScore -= 1;
                    }
                    refreshCard(comment);
                    JsonUtils.showToast(getContext(), "评论失败，请稍后重试~");
                }
            }
        });
    }


    //加载接口数据
    private void loadSession() {
        // A model already held is bound before the request so the card shows while loading;
        // otherwise an empty CardFeed is created and handed to the parser to fill.
        stateView.showLoading();
        if (model != null) {
            setModel(model);
        } else {
            model = new CardFeed();
        }

        // Requests the session for this post and user with with_all=true. A transport error, a
        // body that is not JSON, or a null parse result all show the error state with retry.
        HttpHelper.get("http://api.service.example/converse/user/session/by/lego_id?uid=" + AppUser.getUserId()
                + "&with_all=" + "true" + "&lego_id=" + legoId, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(Exception e, String body) {
                if (e == null && body != null) {
                    JSONObject object = JsonUtils.parseObject(body);
                    if (object == null) {
                        stateView.showError();
                        return;
                    }
                    stateView.setEmptyVisible(false);
                    CardFeed parseResult = SessionParser.parseSession(object, true, model);

                    if (parseResult == null) {
                        stateView.showError();
                    } else {
                        stateView.setEmptyVisible(false);
                        setModel(parseResult);
                    }
                } else {
                    stateView.showError();
                }
            }
        });
    }


    /**
     * Needs item.talkModel and its fans group status to be present. pinned comes from toppedAt
     * being positive. Each call builds a new binding at index 0, makes it the current cardModel,
     * and reveals the card.
     */
    public void setModel(CardFeed item) {
        streamListener.pinned = item.talkModel.getmFansGroupStatus().getToppedAt() > 0;
        CardBinding newCardModel = new CardBinding();
        newCardModel.feed = item;
        newCardModel.index = 0;
        newCardModel.fansGroup = item.talkModel.mFromGroup;

        cardModel = newCardModel;

        combinationCard.setModel(newCardModel);
        combinationCard.setVisibility(VISIBLE);
    }

    /**
     * Fills the given size; the state container gets the height left after the title bar and
     * comment input, for example 1920 - 144 - 120 = 1656. The timeline button is measured with
     * spec 0, which is UNSPECIFIED, so it takes its own size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (commentInput != null) {
            commentInput.measure(widthMeasureSpec, heightMeasureSpec);
        }
        DisplayUtil.measureExactly(titleBar, w, 0);
        DisplayUtil.measureExactly(stateView, w, h - titleBar.getMeasuredHeight() - commentInput.getMeasuredHeight());

        addTimelineButton.measure(0, 0);
    }

    /**
     * Title bar at the top, state container under it, comment input pinned to the bottom only
     * while visible, and the timeline button 16dp from the right edge and 66dp above the bottom.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(titleBar, 0, 0);
        DisplayUtil.layoutAt(stateView, 0, titleBar.getMeasuredHeight());
        if (commentInput != null && commentInput.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(commentInput, 0, getMeasuredHeight() - commentInput.getMeasuredHeight());
        }

        DisplayUtil.layoutAt(addTimelineButton, getMeasuredWidth() - DisplayUtil.dpToPx(16) - addTimelineButton.getMeasuredWidth(),
                getMeasuredHeight() - DisplayUtil.dpToPx(66) - addTimelineButton.getMeasuredHeight());
    }


    /**
     * Reports only the first touch of each gesture, then dispatches as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppContext.getUiDispatcher().onUserTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Forwards size changes to KeyboardHelper, which was given the context in setupViews.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        sizeObserver.onSizeChanged(w, h, oldw, oldh);
    }

    public void resetCommentInput() {
        commentInput.clearAndFocus();
    }
}
