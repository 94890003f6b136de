/*
 * A panel with a background-color button and a highlight-text button above a full-width
 * ColorWheel. Tapping a button loads its color into the wheel and makes that button the target of
 * wheel changes. The target stores each color, switches its text and outline to a contrasting
 * color, and reports the color through its ResultCallback. The background button is marked
 * selected and recolors the whole panel instead of its own fill. setThemeModel seeds both buttons
 * from a ThemeModel, and isThemeMatched compares the current colors with it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback;

/**
 * 选择主题颜色的控制面板
 */

public class ThemeColorPanel extends FrameLayout {
    private int buttonHeight;
    private int buttonWidth;
    private int padding;

    private ColorButton bgButton;
    private ColorButton frontButton;
    /**
     * Button that receives wheel changes; it starts as the background button.
     */
    private ColorWheel.OnColorChangedListener selectedButton;

    private ColorWheel colorWheel;

    private ThemeModel themeModel;

    public ThemeColorPanel(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);
        setClickable(true);

        padding = DisplayUtil.dpToPx(20);

        buttonWidth = DisplayUtil.dpToPx(100);
        buttonHeight = DisplayUtil.dpToPx(42);

        bgButton = new ColorButton(context);
        bgButton.setText("背景颜色");
        // selected marks the background button, whose changes recolor the panel rather than the
        // button fill.
        bgButton.selected = true;

        bgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows this button's stored color on the wheel, then makes it the target of later
                // wheel changes.
                colorWheel.setColor(bgButton.color);
                selectedButton = bgButton;
            }
        });
        addView(bgButton);

        frontButton = new ColorButton(context);
        frontButton.setText("重点文字");
        frontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colorWheel.setColor(frontButton.color);
                selectedButton = frontButton;
            }
        });
        addView(frontButton);

        selectedButton = bgButton;

        colorWheel = new ColorWheel(context);
        colorWheel.setOnColorChangedListener(new ColorWheel.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (selectedButton == null){
                    return;
                }

                selectedButton.onColorChanged(color);
            }
        });
        colorWheel.setBackgroundColor(Color.WHITE);
        addView(colorWheel);
    }

    public void setBgColorChangedListener(ResultCallback<Integer> changeListener){
        bgButton.setChangeListener(changeListener);
    }

    public void setFrontColorChangedListener(ResultCallback<Integer> changeListener){
        frontButton.setChangeListener(changeListener);
    }

    /**
     * False until setThemeModel has run; after that, true only when both current button colors
     * equal the model's.
     */
    public boolean isThemeMatched(){
        return themeModel != null && themeModel.getBgColor() == bgButton.color && themeModel.getFrontColor() == frontButton.color; 
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The wheel gets the panel's width spec and a zero (unspecified) height, so it chooses its
        // own height.
        colorWheel.measure(widthMeasureSpec, 0);
        DisplayUtil.measureExactly(bgButton, buttonWidth, buttonHeight);
        DisplayUtil.measureExactly(frontButton, buttonWidth, buttonHeight);

        // Height is the wheel plus the button row plus one padding above and one below the row.
        // Example: a 1080 wheel, 60 padding and a 126 button give 1326.
        setMeasuredDimension(parentWidth,  colorWheel.getMeasuredHeight() + padding * 2 + buttonHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centers the two buttons and the gap between them as one row. Example: width 1080,
        // buttons of 300 and padding 60 give a left of (1080-300-60-300)/2 = 210.
        int buttonLeft = (getMeasuredWidth() - bgButton.getMeasuredWidth() - padding - frontButton.getMeasuredWidth()) / 2;
        // The wheel is pinned to the bottom, so its top is the panel height minus the wheel's own
        // height.
        int buttonTop = getMeasuredHeight() - colorWheel.getMeasuredHeight();

        DisplayUtil.layoutAt(colorWheel, 0, buttonTop);

        // Places the row one padding above the wheel, which leaves exactly one padding above the
        // row at the top.
        buttonTop = buttonTop - buttonHeight - padding;
        DisplayUtil.layoutAt(bgButton, buttonLeft, buttonTop);

        buttonLeft = buttonLeft + padding + bgButton.getMeasuredWidth();
        
        DisplayUtil.layoutAt(frontButton, buttonLeft, buttonTop);
    }

    public void setThemeModel(ThemeModel model) {
        this.themeModel = model;
        setBackgroundColor(model.getBgColor());
        // These button updates also fire any change listeners already set, passing the model's
        // colors.
        bgButton.onColorChanged(model.getBgColor());
        frontButton.onColorChanged(model.getFrontColor());
    }

    public int getCurrentBgColor() {
        return bgButton.color;
    }

    public int getColorFrontColor() {
        return frontButton.color;
    }

    class ColorButton extends ColorBase implements ColorWheel.OnColorChangedListener{
        
        /**
         * Last color received; read by the getters and by isThemeMatched.
         */
        private int color;
        
        private boolean selected;

        private ResultCallback<Integer> changeListener;

        public ColorButton(Context context) {
            super(context);
            setGravity(Gravity.CENTER);

            // Starting outline; the first onColorChanged replaces it with a contrasting color.
            paint.strokeColor = Color.BLACK;
            paint.strokeWidth = DisplayUtil.dpToPx(1);
        }

        public void setChangeListener(ResultCallback<Integer> changeListener) {
            this.changeListener = changeListener;
        }

        @Override
        public void onColorChanged(int newColor) {
            color = newColor;
            if (!selected) {
                paint.fillColor = newColor;
                invalidate();
            } else {
                // 背景色按钮直接改变整个面板的背景
                ThemeColorPanel.this.setBackgroundColor(newColor);
            }
            
            // Text and outline both take the contrast of the new color, even on the background
            // button whose fill is untouched.
            int contrastColor = ColorUtils.contrastColor(newColor);
            paint.strokeColor = contrastColor;
            setTextColor(contrastColor);

            if (changeListener != null){
                changeListener.onResult(newColor);
            }
        }
    }
}
