package cn.fenbedex.talkmoment.home.user.fansgroup;

/**
 * How a group page opens: the tab to select first, whether to refetch the group, and the page type
 * (2 = opened for its topics).
 */
public class FansGroupConfig {

    public int type;

    public int index;

    public boolean reloadOnChange;
}
