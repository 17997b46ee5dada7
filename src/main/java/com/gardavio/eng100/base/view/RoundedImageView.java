/*
 * setRoundedBitmap stores the radius and corner mask before setting the image, and onDraw turns
 * them into a rounded-rect clip over the whole view. Until that call both are zero, so the view
 * draws like a plain image view.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with rounded corners. corners is a bit set: 1 top-left, 2 top-right, 4 bottom-left,
 * 8 bottom-right (15 = all four).
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float radius;
    private int corners;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundedBitmap(Bitmap bitmap, int radius, int corners) {
        this.radius = radius;
        this.corners = corners;
        setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips the clip entirely when nothing would be rounded.
        if (radius <= 0 || corners == 0) {
            super.onDraw(canvas);
            return;
        }
        // Each corner tests its own bit: corners 5 (1 + 4) rounds top-left and bottom-left and
        // leaves the right side square.
        float tl = (corners & 1) != 0 ? radius : 0, tr = (corners & 2) != 0 ? radius : 0;
        float bl = (corners & 4) != 0 ? radius : 0, br = (corners & 8) != 0 ? radius : 0;
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        // The radii array runs clockwise from top-left, so bottom-right comes before bottom-left.
        clip.addRoundRect(bounds, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
