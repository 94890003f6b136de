package cn.fenbedex.talkmoment.topic.rank;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

/**
 * A group topic (id, text, display, size, subroot) and the groups ranked under it.
 */
public class RankedTopic {

    public int id;

    public String text;

    public String display;

    public int size;

    public String subroot;

    public ArrayList<FansGroupModel> items;
}
