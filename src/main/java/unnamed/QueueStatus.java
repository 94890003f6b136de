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
     * The new value is stored before observers are notified, so a getter called during
     * notification returns it.
     */
    public void setQueueSize(int queueSize) {
        if (queueSize != this.queueSize) {
            this.queueSize = queueSize;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Same ordering as setQueueSize: store first, then notify.
     */
    public void setPendingCount(int pendingCount) {
        if (pendingCount != this.pendingCount) {
            this.pendingCount = pendingCount;
            setChanged();
            notifyObservers();
        }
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
