package cn.fenbedex.talkmoment.topic.rank;

/**
 * A lottery prize or prize shard: its kind (type) and place (order) in the wheel, texts, images,
 * and how many shards the user owns of the number required.
 */
public class PrizeItem {

    public int uid;

    public String type;

    public int order;

    public String name;

    public String descr;

    public String icon;

    public String chipIcon;

    public String color;

    public int owned;

    public int required;
}
