// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting): a View that draws a pie (slices, optional hole and
// centre text, value labels, legend), animates it (animateY, spin) and highlights a tapped slice.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    /**
     * The description is kept only for its setters and is never drawn, whereas the library draws
     * the text of an enabled description in a corner of the chart.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private CharSequence centerText = "";
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private float rotationAngle = 270f;
    private float dragDecelerationFrictionCoef = 0.9f;
    private final float[] extraOffsets = new float[4];
    private float phaseY = 1f;
    private int highlighted = -1;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** In dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    /**
     * The coefficient is stored but never used: this stub has no drag rotation or fling
     * deceleration, which the library applies when rotation is enabled.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        // Negative angles stay negative here (-90 gives -90), unlike the library, which normalises
        // the angle into 0 to 360 (-90 gives 270).
        rotationAngle = angle % 360;
        invalidate();
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    /** null clears the highlight. */
    public void highlightValues(Object[] highs) {
        // The argument is ignored and any highlight is cleared, unlike the library, where a
        // non-null array highlights the given entries and only null clears.
        highlighted = -1;
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromAngle, toAngle);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRotationAngle((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private boolean hasData() {
        return data != null && data.getDataSet() != null && !data.getDataSet().getEntries().isEmpty();
    }

    /** Works out the pie's circle (in oval) and returns the legend's left edge. */
    private float layoutPie(List<PieEntry> entries) {
        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density;
        float legendWidth = 0;
        if (legend.isEnabled()) {
            paint.setTextSize(legend.getTextSize() * density);
            for (PieEntry entry : entries) {
                legendWidth = Math.max(legendWidth, paint.measureText(entry.getLabel() == null ? "" : entry.getLabel()));
            }
            legendWidth += (legend.getFormSize() + 4 + legend.getXOffset()) * density;
            float room = Math.min(legendWidth, (right - left) * legend.getMaxSizePercent());
            if (!legend.isDrawInside()) {
                if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) right -= room;
                else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) left += room;
            }
        }
        float shift = data.getDataSet().getSelectionShift() * density;
        float radius = Math.max(0, Math.min(right - left, bottom - top) / 2 - shift);
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        return legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT
                ? getPaddingLeft() + legend.getXOffset() * density
                : getWidth() - getPaddingRight() - legendWidth;
    }

    /** As the library's chart: the size its layout gives, 50dp where the layout leaves it open. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (50 * density);
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float legendLeft = layoutPie(entries);
        float sum = data.getYValueSum();
        float radius = oval.width() / 2;
        float cx = oval.centerX();
        float cy = oval.centerY();
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = sum == 0 ? 0 : Math.abs(entries.get(i).getValue()) / sum * 360f * phaseY;
            paint.setColor(set.getColor(i));
            if (i == highlighted) {
                double mid = Math.toRadians(angle + sweep / 2);
                float shift = set.getSelectionShift() * density;
                canvas.save();
                canvas.translate((float) (shift * Math.cos(mid)), (float) (shift * Math.sin(mid)));
                canvas.drawArc(oval, angle, sweep, true, paint);
                canvas.restore();
            } else {
                canvas.drawArc(oval, angle, sweep, true, paint);
            }
            // Slice space is painted here as a hole-coloured line along the start edge of each
            // slice, whereas the library cuts real gaps between the slices.
            if (set.getSliceSpace() > 0 && sweep > 0) {
                paint.setColor(holeColor);
                paint.setStrokeWidth(set.getSliceSpace() * density);
                double edge = Math.toRadians(angle);
                canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(edge)), cy + (float) (radius * Math.sin(edge)), paint);
            }
            angle += sweep;
        }
        // Only the hole is drawn; by default the library also draws a translucent circle around
        // the hole.
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * density);
            canvas.drawText(centerText.toString(), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
        float labelRadius = drawHole ? radius * (1 + holeRadiusPercent / 100f) / 2 : radius * 0.7f;
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = sum == 0 ? 0 : Math.abs(entry.getValue()) / sum * 360f * phaseY;
            double mid = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) (labelRadius * Math.cos(mid));
            float y = cy + (float) (labelRadius * Math.sin(mid));
            if (sweep > 0 && data.getValueTextSize() > 0) {
                float value = usePercentValues && sum != 0 ? entry.getValue() / sum * 100f : entry.getValue();
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * density);
                canvas.drawText(data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value), x, y, paint);
                y += paint.getTextSize();
            }
            if (sweep > 0 && drawEntryLabels && entry.getLabel() != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(13 * density);
                canvas.drawText(entry.getLabel(), x, y, paint);
            }
            angle += sweep;
        }
        if (legend.isEnabled()) drawLegend(canvas, entries, set, legendLeft);
    }

    private void drawLegend(Canvas canvas, List<PieEntry> entries, PieDataSet set, float left) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(legend.getTextSize() * density);
        float form = legend.getFormSize() * density;
        float lineHeight = Math.max(form, paint.getTextSize()) + legend.getYEntrySpace() * density;
        float total = lineHeight * entries.size();
        float top;
        if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) top = getPaddingTop();
        else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) top = getHeight() - getPaddingBottom() - total;
        else top = (getHeight() - total) / 2;
        top += legend.getYOffset() * density;
        for (int i = 0; i < entries.size(); i++) {
            float y = top + lineHeight * i + lineHeight / 2;
            paint.setColor(set.getColor(i));
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStrokeWidth(legend.getFormLineWidth() * density);
                canvas.drawLine(left, y, left + form, y, paint);
            } else if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(left + form / 2, y, form / 2, paint);
            } else if (legend.getForm() != Legend.LegendForm.NONE && legend.getForm() != Legend.LegendForm.EMPTY) {
                canvas.drawRect(left, y - form / 2, left + form, y + form / 2, paint);
            }
            String label = entries.get(i).getLabel();
            if (label == null || label.isEmpty()) continue;
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, left + form + 4 * density, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap only picks a slice to highlight; unlike the library, a drag does not rotate the
        // pie, even when rotation is enabled.
        if (!highlightPerTapEnabled || !hasData()) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - oval.centerX();
            float dy = event.getY() - oval.centerY();
            if (Math.hypot(dx, dy) <= oval.width() / 2) {
                float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                float relative = ((touchAngle - rotationAngle) % 360 + 360) % 360;
                float sum = data.getYValueSum();
                List<PieEntry> entries = data.getDataSet().getEntries();
                float angle = 0;
                int index = -1;
                for (int i = 0; i < entries.size() && sum > 0; i++) {
                    angle += Math.abs(entries.get(i).getValue()) / sum * 360f;
                    if (relative <= angle) {
                        index = i;
                        break;
                    }
                }
                highlighted = index == highlighted ? -1 : index;
                invalidate();
            }
            performClick();
        }
        return true;
    }
}
