/*
 * Shows a dimmed full-screen overlay on the app root view where the user places a danmaku on a
 * post card, picks foreground and background styles, and sends it. create checks the global
 * setting and attaches the overlay. A tap on the layer, or releasing a drag of the editor's text
 * field, goes through showAtPoint. showAtPoint hit-tests the anchor subtree for a
 * WaGroupStreamCombinationCard, moves the editor there and records that card and the danmus near
 * the point. Style items feed prices into PriceBar, which weighs them against the balance pushed
 * by ChargeService, and the send button checks text and balance before handing the danmaku to
 * DanmuManager. A large height shrink in onSizeChanged is treated as the soft keyboard, and the
 * home or feed parent is shifted up so the editor stays visible.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.CompletionCallback;
import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChargeService;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChatBean;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.home.HomeCardView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹幕编辑浮层：在帖子上选择弹幕位置、样式并发送
 */
public class DanmuEditLayer extends ViewGroup {
    /**
     * Closes the layer: its click listener restores danmus on every card and detaches the overlay,
     * and the send flow reuses it through performClick after a successful send.
     */
    private TextView exitButton;
    private TextView hintText;
    /**
     * Floating preview of the danmaku being written. It stays hidden until the first placement on
     * a card, and its EditText text is what gets sent.
     */
    private DanmakuEditView editor;
    private DanmuInputBar inputBar;
    private PriceBar priceBar;

    /**
     * Card the editor was last placed on, set only by a successful hit in showAtPoint. The send
     * button reads its feed.
     */
    private WaGroupStreamCombinationCard currentCard;
    /**
     * Existing danmus found near the placement point. They are attached to the outgoing Danmu when
     * it is sent.
     */
    private ArrayList<DanmuSlot> danmuList;

    /**
     * Root of the subtree searched for cards, and the starting point for the home or feed parent
     * lookups.
     */
    private View anchorView;
    /**
     * Height drop recorded when the keyboard was detected. A later growth must match it exactly
     * before positions are restored.
     */
    private int keyboardHeight = 0;
    private boolean keyboardShown = false;
    /**
     * Previous raw pointer position while dragging the editor, so each MOVE adds only the distance
     * since the last event.
     */
    private int lastRawX = 0;
    private int lastRawY = 0;
    /**
     * Press position on the layer itself, used on release to tell a tap from a swipe.
     */
    private int downRawX = 0;
    private int downRawY = 0;

    /**
     * Private so that every instance comes through create, which does the enabled check and the
     * overlay attach.
     */
    private DanmuEditLayer(Context context, View anchorView) {
        super(context);
        this.anchorView = anchorView;
        initViews();
    }

    /**
     * Returns null, after a toast, when the danmu setting is off. Otherwise it builds the layer
     * and adds it as an overlay on the root view, so callers must null-check the result.
     */
    public static DanmuEditLayer create(Context context, View anchorView) {
        if (!AppSettings.getInstance().isEnabled()) {
            JsonUtils.showToast(context.getApplicationContext(), "弹幕功能已关闭");
            return null;
        }
        DanmuEditLayer editLayer = new DanmuEditLayer(context, anchorView);
        if (editLayer != null)
            AppContext.getInstance().rootView.addOverlay(editLayer);
        return editLayer;
    }

    /**
     * Opens the editor on one card, placed at the card's centre.
     */
    public static DanmuEditLayer showTimelineEditor(Context context, View card) {
        DanmuEditLayer editLayer = create(context, card);
        if (editLayer != null) {
            // Card position in root coordinates. For example, a 1080x600 card at (0, 300) gives
            // showAt(540, 600).
            Point loc = ViewTools.getLocationInAncestor(AppContext.getInstance().rootView, card);
            editLayer.showAt(loc.x + card.getWidth() / 2, loc.y + card.getHeight() / 2);
        }
        return editLayer;
    }

    private void initViews() {
        // Translucent black dims the page underneath. Being clickable makes View.onTouchEvent
        // return true on DOWN, so the layer receives the UP it needs for tap detection.
        setBackgroundColor(0x99000000);
        setClickable(true);

        exitButton = new TextView(getContext());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0x80000000);
        gradientDrawable.setCornerRadius(DisplayUtil.dpToPx(18));
        gradientDrawable.setStroke(DisplayUtil.dpToPx(1), 0xbfffffff);
        exitButton.setBackground(gradientDrawable);
        exitButton.setGravity(Gravity.CENTER);
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores danmus on every card under the anchor before the layer removes itself.
                // This matches the showDanmus(5000) calls made when the layer was built.
                for (WaGroupStreamCombinationCard card : getAllCards()) {
                    card.showDanmus();
                }
                JsonUtils.hideView(v);
                DisplayUtil.detachFromParent(DanmuEditLayer.this);
            }
        });
        exitButton.setTextColor(0xffffffff);
        exitButton.setText("退出弹幕编辑");
        addView(exitButton);

        hintText = new TextView(getContext());
        hintText.setTextColor(0xffffffff);
        hintText.setTextSize(20);
        hintText.setGravity(Gravity.CENTER);
        hintText.setText("点击屏幕选择弹幕位置");
        addView(hintText);
        // Pulsing hint. The SineInterpolator runs one full sine period per 2400 ms repeat, so
        // alpha goes 0.75, 1.0, 0.75, 0.5 and back to 0.75 with no jump between repeats.
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1);
        animation.setDuration(2400);
        animation.setInterpolator(new SineInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        hintText.startAnimation(animation);

        editor = new DanmakuEditView(getContext());
        // Lets the user drag the editor by its text field. Returning false keeps the EditText's
        // own touch handling (focus, cursor) working.
        editor.getEditText().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are used because the editor moves under the
                        // finger, so view-local coordinates would shift with it.
                        int dx = (int) (event.getRawX() - lastRawX);
                        int dy = (int) (event.getRawY() - lastRawY);
                        int left = editor.getLeft() + dx;
                        int top = editor.getTop() + dy;
                        DisplayUtil.layoutAt(editor, left, top);
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // On release the editor's top-left corner is hit-tested again, so the
                        // target card and nearby danmus follow the drop point. If the drop is off
                        // any card, only a toast appears and the editor stays where it was
                        // dropped.
                        showAtPoint(editor.getLeft(), editor.getTop());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Both styles start at 0 until a menu item is clicked.
        editor.setForegroundStyle(0);
        editor.setBackgroundStyle(0);
        addView(editor);

        priceBar = new PriceBar(getContext());
        addView(priceBar);

        inputBar = new DanmuInputBar(getContext());
        addView(inputBar);

        // All three start hidden. placeEditor reveals them on the first successful placement.
        DisplayUtil.hideAll(new View[]{editor, priceBar, inputBar});

        // Applied to every card under the anchor while the layer is open. The exit button later
        // calls the no-argument showDanmus on the same cards.
        for (WaGroupStreamCombinationCard card : getAllCards()) {
            card.showDanmus(5000);
        }
    }

    /**
     * Places the editor at the point shifted by the offset from the hit result.
     */
    private void moveEditorBy(int x, int y, int dx, int dy) {
        placeEditor(x + dx, y + dy);
    }

    /**
     * Lifts the point by 14dp, the same lift onTouchEvent applies to taps, so both entry points
     * place the editor alike.
     */
    public void showAt(int x, int y) {
        showAtPoint(x, y - DisplayUtil.dipToPx(14));
    }

    /**
     * Takes x and y in root coordinates. Only y is converted into the anchor's frame, by
     * subtracting the anchor's top in root. For example, with the anchor at root y=200, a point at
     * y=700 is searched at y=500, while x passes through unchanged.
     */
    private void showAtPoint(int x, int y) {
        Point rootLoc = ViewTools.getLocationInAncestor(AppContext.getInstance().rootView, anchorView);
        Class[] targetClasses = new Class[]{WaGroupStreamCombinationCard.class};
        HitResult hitResult = ViewTools.findClosestHit(anchorView, x, y - rootLoc.y - 0, targetClasses);
        // Off any card: the earlier card, danmu list and editor position are all left as they
        // were.
        if (hitResult == null) {
            AppContext.getInstance().showToast("弹幕只能贴在帖子上哦~");
            return;
        } else {
            // Runs before currentCard is read below, and placeEditor measures the editor, so
            // getMeasuredHeight on the next lines is valid even on the first placement.
            moveEditorBy(x, y, hitResult.offsetX, hitResult.offsetY);
            View targetView = hitResult.view;
            int targetX = hitResult.x;
            int targetY = hitResult.y;
            currentCard = (WaGroupStreamCombinationCard) targetView;
            // Looks up danmus at the hit point lowered by half the editor's height, that is, at
            // the editor's vertical centre.
            danmuList = DanmuManager.getInstance().findDanmusAt(currentCard, targetX, targetY + editor.getMeasuredHeight() / 2);
        }
    }

    private void placeEditor(int x, int y) {
        // A hidden editor means this is the first placement: the hint is swapped out for the price
        // and input bars, which slide in.
        if (editor.getVisibility() != VISIBLE) {
            // 初次show时的UI改变
            hintText.setText("");
            DisplayUtil.hideAll(new View[]{hintText});
            DisplayUtil.showAll(new View[]{priceBar, inputBar});
            // One animation is shared by both bars. It slides them up by the input bar's height,
            // and fillAfter keeps the final position.
            TranslateAnimation moveUp = new TranslateAnimation(0, 0, inputBar.getMeasuredHeight(), 0);
            moveUp.setDuration(200);
            moveUp.setFillAfter(true);
            inputBar.startAnimation(moveUp);
            priceBar.startAnimation(moveUp);
        }
        editor.setVisibility(VISIBLE);
        // A zero spec is UNSPECIFIED, so the editor takes its wrap-content size. This is needed
        // before layoutAt and before showAtPoint reads the measured height.
        editor.measure(0, 0);
        DisplayUtil.layoutAt(editor, x, y);
    }

    /**
     * How far the parent and editor were moved up when the keyboard appeared. It is undone when
     * the keyboard goes down.
     */
    int keyboardOffset = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                int upRawX = (int) event.getRawX();
                int upRawY = (int) event.getRawY();
                int dx = Math.abs(upRawX - downRawX);
                int dy = Math.abs(upRawY - downRawY);
                if (dx < DisplayUtil.dipToPx(10) && dy < DisplayUtil.dipToPx(10)) {
                    showAtPoint(upRawX, upRawY - DisplayUtil.dipToPx(14));
                } else {
                    JsonUtils.hideView(this);
                }
                break;
            }
        }
        // The clickable super implementation consumes the event, which keeps the gesture stream
        // coming to this view.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int dh = oldh - h;
        if (dh > DisplayUtil.dipToPx(80)) {
            keyboardShown = true;
            keyboardHeight = dh;
            keyboardOffset = 0;
            Logger.info("dbg: keyboard up:");
            int top = editor.getTop();
            // Tests whether the editor's bottom plus an 80dp margin falls below the area left
            // above the keyboard. For example, screen 2000, keyboard 800, editor top 1100, height
            // 100 and 80dp of 240 give 1440 > 1200, so both the parent and the editor are moved up
            // by 240.
            if (top + editor.getMeasuredHeight() + DisplayUtil.dipToPx(80) > (DisplayUtil.getScreenHeight() - keyboardHeight)) {
                // 使弹幕编辑框处于可见位置
                keyboardOffset = top + editor.getMeasuredHeight() + DisplayUtil.dipToPx(80) - (DisplayUtil.getScreenHeight() - keyboardHeight);

                // A home card is preferred, with the feed page as the fallback. layoutAt moves the
                // views directly, without a layout pass.
                View parent = findHomeParent(anchorView);
                if (parent == null)
                    parent = findFeedParent(anchorView);
                DisplayUtil.layoutAt(parent, parent.getLeft(), parent.getTop() - keyboardOffset);
                DisplayUtil.layoutAt(editor, editor.getLeft(), editor.getTop() - keyboardOffset);
            }
        } else {
            keyboardShown = false;
            // Positions are restored only when the growth equals the recorded keyboard height
            // exactly. The parent's top is reset to 0, and the editor is moved back down by the
            // stored offset.
            if (h - oldh == keyboardHeight) {
                Logger.info("dbg: keyboard down");

                View parent = findHomeParent(anchorView);
                if (parent == null)
                    parent = findFeedParent(anchorView);
                DisplayUtil.layoutAt(parent, parent.getLeft(), 0);
                DisplayUtil.layoutAt(editor, editor.getLeft(), editor.getTop() + keyboardOffset);
            }
        }
    }

    /**
     * Walks up the parent chain and returns the first HomeCardView. It returns null when it
     * reaches an ExcludedView or the top of the hierarchy.
     */
    private HomeCardView findHomeParent(View view) {
        if (view == null)
            return null;
        if (view instanceof ExcludedView)
            return null;
        if (view instanceof HomeCardView)
            return (HomeCardView) view;
        return findHomeParent((View) view.getParent());
    }

    /**
     * Same walk as findHomeParent, but stops at a HomePageView.
     */
    private HomePageView findFeedParent(View view) {
        if (view == null)
            return null;
        if (view instanceof ExcludedView)
            return null;
        if (view instanceof HomePageView)
            return (HomePageView) view;
        return findFeedParent((View) view.getParent());
    }

    private ArrayList<WaGroupStreamCombinationCard> getAllCards() {
        return ViewTools.findCards(anchorView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("dbg: onAttachedToWindow");
        View parent = findHomeParent(anchorView);
        if (parent == null)
            parent = findFeedParent(anchorView);
        parent.setTag("fullscreen");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("dbg: onDetachedFromWindow");
        View parent = findHomeParent(anchorView);
        if (parent == null)
            parent = findFeedParent(anchorView);
        if (parent == null)
            return;
        parent.setTag("");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        DisplayUtil.measureExactly(exitButton, DisplayUtil.dpToPx(140), DisplayUtil.dpToPx(36));
        DisplayUtil.measureExactly(hintText, measureWidth, DisplayUtil.dpToPx(48));
        DisplayUtil.measureExactly(inputBar, measureWidth, DisplayUtil.dpToPx(48));
        priceBar.measure(measureWidth, 0);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the exit button 40dp from the top and puts the input bar at the bottom, with the
        // price bar 4dp above it. The editor is not laid out here, so a relayout keeps its dragged
        // or placed position.
        DisplayUtil.layoutAt(exitButton, (getMeasuredWidth() - exitButton.getMeasuredWidth()) / 2, DisplayUtil.dpToPx(40));
        DisplayUtil.centerInParent(hintText);
        DisplayUtil.layoutAt(priceBar, 0, getMeasuredHeight() - inputBar.getMeasuredHeight() - priceBar.getMeasuredHeight() - DisplayUtil.dipToPx(4));
        DisplayUtil.layoutAt(inputBar, 0, getMeasuredHeight() - inputBar.getMeasuredHeight());
    }

    /**
     * Horizontally scrolling strip of background style items, a splitter, then foreground style
     * items, all filled in asynchronously from the style menu data. Each group allows one choice
     * at a time.
     */
    public class StyleMenuBar extends ViewGroup {
        private HorizontalScrollView scrollView;
        private LinearLayout menuContainer;

        public StyleMenuBar(Context context) {
            super(context);

            scrollView = new HorizontalScrollView(getContext());
            addView(scrollView);
            int padding = DisplayUtil.dpToPx(4);
            menuContainer = new LinearLayout(getContext());
            menuContainer.setPadding(padding, padding, padding, padding);

            // 底部的标签view
            scrollView.addView(menuContainer);
            // Lists of the created items, kept so a click can clear the previous choice in its own
            // group. They are final so the anonymous listeners can capture them.
            final ArrayList<BackgroundStyleItem> backgroundItems = new ArrayList<>();
            final ArrayList<ForegroundStyleItem> foregroundItems = new ArrayList<>();

            DanmuManager.getInstance().loadStyleMenu(new DataCallback<JSONObject>() {
                @Override
                public void onResult(Exception e, JSONObject jsonObject) {
                    // On a load error or missing data the strip stays empty and both prices stay
                    // 0.
                    if (e != null || jsonObject == null) {
                        return;
                    }
                    try {
                        JSONArray backgroundMenu = jsonObject.optJSONArray("background_menu");
                        // The null check in the loop condition lets a missing array skip the
                        // group.
                        for (int i = 0; backgroundMenu != null && i < backgroundMenu.length(); i++) {
                            JSONObject item = backgroundMenu.getJSONObject(i);
                            BackgroundStyleItem styleItem = new BackgroundStyleItem(getContext());
                            styleItem.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Single choice: clear every item in this group, mark the
                                    // clicked one, then push its style to the editor and its price
                                    // to the price bar.
                                    for (int i = 0; i < backgroundItems.size(); i++) {
                                        backgroundItems.get(i).setChosen(false);
                                    }
                                    BackgroundStyleItem styleItem = (BackgroundStyleItem) v;
                                    styleItem.setChosen(true);
                                    editor.setBackgroundStyle(styleItem.getStyle());
                                    priceBar.setBackgroundPrice(styleItem.getPrice());
                                }
                            });
                            styleItem.bind(item);
                            menuContainer.addView(styleItem);
                            backgroundItems.add(styleItem);
                        }
                        // 默认选中第一项
                        if (!backgroundItems.isEmpty()) {
                            // The first item is marked and its price is shown on the price bar.
                            backgroundItems.get(0).setChosen(true);
                            priceBar.setBackgroundPrice(backgroundItems.get(0).getPrice());
                        }

                        int margin = DisplayUtil.dpToPx(16);
                        // A 1dp-wide divider at full height (-1 is MATCH_PARENT) with 16dp
                        // margins, separating the two groups.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(1), -1);
                        layoutParams.setMargins(margin, margin, margin, margin);
                        View splitter = new View(getContext());
                        splitter.setBackgroundColor(0x1affffff);
                        menuContainer.addView(splitter, layoutParams);

                        JSONArray foregroundMenu = jsonObject.optJSONArray("foreground_menu");
                        for (int i = 0; foregroundMenu != null && i < foregroundMenu.length(); i++) {
                            JSONObject item = foregroundMenu.getJSONObject(i);
                            ForegroundStyleItem styleItem = new ForegroundStyleItem(getContext());
                            styleItem.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (int i = 0; i < foregroundItems.size(); i++) {
                                        foregroundItems.get(i).setChosen(false);
                                    }
                                    ForegroundStyleItem styleItem = (ForegroundStyleItem) v;
                                    styleItem.setChosen(true);
                                    editor.setForegroundStyle(styleItem.getStyle());
                                    priceBar.setForegroundPrice(styleItem.getPrice());
                                }
                            });
                            styleItem.bind(item);
                            menuContainer.addView(styleItem);
                            foregroundItems.add(styleItem);
                        }
                        // 默认选中第一项
                        if (!foregroundItems.isEmpty()) {
                            foregroundItems.get(0).setChosen(true);
                            priceBar.setForegroundPrice(foregroundItems.get(0).getPrice());
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Fixed 56dp tall; the width comes from the parent's spec.
            int measureHeight = DisplayUtil.dpToPx(56);
            DisplayUtil.measureExactly(scrollView, measureWidth, measureHeight);
            setMeasuredDimension(measureWidth, measureHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            DisplayUtil.layoutAt(scrollView, 0, 0);
        }

        /**
         * Menu cell showing a sample "Aa" in the style's text colour, with its price below.
         */
        class ForegroundStyleItem extends ViewGroup {
            private int styleValue = 0;
            private int priceValue = 0;
            private TextView styleView;
            private TextView priceView;

            public ForegroundStyleItem(Context context) {
                super(context);

                styleView = new TextView(getContext());
                styleView.setGravity(Gravity.CENTER);
                styleView.setTextSize(20);
                styleView.setText("Aa");
                addView(styleView);

                priceView = new TextView(getContext());
                priceView.setTextSize(12);
                priceView.setTextColor(0xc0ffffff);
                priceView.setGravity(Gravity.CENTER);
                addView(priceView);
            }

            public int getPrice() {
                return priceValue;
            }

            public void setPrice(int price) {
                // The stored price feeds the totals, while the label shows the number with the
                // currency word.
                priceValue = price;
                priceView.setText(priceValue + "聊豆");
            }

            public void setStyle(int styleCode) {
                styleValue = styleCode;
                ViewTools.applyTextColor(styleView, styleCode);
            }

            public int getStyle() {
                return styleValue;
            }

            /**
             * An item marked "free" keeps a price of 0 for the totals, and its label is replaced
             * with the limited-free text after setPrice writes it.
             */
            public void bind(JSONObject jsonObject) {
                setStyle(jsonObject.optInt("style"));
                if (jsonObject.optBoolean("free")) {
                    setPrice(0);
                    priceView.setText("限免");
                } else {
                    setPrice(jsonObject.optInt("price"));
                }
            }


            public void setChosen(boolean chosen) {
                // The chosen item's price label takes a colour from the app resources. Unchosen
                // items go back to translucent white.
                if (chosen) {
                    priceView.setTextColor(getResources().getColor(2131099868));
                } else {
                    priceView.setTextColor(0xc0ffffff);
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Fixed 64x56dp cell: a 56x24dp sample at the top, and a 64x36dp price label
                // starting 34dp above the bottom.
                int measureWidth = DisplayUtil.dpToPx(64);
                int measureHeight = DisplayUtil.dpToPx(56);
                DisplayUtil.measureExactly(styleView, DisplayUtil.dpToPx(56), DisplayUtil.dpToPx(24));
                DisplayUtil.measureExactly(priceView, DisplayUtil.dpToPx(64), DisplayUtil.dpToPx(36));
                setMeasuredDimension(measureWidth, measureHeight);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                DisplayUtil.layoutAt(styleView, DisplayUtil.dpToPx(4), DisplayUtil.dpToPx(4));
                DisplayUtil.layoutAt(priceView, 0, getMeasuredHeight() - DisplayUtil.dpToPx(34));
            }
        }

        /**
         * Same cell as ForegroundStyleItem, except the style sets the swatch background, and the
         * swatch is 48dp wide and centred horizontally.
         */
        class BackgroundStyleItem extends ViewGroup {
            private int styleValue = 0;
            private int priceValue = 0;
            private TextView styleView;
            private TextView priceView;

            public BackgroundStyleItem(Context context) {
                super(context);
                styleView = new TextView(getContext());
                styleView.setGravity(Gravity.CENTER);
                addView(styleView);
                priceView = new TextView(getContext());
                priceView.setTextSize(12);
                priceView.setTextColor(0xc0ffffff);
                priceView.setGravity(Gravity.CENTER);
                addView(priceView);
            }

            public int getPrice() {
                return priceValue;
            }

            public void setPrice(int price) {
                priceValue = price;
                priceView.setText(priceValue + "聊豆");
            }

            public void setStyle(int styleCode) {
                styleValue = styleCode;
                ViewTools.applyBackground(styleView, styleCode);
            }

            public int getStyle() {
                return styleValue;
            }

            public void bind(JSONObject jsonObject) {
                setStyle(jsonObject.optInt("style"));
                if (jsonObject.optBoolean("free")) {
                    setPrice(0);
                    priceView.setText("限免");
                } else {
                    setPrice(jsonObject.optInt("price"));
                }
            }

            public void setChosen(boolean chosen) {
                if (chosen) {
                    priceView.setTextColor(getResources().getColor(2131099868));
                } else {
                    priceView.setTextColor(0xc0ffffff);
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int measureWidth = DisplayUtil.dpToPx(64);
                int measureHeight = DisplayUtil.dpToPx(56);
                DisplayUtil.measureExactly(styleView, DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(24));
                DisplayUtil.measureExactly(priceView, DisplayUtil.dpToPx(64), DisplayUtil.dpToPx(36));
                setMeasuredDimension(measureWidth, measureHeight);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                DisplayUtil.layoutAt(styleView, (getMeasuredWidth() - styleView.getMeasuredWidth()) / 2, DisplayUtil.dpToPx(4));
                DisplayUtil.layoutAt(priceView, 0, getMeasuredHeight() - DisplayUtil.dpToPx(34));
            }
        }
    }

    /**
     * One centred row showing the cost of the chosen styles and the balance left after them. When
     * free chances exist, it shows only the free-count message.
     */
    public class PriceBar extends ViewGroup {
        /**
         * Balance pushed by ChargeService. restMoney is this minus both prices and can go
         * negative. freeCount comes from FansGroupManager.
         */
        private int totalMoney = 0;
        private int foregroundPrice = 0;
        private int backgroundPrice = 0;
        private int restMoney = 0;
        private int freeCount = 0;

        private TextView consumeLabel;
        private TextView consumeValue;
        private ImageView coinIcon;
        private TextView restLabel;
        private TextView separatorLabel;
        private ImageView coinIconTwo;
        private TextView restValueView;
        private ChargeService.Listener balanceListener;

        public PriceBar(Context context) {
            super(context);
            // onLayout places visible children in the order they are added here: free-count
            // message, "consume" word, coin, summed cost (restLabel), separator with "remaining"
            // word, coin, remaining balance.
            consumeLabel = createLabel();
            consumeLabel.setText("");
            addView(consumeLabel);
            consumeValue = createLabel();
            consumeValue.setText("消耗");
            addView(consumeValue);
            coinIcon = new ImageView(getContext());
            coinIcon.setImageResource(2131231851);
            addView(coinIcon);
            restLabel = createLabel();
            restLabel.setText("0");
            addView(restLabel);
            separatorLabel = createLabel();
            separatorLabel.setText(" | 剩余");
            addView(separatorLabel);
            coinIconTwo = new ImageView(getContext());
            coinIconTwo.setImageResource(2131231851);
            addView(coinIconTwo);
            restValueView = createLabel();
            restValueView.setText("0");
            addView(restValueView);

            // Keeps the balance label in step with the account count pushed by ChargeService,
            // until the layer closes.
            balanceListener = new ChargeService.Listener() {
                @Override
                public void onCountChanged(int count) {
                    // The new count replaces the balance. refreshPrices recomputes restMoney, and
                    // the label is rewritten with it.
                    totalMoney = count;
                    refreshPrices();
                    restValueView.setText("" + restMoney);
                    restValueView.requestLayout();
                }

                @Override
                public void onListLoaded(ArrayList<ChatBean> beans) {

                }

                @Override
                public void onFailed(int errorCode) {

                }
            };
            // Registered on construction and removed in onDetachedFromWindow, which happens when
            // the overlay is detached.
            ChargeService.getInstance().addListener(balanceListener);

            // Until this callback arrives, every label is visible. A positive count hides the
            // whole cost row and leaves only the message. Otherwise only the message is hidden.
            FansGroupManager.getFreeDanmuCount(new DataCallback<Integer>() {
                @Override
                public void onResult(Exception e, Integer count) {
                    freeCount = count;
                    if (freeCount > 0) {
                        consumeLabel.setText("还有" + freeCount + "次免费弹幕机会");
                        consumeLabel.requestLayout();
                        consumeValue.setVisibility(GONE);
                        separatorLabel.setVisibility(GONE);
                        restLabel.setVisibility(GONE);
                        restValueView.setVisibility(GONE);
                        coinIcon.setVisibility(GONE);
                        coinIconTwo.setVisibility(GONE);
                    } else {
                        consumeLabel.setVisibility(GONE);
                    }
                }
            });
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Unregisters the balance listener registered in the constructor.
            ChargeService.getInstance().removeListener(balanceListener);
        }

        private TextView createLabel() {
            TextView textView = new TextView(getContext());
            textView.setTextSize(12);
            textView.setTextColor(0xffffffff);
            textView.setGravity(Gravity.CENTER);
            return textView;
        }

        public void setForegroundPrice(int price) {
            foregroundPrice = price;
            refreshPrices();
        }

        public void setBackgroundPrice(int price) {
            backgroundPrice = price;
            refreshPrices();
        }

        /**
         * Read by the send check: any free chances skip the balance check.
         */
        public int getFreeCount() {
            return freeCount;
        }

        public int getRestMoney() {
            return restMoney;
        }

        /**
         * Example: balance 100 with prices 20 and 30 shows a cost of 50 and a remainder of 50 in
         * white. With a balance of 40, the remainder is -10 in red, and sending is refused unless
         * free chances remain.
         */
        private void refreshPrices() {
            restLabel.setText("" + (foregroundPrice + backgroundPrice));
            restLabel.requestLayout();
            restMoney = totalMoney - foregroundPrice - backgroundPrice;
            restValueView.setText("" + (totalMoney - foregroundPrice - backgroundPrice));
            if (restMoney < 0) {
                restValueView.setTextColor(0xffcc0000);
            } else {
                restValueView.setTextColor(0xffffffff);
            }
            restValueView.requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measureHeight = DisplayUtil.dpToPx(16);

            consumeLabel.measure(0, 0);
            consumeValue.measure(0, 0);
            separatorLabel.measure(0, 0);
            restLabel.measure(0, 0);
            restValueView.measure(0, 0);
            DisplayUtil.measureExactly(coinIcon, DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(12));
            DisplayUtil.measureExactly(coinIconTwo, DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(12));

            setMeasuredDimension(measureWidth, measureHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int sum = 0;
            int offset = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE)
                    continue;
                sum += child.getMeasuredWidth();
            }
            offset = (getMeasuredWidth() - sum) / 2;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE)
                    continue;
                DisplayUtil.layoutAt(child, offset, (getMeasuredHeight() - child.getMeasuredHeight()) / 2);
                offset += child.getMeasuredWidth();
            }
        }
    }

    /**
     * Bottom bar holding the style menu, a divider and the send button. The text sent is the
     * editor's field, not the EditText created here.
     */
    public class DanmuInputBar extends ViewGroup {
        private EditText input;
        private ImageView sendButton;
        private View divider;
        private StyleMenuBar menuBar;

        public DanmuInputBar(Context context) {
            super(context);
            setBackgroundColor(0xc0000000);

            input = new EditText(getContext());
            input.setTextSize(14);
            input.setHintTextColor(0xffcccccc);
            input.setTextColor(0xff424242);
            input.setHint("编辑弹幕");
            input.setPadding(DisplayUtil.dpToPx(16), 0, DisplayUtil.dpToPx(16), 0);
            input.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(0xffffffff);
            gradientDrawable.setCornerRadius(DisplayUtil.dpToPx(16));
            input.setBackground(gradientDrawable);
            addView(input);

            int buttonPadding = DisplayUtil.dipToPx(16);
            sendButton = new ImageView(getContext());
            sendButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            sendButton.setImageResource(2131231836);
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops rapid repeat clicks so one tap cannot send twice.
                    if (JsonUtils.isFastClick())
                        return;
                    // Checks run in order: empty text first, then a negative balance only when no
                    // free chances remain, and only then the send.
                    if (editor.getEditText().getText().toString().length() <= 0) {
                        AppContext.getInstance().showToast("弹幕还没有内容呀，点击弹幕编辑吧");
                        return;
                    } else if (priceBar.getFreeCount() <= 0 && priceBar.getRestMoney() < 0) {
                        AppContext.getInstance().showToast("你的聊豆不够了，快去评论点赞赚取更多聊豆吧");
                        return;
                    } else {
                        // The input bar becomes visible only through placeEditor, which
                        // showAtPoint calls just before setting currentCard, so a card is set by
                        // the time this runs.
                        final Danmu danmu = editor.getDanmu();
                        danmu.danmuList = danmuList;
                        final CardFeed feed = currentCard.mModel.feed;
                        danmu.feedId = feed.id;
                        danmu.author = AppUser.getInstance();
                        DanmuManager.getInstance().sendDanmu(danmu, new CompletionCallback() {
                            @Override
                            public void onDone(Exception e) {
                                if (e != null) {
                                    AppContext.getInstance().showToast("弹幕发送失败，请稍后再试");
                                    return;
                                }
                                // On success the danmu is appended to the feed locally. The close
                                // and footer refresh are posted as a task rather than run inside
                                // the callback.
                                feed.danmus.add(danmu);
                                AppContext.getInstance().post(new DelayedTask() {
                                    @Override
                                    public void execute() {
                                        // Runs the exit button's listener, which restores danmus
                                        // on every card, hides the button and detaches the layer.
                                        exitButton.performClick();
                                        if (currentCard instanceof WaGroupStreamCombinationCard) {
                                            currentCard.getFooterView().refresh();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });

            editor.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String content = editor.getEditText().getText().toString();
                    // Caps the text at 16 characters. The truncating setText calls this method
                    // again with 16 characters, and that second pass sets the send icon, and
                    // moving the selection afterwards keeps the cursor at the end.
                    if (content.length() > 16) {
                        AppContext.getInstance().showToast("弹幕不能超过16个字哦");
                        editor.getEditText().setText(content.substring(0, Math.min(16, content.length())));
                        editor.getEditText().setSelection(editor.getEditText().length());
                    } else if (editor.getEditText().getText().toString().length() > 0 && priceBar.getRestMoney() >= 0) {
                        // The active send icon needs non-empty text and a non-negative remainder.
                        // Any other state shows the default icon.
                        sendButton.setImageResource(2131231837);
                    } else {
                        sendButton.setImageResource(2131231836);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            addView(sendButton);

            divider = new View(getContext());
            divider.setBackgroundColor(0x1affffff);
            addView(divider);

            menuBar = new StyleMenuBar(getContext());
            addView(menuBar);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The send button is a 56dp square, and the menu gets the remaining width. The divider
            // is 1dp wide at the menu's height, and the bar's height follows the menu (56dp).
            DisplayUtil.measureSquare(sendButton, DisplayUtil.dpToPx(56));
            menuBar.measure(measureWidth - sendButton.getMeasuredWidth(), 0);
            DisplayUtil.measureExactly(divider, DisplayUtil.dpToPx(1), menuBar.getMeasuredHeight());
            setMeasuredDimension(measureWidth, menuBar.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Menu on the left, divider at the menu's right edge, and send button on the right,
            // centred vertically.
            DisplayUtil.layoutAt(menuBar, 0, 0);
            DisplayUtil.layoutAt(divider, menuBar.getMeasuredWidth(), 0);
            DisplayUtil.layoutAt(sendButton, getMeasuredWidth() - sendButton.getMeasuredWidth(), (getMeasuredHeight() - sendButton.getMeasuredHeight()) / 2);
        }
    }

    /**
     * One full sine period over input 0..1, giving 0.5, 1, 0.5, 0 and back to 0.5. A repeating
     * animation therefore starts and ends at its midpoint and loops without a jump.
     */
    public class SineInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            return (float) Math.sin(2 * Math.PI * input) / 2.0f + 0.5f;
        }
    }
}
