package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.framework.share.ShareManager;
import cn.fenbedex.talkmoment.framework.share.ShareMenuItem;
import cn.fenbedex.talkmoment.framework.share.ShareMenuView;

import unnamed.JsonUtils;

/**
 * Sharing a group: through the system share sheet, or as a copied "talkmoment:?group=…&time=…"
 * link, which the app opens when it finds it on the clipboard within five minutes.
 */
public class FansGroupShareView extends ShareMenuView {

    private FansGroupModel group;

    public FansGroupShareView(Context context) {
        super(context);

        ShareMenuItem shareItem = new ShareMenuItem(context, true);
        shareItem.setTitle("分享给好友");
        shareItem.setIcon(R.drawable.share_record);
        shareItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().share("邀请你加入圈子「" + group.groupName + "」", createLink(), null);
            }
        });
        addItem(shareItem);

        ShareMenuItem copyItem = new ShareMenuItem(context, true);
        copyItem.setTitle("复制链接");
        copyItem.setIcon(R.drawable.share_muselect);
        copyItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("group", createLink()));
                JsonUtils.showToast(getContext(), "链接已复制");
            }
        });
        addItem(copyItem);

        getCancelButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getInstance().goBack();
            }
        });
    }

    public void setFansGroupShareModel(FansGroupModel group) {
        this.group = group;
    }

    private String createLink() {
        return "talkmoment:?group=" + group.groupId + "&time=" + System.currentTimeMillis();
    }
}
