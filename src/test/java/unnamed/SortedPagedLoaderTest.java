package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.fenbedex.corelib.core.ResultCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages a SortedPagedLoader the way DataLoader and GroupUserLoader drive it. */
@RunWith(RobolectricTestRunner.class)
public class SortedPagedLoaderTest {

    static class Item implements FeedItem {
        final long sort;
        Item(long sort) { this.sort = sort; }
        public long getSortValue() { return sort; }
        public long getTime() { return sort; }
    }

    final List<Long> offsets = new ArrayList<>();
    final List<ArrayList<Item>> pages = new ArrayList<>();
    final List<String> events = new ArrayList<>();
    ResultCallback<ArrayList<Item>> pending;
    boolean descending;

    SortedPagedLoader<Item> loader() {
        SortedPagedLoader<Item> loader = new SortedPagedLoader<>();
        loader.setDataSource(new LoadMoreListener<Item>() {
            public void load(long offset, ResultCallback<ArrayList<Item>> callback) { offsets.add(offset); pending = callback; }
            public boolean loadFallback(long offset, ResultCallback<ArrayList<Item>> callback) { events.add("fallback " + offset); return false; }
            public boolean isDescending() { return descending; }
        });
        loader.addListener(new LoadCallback.ListChangeListener<Item>() {
            public void onListLoaded(ArrayList<Item> list) { pages.add(list); }
            public void onFirstLoad(boolean empty, boolean failed) { events.add("first " + empty + " " + failed); }
            public void onItemReceived(Item item) { }
        });
        return loader;
    }

    static ArrayList<Item> items(long... sorts) {
        ArrayList<Item> list = new ArrayList<>();
        for (long s : sorts) list.add(new Item(s));
        return list;
    }

    @Test
    public void pagesOlderSortedUntilAnEmptyPage() {
        SortedPagedLoader<Item> loader = loader();
        loader.loadMore();
        assertEquals(1, offsets.size());                 // cursor starts at "now"
        loader.loadMore();                                // ignored while the first is in flight
        assertEquals(1, offsets.size());

        pending.onResult(items(5, 9, 3));
        assertEquals(Arrays.asList(9L, 5L, 3L), sortsOf(pages.get(0)));
        assertEquals(Arrays.asList("first false false"), events);

        loader.loadMore();
        assertEquals(3L, (long) offsets.get(1));          // ascending cursor keeps the smallest
        pending.onResult(items());
        loader.loadMore();
        assertEquals(2, offsets.size());                  // the empty page marked the end
    }

    @Test
    public void descendingCursorAndFailureFallback() {
        descending = true;
        SortedPagedLoader<Item> loader = loader();
        loader.resetTo(-1);
        loader.loadMore();
        pending.onResult(items(4, 7));
        loader.loadMore();
        assertEquals(7L, (long) offsets.get(1));

        pending.onResult(null);                           // failure: fallback, then null published
        assertEquals("fallback 7", events.get(1));
        assertNull(pages.get(1));
        loader.loadMore();
        assertEquals(7L, (long) offsets.get(2));          // a retry asks for the same cursor
    }

    static List<Long> sortsOf(List<Item> list) {
        List<Long> out = new ArrayList<>();
        for (Item i : list) out.add(i.sort);
        return out;
    }
}
