package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView with a vertical linear layout, an adapter of models (getAdapter()) and optional
 * header and footer views. Subclasses create the row views.
 */
public abstract class WaRecycleView<M> extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(Object model, View view);
    }

    protected WaRecycleAdapter<M, WaBaseRecycleItem<M>> mAdapter;
    private OnItemClickListener mOnItemClickListener;

    public WaRecycleView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new WaRecycleAdapter<>(this);
        setAdapter(mAdapter);
    }

    protected abstract WaBaseRecycleItem<M> getItemView(ViewGroup parent, int viewType);

    protected int getViewType(int position) {
        return 0;
    }

    @Override
    public WaRecycleAdapter<M, WaBaseRecycleItem<M>> getAdapter() {
        return mAdapter;
    }

    public void setOrientation(int orientation) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).setOrientation(orientation);
        }
    }

    public void setHeaderView(View view) {
        mAdapter.setHeaderView(view);
    }

    public void setFooterView(View view) {
        mAdapter.setFooterView(view);
    }

    public boolean hasFooterView() {
        return mAdapter.getFooterView() != null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        mAdapter.notifyDataSetChanged();
    }

    OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Releases every row on screen (images, players).
     */
    public void release() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WaBaseRecycleItem) {
                ((WaBaseRecycleItem) child).release();
            }
        }
    }
}
