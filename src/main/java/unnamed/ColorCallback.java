/*
 * Receives a new foreground or background color as an int.
 */
package unnamed;

public interface ColorCallback {
    void onFrontColorChanged(int frontColor);

    void onBgColorChanged(int bgColor);
}
