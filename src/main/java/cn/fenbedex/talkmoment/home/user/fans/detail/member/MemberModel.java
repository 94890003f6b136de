package cn.fenbedex.talkmoment.home.user.fans.detail.member;

/**
 * One cell of a member grid. role 0 is a member, 1 an open admin slot, 2 the waiting slot;
 * superFlag marks the first admin.
 */
public class MemberModel {

    public int userId;

    public String avatar;

    public String nickName;

    public int role;

    public boolean superFlag;
}
