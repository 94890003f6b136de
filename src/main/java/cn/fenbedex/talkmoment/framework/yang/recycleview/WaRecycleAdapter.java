package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter of a WaRecycleView: holds the models, an optional header view before them and an
 * optional footer view after them. Positions given to the list methods count models only.
 */
public class WaRecycleAdapter<M, V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Iterable<M> {
    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000000;

    private final WaRecycleView<M> mRecycleView;
    private final ArrayList<M> mItems = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;
    private int mHeaderVersion;
    private int mFooterVersion;

    public WaRecycleAdapter(WaRecycleView<M> recycleView) {
        mRecycleView = recycleView;
    }

    void setHeaderView(View view) {
        if (mHeaderView == view) {
            return;
        }
        mHeaderView = view;
        mHeaderVersion++;
        notifyDataSetChanged();
    }

    void setFooterView(View view) {
        if (mFooterView == view) {
            return;
        }
        mFooterView = view;
        mFooterVersion++;
        notifyDataSetChanged();
    }

    View getFooterView() {
        return mFooterView;
    }

    private int headerCount() {
        return mHeaderView != null ? 1 : 0;
    }

    public int size() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public M get(int index) {
        return mItems.get(index);
    }

    public int indexOf(Object model) {
        return mItems.indexOf(model);
    }

    public void add(M model) {
        mItems.add(model);
        notifyItemInserted(headerCount() + mItems.size() - 1);
    }

    public void add(int index, M model) {
        mItems.add(index, model);
        notifyItemInserted(headerCount() + index);
    }

    public void addAll(Collection<? extends M> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        int start = mItems.size();
        mItems.addAll(models);
        notifyItemRangeInserted(headerCount() + start, models.size());
    }

    public M remove(int index) {
        M model = mItems.remove(index);
        notifyItemRemoved(headerCount() + index);
        return model;
    }

    public boolean remove(Object model) {
        int index = mItems.indexOf(model);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    /**
     * Moves a model that the adapter holds to another index.
     */
    public void updatePosition(M model, int index) {
        int from = mItems.indexOf(model);
        if (from < 0) {
            return;
        }
        mItems.remove(from);
        mItems.add(Math.min(index, mItems.size()), model);
        notifyDataSetChanged();
    }

    public void replaceWith(List<? extends M> models) {
        mItems.clear();
        if (models != null) {
            mItems.addAll(models);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public Iterator<M> iterator() {
        return mItems.iterator();
    }

    @Override
    public int getItemCount() {
        return headerCount() + mItems.size() + (mFooterView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER - mHeaderVersion;
        }
        int index = position - headerCount();
        if (index >= mItems.size()) {
            return TYPE_FOOTER - mFooterVersion;
        }
        return mRecycleView.getViewType(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType <= TYPE_FOOTER) {
            view = mFooterView;
        } else if (viewType <= TYPE_HEADER) {
            view = mHeaderView;
        } else {
            view = mRecycleView.getItemView(parent, viewType);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            boolean vertical = !(mRecycleView.getLayoutManager() instanceof LinearLayoutManager)
                    || ((LinearLayoutManager) mRecycleView.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL;
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = position - headerCount();
        if (!(holder.itemView instanceof WaBaseRecycleItem) || index < 0 || index >= mItems.size()) {
            return;
        }
        final WaBaseRecycleItem<M> item = (WaBaseRecycleItem<M>) holder.itemView;
        final M model = mItems.get(index);
        item.setModel(model);
        if (mRecycleView.getOnItemClickListener() != null) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WaRecycleView.OnItemClickListener listener = mRecycleView.getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(model, v);
                    }
                }
            });
        }
    }
}
