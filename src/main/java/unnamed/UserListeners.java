package unnamed;

import java.util.List;

import cn.fenbedex.talkmoment.home.user.WaOccupationModel;

/**
 * Listeners that UserManager notifies when a part of the signed-in user's data changes.
 */
public class UserListeners {

    public interface Listener<T> {
        void onChanged(T value);
    }

    public interface TokenListener extends Listener<String> {
    }

    public interface AvatarListener extends Listener<String> {
    }

    /** Receives the new background of the user's own group. */
    public interface BackgroundListener extends Listener<String> {
    }

    public interface NameListener extends Listener<String> {
    }

    public interface DescriptionListener extends Listener<String> {
    }

    public interface SchoolListener extends Listener<String> {
    }

    public interface CareerListener extends Listener<WaOccupationModel> {
    }

    public interface TasteListener extends Listener<List<TopicModel>> {
    }

    /** Receives the sign-in result: 0 once a user has signed in. */
    public interface LoginListener extends Listener<Integer> {
    }

    /** Receives true when a user was blocked, false when unblocked. */
    public interface BlockListener extends Listener<Boolean> {
    }
}
