/*
 * Lays out topic chips in wrapping rows, at most maxChildCount of them, followed by one trailing
 * control: an add/edit button in display mode or a text field in edit mode. showTopics rebuilds
 * every child from the given list and decides whether the trailing control is added. onMeasure and
 * onLayout then flow the children left to right with half-padding gaps, starting a new row when
 * the width runs out. In display mode a chip tap asks FansGroupManager for the topic's ranking,
 * and the add button opens TopicEditDialog. In edit mode chip and icon taps go to the remove
 * listener, and typed text goes to the input listener.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.TextMeasureUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.topic.rank.RankedTopic;
import cn.fenbedex.talkmoment.topic.rank.TopicRankDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;
import unnamed.PopupManager;
import unnamed.ThrottledClickListener;

/**
 * 标签展示列表
 * 在编辑模式下，最后是输入框；非编辑模式下，最后是添加按钮
 */
public class TopicTagListLayout extends FrameLayout {

    /**
     * The last list passed to showTopics; it is also handed to TopicEditDialog and checked in
     * onLayout.
     */
    private ArrayList<RankedTopic> topics;
    private View addButton;
    private EditText inputField;

    private FansGroupModel groupModel;

    private OnBackFromAddTopicListener backListener;
    private OnInputTopicTextChangedListener inputListener;

    /**
     * Upper bound on the number of chips built; setMaxChildCount accepts only positive values.
     */
    private int maxChildCount = 3;
    private int padding;
    private int itemHeight;

    /**
     * Read only in onMeasure; when true, the edit-mode input field is not re-measured there.
     */
    private boolean hintShown = false;

    private boolean editable = false;
    /**
     * True while the trailing control is the last child, so onMeasure sizes that child specially.
     * showTopics resets it when the edit-mode field is skipped because the cap is reached.
     */
    private boolean addButtonShown = false;

    /**
     * Mirror of the field's text, updated on each change and used to size the field.
     */
    private String inputText = "";

    private TopicChipView.OnRemoveTopicClickListener removeListener;

    public TopicTagListLayout(@NonNull final Context context, final boolean editable) {
        super(context);

        this.editable = editable;

        padding = DisplayUtil.dpToPx(16);
        itemHeight = DisplayUtil.dpToPx(28);

        // Exactly one of inputField and addButton is created, so the other stays null for this
        // instance; later code picks its path by editable.
        if (this.editable) {
            inputField = new EditText(context);
            inputField.setHint("添加标签...");
            inputField.setPadding(0, 0, 0, 0);
            inputField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            inputField.setBackground(null);
            inputField.setTextSize(15);
            inputField.setSingleLine(true);

            inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // IME_NULL covers the Enter key; both actions end input through AppContext and
                    // consume the event.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                        AppContext.getInstance().finishInput();

                        return true;
                    }

                    return false;
                }
            });

            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change triggers a new measure, because the field's width follows the
                    // typed text once it is longer than the hint.
                    inputText = String.valueOf(s);
                    if (inputListener != null) {
                        inputListener.onTextChanged2(inputText);
                    }

                    requestLayout();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            addView(inputField);
        } else {
            addButton = new View(context);
            addButton.setBackgroundResource(R.drawable.fan_group_tag_add_icon);
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The groupModel and topics are read when the button is clicked, so they are
                    // the values last stored by setGroupModel and showTopics, not those present at
                    // construction.
                    TopicEditDialog topicEditDialog = new TopicEditDialog(context, groupModel, topics);

                    AppContext.getInstance().showPopup(topicEditDialog, new PopupManager.PopupAdapterCallback() {
                        @Override
                        public void onClosed() {
                            // After the dialog closes, the back listener redraws the list;
                            // GroupTopicsLayout uses it to show its topics again.
                            super.onClosed();

                            if (backListener != null) {
                                backListener.onBackFromAddTopic();
                            }
                        }
                    });
                }
            });
            addView(addButton);
        }
    }

    /**
     * 给话题List内的话题组建传递群组信息
     */
    public void setGroupModel(final FansGroupModel groupModel) {
        this.groupModel = groupModel;
    }

    /**
     * 设置话题编辑回调
     */
    public void setOnInputTopicTextChangedListener(final OnInputTopicTextChangedListener onInputTopicTextChangedListener) {
        this.inputListener = onInputTopicTextChangedListener;
    }

    /**
     * 设置话题被删除的回调
     */
    public void setOnRemoveTopicClickListener(final TopicChipView.OnRemoveTopicClickListener onRemoveTopicClickListener) {
        this.removeListener = onRemoveTopicClickListener;
    }

    /**
     * 添加话题完成后，刷新回调
     */
    public void setOnBackFromAddTopicViewCallBack(final OnBackFromAddTopicListener callBack) {
        this.backListener = callBack;
    }

    /**
     * 展示话题列表
     * @param topics            话题列表
     * @param showAddButton     是否显示添加或者编辑结束按钮
     */
    public void showTopics(final ArrayList<RankedTopic> topics, final boolean showAddButton) {
        this.topics = topics;
        this.addButtonShown = showAddButton;

        // All children, including the trailing control, are removed and rebuilt on every call; the
        // control is re-added below only when showAddButton is true.
        removeAllViews();

        if (this.topics != null && this.topics.size() > 0) {
            // At most maxChildCount chips are built, e.g. 5 topics with a cap of 3 build chips for
            // indexes 0 to 2 only.
            for (int i = 0; i < Math.min(maxChildCount, this.topics.size()); i++) {
                final RankedTopic topic = this.topics.get(i);

                final TopicChipView topicChipView = new TopicChipView(getContext(), topic, editable);
                if (editable) {
                    // In edit mode, tapping anywhere on the chip, not just on its icon, reports it
                    // for removal.
                    topicChipView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (removeListener != null) {
                                removeListener.onRemoveClick(topic);
                            }
                        }
                    });

                    topicChipView.setOnRemoveTopicClickListener(removeListener);
                } else {
                    topicChipView.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            // A tap fetches the topic's ranking. A null result, or a "groups"
                            // array with three or fewer entries, shows the toast. Only more than
                            // three opens TopicRankDialog and sends a score bump whose result is
                            // ignored.
                            FansGroupManager.getInstance().getTopic(topic.id, new ResultCallback<JSONObject>() {
                                @Override
                                public void onResult(JSONObject jsonObject) {
                                    try {
                                        if (jsonObject == null) {
                                            JsonUtils.showToast(getContext(), "该标签榜单成员未达到3人以上");
                                            return;
                                        }
                                        JSONArray groups = jsonObject.optJSONArray("groups");
                                        if (groups != null && groups.length() > 3) {
                                            TopicRankDialog dialog = new TopicRankDialog(getContext(), topic);
                                            AppContext.getInstance().showPopup(dialog, new PopupManager.PopupAdapterCallback());
                                            FansGroupManager.getInstance().addTopicScore(topic.id, new ResultCallback() {
                                                @Override
                                                public void onResult(final Object o) {
                                                }
                                            });
                                        } else {
                                            JsonUtils.showToast(getContext(), "该标签榜单成员未达到3人以上");
                                        }
                                    } catch (final Exception ex) {
                                    }
                                }
                            });
                        }
                    });
                }

                addView(topicChipView);
            }
        }

        if (showAddButton) {
            // 非编辑状态显示为添加按钮
            if (!editable) {
                // Detached first, because addView throws if the view still has a parent.
                DisplayUtil.detachFromParent(addButton);
                addView(addButton);
                // At or above the cap the button shows the edit icon; below the cap it shows the
                // add icon.
                if (this.topics != null && this.topics.size() >= maxChildCount) {
                    addButton.setBackgroundResource(R.drawable.fan_group_tag_edit);
                } else {
                    addButton.setBackgroundResource(R.drawable.fan_group_tag_add_icon);
                }
            } else {
                // 自动聚焦
                if (topics != null && topics.size() >= maxChildCount) {
                   // In edit mode with the cap reached, no field is added. The keyboard is hidden
                   // and addButtonShown is reset, so onMeasure does not treat the last chip as the
                   // field.
                   JsonUtils.hideKeyboard(AppContext.activity);
                    this.addButtonShown = false;
                    return;
                }

                // The field is cleared, re-attached as the last child and focused, and the soft
                // keyboard is opened so the user can type at once.
                inputField.setText("");

                DisplayUtil.detachFromParent(inputField);
                addView(inputField);
                inputField.requestFocus();
                JsonUtils.showKeyboard(inputField);
            }
        }
    }

    /**
     * 设置限制最多显示的话题数量
     */
    public void setMaxChildCount(final int count) {
        if (count > 0) {
            maxChildCount = count;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Line width starts at both side paddings, so a child joins the row only while the width
        // including padding stays below the parent width.
        int currentLineWidth = padding * 2;
        int neededHeight = 0;
        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);

            // The last child is treated as the trailing control only while addButtonShown. In
            // display mode it is an itemHeight square. In edit mode it takes the text width, at
            // 15dp text size, of the typed text if that is non-empty and longer in characters than
            // the hint, otherwise of the hint.
            if (addButtonShown && i == getChildCount() - 1) {
                if (!editable) {
                    DisplayUtil.measureExactly(child, itemHeight, itemHeight);
                } else {
                    if (!hintShown) {
                        if (!TextUtils.isEmpty(inputText) && inputText.length() > inputField.getHint().toString().length()) {
                            DisplayUtil.measureExactly(child, TextMeasureUtils.getTextWidth(DisplayUtil.dpToPx(15), inputText), itemHeight);
                        } else {
                            DisplayUtil.measureExactly(child, TextMeasureUtils.getTextWidth(DisplayUtil.dpToPx(15), inputField.getHint().toString()), itemHeight);
                        }
                    }
                }
            } else {
                DisplayUtil.measureExactly(child, 0, 0);
            }

            // Height grows only when a row starts: the first child adds its height, and each wrap
            // adds the child's height plus half a padding. For example, three 84 px chips on one
            // row and a wrapped 84 px button give 84 + 84 + 24 = 192 px.
            if (currentLineWidth + child.getMeasuredWidth() < width) {
                if (i == 0) {
                    neededHeight += child.getMeasuredHeight();
                }

                currentLineWidth += child.getMeasuredWidth() + (padding / 2);
            } else {
                neededHeight += child.getMeasuredHeight() + (padding / 2);
                currentLineWidth = padding * 2 + child.getMeasuredWidth() + (padding / 2);
            }
        }

        // One full padding, e.g. 48 px, is added below the last row.
        setMeasuredDimension(width, neededHeight + padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int currentLineWidth = padding;
        // Display mode starts rows half a padding down; edit mode starts at the top, since
        // edit-mode chips already include half an icon of space above their body.
        int currentLineHeight = editable ? 0 : (padding / 2);

        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            // Wrap when the child would cross the right padding. Rows keep a one-padding left
            // inset and half-padding gaps, and each row step is the height of the child that
            // wraps.
            if (child.getMeasuredWidth() + currentLineWidth > getMeasuredWidth() - padding) {
                currentLineWidth = padding;

                if (editable) {
                    currentLineHeight += child.getMeasuredHeight();
                } else {
                    currentLineHeight += child.getMeasuredHeight() + (padding / 2);
                }
            }

            DisplayUtil.layoutAt(child, currentLineWidth, currentLineHeight);
            currentLineWidth += child.getMeasuredWidth() + (padding / 2);
        }

        // 输入框下移, 与编辑状态下标签的主体对齐
        if (topics != null && topics.size() < maxChildCount && editable) {
            // The shift is half of 18dp, the remove-icon size in TopicChipView, i.e. 9dp. It
            // applies only when fewer than maxChildCount topics exist, which is the case where
            // showTopics added the field.
            DisplayUtil.layoutAt(inputField, inputField.getLeft(), inputField.getTop() + DisplayUtil.dpToPx(18) / 2);
        }
    }

    interface OnInputTopicTextChangedListener {
        /**
         * Called with the full current text after every change.
         */
        void onTextChanged2(final String inputText);
    }

    interface OnBackFromAddTopicListener {
        void onBackFromAddTopic();
    }
}
