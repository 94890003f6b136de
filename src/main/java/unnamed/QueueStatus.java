package unnamed;

import java.util.Observable;

/**
 * Process-wide singleton, created on the first getInstance call.
 */
public class QueueStatus extends Observable {
    private int queueSize, pendingCount;

    public static QueueStatus getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Observers are notified before the new value is stored, so a getter called during
     * notification returns the old value.
     */
    public void setQueueSize(int queueSize) {
        if (queueSize != this.queueSize) {
            setChanged();
            notifyObservers();
        }
        this.queueSize = queueSize;
    }

    /**
     * Same ordering as setQueueSize: notify first, then store.
     */
    public void setPendingCount(int pendingCount) {
        if (pendingCount != this.pendingCount) {
            setChanged();
            notifyObservers();
        }
        this.pendingCount = pendingCount;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public int getPendingCount() {
        return pendingCount;
    }


    private static final class InstanceHolder {
        private static final QueueStatus instance = new QueueStatus();
    }
}
