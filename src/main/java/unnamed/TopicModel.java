package unnamed;

/**
 * A topic the user follows or has as a taste.
 */
public class TopicModel {
    public String id;
    public String name;

    public TopicModel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
