package unnamed;

/**
 * A place on a post card (px from the card's top left) and the danmu standing there, if any.
 */
public class DanmuSlot {
    public final int x;
    public final int y;
    public final Danmu danmu;

    public DanmuSlot(int x, int y, Danmu danmu) {
        this.x = x;
        this.y = y;
        this.danmu = danmu;
    }
}
