package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Views floating above the pages; release detaches them all.
 */
public class FloatingViewManager {

    private static final List<View> sViews = new ArrayList<>();

    public static void release() {
        for (View view : sViews) {
            DisplayUtil.detachFromParent(view);
        }
        sViews.clear();
    }
}
