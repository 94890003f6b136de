/*
 * An offset-based pager that asks a LoadMoreListener for the next page and forwards each result to
 * registered listeners. loadMore uses the ready flag so only one request runs at a time, and stops
 * once an empty page sets reachedEnd. Each successful callback advances the offset by the page
 * size. Every request is tagged with its start time, and a response from an older request is
 * dropped. reset rewinds the offset and re-arms the first-page notification.
 */
package unnamed;

import cn.fenbedex.corelib.core.ResultCallback;
import java.util.ArrayList;

public class PagedLoader<M> implements LoadCallback.Loader<M> {
    protected LoadMoreListener<M> dataSource;
    /**
     * False while a request is pending; every completion path of the current request sets it back,
     * including a missing data source.
     */
    protected boolean ready = true;
    protected boolean reachedEnd = false;
    /**
     * When true, loadMore keeps loading past reachedEnd.
     */
    protected boolean refreshing = false;
    /**
     * -1 means not started; the first loadMore replaces it with startOffset().
     */
    protected long offset = -1;

    private long requestTime;

    protected boolean firstPage = true;

    protected ArrayList<LoadCallback.ListChangeListener<M>> listeners = new ArrayList<>();

    @Override
    public void loadMore() {
        if (!ready){
            return;
        }

        if (reachedEnd && !refreshing){
            return;
        }

        ready = false;

        if (offset == -1){
            offset = startOffset();
        }

        loadFrom(System.currentTimeMillis());

    }

    private void loadFrom(final long time) {
        requestTime = time;
        if (dataSource == null){
            ready = true;
            return;
        }

        dataSource.load(offset, new ResultCallback<ArrayList<M>>() {
            @Override
            public void onResult(ArrayList<M> t) {
                // A newer loadFrom has replaced requestTime, so this response is stale; ready is
                // left for the newer request to restore.
                if (requestTime != time){
                    return;
                }

                // A null page counts as a failure. Listeners get null, while offset and reachedEnd
                // stay as they were, so the next call retries the same offset.
                if (t == null){
                    publishResult(null);
                    ready = true;
                    return;
                }

                advanceOffset(t);

                publishResult(t);

                ready = true;
                if (t.isEmpty()) {
                    reachedEnd = true;
                }
            }
        });
    }

    private void advanceOffset(ArrayList<M> t) {
        // Example: offset 20 and a 10-item page give offset 30 for the next request.
        offset += t.size();
    }

    private void publishResult(ArrayList<M> t) {
        notifyListeners(t);
    }

    private void notifyListeners(ArrayList<M> t) {
        for (LoadCallback.ListChangeListener<M> listener : listeners){
            if (listener == null){
                continue;
            }

            listener.onListLoaded(t);

            if (firstPage){
                // The arguments are (empty, failed); a null page reports both as true.
                listener.onFirstLoad(t == null || t.isEmpty(), t == null);
            }
        }

        // Only a non-null page ends the first-page phase, so a failed first load fires onFirstLoad
        // again on retry.
        if (t != null){
            firstPage = false;
        }
    }

    @Override
    public void addListener(LoadCallback.ListChangeListener<M> listener) {
        // Duplicate registrations are ignored, so each listener hears each page once.
        if (listeners.contains(listener)) return;

        listeners.add(listener);
    }

    @Override
    public void removeListener(LoadCallback.ListChangeListener<M> listener) {
        listeners.remove(listener);
    }

    public void setDataSource(LoadMoreListener<M> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void reset() {
        // Rewinds to 0 rather than -1, so startOffset is not consulted again after a reset.
        offset = 0;
        ready = true;
        reachedEnd = false;
        firstPage = true;
    }

    protected long startOffset(){
        return 0;
    }
}
