/*
 * Pages through one fans group's card feed for the shared sorted paged loader. The data source
 * reports ascending order and has no fallback. Each load is delegated to FeedDataManager, and
 * unmatched cards are filtered out before results go back. Before the base class sorts a batch,
 * each card's sort key is set to its id.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.home.user.FeedDataManager;

import unnamed.FeedItem;
import unnamed.LoadMoreListener;
import unnamed.SortedPagedLoader;

public class FansGroupPageList extends SortedPagedLoader<CardFeed> {

    private String fansGroupId;

    FansGroupPageList(String fansGroupId) {
        this.fansGroupId = fansGroupId;

        setDataSource(new LoadMoreListener() {

            @Override
            public boolean isDescending() {
                // Tells the loader that pages come in ascending order.
                return false;
            }

            @Override
            public void load(long offset, ResultCallback callback) {

                // The offset sent to the feed request is one less than the loader's offset; for
                // example, a load at 1 fetches with offset 0.
                FansGroupPageList.this.loadPage(offset - 1, callback);
            }

            @Override
            public boolean loadFallback(long offset, ResultCallback callback) {
                return false;
            }
        });
    }

    private void loadPage(long offset, final ResultCallback callback) {

        FeedDataManager.getInstance().loadFansGroupFeeds(fansGroupId, offset, new FeedDataManager.FeedCallback() {
            @Override
            public void onSuccess(ArrayList<CardFeed> list, long totalCount) {
                // Cards that filterMatched rejects are dropped before the page reaches the loader,
                // and a failure is reported as a null result.
                ArrayList<CardFeed> ignoreNoneMatch = FeedDataManager.getInstance().filterMatched(list);
                callback.onResult(ignoreNoneMatch);
            }

            @Override
            public void onFailure(String message) {
                callback.onResult(null);
            }
        });

    }

    @Override
    protected void sortAndTrack(ArrayList<FeedItem> list) {
        for (FeedItem element : list) {
            if (element instanceof CardFeed) {
                CardFeed cardFeed = (CardFeed) element;
                // The sortKey is overwritten with the card's id before the base sort runs, so
                // order follows ids. Items that are not CardFeed keep their key.
                cardFeed.sortKey = cardFeed.id;
            }
        }
        super.sortAndTrack(list);
    }

    @Override
    protected long currentTime() {
        // Gives the base loader the largest long value as its current time.
        return Long.MAX_VALUE;
    }

}
