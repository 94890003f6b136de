package unnamed;

/**
 * A receiver of the events posted on EventBus2.
 */
public interface MessageEventListener {
    void messageEventBack(Object data);
}
