package app.common.anim;

import android.view.animation.Interpolator;

/**
 * Spring-like interpolator: overshoots and settles; a smaller factor gives faster oscillation.
 */
public class FactorInterpolator implements Interpolator {
    private final float factor;

    public FactorInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
