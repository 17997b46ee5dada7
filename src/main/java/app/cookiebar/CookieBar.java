package app.cookiebar;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * This is the class to be used externally.
 */
public class CookieBar {

    private static final String TAG = "cookie";

    private Activity activity;

    private CookieView cookieView;

    /**
     * The view is created and configured right away but is only attached by attachView().
     */
    private CookieBar(Activity activity, Config config) {
        this.activity = activity;
        cookieView = new CookieView(activity);
        cookieView.applyConfig(config);
    }

    /**
     * BOTTOM bars go into the content frame (android.R.id.content). Every other gravity goes into
     * the decor view itself. The parent check keeps a repeated attachView() from adding the view
     * twice.
     */
    private void attachView() {
        if (cookieView != null) {
            ViewGroup windowView = (ViewGroup) activity.getWindow().getDecorView();
            ViewGroup decorView = windowView.findViewById(android.R.id.content);
            if (null == cookieView.getParent()) {
                if (cookieView.getGravity() == Gravity.BOTTOM) {
                    decorView.addView(cookieView);
                } else {
                    windowView.addView(cookieView);
                }
            }
        }
    }

    private CookieBar() {
    }

    /**
     * Plain settings holder read by CookieView.applyConfig. For ids and colors, 0 means unset.
     * Empty or null strings leave the matching view as the layout has it.
     */
    public static final class Config {
        /**
         * Milliseconds, counted from the end of the enter animation.
         */
        public long duration = 2000;

        public int gravity = Gravity.TOP;

        public String title;

        public String message;

        public String actionText;

        public CookieActionListener actionListener;

        public int icon;

        public int titleColor;

        public int messageColor;

        public int actionColor;

        public int actionIcon;

        public int backgroundColor;
    }

    /**
     * <p>
     * To create instance of {@link CookieBar}
     * There is a function to work with {@link Builder}
     * </p><blockquote><pre>
     * build()
     * show()
     * </pre></blockquote>
     */
    public static class Builder {
        /**
         * One Config per builder, shared by every build(). A shown bar's click handlers read
         * actionListener at click time, so setting a new listener on this builder afterwards
         * changes what that bar calls.
         */
        private Config config = new Config();

        public Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public CookieBar build() {
            return new CookieBar(activity, config);
        }

        /**
         * Set the text of button to use for confirming the action
         *
         * @param actionTextId res id of text
         * @param listener     the callback when user clicks to confirm.
         */
        public Builder setActionText(@StringRes int actionTextId, CookieActionListener listener) {
            // Both setActionText overloads and setActionIcon write the same actionListener; the
            // last call wins.
            config.actionText = activity.getString(actionTextId);
            config.actionListener = listener;
            return this;
        }

        public Builder setActionText(String actionText, CookieActionListener listener) {
            config.actionText = actionText;
            config.actionListener = listener;
            return this;
        }

        /**
         * Set the color of text appear in the confirmation button
         *
         * @param actionColor res id of color
         */
        public Builder setActionColor(@ColorRes int actionColor) {
            config.actionColor = actionColor;
            return this;
        }

        /**
         * Set the image of button to use for confirming the action
         *
         * @param actionIcon res id of image
         * @param listener   the callback when user clicks to confirm.
         */
        public Builder setActionIcon(@DrawableRes int actionIcon, CookieActionListener listener) {
            config.actionIcon = actionIcon;
            config.actionListener = listener;
            return this;
        }

        /**
         * Set the color of the cookie bar
         *
         * @param backgroundColor resid of color
         */
        public Builder setBackgroundColor(@ColorRes int backgroundColor) {
            config.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Set duration of prompt cookie bar
         *
         * @param duration (in milli-second)
         */
        public Builder setDuration(long duration) {
            config.duration = duration;
            return this;
        }


        /**
         * Set the image of prompt
         *
         * @param icon resid of image
         */
        public Builder setIcon(@DrawableRes int icon) {
            config.icon = icon;
            return this;
        }

        /**
         * Set the position of cookie bar
         *
         * @param gravity Gravity.TOP or Gravity.BOTTOM
         */
        public Builder setGravity(int gravity) {
            // Only Gravity.BOTTOM is treated specially; any other value behaves as top.
            config.gravity = gravity;
            return this;
        }

        /**
         * Set a text as a message for Cookie Bar
         *
         * @param messageId res id of text
         */
        public Builder setMessage(@StringRes int messageId) {
            config.message = activity.getString(messageId);
            return this;
        }

        public Builder setMessage(String text) {
            config.message = text;
            return this;
        }

        /**
         * Set the color of message text
         *
         * @param messageColor resid of color
         */
        public Builder setMessageColor(@ColorRes int messageColor) {
            config.messageColor = messageColor;
            return this;
        }

        /**
         * Set the title text
         *
         * @param titleId resid of string
         */
        public Builder setTitle(@StringRes int titleId) {
            config.title = activity.getString(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            config.title = title;
            return this;
        }

        /**
         * Set color of Title in message
         *
         * @param titleColor resid of color
         */
        public Builder setTitleColor(@ColorRes int titleColor) {
            config.titleColor = titleColor;
            return this;
        }

        /**
         * Builds and attaches in one step.
         */
        public CookieBar show() {
            CookieBar cookieBar = build();
            cookieBar.attachView();
            return cookieBar;
        }
    }
}
