package cn.fenbedex.talkmoment.home.user.fansgroup;

/**
 * A card's state inside a group: when it was pinned (置顶) and made 精华 (0 = not), its audit
 * status and the timestamp the group timeline sorts by.
 */
public class FansGroupStatus {

    private long toppedAt;

    private long selectedAt;

    private int status;

    private long timestamp;

    public long getToppedAt() {
        return toppedAt;
    }

    public void setToppedAt(long toppedAt) {
        this.toppedAt = toppedAt;
    }

    public long getSelectedAt() {
        return selectedAt;
    }

    public void setSelectedAt(long selectedAt) {
        this.selectedAt = selectedAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
