package cn.fenbedex.talkmoment.group;

import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

/**
 * What a post list tells its cards (the flags) and hears from them (onAction: 1 share, 15 comment,
 * 17/19 delete, 18 remove row, 20 score, 21 report, 22 pin, 23 essence, 24 favourite, 25 author,
 * 26 block group, 27 edit, 28 drop row).
 */
public abstract class CardActionListener {
    public boolean isGroupMode;
    public boolean isProfilePage;
    public boolean hideSeparator;
    public boolean hideCreator;
    public boolean hasLeftInset;
    public boolean showTypeTag;
    public boolean isCombination;
    public boolean didJoin;
    public boolean isAuditor;
    public boolean isMoment;
    public boolean needAudit;
    public boolean simpleMode;
    public boolean singleMode;
    public boolean editDisabled;
    public boolean inGroupPage;
    public boolean allowActions;
    public boolean pinned;
    public FansGroupModel groupModel;

    public abstract void onAction(int action, Object data);
}
