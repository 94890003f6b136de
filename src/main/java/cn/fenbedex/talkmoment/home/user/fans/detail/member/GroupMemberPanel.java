/*
 * Shows a titled section with up to five member avatars in a five-column grid and a count badge
 * that opens a dialog listing every parsed member. setMembers parses a JSON array into
 * WaUserInfoModel objects, keeps all of them in memberList for the dialog and the badge count, and
 * sends only the first five to the grid adapter. An array that yields no shown member hides the
 * whole panel. Avatar taps come back from the grid through a MemberActionListener as action 1 and
 * open either a FansGroupPage or a profile. setModel must be called before any avatar is tapped,
 * because the tap handler reads group.kind.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.home.user.fans.detail.BoldTitleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupPage;
import cn.fenbedex.talkmoment.home.user.profile.ProfileNavigator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.DisplayUtil;
import unnamed.ThrottledClickListener;

public class GroupMemberPanel extends FrameLayout {

    private final BoldTitleView titleView;
    private CountBadge countView;
    private WaMemberGridLayout memberGrid;

    /**
     * Holds every member parsed by the last non-empty setMembers call, not only the five shown. It
     * stays null until then, so the badge click does nothing before the first load.
     */
    private ArrayList<WaUserInfoModel> memberList;
    /**
     * Holds 16dp in pixels and serves as the top gap, the gap between title and grid, and the
     * bottom gap. The measured height therefore adds it three times.
     */
    private int padding;

    private FansGroupModel group;

    public void setModel(FansGroupModel model){
        group = model;
    }
    public GroupMemberPanel(@NonNull final Context context) {
        super(context);
        padding = DisplayUtil.dpToPx(16);
        titleView = new BoldTitleView(context);
        titleView.setText("积极分子");
        addView(titleView);

        countView = new CountBadge(context);
        countView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The full list opens only when members were loaded. The dialog gets the same list
                // object whose size the badge shows.
                if (memberList != null && !memberList.isEmpty()) {
                    MemberListDialog dialog = new MemberListDialog(context, "积极分子");
                    dialog.setData(memberList);
                    AppContext.getUiDispatcher().showPopup(dialog,null);
                }
            }
        });

        addView(countView);
        MemberActionListener l = new MemberActionListener() {
            @Override
            public void onAction(int action, Object data) {

                switch (action) {
                    case 1:// click avatar
                        // data is the tapped member's userId, boxed as an Integer by the member
                        // cell.
                        int uid = (Integer) data;
                        // When the current user's id equals group.kind, the tapped member is shown
                        // in a FansGroupPage for this group. Otherwise the member's profile opens.
                        if(AppUser.getUserId() == group.kind){
                            FansGroupPage page = new FansGroupPage(getContext());
                            page.setUid(uid);
                            page.setGroupModel(group);
                            AppContext.getUiDispatcher().showPage(page);
                        }else{
                            ProfileNavigator.openProfile(context, uid);
                        }
                        break;
                }
            }
        };


        memberGrid = new WaMemberGridLayout(context,l);
        addView(memberGrid);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Title and badge take their natural size. The grid gets the panel's width and unlimited
        // height, so it can grow by whole rows.
        titleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        countView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        memberGrid.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        // Example: with 16dp padding, a 20dp title and a 70dp grid, the panel is 16+20+16+70+16 =
        // 138dp tall. The badge adds nothing because it is centred on the title row.
        setMeasuredDimension(measureWidth, titleView.getMeasuredHeight() + memberGrid.getMeasuredHeight() + padding + padding + padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int baseY = padding;
        DisplayUtil.layoutAt(titleView, 0, padding);
        // The badge sits 12dp from the right edge and is centred on the title vertically. It
        // relies on the title having been laid out on the line above.
        DisplayUtil.alignVerticalCenter(countView, titleView, getMeasuredWidth() - countView.getMeasuredWidth() - DisplayUtil.dpToPx(12));
        baseY = baseY + titleView.getMeasuredHeight() + padding;
        DisplayUtil.layoutAt(memberGrid, 0, baseY);

    }

    public void setMembers(JSONArray users) {
        ArrayList<MemberModel> memberModels = new ArrayList<>();
        final ArrayList<WaUserInfoModel> waUsers = new ArrayList<>();
        // An entry that throws JSONException is skipped without ending the loop, and i still
        // advances. A bad entry among the first five therefore leaves fewer than five avatars
        // shown.
        for (int i = 0; i < users.length(); i++) {
            try {
                WaUserInfoModel userInfoModel = new WaUserInfoModel(users.getJSONObject(i));
                MemberModel memberModel = new MemberModel();
                memberModel.avatar = userInfoModel.getAvatar();
                memberModel.nickName = userInfoModel.getNickName();
                memberModel.userId = userInfoModel.getUserId();

                waUsers.add(userInfoModel);
                if (i < 5) {
                    // 头5个用于显示
                    memberModels.add(memberModel);
                }

            } catch (JSONException e) {
            }
        }

        // Emptiness is judged on the shown models, so an array whose first five entries all fail
        // to parse hides the panel even when later entries parsed. Nothing here makes the panel
        // visible again once it is GONE.
        if (memberModels.isEmpty()) {
            setVisibility(GONE);
        } else {
            // The adapter is cleared before refilling, so repeated calls replace the grid rather
            // than append to it.
            memberGrid.getAdapter().clear();
            memberGrid.getAdapter().addAll(memberModels);
            memberList = waUsers;
            // The badge counts all parsed users. Example: 12 valid entries show 5 avatars and a
            // count of 12.
            countView.setCount(memberList.size());
        }

    }

    public void release() {
        memberGrid.release();
    }

    /**
     * Shows the count text followed by an 18dp arrow icon, 2dp apart. Its own padding field
     * shadows the panel's 16dp one.
     */
    class CountBadge extends FrameLayout {
        private View icon;
        private TextView countText;

        private int size = DisplayUtil.dpToPx(18);
        private int padding = DisplayUtil.dpToPx(2);

        public CountBadge(@NonNull Context context) {
            super(context);
            countText = new TextView(context);
            countText.setTextSize(14f);
            countText.setTextColor(0xFFCCCCCC);
            countText.setIncludeFontPadding(false);
            addView(countText);

            icon = new View(context);
            icon.setBackgroundResource(R.drawable.full_right_arrow);
            addView(icon);

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            countText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            DisplayUtil.measureExactly(icon, size, size);
            // Width is text + 2dp + 18dp, and height is the taller of text and icon. Example at 3x
            // density: text 30px wide gives 30 + 6 + 54 = 90px.
            setMeasuredDimension(countText.getMeasuredWidth() + padding +size, Math.max(countText.getMeasuredHeight(),size));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            DisplayUtil.layoutAt(countText, 0, (getMeasuredHeight() - countText.getMeasuredHeight()) / 2);

            // The icon is placed from countText.getRight(), so the text must be laid out first.
            DisplayUtil.layoutAt(icon,countText.getRight() + padding, (getMeasuredHeight() - icon.getMeasuredHeight()) / 2);

        }

        public void setCount(int count) {
            countText.setText(count + "");
        }
    }
}
