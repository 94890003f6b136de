/*
 * A ViewPager whose pages are whatever views are appended through addPage, served from one shared
 * list by an inner adapter that uses each view as its own page key. All touch input is refused, so
 * pages change only when code sets the current item.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CardPagerView extends ViewPager {
    private CardPagerAdapter adapter;
    /**
     * Shared with the adapter: list order is page position, and the same view objects are reused
     * rather than recreated.
     */
    private ArrayList<View> pageViews = new ArrayList<>();

    public CardPagerView(@NonNull Context context) {
        super(context);
        adapter = new CardPagerAdapter();
        setAdapter(adapter);
        // Keeps up to two pages on each side of the current one attached.
        setOffscreenPageLimit(2);
    }

    private class CardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pv = pageViews.get(position);
            // Calling addView on a view that already has a parent throws, so an attached page is
            // left in place.
            if (pv.getParent()  == null) {
                container.addView(pv);
            }
            return pv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the page view itself as the key.
            return view == object;
        }

   }

    public void addPage(View page) {
        pageViews.add(page);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent means drags never swipe pages.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
