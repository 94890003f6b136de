/*
 * Two clickable text spans that open a user's profile, using the tapped view's context, for the
 * user id given at construction. The two differ only in the fixed opaque text colour each paints,
 * and both turn off the default link underline.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.fenbedex.talkmoment.home.user.profile.ProfileNavigator;

public class ClickableSpans {
    public static class PlainUserSpan extends ClickableSpan {
        private int userId;

        public PlainUserSpan(int userId) {
            this.userId = userId;
        }

        /**
         * Replaces the default link styling: the span text gets a fixed ARGB colour and no
         * underline is drawn.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xffff7a00);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            ProfileNavigator.openProfile(widget.getContext(), userId);
        }
    }

    public static class HighlightUserSpan extends ClickableSpan {
        private int userId;

        public HighlightUserSpan(int userId) {
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xff6182ac);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            ProfileNavigator.openProfile(widget.getContext(), userId);
        }
    }
}
