/*
 * Pages CardFeed items into the inherited sorted paged loader from one of several FeedDataManager
 * queries, chosen by an integer type. The constructor installs a LoadMoreListener whose load call
 * goes to loadPage, which turns the requested page into a request and hands the result list, or
 * null on failure, back through the ResultCallback. For most types a successful load also reports
 * a page total through LoadCallback. Every success increments the shared pageCount, which the
 * search type uses as its page index and reset clears. The overrides of currentTime and
 * sortAndTrack set a per-type time value and sort key before the superclass sorts.
 */
package cn.fenbedex.talkmoment.home.user;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;

import unnamed.FeedItem;
import unnamed.LoadMoreListener;
import unnamed.SortedPagedLoader;

public class DataLoader extends SortedPagedLoader<CardFeed> {
    /**
     * Counts successful loads of any type since construction or the last reset. Failures leave it
     * unchanged.
     */
    private int pageCount = 0;
    /**
     * Set only through setKeyword and read only by the type 2 search, where it is passed as the
     * last argument.
     */
    private String keyword = null;
    /**
     * Read by isDescending, currentTime and sortAndTrack. setType changes it later, but the source
     * that loadPage queries stays fixed by the type captured in the constructor.
     */
    private int type;

    /**
     * Receives the page total after a successful load, for every type except -1, 0 and 2.
     */
    public interface LoadCallback {
        void onLoaded(long page);
    }

    /**
     * Type 2 turns on paging mode at once, which sets the inherited skipSort flag. The pageSize,
     * keyword and callback arguments are captured by the listener and used for every later load.
     */
    public DataLoader(final int type, final int pageSize, final String keyword, final LoadCallback callback) {
        this.type = type;
        if(this.type == 2){
            setPagingEnabled(true);
        }
        setDataSource(new LoadMoreListener() {
            @Override
            public void load(long page, ResultCallback resultCallback) {
                // Passes the constructor's type and keyword, not the current fields, so setType
                // and setKeyword do not change which query runs here.
                loadPage(type, page, pageSize, keyword, resultCallback, callback);
            }

            @Override
            public boolean isDescending() {
                // Reads the field, so after setType(10) this reports descending even though
                // loadPage still runs the constructor's query.
                return DataLoader.this.type == 10;
            }

            @Override
            public boolean loadFallback(long offset, ResultCallback resultCallback) {
                // Returns false, so no fallback load is offered for any offset.
                return false;
            }
        });
    }

    /**
     * Changes the value the search passes as its last argument. The keyword tested for emptiness,
     * and passed first, is still the constructor's.
     */
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    /**
     * Issues at most one asynchronous request. On success it passes the list to resultCallback
     * before any other work. On failure it passes null and neither notifies callback nor counts
     * the page. A type outside -1 to 11 issues no request and calls neither callback.
     */
    private void loadPage(int type, long page, int pageSize, String keyword, final ResultCallback resultCallback, final LoadCallback callback) {
        // type 10 pages forward, every other type pages backward
        long p = type == 10 ? page + 1 : page - 1;
        // Types -1 and 0 deliver the list and count it, but never call LoadCallback.
        if (type == -1) {
            FeedDataManager.getInstance().loadRecentFeeds(p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 0) {
            FeedDataManager.getInstance().loadLatestFeeds(p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 1) {
            // Types 1 and 3 are the only queries that receive pageSize.
            FeedDataManager.getInstance().loadLikedFeeds(pageSize, p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                // The reported total is never below the number of items just
                                // received. For example, a server total of 1 with 20 items reports
                                // 20. With a null or empty list the server total is passed through
                                // unchanged.
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 2) {
            // If the constructor keyword is empty, no request is made and neither resultCallback
            // nor callback is invoked.
            if (keyword.equals("")) {
                return;
            }
            // The page argument is pageCount rather than p, so successive successful searches ask
            // for 0, 1, 2 and so on until reset sets it back to 0.
            FeedDataManager.getInstance().searchFeeds(keyword, pageCount,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    }, this.keyword);
        } else if (type == 3) {
            FeedDataManager.getInstance().loadUserFeeds(pageSize, p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 4) {
            // This branch and the ones for types 5, 6, 7, 9, 10 and 11 pass the constructor's
            // keyword to the query along with p.
            FeedDataManager.getInstance().loadGroupFeeds(keyword, p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 5) {
            FeedDataManager.getInstance().loadFriendFeeds(keyword, p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 6) {
            FeedDataManager.getInstance().loadUserFriendFeeds(keyword, p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        }else if (type == 7) {
            FeedDataManager.getInstance().loadUserGroupFeeds(keyword, p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 8) {
            // Type 8 queries by p alone, with no keyword or page size.
            FeedDataManager.getInstance().loadPostedFeeds(p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 9) {
            FeedDataManager.getInstance().loadFansGroupFeeds(keyword, p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 10) {
            FeedDataManager.getInstance().loadFollowingFeeds(keyword, p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        } else if (type == 11) {
            FeedDataManager.getInstance().loadFollowingStreamFeeds(keyword, p,
                    new FeedDataManager.FeedCallback() {
                        @Override
                        public void onSuccess(ArrayList<CardFeed> result, long totalPage) {
                            resultCallback.onResult(result);
                            if(result != null && !result.isEmpty()){
                                totalPage = Math.max(totalPage, result.size());
                            }
                            callback.onLoaded(totalPage);
                            pageCount++;
                        }

                        @Override
                        public void onFailure(String msg) {
                            resultCallback.onResult(null);
                        }
                    });
        }
    }

    @Override
    public void reset() {
        // pageCount is cleared here, so a search starts again from its first page index.
        pageCount = 0;
        super.reset();
    }

    @Override
    protected long currentTime() {
        // For these six types, Long.MAX_VALUE is returned in place of the superclass time.
        if(type == 3 ||
                type == 4 ||
                type == 5 ||
                type == 6 ||
                type == 7 ||
                type == 9){
            return Long.MAX_VALUE;
        }
        // Types 10 and 11 return -1. Every other type falls through to the superclass value.
        if(type == 10 || type == 11){
            return -1;
        }
        return super.currentTime();
    }

    @Override
    protected void sortAndTrack(ArrayList<FeedItem> list) {
        // A null list skips all key assignment but is still handed to the superclass.
        if(list != null){
            if(type == 3 ||
                type == 4 ||
                type == 5 ||
                type == 6 ||
                type == 7
                    ){
                for(FeedItem item : list){
                    // Items that are not CardFeed keep their existing sortKey for types 3 to 7.
                    if(item instanceof CardFeed) {
                        CardFeed cardFeed = (CardFeed) item;
                        cardFeed.sortKey = cardFeed.rank;
                    }
                }
            }else if(type == 9){
                for(FeedItem item : list){
                    // For type 9 every item is cast to CardFeed and keyed by its fans group status
                    // timestamp. For type 10 every item is keyed by its content timestamp. All
                    // other types keep whatever sortKey the items already carry.
                    CardFeed cardFeed = (CardFeed) item;
                    cardFeed.sortKey = (cardFeed.talkModel.getmFansGroupStatus().getTimestamp());
                }

            } else if(type == 10) {
                for(FeedItem item : list){
                    CardFeed cardFeed = (CardFeed) item;
                    cardFeed.sortKey = (cardFeed.content.timestamp);
                }

            }
        }

        // Runs after the keys are set, so the superclass sorts on the values assigned above.
        super.sortAndTrack(list);
    }

    public int getPageCount(){
        return pageCount;
    }

    /**
     * Affects only sort order, isDescending and currentTime. The query choice in loadPage is not
     * changed.
     */
    public void setType(int type){
        this.type = type;
    }

    /**
     * Only sets the inherited skipSort flag. The constructor calls it with true for type 2.
     */
    public void setPagingEnabled(boolean enable) {
        skipSort = enable;
    }
}
