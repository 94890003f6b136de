package cn.fenbedex.talkmoment.home.user;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * An occupation of the career list: {id, name, type_tag, tag_color}. Two models are equal when
 * their ids are.
 */
public class WaOccupationModel {
    private final int id;
    private final String name;
    private final String typeTag;
    private final String tagColor;
    private boolean selected;

    public WaOccupationModel(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        typeTag = json.optString("type_tag");
        tagColor = json.optString("tag_color");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTypeTag() {
        return typeTag;
    }

    /** The tag colour, "#RRGGBB" or a number; grey when it has neither form. */
    public int getTagColor() {
        try {
            return tagColor.startsWith("#") ? Color.parseColor(tagColor) : (int) Long.parseLong(tagColor);
        } catch (RuntimeException e) {
            return 0xFFB0B0B0;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WaOccupationModel && ((WaOccupationModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
