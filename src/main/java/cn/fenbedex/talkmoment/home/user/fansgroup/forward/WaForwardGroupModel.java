package cn.fenbedex.talkmoment.home.user.fansgroup.forward;

import cn.fenbedex.talkmoment.framework.yang.json.JsonKey;

/**
 * A group a card was forwarded to (an entry of the card's forward_groups).
 */
public class WaForwardGroupModel {

    @JsonKey(key = "group")
    public String group;

    @JsonKey(key = "name")
    public String name;

    @JsonKey(key = "avatar")
    public String avatar;
}
