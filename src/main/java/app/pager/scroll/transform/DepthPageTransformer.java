/*
 * ViewPager calls transformPage for each page with its offset from the centre. Pages at or left of
 * centre are reset to full size in place, the page on the right fades and shrinks while held in
 * place, and pages beyond one width get only alpha 0.
 */
package app.pager.scroll.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The leaving page fades and shrinks in place while the next page slides over it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            // The shift cancels the pager's own slide. For example, position 0.5 gives alpha 0.5,
            // a shift of minus half the width and scale 0.75 + 0.25 × 0.5 = 0.875.
            page.setTranslationX(width * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
