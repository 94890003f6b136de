package unnamed;

import cn.fenbedex.corelib.core.ResultCallback;

import java.util.ArrayList;

/**
 * The data source of PagedLoader and SortedPagedLoader. load answers one page from the cursor
 * (null on failure). After a failure loadFallback may answer instead; it returns false when it
 * has nothing. isDescending tells SortedPagedLoader to move the cursor to the largest sort value
 * instead of the smallest.
 */
public interface LoadMoreListener<M> {

    void load(long offset, ResultCallback<ArrayList<M>> callback);

    boolean loadFallback(long offset, ResultCallback<ArrayList<M>> callback);

    boolean isDescending();
}
