/*
 * Fades a view in by animating its alpha from 0 to 1 over 300 ms.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimUtil {
    public static void fadeIn(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "Alpha", 0f, 1f);
        animator.setDuration(300);
        animator.start();
    }
}
