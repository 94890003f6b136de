package cn.fenbedex.talkmoment.home.user;

import cn.fenbedex.talkmoment.framework.yang.json.JsonKey;
import cn.fenbedex.talkmoment.framework.yang.json.WaJSONModel;

/**
 * One badge of a user (/badge/user/list entry): its name picks the icon of a WaBadgeItemView.
 */
public class WaBadgeModel extends WaJSONModel {

    @JsonKey(key = "name")
    public String mName;

    public String getName() {
        return mName;
    }
}
