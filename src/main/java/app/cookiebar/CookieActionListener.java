package app.cookiebar;

/**
 * Called from the action's click handler before the bar starts its exit animation.
 */
public interface CookieActionListener {
    /**
     * The method that is called when user clicks to confirm the action.
     */
    void onActionClick();
}
