package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.home.user.profile.ProfileNavigator;

/**
 * A popup card with a user's name and description ({uid, name, desc}); a tap opens the profile.
 */
public class UserCardView extends LinearLayout {

    public UserCardView(Context context, final JSONObject user) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        int padding = DisplayUtil.dpToPx(16);
        setPadding(padding, padding, padding, padding);

        TextView nameView = new TextView(context);
        nameView.setTextSize(18);
        nameView.setTextColor(0xFF424242);
        nameView.setText(user.optString("name"));
        addView(nameView);

        TextView descView = new TextView(context);
        descView.setTextSize(14);
        descView.setTextColor(0xFF808080);
        descView.setText(user.optString("desc"));
        addView(descView);

        setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AppContext.getInstance().dismissPopup();
                ProfileNavigator.openProfile(getContext(), user.optInt("uid"));
            }
        });
    }
}
