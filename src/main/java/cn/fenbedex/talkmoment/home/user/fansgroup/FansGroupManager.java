/*
 * Wraps the fan-group HTTP endpoints and keeps shared in-memory state for them. Each request
 * method builds a URL or a JSON body from the current user's uid (AppUser) and its arguments,
 * sends it through HttpHelper, and hands the parsed result to a ResultCallback or DataCallback.
 * Group JSON always passes through toGroupModel and fillGroup into FansGroupModel. The single
 * instance also holds the joined-group list filled by loadGroups, the cached own group, a
 * favorite-id list with name listeners, a page stack whose top is refreshed after edits, and a
 * one-entry chat bot cache. containsGroup, leaveGroup and loadHistoryRecommend depend on
 * loadGroups having stored its list first.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.PagedResultCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppDirs;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.card_feature.recommend.CardShareHelper;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkModel;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.chat.data.WaBasicCardStateModel;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.framework.share.ShareManager;
import cn.fenbedex.talkmoment.framework.share.ShareMenuItem;
import cn.fenbedex.talkmoment.framework.share.ShareMenuView;
import cn.fenbedex.talkmoment.framework.yang.json.JsonMapper;
import cn.fenbedex.talkmoment.group.CardActionListener;
import cn.fenbedex.talkmoment.group.combination.CombinationItem;
import cn.fenbedex.talkmoment.widget.WaListPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInfo;
import unnamed.CompressListener;
import unnamed.DeviceUtils;
import unnamed.EventTracker;
import cn.fenbedex.talkmoment.WaCrypto;
import unnamed.HttpHelper;
import unnamed.ImageCompressor;
import unnamed.InputDialog;
import unnamed.JsonUtils;
import unnamed.LocationHelper;
import unnamed.LocationInfo;
import unnamed.LocationResultListener;
import unnamed.MediaManager;
import unnamed.PopupManager;
import unnamed.SelectEvent;
import unnamed.ChatBot;
import unnamed.ThrottledClickListener;
import unnamed.UserManager;

/**
 * Process-wide singleton reached only through getInstance, because the constructor is private.
 * Most request methods are instance methods, but several are static and use no instance state.
 */
public class FansGroupManager {

  /**
   * Topic endpoints used by addTopics, removeTopics and getTopic. GET_TOPIC_URL ends in an open
   * query parameter, so the topic id is appended directly.
   */
  static String ADD_TOPICS_URL = "http://api.service.example/group/topics/add";
  static String REMOVE_TOPICS_URL = "http://api.service.example/group/topics/remove";
  static String GET_TOPIC_URL = "http://api.service.example/group/topics/get/topic?topic_id=";

  /**
   * Created lazily by getInstance and never reassigned afterwards.
   */
  static FansGroupManager instance;

  /**
   * The current user's own group as fetched by fetchCachedGroup, reused by enterMyGroup to skip a
   * request; reset clears it.
   */
  private FansGroupModel cachedGroup;
  /**
   * MD5 of the last raw body loadJoinedRecommend accepted; an identical body is ignored without
   * calling back. resetListHash clears it so the next response counts as new.
   */
  private String lastListHash = "";

  /**
   * Called with a null argument by notifyChanged, which runs after leaveGroup and after a group
   * popup closes while loading; reset clears it.
   */
  private ResultCallback groupChangeListener;

  /**
   * Mirrors the last element of pageStack, or null when the stack is empty; refreshCurrentPage
   * reloads it.
   */
  private FansGroupView3 currentPage;

  /**
   * Checked when a group popup is dismissed: if set, it is cleared and notifyChanged fires.
   */
  private boolean loading;
  static String UNLIKE_POST_URL = "http://api.service.example/group/unlike/post";

  /**
   * Popup callback whose onDismiss is forwarded each time a group page opened by openGroupPage
   * closes.
   */
  private PopupManager.PopupCallback listener;

  /**
   * Group ids marked favorite by setFavorite; setFavorite never adds an id twice. openGroupPage
   * treats a favorite group as searchable.
   */
  private ArrayList<String> searchKeywords = new ArrayList<String>();
  /**
   * Last list stored by loadGroups, null until the first successful load; leaveGroup removes
   * entries from it in place.
   */
  private ArrayList<FansGroupModel> groups;
  /**
   * Listeners told the group id whenever setFavorite runs; add, remove and notify all work over a
   * copy of this list.
   */
  private ArrayList<ResultCallback<String>> nameChangeListeners = new ArrayList<ResultCallback<String>>();
  /**
   * Group pages in push order; pushPage and popPage keep currentPage equal to the last element.
   */
  private ArrayList<FansGroupView3> pageStack = new ArrayList<FansGroupView3>();

  private FansGroupManager() {
  }

  /**
   * Double-checked creation: the outer check skips locking once the instance exists, and the inner
   * check stops two racing threads from both constructing one.
   */
  public static FansGroupManager getInstance() {
    if (instance == null) {
      synchronized (FansGroupManager.class) {
        if (instance == null) {
          instance = new FansGroupManager();
        }
      }
    }
    return instance;
  }

  public void setListener(PopupManager.PopupCallback listener) {this.listener = listener;}

  /**
   * Clears listeners, the cached group and page tracking only. The joined list, favorites,
   * lastListHash, the loading flag and the chat bot cache survive a reset.
   */
  public void reset() {
    this.listener = null;
    this.nameChangeListeners.clear();
    this.cachedGroup = null;
    this.groupChangeListener = null;
    this.pageStack.clear();
    this.currentPage = null;
  }


  /**
   * The callback result varies in type: null on a transport or parse failure, a String holding the
   * server's err_msg, Boolean true when the response has no group object, or the new
   * FansGroupModel. Callers must check the type. Null avatar, background and description are sent
   * as empty strings, while name and infoVisibility are sent exactly as given.
   */
  public void createGroup(String avatar, String bg, String name, String desc, boolean myVisibility,
      String infoVisibility, final ResultCallback callback) {

    if (avatar == null) {
      avatar = "";
    }

    if (bg == null) {
      bg = "";
    }

    if (desc == null) {
      desc = "";
    }

    JSONObject obj = new JSONObject();
    try {
      obj.put("founder_uid", AppUser.getUid());
      obj.put("name", name);
      obj.put("desc", desc);
      obj.put("avatar", avatar);
      obj.put("background", bg);
      // The boolean becomes the string PUBLIC or PRIVATE, and infoVisibility travels separately as
      // visibility_code.
      obj.put("visibility", myVisibility ? "PUBLIC" : "PRIVATE");
      obj.put("visibility_code", infoVisibility);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // POST_URL is declared further down, but static initializers run at class load, so it is set
    // before any call.
    HttpHelper.post2(POST_URL, obj.toString(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        JSONObject obj = JsonUtils.parseObject(result);
        if (obj == null) {
          callback.onResult(null);
          return;
        }

        // A missing error object yields an empty message, so isEmpty lets the success path
        // continue.
        JSONObject error = obj.optJSONObject("error");
        String errMsg = error != null ? error.optString("err_msg") : "";
        if (!JsonUtils.isEmpty(errMsg)) {
          callback.onResult(errMsg);
          return;
        }

        if (obj != null) {
          // The bean totals are pushed to AppContext before the callback, so UI reacting to the
          // callback already sees the new balance.
          JSONObject beans = obj.optJSONObject("beans");
          if (beans != null) {
            AppContext.getInstance().updateBeans(beans.optInt("total_bean_delta"), beans.optInt("total_bean"));
          }
        }

        JSONObject g = obj.optJSONObject("group");
        if (g == null) {
          callback.onResult(true);
          return;
        }
        // Marked searchable and read locally because the creator is its founder; the server's own
        // audited and joined flags are overwritten.
        FansGroupModel group = toGroupModel(g);
        group.isSearchable = true;
        group.isRead = true;
        callback.onResult(group);
      }
    });
  }

  /**
   * Unlike createGroup, the response is not inspected for errors. The callback receives the parsed
   * JSONObject, or null on failure or when the body does not parse, and the caller must read err
   * fields itself.
   */
  public void editGroup(String id, String avatar, String bg, String name, String desc,
      boolean myVisibility, String infoVisibility, final ResultCallback callback) {

    if (bg == null) {
      bg = "";
    }

    if (avatar == null) {
      avatar = "";
    }

    if (desc == null) {
      desc = "";
    }

    JSONObject obj = new JSONObject();
    try {
      obj.put("uid", AppUser.getUid());
      obj.put("name", name);
      obj.put("desc", desc);
      obj.put("avatar", avatar);
      obj.put("background", bg);
      obj.put("visibility", myVisibility ? "PUBLIC" : "PRIVATE");
      obj.put("visibility_code", infoVisibility);
      obj.put("group", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // PUT_URL is also declared lower in the class and is sent to with POST via post2.
    HttpHelper.post2(PUT_URL, obj.toString(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        JSONObject obj = JsonUtils.parseObject(result);

        callback.onResult(obj);
      }
    });
  }

  /**
   * Counts cards whose fan-group status has a positive toppedAt. For example, values 0, 17 and 5
   * give 2. Each card needs a non-null talkModel and status, or the loop throws.
   */
  public int countActiveFansGroups(ArrayList<CardFeed> cards) {

    int count = 0;
    for (CardFeed card : cards) {
      if (card.talkModel.getmFansGroupStatus().getToppedAt() > 0) {
        count++;
      }
    }

    return count;
  }

  /**
   * The share link is CARD_SHARE_URL, then the current uid, then a lego parameter set to the card
   * id. Only the first share text is used, so getShareTexts must return at least one entry.
   */
  public void shareCard(CardFeed card) {
    String shareUrl = CARD_SHARE_URL + AppUser.getUid() + "&lego=" + card.id;
    String shareText = CardShareHelper.getInstance().getShareTexts(card).get(0);
    ShareManager.getInstance().share(shareText, shareUrl, null);
  }

  public static String CARD_SHARE_URL = "http://www.service.example/group/card.html?from_uid=";

  static String LEGO_TOP_URL = "http://api.service.example/group/lego/top?uid=";
  static String LEGO_UNTOP_URL = "http://api.service.example/group/lego/untop?uid=";

  static String LEGO_SELECT_URL = "http://api.service.example/group/lego/select?uid=";
  static String LEGO_UNSELECT_URL = "http://api.service.example/group/lego/unselect?uid=";

  static String USER_TOP_URL = "http://api.service.example/group/user/top?uid=";
  static String USER_UNTOP_URL = "http://api.service.example/group/user/untop?uid=";

  static String USER_LIST_URL = "https://api.service.example/group/user/list?uid=";

  /**
   * Works as a toggle: isTop describes the current state, so true sends the untop request and
   * false sends the top request. The callback gets true when err_no is 0 or absent, and null on
   * failure or a non-zero err_no. A body that is not JSON only logs and calls nothing.
   */
  public void setLegoTop(Boolean isTop, long legoid, String groupid, final ResultCallback callback) {
    HttpHelper.get(
        (isTop ? LEGO_UNTOP_URL : LEGO_TOP_URL) + AppUser.getUid() + "&lego_id=" + legoid + "&group="
            + groupid, new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
            if (e != null || result == null) {
              callback.onResult(null);
              return;
            }

            try {
              JSONObject obj = new JSONObject(result);

              int errno = obj.optInt("err_no");
              if (errno != 0) {
                callback.onResult(null);
                return;
              }

              callback.onResult(true);
            } catch (JSONException e1) {
              e1.printStackTrace();
            }
          }
        });
  }

  /**
   * Same toggle pattern as setLegoTop: isSelected true sends the unselect request. The callback
   * results follow the same rules, and a non-JSON body leaves the callback uncalled.
   */
  public void setLegoSelect(Boolean isSelected, long legoid, String groupid,
      final ResultCallback callback) {
    HttpHelper.get((isSelected ? LEGO_UNSELECT_URL : LEGO_SELECT_URL) + AppUser.getUid() + "&lego_id="
        + legoid + "&group=" + groupid, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        try {
          JSONObject obj = new JSONObject(result);

          int errno = obj.optInt("err_no");
          if (errno != 0) {
            callback.onResult(null);
            return;
          }

          callback.onResult(true);
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
      }
    });
  }

  /**
   * Builds the card's action sheet and shows it in a WaListPopupMenu. Every item shares one click
   * listener, so the caller's listener must tell actions apart by the clicked view. Which items
   * appear depends on statusProxy flags, on who posted the card and on the card's topped, selected
   * and favorite states.
   */
  public void showFansGroupMenu(final Context context, final CardFeed card,
      final CardActionListener statusProxy, final View.OnClickListener listener) {
    final WaBasicCardStateModel stateModel = card.talkModel;
    FansGroupStatus status = stateModel.getmFansGroupStatus();
    final WaListPopupMenu popup = new WaListPopupMenu(context);

    final ShareMenuView moreDialog = new ShareMenuView(context);
    moreDialog.setTitle("");
    // The sheet's cancel button closes the surrounding popup, not just the sheet view.
    moreDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popup.dismiss();
      }
    });

    // JsonUtils.isFastClick drops rapid repeat taps. Otherwise the popup is dismissed before the
    // caller's listener runs, so an action that opens another popup does not stack on this one.
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (JsonUtils.isFastClick()) {
          return;
        }

        popup.dismiss();
        listener.onClick(v);
      }
    };

    ShareMenuItem shareLego = createMenuItem("分享", R.drawable.share_record, context,
        clickListener);
    ShareMenuItem topCard = createMenuItem("置顶", R.drawable.top_lego, context, clickListener);
    ShareMenuItem unTopCard = createMenuItem("取消置顶", R.drawable.lego_untop, context,
        clickListener);
    ShareMenuItem muselectCard = createMenuItem("设为精华", R.drawable.share_muselect,
        context, clickListener);
    ShareMenuItem musUnelectCard = createMenuItem("取消精华", R.drawable.share_unselect,
        context, clickListener);

    ShareMenuItem collect = createMenuItem("收藏", R.drawable.collect_lego, context,
        clickListener);
    ShareMenuItem uncollect = createMenuItem("取消收藏", R.drawable.lego_uncollect,
        context, clickListener);
    ShareMenuItem editallow = createMenuItem("修改", R.drawable.edit_lego, context,
        clickListener);
    ShareMenuItem delDialog = createMenuItem("删除", R.drawable.delet_lego, context,
        clickListener);
    ShareMenuItem report = createMenuItem("举报", R.drawable.report, context, clickListener);
    ShareMenuItem block = createMenuItem("屏蔽该圈子", R.drawable.share_block_group,
        context, clickListener);
    ShareMenuItem quitAuditorItem = createMenuItem("退出圈子", R.drawable.share_quit_group,
        context, clickListener);

    // Gives the quit item the card's source group, so the click handler can read which group to
    // leave from the view.
    quitAuditorItem.group = stateModel.mFromGroup;

    // Simple mode offers only share and report, ignoring the author and role checks below.
    if (statusProxy.simpleMode) {
      moreDialog.addItem(shareLego);
      moreDialog.addItem(report);
    } else {
      // The poster of a card sees only delete, with no share, favorite or report.
      if (card.selfPosted) {
        moreDialog.addItem(delDialog);
      } else {
        moreDialog.addItem(shareLego);

        // Only auditors see the top and essence toggles, and each shows the action opposite to the
        // card's current state; a positive timestamp means active.
        if (statusProxy.isAuditor) {
          if (status.getToppedAt() > 0) {
            moreDialog.addItem(unTopCard);
          } else {
            moreDialog.addItem(topCard);
          }

          if (status.getSelectedAt() > 0) {
            moreDialog.addItem(musUnelectCard);
          } else {
            moreDialog.addItem(muselectCard);
          }
        }

        if (stateModel.isFavorite()) {
          moreDialog.addItem(uncollect);
        } else {
          moreDialog.addItem(collect);
        }

        // Edit appears only when the card's author equals the UserManager user id and the proxy
        // has not disabled editing.
        if (stateModel.getAuthor() == UserManager.getInstance().getUserId()) {
          if (!statusProxy.editDisabled) {
            moreDialog.addItem(editallow);
          }
        }

        // Delete is offered to auditors, the fixed super-host uids, the author, or, when a group
        // model is present, its owner or a member as isMemberOf defines it.
        if (statusProxy.isAuditor || isSuperHost() || stateModel.getAuthor() == UserManager.getInstance().getUserId() || (statusProxy.groupModel != null && (isOwner(statusProxy.groupModel) || isMemberOfGroup(statusProxy.groupModel)))) {
          moreDialog.addItem(delDialog);
        }

        moreDialog.addItem(report);

        // In typed feeds outside a group page, the user can quit a group found in the joined list,
        // or otherwise block it. containsGroup answers true before loadGroups has run, so quit
        // shows then.
        if (statusProxy.showTypeTag && (!statusProxy.inGroupPage) && !statusProxy.editDisabled) {
          if (FansGroupManager.getInstance().containsGroup(stateModel.mFromGroup.groupId)) {
            moreDialog.addItem(quitAuditorItem);
          } else {
            moreDialog.addItem(block);
          }
        }
      }
    }

    popup.setContentView(moreDialog);
    popup.show();
  }

  // Fixed uids that may delete any card from the menu.
  private boolean isSuperHost() {
    // A linear scan over six fixed ids; any match returns true.
    int[] spermahosts = new int[]{10636, 10007, 15280, 15430, 10954, 18059};
    int user = AppUser.getUid();
    for (int i = 0; i < spermahosts.length; i++) {
      if (user == spermahosts[i]) {
        return true;
      }
    }

    return false;
  }

  /**
   * Every menu item uses an icon size of 36 and the shared click listener given by
   * showFansGroupMenu.
   */
  protected ShareMenuItem createMenuItem(String title, int icon, Context context,
      View.OnClickListener clickListener) {
    ShareMenuItem shareItem = new ShareMenuItem(context, true);
    shareItem.setTitle(title);
    shareItem.setIcon(icon);
    shareItem.setIconSize(36);
    shareItem.setOnClickListener(clickListener);
    return shareItem;
  }

  /**
   * The flag here is the reverse of setLegoTop: false sends the top request and true sends untop.
   * The callback gets true only when err_no is exactly 0, otherwise null.
   */
  public void setUserTop(boolean isTop, String groupid, final ResultCallback resultCallback) {
    HttpHelper.get(
        (!isTop ? USER_TOP_URL : USER_UNTOP_URL) + AppUser.getUid() + "&group=" + groupid,
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
            if (e != null || result == null) {
              resultCallback.onResult(null);
              return;
            }

            try {
              JSONObject obj = new JSONObject(result);
              // getInt throws when err_no is missing; the catch then falls through to the null
              // result instead of treating the missing key as success.
              int errno = obj.getInt("err_no");
              if (errno == 0) {
                resultCallback.onResult(true);
                return;
              }
            } catch (JSONException e1) {
              e1.printStackTrace();
            }

            resultCallback.onResult(null);
          }
        });
  }

  /**
   * List and search endpoints; each string ends in an open query parameter that callers append to.
   */
  static String LEGO_AUDIT_URL = "http://api.service.example/group/lego/audit?group=";
  static String JOINED_LIST_URL = "http://api.service.example/group/list/by/joined?with_overviews=true&uid=";
  static String LIST_BY_TOPIC_URL = "http://api.service.example/group/list/by/topic?uid=";
  static String SEARCH_URL = "http://api.service.example/group/search?keywords=";
  static String EXPERT_LIST_URL = "http://api.service.example/arena/room/expert/all?limit=100&uid=";

  /**
   * Forces the next loadJoinedRecommend response to be delivered even if its body matches the last
   * one.
   */
  public void resetListHash() {
    lastListHash = "";
  }

  /**
   * loadGroups calls onOwnerGroup once per owned group while it scans. It then calls onTopGroups,
   * onMemberGroups, onOtherGroups and onFreeGroups in that order, each with a possibly empty list.
   * onFailed is used only when the request or array parse fails.
   */
  public interface GroupListListener {
    void onOwnerGroup(FansGroupModel g);

    void onFreeGroups(ArrayList<FansGroupModel> list);

    void onTopGroups(ArrayList<FansGroupModel> list);

    void onMemberGroups(ArrayList<FansGroupModel> list);

    void onFailed();

    void onOtherGroups(ArrayList<FansGroupModel> list);
  }

  /**
   * The callback fires only for a fresh, error-free body that has a result object. A failure, a
   * positive err_no (which shows a network toast), an unchanged hash or a missing result all end
   * silently. Any exception, including a null body, is swallowed without calling back.
   */
  public void loadJoinedRecommend(final PagedResultCallback<ArrayList<FansGroupModel>, Integer, Object> callback) {
    HttpHelper.get("http://api.service.example/group/recommend/joined/list?uid=" + AppUser.getUid(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        try {
          JSONObject json = new JSONObject(result);

          // Only positive err_no values count as errors, so a negative code still reaches the hash
          // check and parsing.
          int errno = json.optInt("err_no");
          if (errno > 0) {
            AppContext.getInstance().showToast("网络好像不太好");
            return;
          }

          // The hash covers the raw body, so any change in the response text, even in fields not
          // used here, counts as new data.
          String md5 = WaCrypto.toMd5(result);
          if (md5.equals(lastListHash)) {
            Logger.debug("dev: md5 same, return");
            return;
          }
          // The hash is stored before the result check, so a body without a result still becomes
          // the new baseline.
          lastListHash = md5;

          JSONObject jsonObject = json.optJSONObject("result");
          if (jsonObject == null) {

            Logger.debug("dev: result is null , return");

            return;
          }

          // Passed with null for the first and last arguments, the parsed list, and the server's
          // total for paging.
          ArrayList list = parseGroupList(jsonObject.optJSONArray("list"), true);

          callback.onResult(null, list, jsonObject.optInt("total"), null);

        } catch (Exception e3) {

        }

      }
    });
  }

  /**
   * The response is a bare JSON array. Each parsed group is routed to exactly one
   * GroupListListener bucket based on the current user's relation to it.
   */
  public void loadGroups(final GroupListListener callback) {
    HttpHelper.get(USER_LIST_URL + AppUser.getUid(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onFailed();
          return;
        }

        JSONArray json = JsonUtils.parseArray(result);
        if (json == null) {
          callback.onFailed();
          return;
        }

        // Replaces the shared joined list before routing, so listener code that calls getGroupList
        // or containsGroup already sees the new data. Groups are deduplicated and marked verified.
        ArrayList<FansGroupModel> list = parseGroupList(json, true);
        groups = list;

        ArrayList<FansGroupModel> topGroups = new ArrayList<FansGroupModel>();
        ArrayList<FansGroupModel> otherGroups = new ArrayList<FansGroupModel>();
        ArrayList<FansGroupModel> freeGroups = new ArrayList<FansGroupModel>();
        ArrayList<FansGroupModel> memberGroups = new ArrayList<FansGroupModel>();

        // Sort each group by the current user's role in it.
        for (FansGroupModel group : list) {
          // isSearchable is recomputed here: fillGroup's audited value is discarded, and the flag
          // becomes true only when the current uid appears among the auditors mapped through
          // JsonMapper.
          group.isSearchable = false;
          for (int i = 0; group.auditors != null && i < group.auditors.length(); i++) {
            WaUserInfoModel auditor = JsonMapper.fromJson(WaUserInfoModel.class,
                group.auditors.optJSONObject(i));
            if (auditor.getUserId() == AppUser.getUid()) {
              group.isSearchable = true;
              break;
            }
          }

          // The first matching rule wins. kind holds the host uid, so an own group goes to
          // onOwnerGroup. A topped group goes to the top list even if the user audits it, then
          // auditor groups go to member, host-less groups (kind 0) to free, and the rest to other.
          // For example, a group with host 0, not topped and not audited by the user lands in
          // free.
          if (group.kind == AppUser.getUid()) {
            callback.onOwnerGroup(group);
          } else if (group.isJoined) {
            topGroups.add(group);
          } else if (group.isSearchable) {
            memberGroups.add(group);
          } else if (group.kind == 0) {
            freeGroups.add(group);
          } else {
            otherGroups.add(group);
          }
        }

        // The free list is delivered last; loadHistoryRecommend relies on onFreeGroups to know the
        // whole load, including storing groups, has finished.
        callback.onTopGroups(topGroups);
        callback.onMemberGroups(memberGroups);
        callback.onOtherGroups(otherGroups);
        callback.onFreeGroups(freeGroups);
      }
    });
  }

  /**
   * Falls back to the embedded comment's msgId when the item's messageId is 0; if both are 0, the
   * long overload returns without a request.
   */
  public static void deleteComment(CombinationItem item) {
    long msgId = item.messageId;
    if (msgId == 0) {
      msgId = item.comment.msgId;
    }

    deleteComment(msgId);
  }

  static String CATEGORY_LIST_URL = "https://api.service.example/group/category/list";
  static String LIST_BY_CATEGORY_URL = "https://api.service.example/group/list/by/category?name=";
  static String ALL_CATEGORY_LIST_URL = "http://api.service.example/group/category/all/list?host=";

  /**
   * Fetches the category list and returns CategoryInfo entries, or null on failure. Channels whose
   * name starts with nj_ add the uid and an is_show flag to the request.
   */
  public void joinGroup(final ResultCallback callback) {
    String url = CATEGORY_LIST_URL;
    // For channels with this prefix the request adds a query string; other channels send the bare
    // category URL.
    if (AppInfo.getChannel().startsWith("nj_")) {
      url = CATEGORY_LIST_URL + "?uid=" + AppUser.getUid() + "&is_show=1";
    }

    HttpHelper.get(url, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        ArrayList<WaFansGroupPage.CategoryInfo> list = new ArrayList<WaFansGroupPage.CategoryInfo>();
        JSONArray json = JsonUtils.parseArray(result);
        if (json == null) {
          callback.onResult(null);
          return;
        }

        // Each entry's name becomes categoryId and its top_post value becomes categoryName; entry
        // order is kept.
        for (int i = 0; i < json.length(); i++) {
          JSONObject obj = json.optJSONObject(i);
          WaFansGroupPage.CategoryInfo info = new WaFansGroupPage.CategoryInfo();
          info.categoryId = obj.optString("name");
          info.categoryName = obj.optString("top_post");
          list.add(info);
        }

        callback.onResult(list);
      }
    });
  }

  /**
   * On a transport or parse failure the callback is never called. Entries missing a name or list
   * are skipped through the catch, while the others are kept, and their groups are parsed as not
   * verified.
   */
  public static void loadCategoriesWithGroups(
      final ResultCallback<ArrayList<WaFansGroupPage.GroupClassify>> callback) {
    HttpHelper.get(ALL_CATEGORY_LIST_URL + AppUser.getUid(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          return;
        }

        JSONArray json = JsonUtils.parseArray(result);
        if (json == null) {
          return;
        }

        ArrayList<WaFansGroupPage.GroupClassify> list = new ArrayList<WaFansGroupPage.GroupClassify>();

        // Parse errors are caught per entry, so one bad category does not discard the rest.
        for (int i = 0; i < json.length(); i++) {
          try {
            WaFansGroupPage.GroupClassify classify = new WaFansGroupPage.GroupClassify();

            JSONObject item = json.getJSONObject(i);

            classify.title = item.getString("name");
            classify.groups = parseGroupList(item.getJSONArray("list"), false);

            list.add(classify);
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
        }

        callback.onResult(list);
      }
    });
  }

  /**
   * Requests pages of 20 groups starting at offset, which the caller advances. Failures end
   * silently; otherwise the deduplicated, verified list is delivered, and it may be empty.
   */
  public static void loadGroupsByCategory(String categoryId, long offset,
      final ResultCallback<ArrayList<FansGroupModel>> callback) {
    HttpHelper.get(
        LIST_BY_CATEGORY_URL + categoryId + "&host=" + AppUser.getUid() + "&limit=20&offset=" + offset,
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
            if (e != null || result == null) {
              return;
            }

            JSONArray json = JsonUtils.parseArray(result);
            if (json == null) {
              return;
            }

            ArrayList<FansGroupModel> list = parseGroupList(json, true);

            callback.onResult(list);
          }
        });
  }

  /**
   * The target uid is appended directly, so loadPoints can read another user's points.
   */
  static String POINTS_URL = "http://api.service.example/points_center/user/points/get?uid=";

  /**
   * Reports null on a transport failure, but a body that does not parse ends without any callback.
   * Otherwise it runs the onLoaded hook and then delivers a GroupScore.
   */
  public void loadPoints(int uid, final ResultCallback callback) {
    HttpHelper.get(POINTS_URL + uid, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        JSONObject json = JsonUtils.parseObject(result);
        if (json == null) {
          return;
        }

        // Goes through getInstance rather than this; both refer to the same singleton.
        FansGroupManager.getInstance().onLoaded(json);

        callback.onResult(parseGroup(json));
      }
    });
  }

  /**
   * Missing keys read as 0 through optInt, and a null json returns a fresh GroupScore untouched.
   * Each total has a matching delta copied alongside it.
   */
  public GroupScore parseGroup(JSONObject json) {
    GroupScore g = new GroupScore();
    if (json == null) {
      return g;
    }

    int pop = json.optInt("pop_score");
    int energy = json.optInt("energy_score");
    int ugc = json.optInt("ugc_score");
    int creativie = json.optInt("creative_score");
    int audit = json.optInt("audit_score");
    int total = json.optInt("total_score");
    int pop_delta = json.optInt("pop_score_delta");
    int energy_delta = json.optInt("energy_score_delta");
    int ugc_delta = json.optInt("ugc_score_delta");
    int creativie_delta = json.optInt("creative_score_delta");
    int audit_delta = json.optInt("audit_score_delta");
    int total_delta = json.optInt("total_score_delta");

    g.setPopScore(pop);
    g.setEnergyScore(energy);
    g.setUgcScore(ugc);
    g.setCreativeScore(creativie);
    g.setAuditScore(audit);
    g.setTotalScore(total);
    g.setPopScoreDelta(pop_delta);
    g.setEnergyScoreDelta(energy_delta);
    g.setUgcScoreDelta(ugc_delta);
    g.setCreativeScoreDelta(creativie_delta);
    g.setAuditScoreDelta(audit_delta);
    g.setTotalScoreDelta(total_delta);
    return g;
  }

  static String ADD_SCORE_URL = "http://api.service.example/group/topics/add/score";

  /**
   * Sends uid and topic_id as JSON. The callback gets null on a transport failure and the parsed
   * object on success, and is not called when the body fails to parse.
   */
  public void addTopicScore(int topicid, final ResultCallback callback) {
    JSONObject obj = new JSONObject();

    try {
      obj.put("uid", AppUser.getUid());
      obj.put("topic_id", topicid);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpHelper.post2(ADD_SCORE_URL, obj.toString(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        JSONObject json = JsonUtils.parseObject(result);
        if (json == null) {
          return;
        }

        callback.onResult(json);
      }
    });
  }

  /**
   * A null array returns before any request and without a callback, while an empty array still
   * sends an empty topics list. The callback receives the raw body string, which is null when the
   * request failed.
   */
  public void addTopics(String groupid, int[] topicArray, final ResultCallback callback) {
    if (topicArray == null) {
      return;
    }

    JSONObject obj = new JSONObject();

    try {
      obj.put("group", groupid);
      JSONArray arr = new JSONArray();

      // Ids are copied in order into a JSONArray; duplicates are sent as given.
      for (int i = 0; i < topicArray.length; i++) {
        arr.put(topicArray[i]);
      }

      obj.put("topics", arr);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpHelper.post2(ADD_TOPICS_URL, obj.toString(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        callback.onResult(result);
      }
    });
  }

  /**
   * Same body shape and callback contract as addTopics, sent to the remove endpoint.
   */
  public void removeTopics(String groupid, int[] topicArray, final ResultCallback callback) {
    if (topicArray == null) {
      return;
    }

    JSONObject obj = new JSONObject();

    try {
      obj.put("group", groupid);
      JSONArray arr = new JSONArray();

      for (int i = 0; i < topicArray.length; i++) {
        arr.put(topicArray[i]);
      }

      obj.put("topics", arr);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpHelper.post2(REMOVE_TOPICS_URL, obj.toString(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        callback.onResult(result);
      }
    });
  }

  /**
   * Unlike most readers here, there is no err_no check: any parseable body is delivered, and null
   * means failure.
   */
  public void getTopic(int topicid, final ResultCallback callback) {
    HttpHelper.get(GET_TOPIC_URL + topicid, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        JSONObject json = JsonUtils.parseObject(result);
        callback.onResult(json);
      }
    });
  }

  /**
   * Group write and lookup endpoints. BY_HOST_URL asks the server to auto-create, so getMyGroup
   * and getGroupByHost can return a group the user did not yet have.
   */
  static String POST_URL = "http://api.service.example/group/post";
  static String PUT_URL = "http://api.service.example/group/put";
  static String AVATAR_PUT_URL = "http://api.service.example/group/avatar/put";
  static String BACKGROUND_PUT_URL = "http://api.service.example/group/background/put";
  static String DESC_PUT_URL = "http://api.service.example/group/desc/put";
  static String BY_HOST_URL = "http://api.service.example/group/by/host_uid?auto_create=true&uid=";
  static String RECOMMEND_LIST_URL = "http://api.service.example/group/recommend/list?with_overviews=true&uid=";

  /**
   * Only a SelectEvent of the post-image or cover-image type is handled; any other input does
   * nothing and never calls back. The chosen images are compressed into the image cache directory
   * and each compressed file is uploaded.
   */
  public void uploadImage(Object obj, final Context context, final String id, final ResultCallback<String> callback) {
    if (obj instanceof SelectEvent) {
      final SelectEvent event = (SelectEvent) obj;
      final int type = event.type;
      // The event type decides which group field the uploaded link updates: post image sets the
      // avatar, cover image sets the background.
      if (type == WaPictureSelectActivity.TYPE_POST_IMAGE || type == WaPictureSelectActivity.TYPE_COVER_IMAGE) {

        ImageCompressor.with(context).load(event.images).targetDir(AppDirs.getImageCacheDir()).listener(new CompressListener() {
          @Override
          public void onSuccess(File file, int index, int progress) {

            // Runs once per compressed image, so selecting several images triggers several uploads
            // and several callbacks. Upload failures and compression errors are ignored.
            MediaManager.getInstance().upload(file.getAbsolutePath(), new MediaManager.UploadCallback() {

              @Override
              public void onFailed() {
              }

              // The caller gets the link before the server update is sent, and the update's
              // outcome is not reported.
              @Override
              public void onSuccess(String link) {
                callback.onResult(link);
                if (type == WaPictureSelectActivity.TYPE_POST_IMAGE) {
                  updateAvatar(link, id);
                } else if (type == WaPictureSelectActivity.TYPE_COVER_IMAGE) {
                  updateBackground(link, id);
                }
              }

              @Override
              public void onProgress(double progress, String message) {
              }
            });
          }

          @Override
          public void onStart() {

          }

          @Override
          public void onError(Throwable throwable) {

          }
        }).launch();
      }
    }
  }

  /**
   * Fire-and-forget: the response is ignored, so only uploadImage's callback tells the UI
   * anything.
   */
  private void updateAvatar(String avatar, String groupid) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("group", groupid);
      obj.put("avatar", avatar);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpHelper.post2(AVATAR_PUT_URL, obj.toString(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
      }
    });
  }

  /**
   * The local background in UserManager is updated before the request, so the UI changes even if
   * the server update fails.
   */
  private void updateBackground(String bg, String groupid) {
    UserManager.getInstance().updateBackground(bg);
    JSONObject obj = new JSONObject();
    try {
      obj.put("group", groupid);
      obj.put("background", bg);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpHelper.post2(BACKGROUND_PUT_URL, obj.toString(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
      }
    });
  }

  /**
   * Fire-and-forget description update; the response is ignored and no callback is available.
   */
  public void updateDescription(String desc, String groupid) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("group", groupid);
      obj.put("desc", desc);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpHelper.post2(DESC_PUT_URL, obj.toString(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
      }
    });
  }

  /**
   * Requests the group with its active members and topics. The callback gets the raw result
   * object, which may be null, or null on failure, a non-zero err_no or unparseable JSON.
   */
  public void fetchDetail(String hashId, final ResultCallback callback) {
    HttpHelper.get(
        "http://api.service.example/group/get?group=" + hashId + "&uid=" + AppUser.getUid() + "&with_active_members=true&with_topics=true",
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
            if (e != null || result == null) {
              callback.onResult(null);
              return;
            }
            try {
              JSONObject json = new JSONObject(result);
              int errno = json.optInt("err_no");
              if (errno != 0) {
                callback.onResult(null);
                return;
              }

              JSONObject groupCard = json.optJSONObject("result");

              callback.onResult(groupCard);
            } catch (JSONException e1) {
              callback.onResult(null);
            }
          }
        });
  }

  /**
   * On success the callback gets true, then the group is dropped from the joined list and
   * notifyChanged fires. A failed request or an unparseable body reports null and leaves local
   * state unchanged.
   */
  public void leaveGroup(final String groupname, final ResultCallback callback) {
    HttpHelper.get(
        "http://api.service.example/group/leave?uid=" + AppUser.getUid() + "&group=" + groupname,
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {

            // The body is parsed before the exception is checked, so the null body of a failed
            // request is handed to parseObject as well.
            JSONObject json = JsonUtils.parseObject(result);
            if (e != null || json == null) {
              callback.onResult(null);
              return;
            }

            // The callback runs before the local list is updated, so code inside it still finds
            // the group in getGroupList.
            callback.onResult(true);

            // Only the first match is removed; parseGroupList has already deduplicated ids, so
            // there is at most one.
            if (groups != null) {
              for (int i = 0; i < groups.size(); i++) {
                FansGroupModel group = groups.get(i);
                if (group.groupId.equals(groupname)) {
                  groups.remove(group);
                  break;
                }
              }
            }

            notifyChanged();

          }
        });
  }

  /**
   * Reports an empty string on any response and null on failure; the body is never inspected for
   * server errors.
   */
  public static void leaveAuditor(String group, final ResultCallback callback) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("group", group);
      obj.put("auditor_uid", AppUser.getUid());

      HttpHelper.post2("http://api.service.example/group/auditor/leave", obj.toString(), new HttpHelper.ResponseCallback() {
        @Override
        public void onResult(Exception e, String result) {

          if (e != null || result == null) {
            callback.onResult(null);
            return;
          }

          callback.onResult("");
        }
      });
    } catch (JSONException e) {
    }
  }

  /**
   * Always looks up the current user's own group, which the endpoint auto-creates, and marks it
   * read. It does not check for a missing group field, unlike getGroupByHost.
   */
  public void getMyGroup(final ResultCallback<FansGroupModel> callback) {
    String url = BY_HOST_URL + AppUser.getUid() + "&host_uid=" + AppUser.getUid();

    HttpHelper.get(url, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        JSONObject obj = JsonUtils.parseObject(result);
        if (obj == null) {
          callback.onResult(null);
          return;
        }

        FansGroupModel group = toGroupModel(obj);
        group.isRead = true;
        callback.onResult(group);
      }
    });
  }

  /**
   * A body that is not valid JSON ends without any callback. On success the raw body string goes
   * to the callback and bean totals are updated; a server error shows its message as a toast and
   * reports null.
   */
  public void auditLego(final Context context, String group, long legoid, int uid, String status,
      final ResultCallback<String> callback) {
    HttpHelper.get(LEGO_AUDIT_URL + group + "&lego_id=" + legoid + "&auditor_uid=" + uid + "&state="
        + status, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        // Validity is checked before parsing, so json is non-null on the path below.
        if (JsonUtils.isJsonValid(result)) {
          JSONObject json = JsonUtils.parseObject(result);
          String msg = JsonUtils.getErrorMessage(json);
          if (msg == null) {
            callback.onResult(result);
            JSONObject beans = json.optJSONObject("beans");
            if (beans != null) {
              AppContext.getInstance().updateBeans(beans.optInt("total_bean_delta"), beans.optInt("total_bean"));
            }
            return;
          }

          JsonUtils.showToast(context, msg);
          callback.onResult(null);
        }
      }
    });
  }

  /**
   * Keywords are Uri-encoded before being appended. Failures and a non-zero err_no end silently;
   * otherwise a deduplicated, verified list is delivered.
   */
  public static void searchGroups(String keywords, final ResultCallback<ArrayList<FansGroupModel>> callback) {
    HttpHelper.get(SEARCH_URL + Uri.encode(keywords) + "&uid=" + AppUser.getUid(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          return;
        }

        try {
          JSONObject obj = new JSONObject(result);

          int errno = obj.optInt("err_no");
          if (errno != 0) {
            return;
          }

          JSONArray json = obj.optJSONArray("result");
          if (json == null) {
            return;
          }

          ArrayList<FansGroupModel> list = parseGroupList(json, true);
          callback.onResult(list);
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
        return;
      }
    });
  }

  /**
   * Loads up to 50 history-based recommendations, parsed as not verified. If the joined list is
   * not loaded yet, delivery waits for loadGroups, so callers can then check containsGroup against
   * real data.
   */
  public void loadHistoryRecommend(final ResultCallback<ArrayList> callback) {
    HttpHelper.get("https://api.service.example/group/recommend/list/by/history?limit=50&uid=" + AppUser.getUid(), new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          return;
        }

        try {
          JSONObject obj = new JSONObject(result);

          int errno = obj.optInt("err_no");
          if (errno != 0) {
            return;
          }

          JSONArray json = obj.optJSONArray("result");
          if (json == null) {
            return;
          }

          final ArrayList<FansGroupModel> list = parseGroupList(json, false);

          // onFreeGroups is the last callback of a successful loadGroups, so delivering there
          // means groups is already set; if loadGroups fails, the recommendations are never
          // delivered.
          if (groups == null) {
            loadGroups(new GroupListListener() {
              @Override
              public void onOwnerGroup(FansGroupModel g) {
              }

              // Delivers the history list captured above; the free-group argument is ignored.
              @Override
              public void onFreeGroups(ArrayList<FansGroupModel> list1) {
                callback.onResult(list);
              }

              @Override
              public void onTopGroups(ArrayList<FansGroupModel> list) {
              }

              @Override
              public void onMemberGroups(ArrayList<FansGroupModel> list) {
              }

              @Override
              public void onFailed() {
              }

              @Override
              public void onOtherGroups(ArrayList<FansGroupModel> list2) {
              }
            });
          } else {
            callback.onResult(list);
          }
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
        return;
      }
    });
  }

  /**
   * Serves the cached own group when present. Otherwise it fetches by the current uid and caches
   * the result; a null result leaves the cache empty, so the next call fetches again.
   */
  public void fetchCachedGroup(final ResultCallback<FansGroupModel> callback) {
    if (cachedGroup != null) {
      callback.onResult(cachedGroup);
      return;
    }

    getGroupByHost(AppUser.getUid(), new ResultCallback<FansGroupModel>() {
      @Override
      public void onResult(FansGroupModel o) {
        cachedGroup = o;
        callback.onResult(cachedGroup);
      }
    });
  }


  /**
   * Silent on a transport or parse failure; reports null only when the body parses but has no url
   * string.
   */
  public static void getQrCode(String groupid, final ResultCallback<String> callback) {
    HttpHelper.get("http://api.service.example/group/qrcode/get?group=" + groupid, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          return;
        }

        JSONObject json = JsonUtils.parseObject(result);
        if (json == null) {
          return;
        }

        try {
          String url = json.getString("url");
          callback.onResult(url);
        } catch (JSONException e1) {
          callback.onResult(null);
        }
      }
    });
  }

  /**
   * Looks up the group hosted by hostid and reports null on any failure. A response whose group
   * field is missing or empty also reports null, because getString throws or isEmpty matches. A
   * group hosted by the current user is marked read.
   */
  public void getGroupByHost(final int hostid, final ResultCallback<FansGroupModel> callback) {
    String hostUrl = BY_HOST_URL + AppUser.getUid() + "&host_uid=" + hostid;

    HttpHelper.get(hostUrl, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null);
          return;
        }

        JSONObject obj = JsonUtils.parseObject(result);
        if (obj == null) {
          callback.onResult(null);
          return;
        }

        try {
          // getString throws when the key is absent, which the catch turns into a null result.
          String group = obj.getString("group");
          if (JsonUtils.isEmpty(group)) {
            callback.onResult(null);
            return;
          }

          FansGroupModel model = toGroupModel(obj);
          // Only the current user's own group is forced to read; other hosts keep the joined value
          // from fillGroup.
          if (hostid == AppUser.getUid()) {
            model.isRead = true;
          }

          callback.onResult(model);
        } catch (JSONException e1) {
          callback.onResult(null);
        }
      }
    });
  }

  /**
   * Shows the global loading indicator for the whole lookup and hides it before either showing the
   * failure toast or opening the page.
   */
  public void enterGroupByHost(final Context context, int host, final FansGroupConfig config) {
    AppContext.getInstance().showLoading();

    getGroupByHost(host, new ResultCallback<FansGroupModel>() {
      @Override
      public void onResult(FansGroupModel o) {
        AppContext.getInstance().hideLoading();

        if (o == null) {
          JsonUtils.showToast(context, "进入失败，请稍后重试");
          return;
        }

        openGroupPage(context, o, config);
      }
    });
  }

  /**
   * The uid argument is sent as the group query parameter; the current user's uid fills the uid
   * parameter. The error argument of the callback is always null, and failure is signalled only by
   * a null model.
   */
  public void fetchGroupByUid(String uid, final DataCallback<FansGroupModel> callback) {

    HttpHelper.get("http://api.service.example/group/get?uid=" + AppUser.getUid() + "&group=" + uid, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          callback.onResult(null, null);
          return;
        }

        JSONObject json = JsonUtils.parseObject(result);
        if (json == null) {
          callback.onResult(null, null);
          return;
        }

        FansGroupModel group = toGroupModel(json);
        callback.onResult(null, group);
      }
    });
  }

  /**
   * Wraps fetchGroupByUid with a loading indicator and opens the group with default config. The
   * optional callback is not called once; it is attached as an Observer and fires each time the
   * model notifies observers.
   */
  public void enterGroupById(final Context context, final String uid,
      final ResultCallback<FansGroupModel> callback) {

    AppContext.getInstance().showLoading();

    fetchGroupByUid(uid, new DataCallback<FansGroupModel>() {
      @Override
      public void onResult(Exception e, FansGroupModel o) {
        AppContext.getInstance().hideLoading();

        if (e != null || o == null) {
          JsonUtils.showToast(context, "网络错误，请稍重试");
          return;
        }

        openGroup(context, o);
        if (callback != null) {
          // Registered after openGroup, so only changes made after the page opens reach the
          // callback.
          o.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
              callback.onResult((FansGroupModel) observable);
            }
          });
        }
      }
    });
  }

  public void enterGroupByName(final Context context, final String uid) {
    enterGroupById(context, uid, null);
  }

  public void openGroup(Context context, FansGroupModel group) {
    FansGroupConfig config = new FansGroupConfig();
    openGroupPage(context, group, config);
  }

  /**
   * Records a timeline event and shows the group in a popup container. The container is bound in
   * host mode when the current user is the host (kind) or a member as isMemberOfGroup defines it.
   * The popup refuses to close while the container reports content.
   */
  public void openGroupPage(final Context context, FansGroupModel group, FansGroupConfig config) {
    EventTracker.getInstance().track(context, "fanquan_timeline");

    // A favorite group is treated as searchable, which in turn makes isMemberOf true for it below.
    if (group != null && isFavorite(group.groupId)) {
      group.isSearchable = true;
    }

    final FansGroupContainerView containerView = new FansGroupContainerView(context);
    // kind holds the host uid set by fillGroup, so this compares the host with the current user.
    boolean setAsHost = group.kind == AppUser.getUid();
    setAsHost = setAsHost || isMemberOfGroup(group);
    containerView.bind(setAsHost, group, config);

    AppContext.getInstance().showPopup(containerView, new PopupManager.PopupAdapterCallback() {
      @Override
      public void onDismiss() {
        super.onDismiss();

        // Closing the popup clears an unfinished loading state and tells the change listener, so
        // lists waiting on it refresh.
        if (isLoading()) {
          setLoading(false);
          notifyChanged();
        }

        // Orientation is restored to -1 on every dismiss before the external popup listener runs.
        DeviceUtils.setOrientation(AppContext.mainContext, -1);

        if (listener != null) {
          listener.onDismiss();
        }
      }

      // Dismissal is allowed only when containerView.hasContent returns false.
      @Override
      public boolean canDismiss() {
        return !containerView.hasContent();
      }
    });
  }

  /**
   * Reads the uid from hostInfo, which fillGroup always sets to a non-null object. A null group or
   * missing uid compares as 0, so uid 0 matches a host-less group.
   */
  public boolean isOwnerOf(int uid, FansGroupModel group) {
    if (group == null) {
      return false;
    }
    if (group.hostInfo == null) {
      return false;
    }
    return group.hostInfo.optInt("uid", 0) == uid;
  }

  /**
   * Membership is granted by the isSearchable flag, by hasMember, or by the uid appearing in
   * auditors. Malformed auditor entries are skipped and the scan continues.
   */
  public boolean isMemberOf(int uid, FansGroupModel model) {
    if (model.isSearchable || model.hasMember(uid)) {
      return true;
    }

    if (model.auditors == null || model.auditors.length() == 0) {
      return false;
    }

    for (int i = 0; i < model.auditors.length(); i++) {
      try {
        JSONObject obj = model.auditors.getJSONObject(i);
        int auditorUid = obj.getInt("uid");
        if (auditorUid == uid) {
          return true;
        }
      } catch (JSONException e) {
      }
    }

    return false;
  }

  public boolean isOwner(FansGroupModel model) {
    return isOwnerOf(AppUser.getUid(), model);
  }

  public boolean isMemberOfGroup(FansGroupModel model) {
    return isMemberOf(AppUser.getUid(), model);
  }

  /**
   * The owner counts as an auditor. Unlike isMemberOf, one malformed auditor entry ends the scan
   * through the outer catch and yields false even if a later entry would match.
   */
  public boolean isAuditorOfGroup(FansGroupModel model) {
    if (isOwner(model)) {
      return true;
    }

    if (model.auditors == null || model.auditors.length() == 0) {
      return false;
    }

    // The try sits outside the loop, so any JSONException stops checking the remaining auditors.
    try {
      int uid = AppUser.getUid();
      for (int i = 0; i < model.auditors.length(); i++) {
        JSONObject obj = model.auditors.getJSONObject(i);
        int audit = obj.getInt("uid");
        if (uid == audit) {
          return true;
        }
      }
    } catch (JSONException e) {
    }

    return false;
  }

  /**
   * Keeps only the first model for each groupId, comparing each new model against all kept ones,
   * and marks every kept model isVerified with myGroup. A JSONException stops parsing and returns
   * the groups collected so far.
   */
  private static ArrayList<FansGroupModel> parseGroupList(JSONArray json, boolean myGroup) {
    ArrayList<FansGroupModel> groups = new ArrayList<FansGroupModel>();
    try {
      for (int i = 0; i < json.length(); i++) {
        JSONObject obj = (JSONObject) json.get(i);
        FansGroupModel model = toGroupModel(obj);
        model.isVerified = myGroup;

        boolean ignore = false;
        // Duplicate ids, for example the same group in two sections of a response, are dropped;
        // the first occurrence wins.
        for (FansGroupModel m : groups) {
          if (m.groupId.equals(model.groupId)) {
            ignore = true;
          }
        }

        if (!ignore) {
          groups.add(model);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return groups;
  }

  public static FansGroupModel toGroupModel(JSONObject obj) {
    return fillGroup(obj, new FansGroupModel());
  }

  /**
   * Overwrites the model's fields from one group object; missing keys become empty strings, 0 or
   * false. Several fields carry data under other names: the host uid goes to kind,
   * room_expert_count to sortOrder, joined to isRead, subscribe to role, unread_count to status,
   * remain_auditor_count to level, audited to isSearchable, and a non-zero topped_at sets
   * isJoined.
   */
  public static FansGroupModel fillGroup(JSONObject obj, FansGroupModel model) {
    String avatar = obj.optString("avatar");
    String background = obj.optString("background");
    String categoryBackground = obj.optString("category_background");
    long createdAt = obj.optLong("created_at");
    String desc = obj.optString("desc");
    String group = obj.optString("group");
    String membersVisibility = obj.optString("members_visibility");
    String infoVisibility = obj.optString("joined_visibility");
    obj.optJSONArray("members");
    String name = obj.optString("name");
    int size = obj.optInt("size");
    int total = obj.optInt("total");
    int count = obj.optInt("count");
    int sub = obj.optInt("subscribe");
    boolean joined = obj.optBoolean("joined");
    int unread = obj.optInt("unread_count", 0);
    int auditorCount = obj.optInt("remain_auditor_count");
    int roomExpertCount = obj.optInt("room_expert_count");

    // A missing, null or non-object host ends up as an empty JSONObject with hostUid 0, so
    // hostInfo and hostUser never receive null.
    JSONObject host = new JSONObject();
    if (!obj.isNull("host")) {
      host = obj.optJSONObject("host");
    }
    // Read before the null replacement below, so a non-object host yields uid 0 rather than a
    // failure.
    int hostUid = host != null ? host.optInt("uid") : 0;
    if (host == null) {
      host = new JSONObject();
    }
    boolean audited = obj.optBoolean("audited");
    int top = obj.optInt("topped_at");
    JSONArray tips = obj.optJSONArray("topics");

    model.groupId = group;
    model.groupName = name;
    model.description = desc;
    model.createTime = createdAt;
    model.avatarUrl = avatar;
    model.backgroundUrl = background;
    model.category = categoryBackground;
    model.membersVisibility = membersVisibility;
    model.joinedVisibility = infoVisibility;
    // kind carries the host uid; loadGroups, openGroupPage and isOwnerOf-style checks compare it
    // with the current user.
    model.kind = hostUid;
    model.memberSize = size;
    model.totalCount = total;
    model.memberCount = count;
    model.extras = tips;
    model.sortOrder = roomExpertCount;
    try {
      model.hostUser = new WaUserInfoModel(host);
    } catch (JSONException e) {
    }
    model.visibleState = obj.optString("visibility");
    if (!obj.isNull("founder")) {
      try {
        model.adminUser = new WaUserInfoModel(obj.getJSONObject("founder"));
      } catch (JSONException e) {
      }
    }

    model.members = obj.optJSONArray("active_members");
    // isRead takes the server's joined flag; getMyGroup, createGroup and getGroupByHost may force
    // it to true afterwards.
    model.isRead = joined;
    model.role = sub;
    model.status = unread;
    model.topic = obj.optString("topic");
    model.auditors = obj.optJSONArray("auditors");
    model.tags = obj.optJSONArray("overviews");
    model.hostInfo = host;
    model.level = auditorCount;
    model.isSearchable = audited;
    // Any non-zero topped_at, for example 17, sets isJoined; 0 or a missing value clears it.
    if (top == 0) {
      model.isJoined = false;
    } else {
      model.isJoined = true;
    }

    // Only the first topic becomes topicTip, with its display, text, id and subroot; the whole
    // array stays in extras.
    if (tips != null && tips.length() > 0) {
      try {
        JSONObject topic = (JSONObject) tips.get(0);
        int tid = topic.optInt("id");
        String text = topic.optString("text");
        String display = topic.optString("display");
        String subroot = topic.optString("subroot");

        WaTopicTipModel tip = new WaTopicTipModel(display, text, tid);
        tip.setRootTopic(subroot);
        model.topicTip = tip;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // A WaTalkModel mirrors the group's id, host uid as a string, name, avatar, joined flag,
    // description and creation time, so the group can be handled where talk models are expected.
    WaTalkModel talkmodel = new WaTalkModel();
    talkmodel.mRoomId = group;
    talkmodel.mHost = "" + hostUid;
    talkmodel.mName = name;
    talkmodel.mAvatar = avatar;
    talkmodel.mJoined = joined;
    talkmodel.mDesc = desc;
    talkmodel.mCreateTime = createdAt;
    talkmodel.mType = 5;

    model.talkModel = talkmodel;

    return model;
  }

  /**
   * An empty id is ignored. Listeners are told the id on every non-empty call, even when the
   * favorite state did not change.
   */
  public void setFavorite(String group, boolean favorite) {
    if (JsonUtils.isEmpty(group)) {
      return;
    }

    boolean exist = searchKeywords.contains(group);
    if (favorite && !exist) {
      searchKeywords.add(group);
    }
    if (!favorite && exist) {
      searchKeywords.remove(group);
    }

    // The id, not the group name, is what listeners receive.
    notifyNameListeners(group);
  }

  public boolean isFavorite(String id) {
    if (JsonUtils.isEmpty(id)) {
      return false;
    }

    return searchKeywords.contains(id);
  }

  /**
   * A listener already present is not added again, so duplicate registration is harmless.
   */
  public void addNameChangeListener(ResultCallback<String> listener) {
    ArrayList<ResultCallback<String>> list = new ArrayList(nameChangeListeners);
    if (list.contains(listener)) {
      return;
    }
    nameChangeListeners.add(listener);
  }

  public void removeNameChangeListener(ResultCallback<String> listener) {
    ArrayList<ResultCallback<String>> list = new ArrayList(nameChangeListeners);
    if (list.contains(listener)) {
      nameChangeListeners.remove(listener);
    }
  }

  /**
   * Iterating a copy lets a listener remove itself, or add others, during its callback without
   * disturbing this loop.
   */
  private void notifyNameListeners(String name) {
    ArrayList<ResultCallback<String>> list = new ArrayList(nameChangeListeners);
    for (ResultCallback<String> listener : list) {
      listener.onResult(name);
    }
  }

  /**
   * The config type is set to 2 only when shouldFetchTopics is true. A cached own group opens
   * immediately; otherwise the page opens after a lookup by host, which does not fill cachedGroup.
   */
  public void enterMyGroup(Context context, boolean shouldFetchTopics) {
    FansGroupConfig config = new FansGroupConfig();
    if (shouldFetchTopics) {
      config.type = 2;
    }

    if (cachedGroup != null) {
      openGroupPage(context, cachedGroup, config);
    } else {
      enterGroupByHost(context, AppUser.getUid(), config);
    }
  }

  public void notifyChanged() {
    if (groupChangeListener != null) {
      groupChangeListener.onResult(null);
    }
  }

  /**
   * A private group first asks for a code in an input dialog; a public group joins at once with an
   * empty code. The callback always gets null for success.
   */
  public void joinOrOpen(final Context context, final FansGroupModel model,
      final ResultCallback callback) {
    boolean needCode = model.isPrivate();
    if (needCode) {
      final InputDialog dialog = AppContext.getInstance().showInputDialog(context, "", "请输入圈子暗号", null);
      dialog.getActionButton().setOnClickListener(new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
          String code = dialog.getText();
          if (JsonUtils.isEmpty(code)) {
            JsonUtils.showToast(context, "暗号不能为空");
            return;
          }

          // Inner callback: null means joined, so the outer callback runs and the dialog closes. A
          // non-null value is an error message shown as a toast while the dialog stays open for
          // another try.
          joinGroupWithCode(new ResultCallback() {
            @Override
            public void onResult(Object o) {
              if (o == null) {
                callback.onResult(o);
                dialog.dismiss();
                return;
              }

              // joinGroupWithCode only ever passes null or a String, so this cast holds.
              String err = (String) o;
              JsonUtils.showToast(context, err);
            }
          }, model.groupId, code);
        }
      });

    } else {
      // The caller's callback receives the raw outcome, including error strings, since no dialog
      // handles them.
      joinGroupWithCode(callback, model.groupId, "");
    }
  }

  /**
   * The model parameter is the group id. The callback gets null on success, the server's err_msg
   * on a non-zero err_code, or a fixed network-error message on failure, an unparseable body or
   * missing fields.
   */
  public void joinGroupWithCode(final ResultCallback callback, String model, String code) {
    String url = "http://api.service.example/group/join?group=" + model + "&uid=" + AppUser.getUid();
    // The code is Uri-encoded and sent only when non-empty.
    if (!JsonUtils.isEmpty(code)) {
      url += "&visibility_code=" + Uri.encode(code);
    }

    HttpHelper.get(url, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {

        JSONObject json = JsonUtils.parseObject(result);
        if (e != null || json == null) {
          callback.onResult("网络错误，请稍后重试");
          return;
        }

        try {
          // getInt throws when err_code is absent, so such a response is reported as a network
          // error rather than success.
          int errCode = json.getInt("err_code");
          if (errCode != 0) {
            String errMsg = json.getString("err_msg");
            callback.onResult(errMsg);
            return;
          }

          if (json != null) {
            JSONObject beans = json.optJSONObject("beans");
            if (beans != null) {
              AppContext.getInstance().updateBeans(beans.optInt("total_bean_delta"), beans.optInt("total_bean"));
            }
          }

          callback.onResult(null);
        } catch (JSONException e1) {
          callback.onResult("网络错误，请稍后重试");
        }
      }
    });
  }

  public ArrayList<FansGroupModel> getGroupList() {
    return this.groups;
  }

  /**
   * Returns true while the joined list has never loaded, so callers treat every group as joined
   * until loadGroups succeeds.
   */
  public boolean containsGroup(String groupid) {
    if (groups == null) {
      return true;
    }

    for (int i = 0; i < groups.size(); i++) {
      FansGroupModel model = groups.get(i);
      if (model.groupId.equals(groupid)) {
        return true;
      }
    }

    return false;
  }

  /**
   * A page already on the stack is moved to the top rather than added twice; null is ignored.
   */
  public void pushPage(FansGroupView3 page) {
    if (page == null) {
      return;
    }

    if (pageStack.contains(page)) {
      pageStack.remove(page);
    }

    pageStack.add(page);
    currentPage = page;
  }

  /**
   * A page can be removed from any position. Popping the top exposes the one below; for example,
   * popping B from A, B, C leaves A, C with C still current.
   */
  public void popPage(FansGroupView3 page) {
    if (page == null) {
      return;
    }
    if (!pageStack.contains(page)) {
      return;
    }

    pageStack.remove(page);
    // currentPage is recomputed after every removal so it always names the last remaining page.
    if (pageStack.isEmpty()) {
      currentPage = null;
    } else {
      currentPage = pageStack.get(pageStack.size() - 1);
    }
  }

  public void refreshCurrentPage() {
    if (currentPage == null) {
      return;
    }

    currentPage.reloadContent();
  }

  /**
   * The default request deletes from the user library by id. An entry value of 19 switches to the
   * group lego delete request with the UserManager user id. The callback fires only with true on
   * err_no 0; any failure is silent.
   */
  public void deleteLego(Long legoid, int entry, final ResultCallback callback) {
    String legolibryUrl = "http://api.service.example/userlibrary/user/lego/del?id=";
    String url = legolibryUrl + legoid;
    // Only this exact entry value selects the group request; every other value uses the library
    // URL.
    if (entry == 19) {
      url = "http://api.service.example/group/lego/del?uid=" + UserManager.getInstance().getUserId() + "&lego_id=" + legoid;
    }

    HttpHelper.get(url, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        if (e != null || result == null) {
          return;
        }

        try {
          JSONObject json = new JSONObject(result);
          int errno = json.optInt("err_no");
          if (errno == 0) {
            callback.onResult(true);
          }
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
      }
    });
  }

  /**
   * The callback receives whatever getErrorMessage extracts from the parsed response, or a fixed
   * network message when the body does not parse. A JSONException while building the body leaves
   * the callback uncalled.
   */
  public void deleteActivityLego(int activityId, long legoid, final ResultCallback<String> callback) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("activity_id", activityId);
      obj.put("uid", AppUser.getUid());
      obj.put("lego_id", legoid);

      HttpHelper.post2("http://api.service.example/group/activity/lego/del", obj.toString(), new HttpHelper.ResponseCallback() {
        @Override
        public void onResult(Exception e, String result) {
          JSONObject obj = JsonUtils.parseObject(result);
          if (obj == null) {
            callback.onResult("网络错误，请稍后重试");
            return;
          }

          String errMsg = JsonUtils.getErrorMessage(obj);

          callback.onResult(errMsg);
        }
      });
    } catch (JSONException e) {
    }
  }

  public void shareThirdPartyText(String content, final DataCallback<JSONObject> callback) {
    String url = content;
    // indexOf finds the first occurrence, so an earlier http inside another word also counts as
    // the start.
    if (content.indexOf("http") < 0) {
      url = "http://" + content;
    } else {
      url = content.substring(content.indexOf("http"));
    }

    Logger.debug("dev: third part url:" + url);

    JSONObject obj = new JSONObject();
    try {
      obj.put("text", url);
      obj.put("uid", AppUser.getUid());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String shareByText = "http://share.service.example/third/share";
    // Any exception, including a null or non-JSON body, ends in a callback of two nulls. The error
    // argument is always null, so callers test only the object.
    HttpHelper.postDirect(shareByText, obj.toString(),
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {

            try {
              JSONObject json = new JSONObject(result);

              JSONObject obj = json.optJSONObject("result");
              callback.onResult(null, obj);
            } catch (Exception e1) {
              Logger.debug("dev: extract fail:" + e1.getLocalizedMessage());
              callback.onResult(null, null);
            }
          }
        });
  }

  /**
   * Same link extraction as shareThirdPartyText, but only the url is sent, without the uid, to
   * fetch link title data.
   */
  public void fetchLinkInfo(String content, final DataCallback<JSONObject> callback) {
    String url = content;
    if (content.indexOf("http") < 0) {
      url = "http://" + content;
    } else {
      url = content.substring(content.indexOf("http"));
    }

    Logger.debug("dev: third part url:" + url);

    JSONObject obj = new JSONObject();
    try {
      obj.put("url", url);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String shareByText = "http://api.service.example/third/share/link/title/fetch";
    HttpHelper.postDirect(shareByText, obj.toString(),
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {

            try {
              JSONObject json = new JSONObject(result);

              JSONObject obj = json.optJSONObject("result");
              callback.onResult(null, obj);
            } catch (Exception e1) {
              Logger.debug("dev: extract fail:" + e1.getLocalizedMessage());
              callback.onResult(null, null);
            }
          }
        });
  }


  /**
   * Sends the text unchanged with article set to true. Like the other postDirect calls it reports
   * the result object or null, never an error.
   */
  public void fetchSharedText(String text, final DataCallback<JSONObject> callback) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("text", text);
      obj.put("uid", AppUser.getUid());
      obj.put("article", true);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String shareByText = "http://api.service.example/share/from/third/party/by/text";
    HttpHelper.postDirect(shareByText, obj.toString(),
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {

            try {
              JSONObject json = new JSONObject(result);

              JSONObject obj = json.optJSONObject("result");
              callback.onResult(null, obj);
            } catch (Exception e1) {
              callback.onResult(null, null);
            }
          }
        });
  }

  /**
   * R carries the content, and T carries a JSON string, not an object, holding trust 1. Server
   * errors are shown as toasts and reported as a null object; success delivers the lego object.
   */
  public void postMoment(String content, final DataCallback<JSONObject> callback) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("uid", AppUser.getUid());
      // R holds the content; editMoment and editLego send an empty T, while the post methods send
      // trust settings.
      obj.put("R", content);

      JSONObject obj2 = new JSONObject();
      obj2.put("trust", 1);
      obj.put("T", obj2.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String postmoment = "http://api.service.example/group/lego/moment/post";
    HttpHelper.post2(postmoment, obj.toString(),
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
            if (e != null || result == null) {
              callback.onResult(null, null);
              return;
            }

            if (!JsonUtils.isResponseValid(result)) {
              AppContext.getInstance().showToast("发布动态遇到一些问题");
              callback.onResult(null, null);
              return;
            }

            try {
              JSONObject r = new JSONObject(result);

              // Looks for an error nested under result. Missing result or error objects throw here
              // and are swallowed, so the err_code check below decides instead.
              try {
                JSONObject jsonError = r.optJSONObject("result").optJSONObject("error");

                String msg = jsonError.optString("err_msg");

                if (!JsonUtils.isEmpty(msg)) {
                  AppContext.getInstance().showToast(msg);
                  callback.onResult(null, null);
                  return;
                }
              } catch (Exception ignored) {

              }
              // Success needs err_code 0 in the result object; a missing code reads as 0, so the
              // lego object, possibly null, is delivered.
              JSONObject json = r.optJSONObject("result");
              JSONObject model = json.optJSONObject("lego");
              int code = json.optInt("err_code");
              if (code == 0) {
                callback.onResult(null, model);
              } else {
                String msg = json.optString("err_msg");
                AppContext.getInstance().showToast(msg);
                callback.onResult(null, null);
              }
            } catch (JSONException e1) {
              e1.printStackTrace();
              callback.onResult(null, null);
            }
          }
        });
  }

  /**
   * Joins an activity by posting content with parent_lego -1, trust 1 and an empty groups array.
   * It shows a toast for every outcome and reports true only when getErrorMessage returns null.
   */
  public void attendActivity(int activityId, String content, final DataCallback<Boolean> callback) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("activity_id", activityId);
      obj.put("uid", AppUser.getUid());
      obj.put("R", content);

      JSONObject obj2 = new JSONObject();
      // The T settings are serialized to a string before being placed in the body.
      obj2.put("parent_lego", -1);
      obj2.put("trust", 1);
      obj.put("T", obj2.toString());

      obj.put("groups", new JSONArray());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String postmoment = "http://api.service.example/group/activity/attend";
    HttpHelper.post2(postmoment, obj.toString(),
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
            if (e != null || result == null) {
              callback.onResult(null, false);
              return;
            }

            if (!JsonUtils.isResponseValid(result)) {
              AppContext.getInstance().showToast("参与活动遇到一些问题");
              callback.onResult(null, false);
              return;
            }

            JSONObject json = JsonUtils.parseObject(result);
            if (json == null) {
              AppContext.getInstance().showToast("参与活动遇到一些问题");
              callback.onResult(null, false);
              return;
            }

            String msg = JsonUtils.getErrorMessage(json);
            if (msg != null) {
              AppContext.getInstance().showToast(msg);
              callback.onResult(null, false);
              return;
            }

            AppContext.getInstance().showToast("参与成功");
            callback.onResult(null, true);
          }
        });
  }

  /**
   * Posts one piece of content to several groups at once, with trust and parentId packed into T.
   * On success it delivers the first element of the result list.
   */
  public void postMultiLego(String content, ArrayList<String> groups, int trust, long parentId,
      final DataCallback<JSONObject> callback) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("uid", AppUser.getUid());
      obj.put("R", content);

      JSONObject obj2 = new JSONObject();
      obj2.put("parent_lego", parentId);
      obj2.put("trust", trust);
      obj.put("T", obj2.toString());

      JSONArray jsonGroups = new JSONArray();
      for (String group : groups) {
        jsonGroups.put(group);
      }
      obj.put("groups", jsonGroups);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpHelper.post2("http://api.service.example/group/lego/multi/post", obj.toString(),
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
            if (e != null || result == null) {
              callback.onResult(null, null);
              return;
            }

            if (!JsonUtils.isResponseValid(result)) {
              AppContext.getInstance().showToast("投稿遇到一些问题");
              callback.onResult(null, null);
              return;
            }

            try {
              JSONObject r = new JSONObject(result);

              try {
                JSONObject jsonError = r.optJSONObject("result").optJSONObject("error");

                String msg = jsonError.optString("err_msg");

                if (!JsonUtils.isEmpty(msg)) {
                  AppContext.getInstance().showToast(msg);
                  callback.onResult(null, null);
                  return;
                }
              } catch (Exception ignored) {

              }
              JSONObject json = r.optJSONObject("result");
              int code = json.optInt("err_code");
              if (code == 0) {
                // Only the first created item is returned even when several groups were targeted.
                JSONObject item = json.optJSONArray("list").getJSONObject(0);

                AppContext.getInstance().showToast("投稿成功");
                callback.onResult(null, item);
              } else {
                String msg = json.optString("err_msg");
                AppContext.getInstance().showToast(msg);
                callback.onResult(null, null);
              }
            } catch (JSONException e1) {
              e1.printStackTrace();
              callback.onResult(null, null);
            }
          }
        });
  }

  /**
   * A successful result can be an array or an object with err_code 0. Both show a success toast
   * and refresh content, but only the object form also reloads the current group page.
   */
  public void editMoment(String content, long momentid, final DataCallback<Boolean> callback) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("uid", AppUser.getUid());
      obj.put("lego_id", momentid);
      obj.put("R", content);

      obj.put("T", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String postmoment = "http://api.service.example/group/lego/moment/put";
    HttpHelper.post2(postmoment, obj.toString(),
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
            if (e != null || result == null) {
              callback.onResult(null, false);
              return;
            }

            if (!JsonUtils.isResponseValid(result)) {
              AppContext.getInstance().showToast("修改帖子遇到一些问题");
              callback.onResult(null, false);
              return;
            }

            try {
              JSONObject r = new JSONObject(result);

              try {
                JSONObject jsonError = r.optJSONObject("result").optJSONObject("error");

                String msg = jsonError.optString("err_msg");

                if (!JsonUtils.isEmpty(msg)) {
                  AppContext.getInstance().showToast(msg);
                  callback.onResult(null, false);
                  return;
                }
              } catch (Exception ignored) {

              }

              // An array result is treated as success without any code check.
              JSONArray jsonArray = r.optJSONArray("result");

              if (jsonArray != null) {
                AppContext.getInstance().showToast("修改成功");
                AppContext.getInstance().refreshContent();
                callback.onResult(null, true);
                return;
              }

              // When result is neither an array nor an object, json is null here.
              JSONObject json = r.optJSONObject("result");
              int code = json.optInt("err_code");
              if (code == 0) {
                AppContext.getInstance().showToast("修改成功");

                AppContext.getInstance().refreshContent();

                FansGroupManager.getInstance().refreshCurrentPage();

                callback.onResult(null, true);
              } else {
                String msg = json.optString("err_msg");
                AppContext.getInstance().showToast(msg);
                callback.onResult(null, false);
              }
            } catch (JSONException e1) {
              e1.printStackTrace();
              callback.onResult(null, false);
            }
          }
        });
  }

  /**
   * Same flow as editMoment, with the group id added so the group lego endpoint is used.
   */
  public void editLego(String content, String group, long momentid, final DataCallback<Boolean> callback) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("group", group);
      obj.put("uid", AppUser.getUid());
      obj.put("lego_id", momentid);
      obj.put("R", content);

      obj.put("T", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String postlego = "http://api.service.example/group/lego/put";
    HttpHelper.post2(postlego, obj.toString(),
        new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
            if (e != null || result == null) {
              callback.onResult(null, false);
              return;
            }

            if (!JsonUtils.isResponseValid(result)) {
              AppContext.getInstance().showToast("修改帖子遇到一些问题");
              callback.onResult(null, false);
              return;
            }

            try {
              JSONObject r = new JSONObject(result);

              try {
                JSONObject jsonError = r.optJSONObject("result").optJSONObject("error");

                String msg = jsonError.optString("err_msg");

                if (!JsonUtils.isEmpty(msg)) {
                  AppContext.getInstance().showToast(msg);
                  callback.onResult(null, false);
                  return;
                }
              } catch (Exception ignored) {

              }

              JSONArray jsonArray = r.optJSONArray("result");

              if (jsonArray != null) {
                AppContext.getInstance().showToast("修改成功");
                AppContext.getInstance().refreshContent();
                callback.onResult(null, true);
                return;
              }

              JSONObject json = r.optJSONObject("result");
              int code = json.optInt("err_code");
              if (code == 0) {
                AppContext.getInstance().showToast("修改成功");

                AppContext.getInstance().refreshContent();

                FansGroupManager.getInstance().refreshCurrentPage();

                callback.onResult(null, true);
              } else {
                String msg = json.optString("err_msg");
                AppContext.getInstance().showToast(msg);
                callback.onResult(null, false);
              }
            } catch (JSONException e1) {
              e1.printStackTrace();
              callback.onResult(null, false);
            }
          }
        });

  }

  /**
   * Any failure, including a null body or missing result, is passed back as the exception with
   * null data; success delivers top_posts, which may be null.
   */
  public void loadTopPosts(String group, final DataCallback<JSONArray> callback) {
    HttpHelper.get("http://api.service.example/group/top_post/get?group=" + group, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        try {
          JSONObject json = new JSONObject(result);
          JSONObject r = json.optJSONObject("result");
          JSONArray topPosts = r.optJSONArray("top_posts");
          callback.onResult(null, topPosts);
        } catch (Exception e1) {
          callback.onResult(e1, null);
        }
      }
    });
  }

  public boolean isLoading() {
    return loading;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  /**
   * Fire-and-forget with a null response callback. An id of 0 means there is no comment and sends
   * nothing.
   */
  public static void deleteComment(long commentId) {
    if (commentId == 0) {
      return;
    }

    String url = "http://api.service.example/arena/room/lego/comment/del?uid=" + AppUser.getUid()
        + "&msg_id=" + commentId;
    HttpHelper.get(url, null);
  }

  /**
   * Three-valued result: true when created_at is non-zero, false when it is zero or missing, null
   * when the body does not parse. The uid parameter may be any user, not just the current one.
   */
  public static void getMemberStatus(String group, long uid, final ResultCallback<Boolean> callback) {
    String url = "http://api.service.example/group/member/status?group=" + group + "&uid=" + uid;
    HttpHelper.get(url, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        JSONObject obj = JsonUtils.parseObject(result);
        if (obj == null) {
          callback.onResult(null);
          return;
        }

        try {
          // getLong throws on a missing key, which the catch maps to false.
          long created = obj.getLong("created_at");
          callback.onResult(created != 0);
        } catch (JSONException e1) {
          callback.onResult(false);
        }
      }
    });
  }

  /**
   * The callback gets the server's err_no (0 when absent), or -1 on a transport failure; a
   * non-JSON body logs and calls nothing.
   */
  public static void setSubscribe(final String id, boolean enable, final ResultCallback<Integer> callback) {
    String url = "http://api.service.example/group/subscribe/put?group=" + id + "&uid=" + UserManager.getInstance().getUserId() + "&subscribe="+(enable ? 1 : 0);
    HttpHelper.get(url, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {

        if (e != null || result == null) {
          callback.onResult(-1);
          return;
        }

        try {
          JSONObject obj = new JSONObject(result);
          int errno = obj.optInt("err_no", 0);
          callback.onResult(errno);
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
      }
    });

  }

  /**
   * Calls back only on success, with count defaulting to 0; every failure is swallowed.
   */
  public static void getFreeDanmuCount(final DataCallback<Integer> callback) {
    String url = "http://api.service.example/group/danmu/free/oppt/get?uid=" + AppUser.getUid();

    HttpHelper.get(url, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(Exception e, String result) {
        try {
          JSONObject json = new JSONObject(result);
          JSONObject r = json.getJSONObject("result");
          int count = r.optInt("count");
          callback.onResult(null, count);
        } catch (Exception ignored) {
        }
      }
    });
  }

  /**
   * Called by loadPoints with each parsed points response before the callback runs; the body is
   * empty.
   */
  public void onLoaded(JSONObject groupCard) {
  }

  /**
   * Keyed by room id, but holds at most one bot, because setChatBot clears the map first.
   */
  private HashMap<Long, ChatBot> chatBotCache = new HashMap<>();

  /**
   * Registering a bot replaces any bot from an earlier room.
   */
  public void setChatBot(long roomId, ChatBot bot) {
    chatBotCache.clear();
    chatBotCache.put(roomId, bot);
  }

  /**
   * Does nothing unless roomId matches the room of the last setChatBot call.
   */
  public void sendBotMessage(long roomId, String content, String transcript) {
    ChatBot bot = chatBotCache.get(roomId);

    if (bot == null) {
      return;
    }

    bot.sendMessage(content, transcript, true);
  }

  /**
   * With includePermission false, the report runs only if coarse location is already granted; with
   * true, the check is skipped.
   */
  public static void reportLocation(final Context context, final boolean includePermission) {

    // Short-circuit order: the permission lookup runs only when includePermission is false.
    if (!includePermission && ActivityCompat.checkSelfPermission(context,
        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    // The listener is registered before start, so the first fix is not missed. A null location or
    // a uid of 0 sends nothing, and the post's response and any error code are ignored.
    LocationHelper.getInstance().request(new LocationResultListener() {
      @Override
      public void onLocation(boolean ok, LocationInfo location) {
        int uid = AppUser.getUid();
        if (location == null || uid == 0) {
          return;
        }

        String url = "http://api.service.example/profile/user/location/post";
        HttpHelper.post2(url, location.toJson(), new HttpHelper.ResponseCallback() {
          @Override
          public void onResult(Exception e, String result) {
          }
        });
      }

      @Override
      public void onError(int code) {

      }
    });

    // Starts location updates after the listener is in place.
    LocationHelper.getInstance().start();
  }


}
