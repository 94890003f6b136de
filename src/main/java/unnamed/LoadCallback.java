package unnamed;

import java.util.ArrayList;

/**
 * The paged-loader contract and its listener.
 */
public interface LoadCallback {

    interface Loader<M> {

        void loadMore();

        void addListener(ListChangeListener<M> listener);

        void removeListener(ListChangeListener<M> listener);

        void reset();
    }

    interface ListChangeListener<M> {

        /** A loaded page, or null when the load failed. */
        void onListLoaded(ArrayList<M> list);

        /** Called for the first page only: whether it was empty and whether it failed. */
        void onFirstLoad(boolean empty, boolean failed);

        void onItemReceived(M item);
    }
}
