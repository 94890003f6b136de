package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.fenbedex.talkmoment.AppContext;

import unnamed.DisplayUtil;
import unnamed.PopupManager;

/**
 * A bottom popup holding a content view; the Builder makes one of a title, a list of text items
 * and an optional cancel row. Selecting an item does not close the popup: the listener does.
 */
public class WaListPopupMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(String item, int realIndex, int sourceIndex);
    }

    private final WaPopupView popupView;

    private boolean showing;

    public WaListPopupMenu(Context context) {
        popupView = new WaPopupView(context);
    }

    public void setContentView(View view) {
        popupView.setContent(view);
    }

    public WaPopupView getContentView() {
        return popupView;
    }

    public void show() {
        showing = true;
        AppContext.getInstance().showPopup(popupView, new PopupManager.PopupAdapterCallback() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                showing = false;
                popupView.notifyDismiss();
            }
        });
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        AppContext.getInstance().dismissPopup();
    }

    public static class Builder {

        private String title;
        private List<String> items;
        private boolean showCancel;
        private OnItemSelectedListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public Builder setOnItemSelectedListener(OnItemSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public WaListPopupMenu build(Context context) {
            final WaListPopupMenu menu = new WaListPopupMenu(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);

            if (!TextUtils.isEmpty(title)) {
                TextView titleView = createRow(context, title, 0xff808080);
                content.addView(titleView);
            }

            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    final String item = items.get(i);
                    final int index = i;
                    TextView row = createRow(context, item, 0xff424242);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemSelected(item, index, index);
                            }
                        }
                    });
                    content.addView(row);
                }
            }

            if (showCancel) {
                TextView cancel = createRow(context, "取消", 0xff424242);
                cancel.setBackgroundColor(0xfff5f5f5);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                    }
                });
                content.addView(cancel);
            }

            menu.setContentView(content);
            return menu;
        }

        private TextView createRow(Context context, String text, int color) {
            TextView row = new TextView(context);
            row.setText(text);
            row.setTextSize(16);
            row.setTextColor(color);
            row.setGravity(Gravity.CENTER);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(50)));
            return row;
        }
    }
}
