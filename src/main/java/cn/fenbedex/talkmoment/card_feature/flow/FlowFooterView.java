package cn.fenbedex.talkmoment.card_feature.flow;

import android.content.Context;

import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterView;

/**
 * Footer of the post lists: besides loading it shows an end text (setEmptyText) once the list has
 * no more pages, and the guest limit tip.
 */
public class FlowFooterView extends FooterView {
    private String mEmptyText = "~我是有底线的~";

    public FlowFooterView(Context context) {
        super(context);
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        setText(text);
    }

    /**
     * No more pages: the loading text gives way to the end text.
     */
    public void hide() {
        showNoMore();
        setText(mEmptyText);
    }

    public void showLimitTip() {
        showNoMore();
        setText("登录后查看更多内容");
    }
}
