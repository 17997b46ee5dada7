/*
 * Builds a notification bar's view from a CookieBar.Config. The constructor inflates a layout with
 * a title, a message, an icon and two action widgets, and colors them from theme attributes;
 * applyConfig then overlays the Config values and sets up both animations. The slide-in ends by
 * posting a timer of duration milliseconds. When the timer fires, or when an action is tapped, the
 * slide-out runs, and its end removes the view from its parent 200 ms later. The gravity field
 * drives the animation direction, the bottom padding and onLayout, so applyConfig copies it before
 * loading the animations.
 */
package app.cookiebar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.gardavio.eng100.base.R;

/**
 * See {@link CookieBar.Builder} for more details.
 */
public final class CookieView extends LinearLayout {

    /**
     * Milliseconds the bar stays fully shown after the slide-in ends, so the time on screen is the
     * slide-in length plus this value. applyConfig overwrites it.
     */
    private long duration = 2000;

    private Animation showAnimation;

    private Animation hideAnimation;

    /**
     * Config defaults to TOP. applyConfig copies the Config value over this default, so BOTTOM
     * only remains when applyConfig gets null.
     */
    private int gravity = Gravity.BOTTOM;

    private TextView titleView;

    private TextView messageView;

    private ImageView iconView;

    private TextView actionView;

    private ImageView actionIconView;

    private LinearLayout cookieLayout;

    public CookieView(@NonNull Context context) {
        this(context, null);
    }

    public CookieView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CookieView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Child views are inflated and themed here, before applyConfig runs, so Config colors
        // applied later replace the theme colors.
        initViews(context);
    }


    /**
     * Any gravity other than BOTTOM slides in from the top. setAnimation does not start playback
     * now: an animation loaded this way begins on the first frame drawn, which comes after
     * attachView adds the view.
     */
    private void startEnterAnimation() {
        showAnimation = AnimationUtils.loadAnimation(getContext(), gravity == Gravity.BOTTOM
                ? R.anim.slide_in_from_bottom : R.anim.slide_in_from_top);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dismissal timer is posted only after the slide-in has finished. With the
                // default 2000, the bar rests for two seconds before the slide-out begins.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startExitAnimation();
                    }
                }, duration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setAnimation(showAnimation);
    }

    /**
     * Loads the slide-out in advance, because startExitAnimation uses hideAnimation without
     * loading it. The empty listener set here is replaced there.
     */
    private void initExitAnimation() {
        hideAnimation = AnimationUtils.loadAnimation(getContext(), gravity == Gravity.BOTTOM
                ? R.anim.slide_out_to_bottom : R.anim.slide_out_to_top);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Posted on this view 200 ms after the slide-out ends. If the timer and a tap both lead here,
     * the first run removes the view and the second finds no parent and does nothing.
     */
    private void removeSelf() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = getParent();
                if (parent != null) {
                    // Drops the finished animation from the view before it leaves its parent.
                    clearAnimation();
                    ((ViewGroup) parent).removeView(CookieView.this);
                }
            }
        }, 200);
    }

    /**
     * Called by the timer and by action taps. It sets the listener again on the shared
     * hideAnimation and starts it at once. hideAnimation is null until applyConfig has run.
     */
    private void startExitAnimation() {
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeSelf();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(hideAnimation);
    }

    private void applyColors(Context context) {
        // Each theme attribute falls back when the theme does not define it: white for the three
        // texts, and the default_bg_color resource for the background. The icon views are not
        // colored.
        int titleColor = ThemeUtils.getThemeColorOrDefault(context, R.attr.cookieTitleColor, Color.WHITE);
        int messageColor = ThemeUtils.getThemeColorOrDefault(context, R.attr.cookieMessageColor, Color.WHITE);
        int actionColor = ThemeUtils.getThemeColorOrDefault(context, R.attr.cookieActionColor, Color.WHITE);
        int backgroundColor = ThemeUtils.getThemeColorOrDefault(context, R.attr.cookieBackgroundColor, ContextCompat.getColor(context, R.color.default_bg_color));
        titleView.setTextColor(titleColor);
        messageView.setTextColor(messageColor);
        actionView.setTextColor(actionColor);
        cookieLayout.setBackgroundColor(backgroundColor);
    }

    private void initViews(Context context) {
        // inflate adds layout_cookie as children of this LinearLayout, so the findViewById calls
        // below search those children. Every later method assumes all six lookups found a view.
        inflate(getContext(), R.layout.layout_cookie, this);
        cookieLayout = findViewById(R.id.cookie);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        iconView = findViewById(R.id.iv_icon);
        actionView = findViewById(R.id.btn_action);
        actionIconView = findViewById(R.id.btn_action_with_icon);
        applyColors(context);
    }

    /**
     * Read by CookieBar.attachView to pick the parent container.
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * A null config leaves the view unconfigured and with no animations. Each optional part is
     * shown only when its value is set. A resource id of 0 or an empty string keeps the layout's
     * own visibility and the theme color.
     */
    public void applyConfig(final CookieBar.Config config) {
        if (config != null) {
            duration = config.duration;
            gravity = config.gravity;
            if (config.icon != 0) {
                iconView.setVisibility(VISIBLE);
                iconView.setBackgroundResource(config.icon);
            }

            if (!TextUtils.isEmpty(config.title)) {
                titleView.setVisibility(VISIBLE);
                titleView.setText(config.title);
                if (config.titleColor != 0) {
                    titleView.setTextColor(ContextCompat.getColor(getContext(), config.titleColor));
                }
            }

            if (!TextUtils.isEmpty(config.message)) {
                messageView.setVisibility(VISIBLE);
                messageView.setText(config.message);
                if (config.messageColor != 0) {
                    messageView.setTextColor(ContextCompat.getColor(getContext(), config.messageColor));
                }

                // With no title, the message's top margin is set to 0 so it is not spaced below a
                // title that is not there.
                if (TextUtils.isEmpty(config.title)) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageView.getLayoutParams();
                    params.topMargin = 0;
                }
            }

            // The text button needs a listener. The condition also passes when only actionIcon is
            // set; the text is then null, but the icon block below hides the text button again.
            if (!TextUtils.isEmpty(config.actionText) || config.actionIcon != 0) {
                if (config.actionListener != null) {
                    actionView.setVisibility(VISIBLE);
                    actionView.setText(config.actionText);
                    actionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The callback runs before the slide-out, so the bar dismisses itself
                            // after every action tap.
                            config.actionListener.onActionClick();
                            startExitAnimation();
                        }
                    });

                    if (config.actionColor != 0) {
                        actionView.setTextColor(ContextCompat.getColor(getContext(), config.actionColor));
                    }
                }
            }

            // An icon takes priority over text. When both are set, the text button is hidden and
            // only the icon button is tappable.
            if (config.actionIcon != 0 && config.actionListener != null) {
                actionView.setVisibility(GONE);
                actionIconView.setVisibility(VISIBLE);
                actionIconView.setBackgroundResource(config.actionIcon);
                actionIconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        config.actionListener.onActionClick();
                        startExitAnimation();
                    }
                });
            }
            // Config colors are color resource ids, resolved here through ContextCompat. The theme
            // values read earlier are already colors.
            if (config.backgroundColor != 0) {
                cookieLayout.setBackgroundColor(ContextCompat.getColor(getContext(), config.backgroundColor));
            }

            // Horizontal padding uses getDimensionPixelSize, which rounds, and vertical uses
            // getDimensionPixelOffset, which truncates. Only BOTTOM bars receive this padding;
            // other bars keep the layout's own padding.
            int paddingLR = getContext().getResources().getDimensionPixelSize(R.dimen.x18);
            int paddingTB = getContext().getResources().getDimensionPixelOffset(R.dimen.y18);
            if (gravity == Gravity.BOTTOM) {
                cookieLayout.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
            }
            // gravity was copied above, so both animations choose the direction that matches the
            // Config.
            startEnterAnimation();
            initExitAnimation();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // For TOP bars the bounds passed on are replaced by a top of 0 and a bottom equal to the
        // inner layout's measured height, so the children are placed within that band rather than
        // within the frame the parent assigned.
        if (gravity == Gravity.TOP) {
            super.onLayout(changed, l, 0, r, cookieLayout.getMeasuredHeight());
        } else
            super.onLayout(changed, l, t, r, b);
    }

}
