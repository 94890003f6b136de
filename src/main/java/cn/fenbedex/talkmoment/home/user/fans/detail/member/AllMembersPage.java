package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

/**
 * The list of all members that its provider loads.
 */
public class AllMembersPage extends MemberListDialog {

    public AllMembersPage(Context context, String title) {
        super(context, title);
    }

    public void setProvider(GroupMemberProvider provider) {
        provider.load(new ResultCallback<ArrayList<WaUserInfoModel>>() {
            @Override
            public void onResult(ArrayList<WaUserInfoModel> users) {
                if (users != null) {
                    setData(users);
                }
            }
        });
    }
}
