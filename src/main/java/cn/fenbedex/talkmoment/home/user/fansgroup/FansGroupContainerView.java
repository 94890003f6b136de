/*
 * Hosts a single FansGroupView3 for one group and rebuilds it whenever FansGroupManager reports a
 * name change. The constructor registers this view as that manager's listener, and detaching from
 * the window unregisters it. bind stores the group and config so onResult can rebuild later with
 * the same inputs.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback;

public class FansGroupContainerView extends FrameLayout implements ResultCallback {

    private FansGroupModel group;

    private FansGroupConfig listener;

    private FansGroupView3 detailView;


    public FansGroupContainerView(@NonNull Context context) {
        super(context);
        FansGroupManager.getInstance().addNameChangeListener(this);
    }

    public void bind(boolean isFansGroup, FansGroupModel group, FansGroupConfig listener) {
        this.group = group;
        this.listener = listener;

        detailView = new FansGroupView3(getContext(), group, isFansGroup).setConfig(listener);

        removeAllViews();
        addView(detailView);
    }

    /**
     * Requires a prior bind, because detailView is only created there.
     */
    public boolean hasContent() {
        return detailView.canExitEdit();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FansGroupManager.getInstance().removeNameChangeListener(this);
    }

    @Override
    public void onResult(Object result) {
        // Callbacks that arrive before the first bind are ignored, since there is no group to
        // rebuild yet.
        if (group == null) return;

        FansGroupManager groupManager = FansGroupManager.getInstance();

        boolean isFavorite = groupManager.isFavorite(group.groupId);

        // The manager's current favorite state for the group replaces the flag given to the
        // earlier bind.
        bind(isFavorite, group, listener);
    }
}
