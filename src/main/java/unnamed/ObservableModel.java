/*
 * Observable holder of a type, title, text and payload; only setText notifies observers, and only
 * when the text changes, including a change to null.
 */
package unnamed;

import java.util.Observable;

public class ObservableModel extends Observable {
    public int type;
    public String title;
    public String text;

    public Object payload;

    public void setText(String text) {
        if (text == null && this.text != null) {
            this.text = text;
            setChanged();
            notifyObservers();
        }
        if (text != null && !text.equals(this.text)) {
            this.text = text;
            setChanged();
            notifyObservers();
        }
    }
}
