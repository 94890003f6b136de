package unnamed;

import cn.fenbedex.talkmoment.R;

/**
 * What a StateLayout shows in its empty state, and how its loading state looks.
 */
public class StatusConfig {
    public int iconRes = R.drawable.update;
    public String message = "";
    public int paddingTop;
    public boolean showEmpty = true;
    public boolean showAction = true;
    public boolean translucentLoading;
}
