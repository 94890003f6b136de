package unnamed;

import java.util.ArrayList;

/**
 * Pictures picked for a purpose: the picker's type (post image, cover image ...) and the paths.
 */
public class SelectEvent {
    public int type;
    public ArrayList<String> images;

    public SelectEvent(int type, ArrayList<String> images) {
        this.type = type;
        this.images = images;
    }
}
