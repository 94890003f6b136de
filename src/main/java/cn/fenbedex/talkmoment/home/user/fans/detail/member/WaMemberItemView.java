/*
 * Adds nothing to its base and serves as the concrete member cell the grid creates for role 0
 * models.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.support.annotation.NonNull;

public class WaMemberItemView extends WaMemberItemShellBaseView {
    public WaMemberItemView(@NonNull Context context, MemberActionListener l) {
        super(context, l);
    }

}
