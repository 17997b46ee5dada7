// Stand-in for the banner library (Youth Banner 1.4): a ViewPager of images filled by an
// ImageLoaderInterface, turned every delay ms when auto play is on, with optional indicator dots; reports page clicks.
package com.youth.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.ImageLoaderInterface;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    public static final int NOT_INDICATOR = 0;
    public static final int LEFT = 5;
    public static final int RIGHT = 7;

    private final ViewPager viewPager;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Object> images = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private int bannerStyle = 1;
    private int indicatorGravity = 6;
    private int delayTime = 2000;
    private boolean autoPlay = true;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1 && autoPlay) {
                // At the last page this jumps straight back to page 0 without animation, while the
                // library's Banner pads its pager with extra pages so that auto play loops on
                // seamlessly.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size(), viewPager.getCurrentItem() + 1 < images.size());
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) images.addAll(imageUrls);
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            // No hardware layer on the pages while they turn: a JVM canvas draws such a layer blank.
            viewPager.setPageTransformer(true, transformer.newInstance(), View.LAYER_TYPE_NONE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** NOT_INDICATOR (0) hides the dots; other styles show them. */
    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** LEFT (5), CENTER (6) or RIGHT (7). */
    public Banner setIndicatorGravity(int type) {
        indicatorGravity = type;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the pages from the images and starts auto play. */
    @SuppressWarnings("unchecked")
    public Banner start() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                View view = imageLoader == null ? null : imageLoader.createImageView(getContext());
                if (view == null) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view = imageView;
                }
                if (imageLoader != null) imageLoader.displayImage(getContext(), images.get(position), view);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.OnBannerClick(position);
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        removeCallbacks(turnTask);
        if (autoPlay) postDelayed(turnTask, delayTime);
        return this;
    }

    /** A tap on the banner lands on the page it shows. */
    @Override
    public boolean performClick() {
        if (listener == null || images.isEmpty()) return super.performClick();
        listener.OnBannerClick(viewPager.getCurrentItem());
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(turnTask);
        if (autoPlay && viewPager.getAdapter() != null) postDelayed(turnTask, delayTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Any style other than NOT_INDICATOR draws the same dots here; the library also has number
        // and title indicator styles, which this stub does not draw.
        if (bannerStyle == NOT_INDICATOR || images.size() < 2) return;
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float step = 4 * radius;
        float width = step * (images.size() - 1);
        float x0 = indicatorGravity == LEFT ? 10 * density + radius
                : indicatorGravity == RIGHT ? getWidth() - 10 * density - radius - width
                : (getWidth() - width) / 2;
        float y = getHeight() - 10 * density - radius;
        for (int i = 0; i < images.size(); i++) {
            dotPaint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : Color.argb(128, 255, 255, 255));
            canvas.drawCircle(x0 + step * i, y, radius, dotPaint);
        }
    }
}
