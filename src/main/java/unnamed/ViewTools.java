/*
 * Static helpers for bubble styling and for searching a view tree. The style methods map integer
 * indices to text colours and background drawables, and unknown values fall back to the same
 * result as style 0. Each find method replaces a shared static list and then calls its recursive
 * collect method, which appends matches depth-first and does not search inside a match. The text
 * helpers work as a set: getTextAroundPoint takes a five-character window around a touched
 * character, getPointOfText finds that window again, and countMatchesBefore and
 * findTextViewByCount convert between a view and an occurrence count across a list of views. The
 * hit helpers walk the tree and convert a point into each child's coordinates.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewTools {
    /**
     * Result lists shared by the find/collect pairs; each find call assigns a fresh list, so lists
     * returned earlier are not changed by later searches.
     */
    static private ArrayList<TextView> textViews;
    static private ArrayList<ImageView> imageViews;
    static private ArrayList<View> views;
    static private ArrayList<HitResult> hits;
    static private ArrayList<WaGroupStreamCombinationCard> cards;

    /**
     * Indices 0 to 6 each have their own colour; any other value gets the same colour as 0.
     */
    static public void applyTextColor(TextView tv, int colorStyle) {
        switch (colorStyle) {
            case 0:
                tv.setTextColor(0xFFFFFFFF);
                break;
            case 1:
                tv.setTextColor(0xFFFFC645);
                break;
            case 2:
                tv.setTextColor(0xFF7EFF00);
                break;
            case 3:
                tv.setTextColor(0xFFFFBBD2);
                break;
            case 4:
                tv.setTextColor(0xFFE6F100);
                break;
            case 5:
                tv.setTextColor(0xFF00FFF6);
                break;
            case 6:
                tv.setTextColor(0xFF1F282D);
                break;
            default:
                tv.setTextColor(0xFFFFFFFF);
                break;
        }
    }

    /**
     * Indices 0 to 7 select danmu_bg_0 to danmu_bg_7; any other value uses danmu_bg_0.
     */
    static public void applyBackground(View view, int styleIndex) {
        switch (styleIndex) {
            case 0:
                view.setBackgroundResource(R.drawable.danmu_bg_0);
                break;
            case 1:
                view.setBackgroundResource(R.drawable.danmu_bg_1);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.danmu_bg_2);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.danmu_bg_3);
                break;
            case 4:
                view.setBackgroundResource(R.drawable.danmu_bg_4);
                break;
            case 5:
                view.setBackgroundResource(R.drawable.danmu_bg_5);
                break;
            case 6:
                view.setBackgroundResource(R.drawable.danmu_bg_6);
                break;
            case 7:
                view.setBackgroundResource(R.drawable.danmu_bg_7);
                break;
            default:
                view.setBackgroundResource(R.drawable.danmu_bg_0);
                break;
        }
    }

    static public ArrayList<TextView> findTextViews(View root) {
        textViews = new ArrayList<>();
        collectTextViews(root);
        return textViews;
    }

    /**
     * Requires textViews to have been set by findTextViews, and appends to that list; the same
     * holds for each collect method and its find partner.
     */
    static public void collectTextViews(View root) {
        if (root instanceof TextView) {
            textViews.add((TextView) root);
            return;
        }
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            collectTextViews(group.getChildAt(i));
        }
    }

    static public ArrayList<ImageView> findImageViews(View root) {
        imageViews = new ArrayList<>();
        collectImageViews(root);
        return imageViews;
    }

    static public void collectImageViews(View root) {
        if (root instanceof ImageView) {
            imageViews.add((ImageView) root);
            return;
        }
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            collectImageViews(group.getChildAt(i));
        }
    }

    static public ArrayList<WaGroupStreamCombinationCard> findCards(View root) {
        cards = new ArrayList<>();
        collectCards(root);
        return cards;
    }

    static public void collectCards(View root) {
        // A matching card is not searched further, so cards nested inside a card are not returned.
        if (root instanceof WaGroupStreamCombinationCard) {
            cards.add((WaGroupStreamCombinationCard) root);
            return;
        }
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            collectCards(group.getChildAt(i));
        }
    }

    /**
     * Returns the first match in depth-first pre-order, or null when there is none; the cast holds
     * because only instances of seekClass are collected.
     */
    static public <T> T findFirstOfClass(View root, Class<T> seekClass) {
        ArrayList<View> result = findAllOfClass(root, seekClass);
        if (result.size() == 0) {
            return null;
        }
        return seekClass.cast(result.get(0));
    }

    static public ArrayList<View> findAllOfClass(View root, Class seekClass) {
        views = new ArrayList<>();
        collectOfClass(root, seekClass);
        return views;
    }

    static public void collectOfClass(View root, Class seekClass) {
        // isInstance also matches subclasses, and the descendants of a matching ViewGroup are
        // skipped.
        if (seekClass.isInstance(root)) {
            views.add(root);
            return;
        }
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            collectOfClass(group.getChildAt(i), seekClass);
        }
    }

    static public ArrayList<View> findAllOfClasses(View root, Class[] seekClasses) {
        views = new ArrayList<>();
        collectOfClasses(root, seekClasses);
        return views;
    }

    static public void collectOfClasses(View root, Class[] seekClasses) {
        // The first class in the array that matches adds the view and returns, so a view matching
        // several classes is added only once.
        for (int i = 0; i < seekClasses.length; i++) {
            if (seekClasses[i].isInstance(root)) {
                views.add(root);
                return;
            }
        }
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            collectOfClasses(group.getChildAt(i), seekClasses);
        }
    }

    /**
     * Returns the characters at offsets offset-2 to offset+2, with a newline for each position
     * outside the text; for example, touching the first character of "abc" gives two newlines
     * followed by "abc". Empty text makes getOffsetAt return -1, so the result is null.
     */
    static public String getTextAroundPoint(TextView tv, int x, int y) {
        int offset = getOffsetAt(tv, x, y);
        if (offset < 0) {
            return null;
        }
        String rep = "";
        String text = tv.getText().toString();
        for (int i = offset - 2; i <= offset + 2; i++) {
            if (i < 0 || i >= text.length()) {
                rep = rep + "\n";
                continue;
            }
            rep = rep + text.substring(i, i + 1);
        }
        return rep;
    }

    /**
     * Requires a laid-out TextView; an offset past the end, such as one at the trailing edge of
     * the last character, is pulled back to the last character index.
     */
    static private int getOffsetAt(TextView tv, int x, int y) {
        Layout layout = tv.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        if (offset >= tv.getText().length()) {
            offset = tv.getText().length() - 1;
        }
        return offset;
    }

    static public Point getPointOfText(TextView tv, String text) {
        if (text == null) {
            return null;
        }
        // Uses the same two-newline padding as getTextAroundPoint, so a window from there is found
        // at an index equal to its original centre offset: "\n\nabc" taken from "abc" is found at
        // 0, the offset of "a". If the window appears more than once, the first occurrence wins.
        String lineBreakAdded = "\n\n" + tv.getText().toString() + "\n\n";
        int pos = lineBreakAdded.indexOf(text);
        // An index at or past the text length cannot be a character offset, so it gives null.
        if (pos < 0 || pos >= tv.getText().toString().length()) {
            return null;
        }
        Layout layout = tv.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForOffset(pos);
        Rect bounds = new Rect();
        layout.getLineBounds(line, bounds);
        Point location = new Point();
        // x is the horizontal position of that offset and y is the top of its line, both in layout
        // coordinates.
        location.x = (int) layout.getPrimaryHorizontal(pos);
        location.y = bounds.top;
        return location;
    }

    /**
     * Walks the views in order, adding up the matches in each padded text, and returns the view
     * where the running total first reaches countDown; for example, counts 1, 0 and 2 with
     * countDown 3 pick the third view. Returns null if the total never reaches it, and the first
     * view when countDown is 0 or less.
     */
    static public TextView findTextViewByCount(ArrayList<TextView> textViews, String matchText, int countDown) {
        int count = 0;
        for (int i = 0; i < textViews.size(); i++) {
            String padded = "\n\n" + textViews.get(i).getText() + "\n\n";
            count += countOccurrences(padded, matchText);
            if (count >= countDown) {
                return textViews.get(i);
            }
        }
        return null;
    }

    /**
     * Adds up the matches in the views before `before`, then adds 1 for `before` itself and stops.
     * This gives a 1-based index that findTextViewByCount maps back to `before` whenever `before`
     * holds a match. If `before` is not in the list, the total over all views comes back without
     * the extra 1.
     */
    static public int countMatchesBefore(TextView before, ArrayList<TextView> textViews, String matchText) {
        if (matchText == null) {
            return -1;
        }
        int count = 0;
        for (int i = 0; i < textViews.size(); i++) {
            if (textViews.get(i) == before) {
                count++;
                break;
            }
            String padded = "\n\n" + textViews.get(i).getText() + "\n\n";
            count += countOccurrences(padded, matchText);
        }
        return count;
    }

    /**
     * Overlapping matches count separately because each search resumes one character after the
     * last match start: "aa" occurs twice in "aaa".
     */
    static public int countOccurrences(String haystack, String needle) {
        int count = 0;
        while (haystack.indexOf(needle) >= 0) {
            count++;
            haystack = haystack.substring(haystack.indexOf(needle) + 1);
        }
        return count;
    }

    /**
     * At each level, adds the parent's left/top minus its scroll plus the translation of the view
     * just below it, walking up until ancestor. The ancestor's own position and scroll are not
     * added, and the float translations are truncated to int at each += step.
     */
    static public Point getLocationInAncestor(View ancestor, View childView) {
        int x = childView.getLeft();
        int y = childView.getTop();
        View lastView = childView;
        ViewGroup current = (ViewGroup) childView.getParent();
        while (current != null && current != ancestor) {
            x += current.getLeft() - current.getScrollX() + lastView.getTranslationX();
            y += current.getTop() - current.getScrollY() + lastView.getTranslationY();
            lastView = current;
            current = (ViewGroup) current.getParent();
        }
        Point location = new Point();
        location.x = x;
        location.y = y;
        return location;
    }

    /**
     * Returns every seek-class view under the point, each with x and y in its own coordinates; a
     * point outside root's measured size gives an empty list, and points on the edges count as
     * inside.
     */
    static public ArrayList<HitResult> findHitsAt(View root, int x, int y, Class[] seekClass) {
        hits = new ArrayList<>();
        // x,y are relative to root
        if (y > root.getMeasuredHeight() || y < 0 || x > root.getMeasuredWidth() || x < 0) {
            return hits;
        }
        collectHits(root, x, y, seekClass);
        return hits;
    }

    /**
     * Descends only into children whose layout bounds contain the point, with the right and bottom
     * edges included, so overlapping children are all searched; a match is recorded without
     * searching its children.
     */
    static private void collectHits(View root, int x, int y, Class[] seekClasses) {
        for (int i = 0; i < seekClasses.length; i++) {
            if (seekClasses[i].isInstance(root)) {
                HitResult hr = new HitResult();
                hr.view = root;
                hr.x = x;
                hr.y = y;
                hits.add(hr);
                return;
            }
        }
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (x >= child.getLeft() && x <= child.getRight() && y >= child.getTop() && y <= child.getBottom()) {
                collectHits(child, x - child.getLeft(), y - child.getTop(), seekClasses);
            }
        }
    }

    /**
     * Collects every seek-class view with the point converted into its coordinates, inside or not.
     * It then picks the first view containing the point, or else the one with the smallest dx + dy
     * outside its bounds, with earlier views winning ties. offsetX/offsetY receive that distance
     * and x/y are clamped onto the view: a 100x50 view hit at (-10, 60) gives offsets (10, 10) and
     * point (0, 50). Returns null when no view matches.
     */
    static public HitResult findClosestHit(View root, int x, int y, Class[] seekClass) {
        hits = new ArrayList<>();
        collectHitsRelative(root, x, y, seekClass);
        // find the closest one
        Point point = new Point();
        HitResult closest = null;
        // Half of MAX_VALUE, so that adding the two starting values in the comparison below cannot
        // overflow.
        int shortestDx = Integer.MAX_VALUE / 2;
        int shortestDy = Integer.MAX_VALUE / 2;
        for (HitResult hr : hits) {
            int width = hr.view.getRight() - hr.view.getLeft();
            int height = hr.view.getBottom() - hr.view.getTop();
            if (hr.x >= 0 && hr.x <= width && hr.y >= 0 && hr.y <= height) {
                shortestDx = 0;
                shortestDy = 0;
                closest = hr;
                break;
            }
            int dx = 0, dy = 0;
            if (hr.x < 0) {
                dx = 0 - hr.x;
            } else if (hr.x > width){
                dx = hr.x - width;
            }
            if (hr.y < 0) {
                dy = 0 - hr.y;
            } else if (hr.y > height) {
                dy = hr.y - height;
            }
            // Equivalent to dx + dy < shortestDx + shortestDy, a Manhattan-distance comparison.
            if ((shortestDx - dx) + (shortestDy - dy) > 0) {
                shortestDx = dx;
                shortestDy = dy;
                closest = hr;
            }
        }
        if (closest == null) {
            return null;
        }
        closest.offsetX = shortestDx == Integer.MAX_VALUE / 2 ? 0 : shortestDx;
        closest.offsetY = shortestDy == Integer.MAX_VALUE / 2 ? 0 : shortestDy;
        if (closest.x < 0) {
            closest.x = 0;
        } else if (closest.x > closest.view.getRight() - closest.view.getLeft()) {
            closest.x = closest.view.getRight() - closest.view.getLeft();
        }
        if (closest.y < 0) {
            closest.y = 0;
        } else if (closest.y > closest.view.getBottom() - closest.view.getTop()) {
            closest.y = closest.view.getBottom() - closest.view.getTop();
        }
        return closest;
    }

    /**
     * Unlike collectHits, this visits every child regardless of its bounds, so far-away matches
     * still become candidates, with negative or oversized coordinates.
     */
    static private void collectHitsRelative(View root, int x, int y, Class[] seekClasses) {
        for (int i = 0; i < seekClasses.length; i++) {
            if (seekClasses[i].isInstance(root)) {
                HitResult hr = new HitResult();
                hr.view = root;
                hr.x = x;
                hr.y = y;
                hits.add(hr);
                return;
            }
        }
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            collectHitsRelative(child, x - child.getLeft(), y - child.getTop(), seekClasses);
        }
    }

    /**
     * For a group, each non-null child result is followed by a space. An empty group yields "".
     */
    static public String getTextOf(View root) {
        // Text views return their own text and other non-group views return null. Nested groups
        // add their own trailing spaces, so a group holding TextView "a" and a group with TextView
        // "b" gives "a b" followed by two spaces.
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString();
        }
        if (root instanceof EditText) {
            return ((EditText) root).getText().toString();
        }
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        String rep = "";
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            String childText = getTextOf(group.getChildAt(i));
            if (childText != null) {
                rep += childText + " ";
            }
        }
        return rep;
    }
}
