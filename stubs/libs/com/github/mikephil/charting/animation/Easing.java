// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting): easing curves of chart animations.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    /**
     * Only two of the library's many easing options exist in this stub.
     */
    public enum EasingOption implements TimeInterpolator {
        EaseInCubic {
            @Override
            public float getInterpolation(float t) {
                return t * t * t;
            }
        },
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                return t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t;
            }
        }
    }
}
