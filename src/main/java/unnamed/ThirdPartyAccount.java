package unnamed;

/**
 * The account of a third-party platform (QQ) bound to the signed-in user.
 */
public class ThirdPartyAccount {
    private static ThirdPartyAccount instance;

    public static ThirdPartyAccount getInstance() {
        if (instance == null) {
            instance = new ThirdPartyAccount();
        }
        return instance;
    }

    /** Ends the platform session, so the stored user id is used again. */
    public void logout() {
        AccountSession.getInstance().clear();
    }
}
