package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * One row of a WaRecycleView: a view group bound to one model. setModel() stores the model and
 * calls onModelChanged(), where the subclass fills its views.
 */
public abstract class WaBaseRecycleItem<M> extends ViewGroup {

    public M mModel;

    public WaBaseRecycleItem(Context context) {
        super(context);
    }

    public void setModel(M model) {
        mModel = model;
        onModelChanged(model);
    }

    public M getModel() {
        return mModel;
    }

    protected abstract void onModelChanged(M model);

    /**
     * Called when the row leaves the list for good; subclasses free images and players.
     */
    public void release() {
    }
}
