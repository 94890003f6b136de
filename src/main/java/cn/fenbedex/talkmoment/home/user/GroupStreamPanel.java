/*
 * Shows a scrollable list of group feed cards inside a status layout. The list can have
 * pull-to-refresh, paging, a bottom comment input and moderation menus. An integer type picks the
 * behaviour: the empty-state text, whether loading starts at once, whether pull-to-refresh and the
 * input bar exist, and how some card actions behave. Data flows from a DataLoader through loadData
 * into setListViewData, which builds card bindings and appends them to the adapter on the UI
 * thread. Card actions arrive through the listBridge callback and call the managers and HTTP
 * endpoints, then update the shared adapter in place. After each change, checkLoadMore decides
 * whether to fetch the next page.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.card_feature.flow.FlowActions.FlowActionCallback;
import cn.fenbedex.talkmoment.card_feature.flow.FlowFooterView;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.data.WaBasicCardStateModel;
import cn.fenbedex.talkmoment.chat.list.FeedOperationManager;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.framework.media.Playable;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.group.CardActionListener;
import cn.fenbedex.talkmoment.group.CardBinding;
import cn.fenbedex.talkmoment.group.WaGroupStreamBasicCard;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.group.WaGroupStreamListView;
import cn.fenbedex.talkmoment.group.combination.CombinationItem;
import cn.fenbedex.talkmoment.home.user.fansgroup.CommentInputView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.profile.ProfileNavigator;
import cn.fenbedex.talkmoment.home.user.ugc.WaEditUGCView;
import cn.fenbedex.talkmoment.widget.OptionListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfirmDialog;
import unnamed.DisplayUtil;
import unnamed.EventTracker;
import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.KeyboardHelper;
import unnamed.Logger2;
import unnamed.LoadCallback;
import unnamed.StateLayout;
import unnamed.StatusConfig;
import unnamed.UserManager;
import unnamed.AppSettings;

/**
 * Stacks the status layout and an optional CommentInputView inside one FrameLayout. onMeasure and
 * onLayout place them directly, pinning the input bar to the bottom edge over the list.
 */
public class GroupStreamPanel extends FrameLayout {
    /**
     * Pull-to-refresh wrapper around listView. It exists only for types 4, 5, 6, 7, 9, 10 and 11
     * and is null for the others, so every use checks it for null first.
     */
    private WaPullRecycleView refreshView;
    /**
     * Receives every card action, keyed by an integer code. Its flags (showTypeTag, isCombination,
     * didJoin, isAuditor and others) are set from this panel and read by the list.
     */
    private CardActionListener listBridge;
    /**
     * Selects the panel's behaviour across initView, loadData, the action handler and
     * isHandleJoinRequired. The loader receives it too, and setType changes both together.
     */
    private int type;

    public interface DataChangeListener {
        public void onDataLoaded(ArrayList bindings);
        public void onIdSelected(long id);
        public void onEmpty();
    }

    public interface ItemClickListener {
        public void onItemClick();
    }

    /**
     * Exposed publicly; its adapter is the same object cached in the adapter field, which handlers
     * re-read with getAdapter before they edit it.
     */
    public WaGroupStreamListView listView;
    private WaRecycleAdapter adapter;
    /**
     * Group whose membership and auditor rights gate the reply and author-menu actions.
     * setGroupModel also copies it into listBridge.
     */
    private FansGroupModel groupModel;

    private StateLayout statusView;
    private CommentInputView inputBar;
    private KeyboardHelper keyboardHelper;

    private ItemClickListener itemClickListener;
    private FlowFooterView footerView;
    private DataChangeListener dataChangeListener;
    /**
     * Current pager. loadData replaces it on each reload or search, so code that runs later must
     * read the field again rather than keep an old reference.
     */
    private DataLoader dataLoader;
    /**
     * Last text passed to search. For type 2, loaded results are kept only while it equals
     * sourceId.
     */
    private String query;
    /**
     * Identifier sent with loader, pin and essence requests. For searches it holds the search text
     * itself.
     */
    private String sourceId;
    private int param;
    private DelayedTask pendingTask;
    public ResultCallback numberChangedCallback;
    /**
     * Comment item last tapped for a reply. onSend, refreshSelectedCard and the keyboard scroll in
     * onSizeChanged all read it, so it must be set before the input bar is used.
     */
    private CombinationItem selectedComment;
    /**
     * When false, pinning a card that is not already pinned stops with a toast before any request.
     * Unpinning is still allowed.
     */
    public boolean canPin = true;
    private ResultCallback scoreChangeListener;
    private ResultCallback topChangeListener;

    /**
     * Keyword from the search constructor. loadData passes it to each new loader when it is
     * non-empty.
     */
    private String initialQuery;

    /**
     * Fetches the author's member status first, because the menu labels depend on it: the activist
     * item flips when activated_at is nonzero, and the block item flips when blocked is true. A
     * null status means the lookup failed, so only a toast is shown.
     */
    private void showAuthorMenu(final WaBasicCardStateModel stateModel) {
        loadMemberStatus(groupModel.groupId, stateModel.getAuthor(), new DataCallback<JSONObject>() {
            @Override
            public void onResult(Exception e, JSONObject r) {
                if (r == null) {
                    JsonUtils.showToast(getContext(), "网络错误，请稍后重试");
                    return;
                }
                OptionListView v = new OptionListView(getContext());

                String activistLabel = "取消积极分子";
                if (r.optInt("activated_at") == 0) {
                    activistLabel = "设为积极分子";
                }

                String blockLabel = "关进小黑屋";
                if (r.optBoolean("blocked")) {
                    blockLabel = "放出小黑屋";
                }

                String [] menu;
                // Only group auditors get the fourth kick-out item, so index 3 reaches the final
                // else branch only for them.
                if (FansGroupManager.getInstance().isAuditorOfGroup(groupModel)) {
                    menu = new String[] {"" + stateModel.getAuthorName() + "的主页", activistLabel, blockLabel, "踢出圈子"};
                } else {
                    menu = new String[] {"" + stateModel.getAuthorName() + "的主页", activistLabel, blockLabel};
                }

                v.setList(menu);

                v.setSelectListener(new OptionListView.OnSelectListener() {
                    @Override
                    public void onSelect(int s, String name) {
                        // Menu indices map to the array built above: 0 profile, 1 activist toggle,
                        // 2 block toggle, otherwise kick. The toggles compare the label text
                        // because the same index means set or unset depending on the current
                        // state.
                        if (s == 0) {
                            ProfileNavigator.openProfile(getContext(), stateModel.getAuthor());
                        } else if (s == 1) {
                            if (name.equals("设为积极分子")) {
                                try {
                                    String url = "http://backend.example/group/active/members/set";
                                    JSONObject params = new JSONObject();
                                    params.put("group", groupModel.groupId);

                                    // Activist changes and removal send a JSON body of the form
                                    // {group, members:[uid]}. Blocking sends the group, the
                                    // caller's uid as auditor and the author as query parameters
                                    // of a GET.
                                    JSONArray media = new JSONArray();
                                    media.put(stateModel.getAuthor());
                                    params.put("members", media);
                                    HttpHelper.post2(url, params.toString(), new HttpHelper.ResultCallback() {
                                        @Override
                                        public void onResult(Exception e, String result) {
                                            handleMemberResult(result);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    String url = "http://backend.example/group/active/members/unset";
                                    JSONObject params = new JSONObject();
                                    params.put("group", groupModel.groupId);

                                    JSONArray media = new JSONArray();
                                    media.put(stateModel.getAuthor());
                                    params.put("members", media);
                                    HttpHelper.post2(url, params.toString(), new HttpHelper.ResultCallback() {
                                        @Override
                                        public void onResult(Exception e, String result) {
                                            handleMemberResult(result);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (s == 2) {
                            if (name.equals("关进小黑屋")) {
                                String url = "http://backend.example/group/member/block";
                                url += "?group=" + groupModel.groupId + "&auditor_uid=" + AppUser.getUserId() +
                                        "&member_uid=" + stateModel.getAuthor();
                                HttpHelper.get(url, new HttpHelper.ResultCallback() {
                                    @Override
                                    public void onResult(Exception e, String result) {
                                        handleMemberResult(result);
                                    }
                                });
                            } else {
                                String url = "http://backend.example/group/member/unblock";
                                url += "?group=" + groupModel.groupId + "&auditor_uid=" + AppUser.getUserId() +
                                        "&member_uid=" + stateModel.getAuthor();

                                HttpHelper.get(url, new HttpHelper.ResultCallback() {
                                    @Override
                                    public void onResult(Exception e, String result) {
                                        handleMemberResult(result);
                                    }
                                });
                            }
                        } else {
                            try {
                                String url = "http://backend.example/group/members/remove";
                                JSONObject params = new JSONObject();
                                params.put("group", groupModel.groupId);

                                JSONArray media = new JSONArray();
                                media.put(stateModel.getAuthor());
                                params.put("members", media);
                                HttpHelper.post2(url, params.toString(), new HttpHelper.ResultCallback() {
                                    @Override
                                    public void onResult(Exception e, String result) {
                                        showResultToast(result, "TA已经被踢出去了", "踢出失败");
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                v.show();
            }
        });
    }

    /**
     * Member-setting results use the default success and failure messages, because showResultToast
     * swaps empty strings for its own defaults.
     */
    private void handleMemberResult(String result) {
        showResultToast(result, "", "");
    }

    /**
     * Reads the two-level error shape. For example,
     * {"err_no":0,"result":{"err_code":5,"err_msg":"m"}} toasts m. {"err_no":0} toasts success,
     * any nonzero err_no toasts fail, and unparsable text (the parse is inside the try) also
     * toasts fail.
     */
    private void showResultToast(String result, String success, String fail) {
        if (success.isEmpty()) {
            success = "设置成功";
        }
        if (fail.isEmpty()) {
            fail = "设置失败";
        }

        try {
            JSONObject resultJSON = new JSONObject(result);
            int errorNo = resultJSON.optInt("err_no");

            if (errorNo == 0) {
                JSONObject object = resultJSON.optJSONObject("result");
                if (object != null) {
                    int err_code = object.optInt("err_code");
                    if (err_code != 0) {

                        String msg = object.getString("err_msg");
                        AppContext.getUiDispatcher().showToast(msg);
                        return ;
                    }

                }
                AppContext.getUiDispatcher().showToast(success);

            } else {
                AppContext.getUiDispatcher().showToast(fail);
            }
        } catch (Exception e) {
            AppContext.getUiDispatcher().showToast(fail);
        }
    }
    /**
     * Calls back with the result object when err_no is 0. A parse error, or a missing result
     * object that makes optLong throw, reaches the catch and calls back with the exception and a
     * null result, which showAuthorMenu treats as a network error.
     */
    private void loadMemberStatus(String groupId, int uid, final DataCallback<JSONObject> callback) {
        final String url = "http://backend.example/group/member/status?group=" + groupId + "&uid=" + uid;
        Logger.debug("abc: activemember url:" + url);
        HttpHelper.get(url, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("err_no");
                    if (errno == 0) {
                        JSONObject object = jsonObject.optJSONObject("result");
                        object.optLong("created_at");
                        callback.onResult(null, object);
                    }
                } catch (Exception e1) {
                    callback.onResult(e1, null);
                }
            }
        });
    }

    /**
     * Default panel: type 0 with param -1 and no source id. Type 0 loads as soon as it is built.
     */
    public GroupStreamPanel(Context context) {
        super(context);
        initView(context, 0, -1, "");
    }

    /**
     * The argument named param is passed to initView as the panel type, and the argument named
     * type becomes the loader param.
     */
    public GroupStreamPanel(Context context, int type, int param) {
        super(context);
        initView(context, param, type, "");
    }

    /**
     * Search panel, type 2. The keyword is stored before initView, but type 2 does not load until
     * refresh or search calls loadData.
     */
    public GroupStreamPanel(Context context,  String sourceId, String initialQuery) {
        super(context);
        this.initialQuery = initialQuery;
        initView(context, 2, -1, sourceId);
    }


    public GroupStreamPanel(String sourceId, Context context, int type) {
        super(context);
        initView(context, type, -1, sourceId);
    }

    /**
     * Builds the action bridge, the list, the footer and the status view in that order, so
     * listView exists before the scroll listener and the adapter lookup. It also starts the first
     * load for the auto-loading types and adds the input bar last so it draws above the list.
     */
    private void initView(final Context context, int type, int param, String data) {
        setClipChildren(false);
        keyboardHelper = new KeyboardHelper(context);
        // The panel starts disabled; nothing shown here enables it again.
        setEnabled(false);

        this.type = type;
        this.param = param;
        this.sourceId = data;
        listBridge = new CardActionListener() {
            @Override
            public void onAction(int action, final Object data) {
                // Action 0 logs a tracking event with the payload and forwards a plain click to
                // itemClickListener.
                if (action == 0) {
                    EventTracker.getInstance().track(getContext(), "search_theme", data + "");

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick();
                    }
                } else if (action == 17 || action == 19) {
                    ConfirmDialog dialog = AppContext.getUiDispatcher().getConfirmDialog();

                    // Without a confirm dialog the delete is dropped silently.
                    if (dialog == null) {
                        return;
                    }
                    dialog.setMessage("确定要删除吗").setCallback(new ExceptionCallback() {
                        @Override
                        public void onComplete(Exception e) {
                            final Long id = (Long)data;
                            FansGroupManager.getInstance().deleteLego(id, action, new ResultCallback() {
                                @Override
                                public void onResult(Object r) {
                                    adapter = listView.getAdapter();

                                    for (int i = 0; i < adapter.size(); i++) {
                                        CardBinding binding = (CardBinding)adapter.get(i);
                                        if (binding.feed.id == id) {
                                            adapter.remove(i);
                                            checkLoadMore();
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    }).show();
                } else if (action == 21) {
                    // Action 21 reports the feed by id and shows a toast only in the success
                    // callback.
                    Long id = (Long)data;
                    FeedOperationManager.getInstance().report(id, new FeedOperationManager.ReportCallback() {
                        @Override
                        public void onReported() {
                            AppContext.getUiDispatcher().showToast("举报成功");
                        }
                    });
                } else if (action == 1) {
                    // Action 1 hands the whole feed to the share flow.
                    CardFeed feed = (CardFeed)data;
                    FansGroupManager.getInstance().shareCard(feed);
                } else if (action == 22) {
                    // Action 22 toggles pinning. A positive toppedAt means the card is pinned now,
                    // so the request unpins it. The local state is changed only after a non-null
                    // response, and topChangeListener is then told so its owner can refresh.
                    final CardFeed feed = (CardFeed)data;
                    final Long id = feed.id;

                    boolean isTopTime = false;

                    if (feed.talkModel.getmFansGroupStatus().getToppedAt() > 0) {
                        isTopTime = true;
                    } else {
                        if (!canPin) {
                            JsonUtils.showToast(context, "置顶位已满");
                            return;
                        }
                    }

                    final boolean flag = isTopTime;
                    FansGroupManager.getInstance().setLegoTop(flag, id, sourceId, new ResultCallback() {
                        @Override
                        public void onResult(Object r) {
                            if (r != null) {
                                String msg = "置顶成功";
                                if (flag) {
                                    feed.talkModel.getmFansGroupStatus().setToppedAt(0L);
                                    msg = "取消置顶成功";
                                } else {
                                    // Pinned time is set locally to the current clock only so that
                                    // toppedAt becomes positive and the next tap unpins.
                                    feed.talkModel.getmFansGroupStatus().setToppedAt(System.currentTimeMillis());
                                }
                                feed.talkModel.updateState();
                                JsonUtils.showToast(context, msg);

                                if (topChangeListener != null) {
                                    topChangeListener.onResult(true);
                                }
                            }
                        }
                    });
                } else if (action == 23) {
                    // Action 23 toggles essence the same way, keyed on selectedAt. On the type 5
                    // panel, unsetting essence also takes the card out of the list and shows the
                    // empty state when it was the last card.
                    final CardFeed feed = (CardFeed)data;
                    final Long id = feed.id;
                    boolean isEssenceTime = false;
                    if (feed.talkModel.getmFansGroupStatus().getSelectedAt() > 0) {
                        isEssenceTime = true;
                    }

                    final boolean flag = isEssenceTime;

                    FansGroupManager.getInstance().setLegoSelect(flag, id, sourceId, new ResultCallback() {
                        @Override
                        public void onResult(Object r) {
                            if (r != null) {
                                String msg = "设置精华成功";
                                if (!flag) {
                                        feed.talkModel.getmFansGroupStatus().setSelectedAt(System.currentTimeMillis());
                                        feed.talkModel.updateState();
                                } else {
                                    feed.talkModel.getmFansGroupStatus().setSelectedAt(0L);
                                    msg = "取消精华成功";
                                    feed.talkModel.updateState();

                                    if (GroupStreamPanel.this.type == 5) {
                                        adapter = listView.getAdapter();
                                        for (int i = 0; i < adapter.size(); i++) {
                                            CardBinding binding = (CardBinding)adapter.get(i);
                                            if (binding.feed.id == id) {
                                                adapter.remove(i);
                                                checkLoadMore();
                                                if (adapter.size() == 0) {
                                                    statusView.setEmptyVisible(true);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }

                                JsonUtils.showToast(context, msg);
                            }
                        }
                    });
                } else if (action == 24) {
                    // Action 24 sends the current favourite flag so the manager can reverse it.
                    // The flag is flipped locally only when the response is non-null.
                    final CardFeed feed = (CardFeed)data;
                    final Long id = feed.id;
                    final boolean favorite = feed.talkModel.isFavorite();
                    FeedOperationManager.getInstance().toggleFavorite(id, favorite, new ResultCallback() {
                        @Override
                        public void onResult(Object r) {
                            if (r == null) {
                                return;
                            }

                            String msg = "收藏成功";
                            if (favorite) {
                                feed.talkModel.setFavorite(false);
                                msg = "取消收藏成功";
                            } else {
                                feed.talkModel.setFavorite(true);
                            }

                            JsonUtils.showToast(context, msg);
                        }
                    });
                } else if (action == 18) {
                    // remove the item from the list on the UI thread
                    AppContext.getUiDispatcher().post(new DelayedTask() {
                        @Override
                        public void execute() {
                            // Action 18 tells the number listener first, then removes the payload
                            // object itself from the adapter. An emptied list shows the empty
                            // state and skips checkLoadMore, since there is no footer to reach.
                            if (numberChangedCallback != null) {
                                numberChangedCallback.onResult(null);
                            }
                            adapter = listView.getAdapter();
                            adapter.remove(data);
                            if (adapter.size() == 0) {
                                statusView.setEmptyVisible(adapter.isEmpty());
                                return;
                            }
                            checkLoadMore();
                        }
                    });
                } else if (action == 15) {
                    // Action 15 opens a reply. It needs a login, and on most types it also needs
                    // group membership. Type 8 instead opens the notification detail popup, after
                    // an asynchronous membership check on the comment's own group.
                    if (!UserManager.getInstance().isLogined()) {
                        UserManager.getInstance().showLoginPage();
                        return;
                    }

                    if (GroupStreamPanel.this.type == 8) {
                        if (data instanceof CombinationItem) {
                            selectedComment = (CombinationItem)data;
                            FansGroupManager.getMemberStatus(selectedComment.card.talkModel.getGroupId(), AppUser.getUserId(), new ResultCallback<Boolean>() {

                                @Override
                                public void onResult(Boolean isMember) {
                                    String msg = null;
                                    // A null membership result means the lookup failed, which is
                                    // why it gets a different toast from a confirmed non-member.
                                    if (isMember == null) {
                                        msg = "网络错误，请稍后重试";
                                    } else if (!isMember) {
                                        msg = "请先加入该圈子";
                                    } else {
                                        GroupNotificationDetailView view = new GroupNotificationDetailView(getContext(), selectedComment.card);
                                        AppContext.getUiDispatcher().showPopup(view, null);
                                    }

                                    if (msg != null) {
                                        JsonUtils.showToast(getContext(), msg);
                                    }
                                }
                            });
                            // The tracking calls run at once, without waiting for the membership
                            // result.
                            EventTracker.getInstance().track(selectedComment.card, AppUser.getUserId(), selectedComment.card.id);
                            EventTracker.getInstance().track(selectedComment.card);
                        }

                        return;
                    }

                    // groupModel here is the listener's own field
                    if (groupModel == null) {
                        return;
                    }

                    if (!isGroupMember()) {
                        JsonUtils.showToast(getContext(), "请先加入圈子~");
                        return;
                    }

                    // replyPending is set before the keyboard opens, so onSizeChanged can show the
                    // input bar once the keyboard height change arrives.
                    if (data instanceof CombinationItem) {
                        replyPending = true;
                        selectedComment = (CombinationItem)data;
                        WaUserInfoModel user = selectedComment.user;

                        if (user != null) {
                            if (!AppUser.isLoggedIn()) {
                                UserManager.getInstance().showLoginPage();
                                return;
                            } else if (user.getUserId() == AppUser.getUserId()) {
                                OptionListView v = new OptionListView(getContext());
                                v.setList(new String[] {"复制", "删除"});
                                v.setSelectListener(new OptionListView.OnSelectListener() {
                                    @Override
                                    public void onSelect(int s, String name) {
                                        switch (s) {
                                            case 0:
                                                JsonUtils.showToast(getContext(), "回复", selectedComment.comment.content);
                                                break;
                                            case 1:
                                                selectedComment.card.comments.remove(selectedComment.comment);
                                                selectedComment.card.localComments.remove(selectedComment.comment);
                                                FansGroupManager.deleteComment(selectedComment);
                                                refreshSelectedCard();
                                                break;
                                        }
                                    }
                                });

                                v.show();
                                return;
                            } else {
                                // Replies to another user name that user in the hint. A comment
                                // without a user gets the generic comment hint.
                                inputBar.setHint("回复" + user.getNickName() + ":");
                            }

                        } else {
                            inputBar.setHint("评论");
                        }
                        inputBar.clearAndFocus();
                    }
                } else if (action == 20) {
                    // Action 20 carries a score JSON. It goes to the panel's score listener when
                    // one is set, otherwise to FansGroupManager.
                    if (!(data instanceof JSONObject)) {
                        return;
                    }

                    if (scoreChangeListener == null) {
                        FansGroupManager.getInstance().onLoaded((JSONObject)data);
                    } else {
                        scoreChangeListener.onResult(data);
                    }
                } else if (action == 25) {
                    // Action 25 handles a tap on an author. Members tapping someone else get the
                    // moderation menu. Non-members, or a tap on oneself, open the profile.
                    WaBasicCardStateModel model = (WaBasicCardStateModel)data;
                    if (isGroupMember()) {
                        if (model.getAuthor() == AppUser.getUserId()) {
                            ProfileNavigator.openProfile(getContext(), model.getAuthor());
                        } else {
                            showAuthorMenu(model);
                        }
                    } else {
                        ProfileNavigator.openProfile(getContext(), model.getAuthor());
                    }

                } else if (action == 27) {
                    // Action 27 opens the editor popup for the feed in this panel's group.
                    CardFeed feed = (CardFeed)data;
                    WaEditUGCView view = new WaEditUGCView(getContext(), groupModel, feed, true);
                    AppContext.getUiDispatcher().showPopup(view, view.getUGCViewCallback());
                } else if (action == 28) {
                    // Action 28 removes the first card whose feed id matches, without a
                    // confirmation or request.
                    adapter = listView.getAdapter();
                    long feedId = ((CardFeed)data).id;
                    for (int i = 0; i < adapter.size(); i++) {
                        CardBinding binding = (CardBinding)adapter.get(i);
                        if (binding.feed.id == feedId) {
                            adapter.remove(i);
                            checkLoadMore();
                            break;
                        }
                    }
                }
            }
        };

        // Types -1, 0, 1, 3 and 11 show a type tag on each card.
        if (type == -1 || type == 0 || type == 1 ||
                type == 3 || type == 11) {
            listBridge.showTypeTag = true;
        }

        if (type == 8) {
            listBridge.isCombination = true;
        }

        listView = new WaGroupStreamListView(context, listBridge);
        footerView = new FlowFooterView(context);
        footerView.setActionInterface(new FlowActionCallback() {
            @Override
            public void onAction() {

                // Footer taps load the next page unless type 4 still requires joining the group.
                if (isHandleJoinRequired()) {
                    return;
                }

                if (dataLoader != null) {
                    dataLoader.loadMore();
                }
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state, so paging and autoplay are checked once
                // scrolling stops rather than on every frame.
                if (newState == 0) {
                    checkLoadMore();
                    playVisibleVideo();
                }
            }
        });

        adapter = listView.getAdapter();
        StatusConfig config = new StatusConfig();

        // drawable resource ids of the empty-state icons
        config.iconRes = 2131231388;
        config.message = "";

        // Empty-state text and icon depend on the type. Types not matched here, such as type 2's
        // icon, keep the defaults set above.
        if (type == -1) {
            config.message = "没有评论任何内容";
        } else if (type == 0) {
            config.message = "没有收藏任何内容";
        } else if (type == 1) {
            config.message = "没有点赞任何内容";
            config.iconRes = 2131231173;
            config.paddingTop = DisplayUtil.dpToPx(50);
        } else if (type == 2) {
            config.message = "未搜索到结果呢";
            config.showAction = false;
        } else if (type == 3) {
            config.message = "没有发布任何帖子";
            config.iconRes = 2131231173;
            config.paddingTop = DisplayUtil.dpToPx(50);
        } else if (type == 4 || type == 5 ||
                    type == 6 || type == 9 ||
                type == 10) {
            config.message = "还没有任何帖子";
            if (type == 5) {
                config.message = "暂无精华";
            } else if (type == 6) {
                config.message = "还没有人投稿";
            }
            config.iconRes = 2131231173;
            config.paddingTop = DisplayUtil.dpToPx(100);
        } else if (type == 7) {
            config.message = "没有发布任何帖子";
            config.iconRes = 2131231173;
            config.paddingTop = DisplayUtil.dpToPx(50);
        } else if (type == 8 || type == 11) {
            config.message = "你还没有投过稿";
            config.iconRes = 2131231173;
            config.paddingTop = DisplayUtil.dpToPx(50);
        }

        statusView = new StateLayout(context);

        // Only these types wrap the list in pull-to-refresh. A pull calls loadData, which builds a
        // fresh loader, and setListViewData later clears the old rows when the refresh completes.
        if (type == 4 || type == 5 ||
                type == 6 || type == 7 ||
                type == 9 || type == 10 ||
                type == 11) {
            refreshView = new WaPullRecycleView(context, listView);
            refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });
            statusView.setContent(refreshView);
        } else {
            statusView.setContent(listView);
        }

        statusView.setConfig(config);
        addView(statusView);

        // These types load at construction. The rest wait for refresh or search.
        if (type == -1 || type == 0 || type == 1 ||
            type == 3 || type == 8 ||
            type == 11) {
            loadData();
        }

        // Only these types get a comment input bar. For the others inputBar stays null, and the
        // measure, layout and keyboard code all check for that.
        if (type == 4 || type == 5 ||
                type == 6 ||
                type == 7 || type == 8 ||
                type == 9 || type == 10) {
            inputBar = new CommentInputView(getContext());

            inputBar.setTextSendListener(new CommentInputView.TextSendListener() {
                @Override
                public boolean onSend(String text) {
                    // Adds the reply locally before it is posted, so it shows at once. The
                    // popularity score goes up by one and the card is redrawn. Returning false
                    // when no comment is selected reports the text as unsent.
                    if (selectedComment != null) {
                        CardFeed feed = selectedComment.card;
                        ChatMessage msg = new ChatMessage();
                        msg.content = text;
                        msg.sender = new WaUserInfoModel(UserManager.getInstance().getUserInfo());
                        msg.referUser = selectedComment.user;
                        feed.localComments.add(msg);

                        feed.talkModel.mPopScore+=1;

                        refreshSelectedCard();
                        postComment(text, selectedComment, msg);
                        return true;
                    }
                    return false;
                }
            });

            addView(inputBar);
        }
    }

    public int getListViewScrollY() {
        return listView.getRecycleViewScrollY();
    }

    /**
     * Marks the selected binding highlighted and binds it to its card view again so the new
     * comments appear. Combination cards also refresh their footer, which holds the comment list.
     */
    private void refreshSelectedCard() {
        selectedComment.binding.highlighted = true;
        selectedComment.binding.getCardView().setModel(selectedComment.binding);
        WaGroupStreamBasicCard view = selectedComment.binding.getCardView();
        if (view instanceof WaGroupStreamCombinationCard) {
            WaGroupStreamCombinationCard model = (WaGroupStreamCombinationCard)view;
            model.getFooterView().refresh();
        }
    }

    public CardActionListener getListBridge() {
        return listBridge;
    }

    /**
     * Stored in both places because the action handler reads the listener's own groupModel field,
     * while isGroupMember reads the panel's field.
     */
    public void setGroupModel(FansGroupModel model) {
        groupModel = model;
        listBridge.groupModel = model;
    }

    /**
     * Owner status is checked separately from plain membership, so an owner counts as a member
     * even if isMemberOfGroup would say no.
     */
    private boolean isGroupMember() {
        if (groupModel == null) {
            return false;
        }

        if (FansGroupManager.getInstance().isOwner(groupModel)) {
            return true;
        }

        if (FansGroupManager.getInstance().isMemberOfGroup(groupModel)) {
            return true;
        }

        return false;
    }

    public void setNumberChangedListener(ResultCallback callback) {
        this.numberChangedCallback = callback;
    }

    /**
     * True from a reply tap until the keyboard hides. onSizeChanged shows the input bar only while
     * it is set.
     */
    private boolean replyPending;
    /**
     * Plays only the first Playable row among the visible positions whose top is above -180dp. For
     * example, a video row scrolled 250dp off the top is skipped and the next visible video plays.
     * The break keeps to one player at a time.
     */
    private void playVisibleVideo() {
        if (!AppSettings.getInstance().isAutoPlay()) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager)listView.getLayoutManager();

        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();

        for (int i = start; i <= end; i++) {
            View view = layoutManager.findViewByPosition(i);

            if (view instanceof Playable) {

                if (view.getTop() > -DisplayUtil.dpToPx(180)) {
                    ((Playable) view).play();
                    break;
                }
            }
        }
    }

    /**
     * Sends the comment text wrapped as a JSON string. For example, the text hi becomes content
     * {"data":"hi"}, alongside the card id, the sender uid and refer_msg_id. Empty text or a null
     * item sends nothing.
     */
    private void postComment(String msg, CombinationItem item, final ChatMessage chatMessage) {
        if (JsonUtils.isEmpty(msg) || item == null) {
            return ;
        }

        JSONObject params = new JSONObject();

        try {
            params.put("lego_id", item.card.id);
            params.put("uid", UserManager.getInstance().getUserId());
            params.put("refer_msg_id", item.referMsgId);

            final JSONObject metaData = new JSONObject();
            metaData.put("data", msg);


            params.put("content", metaData.toString());

        } catch (JSONException e) {
        }

        String url = "http://backend.example/arena/room/lego/comment/post";
        HttpHelper.post2(url, params.toString(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, final String result) {
                boolean success = false;
                // Success depends only on err_no being 0. The result object is still read for bean
                // changes, the server message id and points. A missing result makes resultObject
                // null, which throws inside the try and leaves success as already set.
                if (e != null || result == null) {
                    success = false;
                } else {
                    try {

                        JSONObject object = new JSONObject(result);
                        int errorNo = object.getInt("err_no");
                        if (errorNo == 0) {
                            success = true;
                        }

                        JSONObject resultObject = object.optJSONObject("result");
                        final JSONObject pointsObject = resultObject.optJSONObject("points");

                        final JSONObject bean = resultObject.optJSONObject("beans");
                        if (bean != null) {
                            AppContext.getUiDispatcher().showBeanDelta(bean.optInt("total_bean_delta"), bean.optInt("total_bean"));
                        }
                        final JSONObject comment = resultObject.optJSONObject("comment");

                        if (comment != null) {
                            long msgId = comment.optLong("msg_id");
                            // Gives the local message its server id, so that later actions on it
                            // can refer to the server copy.
                            chatMessage.msgId = msgId;
                        }
                        if (scoreChangeListener != null &&  pointsObject != null) {
                            scoreChangeListener.onResult(pointsObject);
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }


                if (success) {
                    JsonUtils.showToast(getContext(), "评论成功");
                } else {
                    JsonUtils.showToast(getContext(), "评论失败，请稍后重试~");
                }
            }
        });
    }

    /**
     * On type 4, once at least one page has loaded, a user who has not joined cannot page further.
     * The footer shows the join prompt and callers stop their load.
     */
    private boolean isHandleJoinRequired() {
        if (type == 4 && !listBridge.didJoin && dataLoader.getPageCount() != 0) {
            footerView.setEmptyText("想看更多内容？请先加入圈子~");
            return true;
        }

        return false;
    }

    /**
     * A refresh already running is not started again. The spinner is shown at once and loadData
     * runs after 300ms. Panels without pull-to-refresh skip the spinner but still reload after the
     * delay.
     */
    public void refresh() {
        if (refreshView != null) {
            if (refreshView.isRefreshing()) {
                return;
            }
            refreshView.setRefreshing(true);
        }

        AppContext.getUiDispatcher().postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                loadData();
            }
        }, 300L);
    }

    /**
     * Each call builds a new loader with the current type, param and sourceId, then starts its
     * first page. The previous loader's listeners are cleared first so that only the new loader
     * feeds this panel.
     */
    private void loadData() {
        if (dataLoader != null) {
            dataLoader.clearListeners();
        }

        dataLoader = new DataLoader(type, param, sourceId, new DataLoader.LoadCallback() {
            @Override
            public void onLoaded(long id) {
                // The loader's id callback is passed to dataChangeListener as a selected id.
                if (dataChangeListener != null) {
                    dataChangeListener.onIdSelected(id);
                }
            }
        });

        if (initialQuery != null && !initialQuery.isEmpty()) {
            dataLoader.setKeyword(initialQuery);
        }
        dataLoader.addListener(new LoadCallback.ListChangeListener() {
            @Override
            public void onListLoaded(ArrayList r) {
                // A null list means the load produced nothing, and it is passed on as onEmpty
                // without touching the adapter.
                if (r == null) {
                    if (dataChangeListener != null) {
                        dataChangeListener.onEmpty();
                    }
                    return;
                }

                // drop results of an outdated search
                if (type == 2 && !sourceId.equals(query)) {
                    return;
                }

                // Type 11 is treated as a single page: after each load the loader is marked
                // finished and the footer is hidden.
                if (type == 11) {
                    dataLoader.markReachedEnd(true);
                    footerView.hide();
                }

                setListViewData(r);
            }

            @Override
            public void onFirstLoad(boolean r, boolean f) {

            }

            @Override
            public void onItemReceived(Object r) {

            }
        });

        if (dataLoader != null) {
            dataLoader.loadMore();
        }
    }

    /**
     * A new search shows the loading state, clears the current rows and rebuilds the loader with
     * the text as sourceId. Setting query and sourceId to the same text is what lets the type 2
     * check keep these results.
     */
    public void search(String text) {
        if (JsonUtils.isEmpty(text)) {
            return;
        }
        statusView.showLoading();
        query = text;

        if (pendingTask != null) {
            AppContext.getUiDispatcher().post((Runnable)pendingTask);
        }

        if (dataLoader != null) {
            dataLoader.clearListeners();
        }
        dataLoader = null;
        adapter.clear();
        sourceId = text;
        loadData();
        dataLoader.loadMore();
    }

    /**
     * Builds card bindings for the first size items, notifies dataChangeListener, then appends on
     * the UI thread. A refresh that is still showing clears the old rows first and scrolls back to
     * the top after the append.
     */
    private void setListViewData(ArrayList result) {
        if (result == null) {
            return;
        }
        // An empty page after earlier rows means the end was reached, so the footer is hidden.
        if (result.size() == 0 && adapter.size() > 0) {
            footerView.hide();
        }

        int size = result.size();

        // guests only see the first 10 items
        if (!UserManager.getInstance().isLogined() && size > 10) {
            footerView.showLimitTip();
            size = 10;
        }

        // The builder receives the possibly cut size, so a guest given 25 items gets bindings for
        // 10.
        final ArrayList<CardBinding> filtered = CardBindingBuilder.build(result, size, type);
        boolean freshing = false;
        if (refreshView != null && refreshView.isRefreshing()) {
            refreshView.setRefreshing(false);
            adapter.clear();
            freshing = true;
        }
        if (dataChangeListener != null) {
            dataChangeListener.onDataLoaded(filtered);
        }
        boolean finalFreshing = freshing;
        AppContext.getUiDispatcher().post(new DelayedTask() {
            @Override
            public void execute() {
                // The footer is attached only when the first non-empty batch goes into an empty
                // list, so an empty result shows the empty state with no footer row.
                if (adapter.size() == 0 && filtered.size() > 0) {
                    listView.setFooterView(footerView);
                }
                adapter.addAll(filtered);

                statusView.setEmptyVisible(adapter.isEmpty());

                // Waits 200ms so the new rows are laid out before checkLoadMore looks for the
                // visible footer.
                postDelayed(new DelayedTask() {
                    @Override
                    public void execute() {
                        checkLoadMore();
                    }
                }, 200);

                if (finalFreshing) {
                    listView.scrollToPosition(0);
                }
            }
        });

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Releases the list's image loading hooks when the panel leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (listView != null) {
            listView.releaseGlideRecycleInterface();
        }
    }

    /**
     * Fetches the next page when the footer row is the last visible view. That is skipped during a
     * pull refresh, before any loader exists, while joining is required, or for guests. When the
     * footer is not visible but the adapter holds one item, it loads more as well.
     */
    private void checkLoadMore() {
        if (refreshView != null && refreshView.isRefreshing()) {
            return ;
        }

        LinearLayoutManager llm = (LinearLayoutManager)listView.getLayoutManager();
        int position = llm.findLastVisibleItemPosition();
        View view = llm.findViewByPosition(position);
        if (view instanceof FlowFooterView) {
            if (dataLoader == null) {
                return;
            }

            if (isHandleJoinRequired()) {
                return;
            }

            if (!UserManager.getInstance().isLogined()) {
                return;
            }
            dataLoader.loadMore();
        } else {
            if (adapter.size() == 1) {
                dataLoader.loadMore();
            }
        }
    }

    /**
     * The panel always takes the full size it is offered. The status view fills it exactly, and
     * the input bar is measured with the same specs so onLayout can pin it by its measured height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        if (inputBar != null) {
            inputBar.measure(widthMeasureSpec, heightMeasureSpec);
        }
        DisplayUtil.measureExactly(statusView, w, h);

        setMeasuredDimension(w, h);
    }

    /**
     * Keyboard visibility is inferred from size changes by keyboardHelper. The input bar shows
     * only while a reply is pending. The list scrolls after 300ms so the keyboard has finished
     * resizing the panel.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        keyboardHelper.onSizeChanged(w, h, ow, oh);

        // show soft input
        if (keyboardHelper.isKeyboardShown()) {
            Logger2.error("dev +++ input show input");
            if (inputBar != null && replyPending) {
                inputBar.setVisibility(VISIBLE);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The scroll delta places the selected comment just above the input bar.
                        // For example, a comment top of 1500, a list bottom of 1200 and a bar
                        // height of 100 scroll the list by 400.
                        listView.scrollBy(0, selectedComment.top - listView.getBottom()  + inputBar.getMeasuredHeight());
                    }
                }, 300);
            }
        } else {
            // A hidden keyboard always hides the bar and clears replyPending, so the next resize
            // will not reopen it by itself.
            if (inputBar != null) {
                inputBar.setVisibility(GONE);
                replyPending = false;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bar is placed only while visible, at its measured height from the bottom, on top of
        // the status view laid out at the origin.
        if (inputBar != null && inputBar.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(inputBar, 0, getMeasuredHeight() - inputBar.getMeasuredHeight());
        }
        DisplayUtil.layoutAt(statusView, 0, 0);
    }

    public void setHeaderView(View view) {
        listView.setHeaderView(view);
    }

    public WaRecycleAdapter getAdapter() {
        return adapter;
    }

    public Object getLayoutManager() {
        return listView.getLayoutManager();
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Changes the footer's end text. Joining also calls checkLoadMore at once, because
     * isHandleJoinRequired no longer blocks type 4 paging.
     */
    public void setDidJoin(boolean flag) {
        if (listBridge != null) {
            listBridge.didJoin = flag;
            if (flag) {
                footerView.setEmptyText("~我是有底线的~");
                checkLoadMore();
            } else {
                footerView.setEmptyText("想看更多内容？请先加入圈子~");
            }
        }
    }

    public void setIsAuditor(boolean flag) {
        if (listBridge != null) {
            listBridge.isAuditor = flag;
        }
    }

    public void setIsMoment(boolean flag) {
        if (listBridge != null) {
            listBridge.isMoment = flag;
        }
    }

    public void setNeedAudit(boolean flag) {
        if (listBridge != null) {
            listBridge.needAudit = flag;
        }
    }

    public void setIsGroup(boolean flag) {
        if (listBridge != null) {
            listBridge.inGroupPage = flag;
        }
    }

    public void setmScoreChangeListaner(ResultCallback callback) {
        this.scoreChangeListener = callback;
    }

    public void setTopChangeListener(ResultCallback callback) {
        this.topChangeListener = callback;
    }

    /**
     * Needs a loader to exist already, that is a load or search has run, because the new type is
     * also passed to dataLoader without a null check.
     */
    public void setType(int type) {
        this.type = type;
        dataLoader.setType(type);
    }
}
