package unnamed;

/**
 * An item that SortedPagedLoader orders and pages by its sort value.
 */
public interface FeedItem {

    long getSortValue();

    long getTime();
}
