/*
 * Renders a link preview card. setRawData parses a message payload, fills the title, an optional
 * description and a shortened host label, and stores the link. After a 100 ms delay it loads a
 * cover (the first non-SVG image, or one of three placeholders) through a crop that rounds only
 * the top corners. onMeasure sizes the cover from the measured title height and stacks the other
 * rows beneath it, and onLayout places them at matching offsets. A tap sends the stored link to
 * the in-app opener or the general opener depending on its host, while press and release animate
 * the background fill between light gray and white.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.utils.ShapePathUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.chat.ChatMessage2;
import cn.fenbedex.talkmoment.chat.ChatFilter;
import cn.fenbedex.talkmoment.chat.data.AudioData;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

import java.util.ArrayList;
import java.util.Locale;

import android.animation.ArgbEvaluator;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import unnamed.JsonUtils;
import unnamed.PopupDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class WebLinkCard extends ViewGroup {

    private ImageView coverView;
    private View overlayView;
    private TextView titleView;
    private TextView hostView;
    private TextView subtitleView;

    private GradientDrawable backgroundDrawable;

    /**
     * Link from the last bound payload, read by the click listener; it stays null until setRawData
     * binds a message.
     */
    private String url;

    public WebLinkCard(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the tap when JsonUtils.isFastClick reports true.
                if(JsonUtils.isFastClick()) {
                    return;
                }

                // Links accepted by isInternalUrl go to openInternalUrl; all others, null
                // included, go to openUrl, and both get dialog callbacks that do nothing.
                if(isInternalUrl(url)) {
                    AppContext.getInstance().openInternalUrl(url, new PopupDialog.DialogCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                } else {
                    AppContext.getInstance().openUrl(url, new PopupDialog.DialogCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            }
        });

        // Rounded white fill with a 1 dp light-gray stroke; it is kept as a field because
        // onTouchEvent recolours it for press feedback.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(DisplayUtil.dpToPx(4));
        backgroundDrawable.setColor(Color.WHITE);
        backgroundDrawable.setStroke(DisplayUtil.dpToPx(1), 0xffe5e5e5);
        setBackground(backgroundDrawable);

        coverView = new ImageView(context);
        coverView.setBackgroundColor(0xfff1f3f5);
        addView(coverView);

        // Overlay drawn above the cover from a drawable resource; it gets exactly the cover's size
        // and position.
        overlayView = new View(getContext());
        overlayView.setBackgroundResource(2131231025);
        addView(overlayView);

        // White, bold, centred title drawn on top of the cover; its measured height drives the
        // cover height in onMeasure.
        titleView = new TextView(context);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(18);
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(Color.WHITE);
        titleView.setLineSpacing(0, 1.2f);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER);

        addView(titleView);

        subtitleView = new TextView(getContext());
        subtitleView.setTextSize(12);
        subtitleView.setTextColor(0xff424242);
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setText("");
        addView(subtitleView);

        // Shows "WWW" until setRawData derives a host label.
        hostView = new TextView(getContext());
        hostView.setTextSize(12);
        hostView.setTextColor(0xffc0c0c0);
        hostView.setText("WWW");
        hostView.getPaint().setFakeBoldText(true);
        addView(hostView);
    }

    public void setModel(ChatItemModel model) {
        setRawData(model.getRawData());
    }

    /**
     * True when the host, lower-cased with the US locale, is the first listed domain or any
     * subdomain of it, or is the second listed domain or a subdomain of it with a path starting
     * "/group/signin". A null URL or a URL with no host gives false.
     */
    private static boolean isInternalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        if (host.equals("devsite.example") || host.endsWith(".devsite.example")) {
            return true;
        }
        String path = uri.getPath();
        return (host.equals("chatapp.example") || host.endsWith(".chatapp.example"))
                && path != null && path.startsWith("/group/signin");
    }

    /**
     * Only the first parsed message is used, and its data model must be AudioData or the cast
     * throws; with no messages nothing on the card changes, including the stored link.
     */
    public void setRawData(String data) {
        ArrayList<ChatMessage2> messages = ChatFilter.parseMessages(data);

        if (messages.size() >= 1) {
            final AudioData audioData = (AudioData) new ChatDataWrapper(messages.get(0)).getDataModel();

            titleView.setText(audioData.title);
            // The title height feeds the cover height in onMeasure, so a new title needs a fresh
            // measure pass.
            titleView.requestLayout();
            // An empty description hides the row with GONE, so onMeasure skips its height.
            if (JsonUtils.isEmpty(audioData.desc)) {
                subtitleView.setVisibility(GONE);
            } else {
                subtitleView.setText(audioData.desc);
                subtitleView.setVisibility(VISIBLE);
            }

            // Runs 100 ms later, and the cover transformation reads the cover's measured width and
            // height only at that point. Any exception inside, such as a null images list, is
            // caught and logged.
            AppContext.getInstance().postDelayed(new DelayedTask() {
                @Override
                public void execute() {
                    try {
                        if (audioData.images.size() > 0) {
                            String url = audioData.images.get(0);

                            // Only the first image is tried; if its URL contains "svg" anywhere,
                            // control falls through to the placeholder.
                            if (!url.contains("svg")) {
                                Glide.with(getContext()).load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .transform(new ShapeCoverTransformation(getContext(), coverView.getMeasuredWidth(), coverView.getMeasuredHeight(), DisplayUtil.dpToPx(3)))
                                        .into(coverView);
                                return;
                            }
                        }

                        // No usable image: pick a placeholder derived from the title length
                        int i = audioData.title.length() % 3;

                        // The index is the title length mod 3, so it is always 0 to 2; for
                        // example, a 10-character title selects index 1.
                        Glide.with(getContext()).load(placeholderImages[i])
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .transform(new ShapeCoverTransformation(getContext(), coverView.getMeasuredWidth(), coverView.getMeasuredHeight(), DisplayUtil.dpToPx(3)))
                                .into(coverView);

                        Logger.log("lmn: chatmodel:" + audioData.toString());

                    } catch(Exception e) {
                        Logger.log("lmn: extract image fail:" + e.getLocalizedMessage());
                    }
                }
            }, 100);

            // Splitting on "/" puts the authority at index 2 for a scheme-prefixed link ("https:",
            // "", host, ...); a link with fewer than three segments keeps "WWW".
            String[] urlSegments = audioData.url.split("/");
            String host = "WWW";
            if (urlSegments.length > 2) {
                host = urlSegments[2];

                if (host.startsWith("www.")) {
                    host = host.substring(4);
                }

                host = host.toUpperCase();
            }

            // Keep only the last two labels of the host
            String[] segs = host.split("[.]");

            if (segs.length > 2) {
                host = "";
                for (int i = segs.length - 2; i < segs.length; i++) {
                    host = host + segs[i];
                    if (i < segs.length - 1) {
                        host = host + ".";
                    }
                }
            }

            hostView.setText(host);


            url = audioData.url;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass result is returned unchanged, so click handling still works; the switch
        // only adds colour feedback.
        boolean res = super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel fades the fill from light gray back to white over 100 ms;
                // ArgbEvaluator interpolates each colour channel separately instead of the raw
                // int.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0xffe5e5e5, Color.WHITE);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (Integer) animation.getAnimatedValue();
                        backgroundDrawable.setColor(color);
                    }
                });
                valueAnimator.setDuration(100);
                valueAnimator.setEvaluator(new ArgbEvaluator());
                valueAnimator.start();
                break;
            case MotionEvent.ACTION_DOWN:
                // Press fades the fill the other way, from white to light gray.
                ValueAnimator valueAnimator2 = ValueAnimator.ofInt(Color.WHITE, 0xffe5e5e5);
                valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (Integer) animation.getAnimatedValue();
                        backgroundDrawable.setColor(color);
                    }
                });
                valueAnimator2.setDuration(100);
                valueAnimator2.setEvaluator(new ArgbEvaluator());
                valueAnimator2.start();
                break;
        }

        return res;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The content width leaves 8 dp on each side, matching the 8 dp left offset used in
        // onLayout.
        int contentWidth = width - DisplayUtil.dpToPx(16);
        titleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);

        // The cover is the title height plus 128 dp, capped at 144 dp, then raised to at least the
        // title plus 32 dp. A 40 dp title gives min(168, 144) = 144 dp; a 130 dp title gives
        // max(144, 162) = 162 dp.
        int coverViewHeight = Math.min(titleView.getMeasuredHeight() + DisplayUtil.dpToPx(128), DisplayUtil.dpToPx(144));
        coverViewHeight = Math.max(coverViewHeight, titleView.getMeasuredHeight() + DisplayUtil.dpToPx(32));

        // Cover and overlay are 2 dp narrower than the card so that, placed at (1 dp, 1 dp) by
        // onLayout, they sit inside the 1 dp stroke.
        DisplayUtil.measureExactly(coverView, width - DisplayUtil.dpToPx(2), coverViewHeight);
        DisplayUtil.measureExactly(overlayView, width - DisplayUtil.dpToPx(2), coverViewHeight);

        // Total height is the cover plus 24 dp, plus the subtitle and 16 dp when it is visible,
        // plus the host label and 12 dp.
        int height = coverViewHeight;
        height += DisplayUtil.dpToPx(24);

        if (subtitleView.getVisibility() == VISIBLE) {
            subtitleView.measure(MeasureSpec.makeMeasureSpec(width - DisplayUtil.dpToPx(16), MeasureSpec.EXACTLY), 0);
            height += subtitleView.getMeasuredHeight() + DisplayUtil.dpToPx(16);
        }

        // Measured unconstrained, so the label takes its natural size.
        hostView.measure(0, 0);

        height += hostView.getMeasuredHeight() + DisplayUtil.dpToPx(12);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(coverView,DisplayUtil.dpToPx(1), DisplayUtil.dpToPx(1));
        DisplayUtil.layoutAt(overlayView,DisplayUtil.dpToPx(1), DisplayUtil.dpToPx(1));

        // The title is centred vertically within the cover height.
        DisplayUtil.layoutAt(titleView, DisplayUtil.dpToPx(8), (coverView.getMeasuredHeight() - titleView.getMeasuredHeight()) / 2);
        DisplayUtil.layoutAt(subtitleView, DisplayUtil.dpToPx(8), coverView.getBottom() + DisplayUtil.dpToPx(24));
        // The host label is anchored 16 dp above the card bottom, whether or not the subtitle is
        // shown.
        DisplayUtil.layoutAt(hostView,DisplayUtil.dpToPx(8), getMeasuredHeight() - hostView.getMeasuredHeight() - DisplayUtil.dpToPx(16));
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * Indexed by title length mod 3 in setRawData, so it must keep at least three entries.
     */
    public static int[] placeholderImages = new int[]{2131231493, 2131231494, 2131231495};

    /**
     * Glide transformation that centre-crops to the size given at construction, not Glide's
     * outWidth/outHeight, then masks the result with a path that rounds only the top corners.
     */
    public static class ShapeCoverTransformation extends BitmapTransformation {

        private Paint paint;

        private int width, height;
        private int radius;

        public ShapeCoverTransformation(Context context, int width, int height, int radius) {
            super(context);
            this.width = width;
            this.height = height;
            this.radius = radius;
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Logger.logWithTag("lmn", "cover transform");
            // A pooled RGB_565 bitmap receives the centre crop at the constructor's width and
            // height.
            Bitmap inBitmap = pool.get(width, height, Bitmap.Config.RGB_565);
            inBitmap = TransformationUtils.centerCrop(inBitmap, toTransform, width, height);

            // The result is ARGB_8888, so pixels outside the rounded path stay transparent.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            paint = new Paint();
            paint.setAntiAlias(true);

            // Only the top corners are rounded
            Path path = ShapePathUtils.createRoundRectPath(width, height, 0, 0, radius, true, true, false, false);
            canvas.drawPath(path, paint);

            // SRC_IN keeps bitmap pixels only where the path was painted, clipping the crop to the
            // rounded shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(inBitmap, 0, 0, paint);

            return result;
        }

        @Override
        public String getId() {
            // Glide cache key built from the radius and the height.
            return "WaBitmapShapeTransformation" + radius + height;
        }
    }


    /**
     * Clears the cover image through GifImageUtils.
     */
    public void refreshCover() {
        GifImageUtils.clearImage(coverView);
    }
}
