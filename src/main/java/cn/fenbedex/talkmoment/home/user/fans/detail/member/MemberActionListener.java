package cn.fenbedex.talkmoment.home.user.fans.detail.member;

/**
 * Actions from member grid cells: 0 slot tapped (data = role), 1 avatar tapped (data = uid),
 * 2 long press (data = uid).
 */
public interface MemberActionListener {

    void onAction(int action, Object data);
}
