/*
 * A pager for FeedItems whose cursor is a sort value rather than an item count. When the cursor is
 * 0, loadMore first sets it to the current time. Each non-null page moves the cursor to the page's
 * extreme sort value (highest if the source is descending, lowest otherwise). The page is then
 * reordered by descending sort value unless skipSort is set, and listeners are notified. A null
 * page triggers the source's loadFallback, whose result is published unsorted without moving the
 * cursor. Stale responses are dropped by comparing each request's start time with lastRequestTime,
 * which resetTo and clearListeners also bump.
 */
package unnamed;

import cn.fenbedex.corelib.core.ResultCallback;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 以排序值作为增量的加载器
 */

public class SortedPagedLoader<M extends FeedItem> implements LoadCallback.Loader<M> {
    protected LoadMoreListener<M> dataSource;
    protected boolean ready = true;
    protected boolean reachedEnd = false;
    protected boolean refreshing = false;
    /**
     * 0 means unset; loadMore swaps it for currentTime() before the first request.
     */
    protected long offset;
    protected boolean firstPage = true;

    /**
     * Start time of the newest request; a callback carrying any other time is ignored.
     */
    private long lastRequestTime;
    protected ArrayList<LoadCallback.ListChangeListener> listeners = new ArrayList<>();

    /**
     * When true, pages keep the data source's order, but the cursor is still moved.
     */
    protected boolean skipSort;

    @Override
    public void loadMore() {
        if (!ready){
            return;
        }

        if (reachedEnd && !refreshing){
            return;
        }

        // Cleared before the request. Each completion path sets it back except a stale response,
        // which leaves that to the newer request.
        ready = false;

        if (offset == 0){
            offset = currentTime();
        }

        loadFrom(System.currentTimeMillis());
    }

    public boolean isReady(){
        return ready;
    }

    public void markReachedEnd(boolean state){
        reachedEnd = state;
    }

    /**
     * Bumping lastRequestTime makes any pending response stale. Re-arming ready lets the next
     * loadMore use the new offset at once.
     */
    public void resetTo(long offset){
        this.offset = offset;
        lastRequestTime = System.currentTimeMillis();
        ready = true;
    }

    /**
     * 当使用offset进行排序，且offset=0时，此方法将会被调用以获取当前时间
     * @return 当前时间
     */
    protected long currentTime() {
        return System.currentTimeMillis();
    }

    private void loadFrom(final long time) {
        lastRequestTime = time;
        if (dataSource == null){
            ready = true;
            return;
        }

        dataSource.load(offset, new ResultCallback<ArrayList<M>>() {
            @Override
            public void onResult(ArrayList<M> t) {
                if (lastRequestTime != time){
                    return;
                }

                if (t == null){
                    // A false return means no fallback was started, so the failure is published
                    // directly. On true, the inner callback restores ready and publishes.
                    if (!dataSource.loadFallback(offset, new ResultCallback<ArrayList<M>>() {
                        @Override
                        public void onResult(ArrayList<M> t) {
                            ready = true;
                            if (t == null){
                                publishResult(null);
                                return;
                            }

                            // Fallback pages skip sortAndTrack, so the cursor and reachedEnd stay
                            // unchanged.
                            publishResult((ArrayList) t);
                        }
                    })){

                        ready = true;
                        publishResult(null);
                    }

                    return;
                }

                sortAndTrack((ArrayList) t);
                publishResult((ArrayList) t);

                ready = true;
                // An empty page marks the end; loadMore then does nothing until reset,
                // markReachedEnd(false) or refreshing.
                if (t.isEmpty()) {
                    reachedEnd = true;
                }
            }
        });
    }

    private void publishResult(ArrayList<FeedItem> t) {
        notifyListeners(t);
    }

    private void notifyListeners(ArrayList<FeedItem> t) {
        for (LoadCallback.ListChangeListener listener : listeners){
            if (listener == null){
                continue;
            }

            listener.onListLoaded(t);

            if (firstPage){
                listener.onFirstLoad(t == null || t.isEmpty(), t == null);
            }
        }

        if (t != null){
            firstPage = false;
        }
    }

    @Override
    public void addListener(LoadCallback.ListChangeListener listener) {
        if (listeners.contains(listener)) return;

        listeners.add(listener);
    }

    @Override
    public void removeListener(LoadCallback.ListChangeListener listener) {
        listeners.remove(listener);
    }

    public void setDataSource(LoadMoreListener dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Descending keeps the larger value (offset 100 with sort value 150 gives 150); ascending
     * keeps the smaller (150 with 100 gives 100).
     */
    private void updateOffset(long sortValue){
        if (!isDescending()){
            offset = Math.min(sortValue, offset);
        } else {
            offset = Math.max(sortValue, offset);
        }
    }

    @Override
    public void reset() {
        offset = 0;
        ready = true;
        reachedEnd = false;
        firstPage = true;
    }

    public void clearListeners() {
        listeners.clear();
        // Also makes any pending response stale so it cannot reach listeners added later. ready is
        // not restored here, so loadMore stays blocked until reset or resetTo.
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * Pushes one item to the onItemReceived of each non-null listener.
     */
    protected void dispatchItem(FeedItem item){
        for (LoadCallback.ListChangeListener listener : listeners){
            if (listener == null){
                continue;
            }

            listener.onItemReceived(item);
        }
    }

    protected void sortAndTrack(ArrayList<FeedItem> list){
        if (list == null || list.size() == 0){
            return;
        }

        if (list.size() == 1){
            updateOffset(list.get(0).getSortValue());
        }

        // Example: sort values 5, 9 and 7 give 9 when descending and 5 when ascending. That
        // extreme then goes through updateOffset.
        long sortValue = list.get(0).getSortValue(); //初始值设为队列的第一个元素
        for (int i=0; i<list.size(); i++){
            FeedItem item = list.get(i);
            if (isDescending()){
                sortValue = Math.max(sortValue, item.getSortValue());
            } else {
                sortValue = Math.min(sortValue, item.getSortValue());
            }
        }
        updateOffset(sortValue);

        if (skipSort){
            return;
        }

        Collections.sort(list, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem o1, FeedItem o2) {
                return compareBySortValue(o1, o2);
            }

            // 降序排列
            public int compareBySortValue(FeedItem o1, FeedItem o2) {
                // Larger sort values come first: a smaller o1 returns 1, so it sorts after o2.
                if (o1.getSortValue() == o2.getSortValue()){
                    return 0;
                }

                return o1.getSortValue() - o2.getSortValue() < 0 ? 1 : -1;
            }
        });
    }

    /**
     * Direction comes from the data source and governs both the extreme-value scan and the cursor
     * update. The sort itself is always descending.
     */
    protected boolean isDescending(){
        return dataSource.isDescending();
    }
}
