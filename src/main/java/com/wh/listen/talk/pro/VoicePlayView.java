/*
 * Shows a recording's length as a rounded bubble with an "NS" label, sized from that length. Each
 * constructor fills the fields with resource defaults, then applyAttributes lets XML attributes
 * override them, builds the paints from the final values and ends with setVoiceTime. setVoiceTime
 * turns the millisecond duration into viewWidth and requests layout. onMeasure reports viewWidth
 * as the width whatever the parent allows, and takes the height from the parent's spec. onDraw
 * paints the background and text from those measurements.
 */
package com.wh.listen.talk.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.wh.listen.talk.R;

import app.util.AppUtils;

/**
 * Pill-shaped voice bubble showing the duration in whole seconds. Its width comes from a base
 * width plus the duration in setVoiceTime, not from the layout.
 */
public class VoicePlayView extends View {
    private int backgroundColor;
    private int soundWaveColor;
    private int soundWaveDefaultColor;
    private float waveLineWidth;
    private float waveLineSpace;
    private float waveMaxHeight;
    private float waveMinHeight;
    private float voiceTimeTextSize;
    private Paint fillPaint;
    private Paint strokePaint;
    private TextPaint textPaint;
    private String label;
    /**
     * Duration in milliseconds; onDraw shows it in whole seconds.
     */
    private long voiceTime;
    /**
     * Pixels of extra width per millisecond of duration.
     */
    private float timeScale;
    /**
     * Width reported by onMeasure. It is written by the constructors and setVoiceTime, so the
     * parent's width spec never changes it.
     */
    private int viewWidth;
    private int viewHeight;

    public VoicePlayView(Context context) {
        super(context);
        backgroundColor = AppUtils.getColor(R.color.app_main_color);
        soundWaveColor = AppUtils.getColor(R.color.app_main_light_color);
        soundWaveDefaultColor = AppUtils.getColor(R.color.white);
        waveLineWidth = AppUtils.getDimensionPixelSize(R.dimen.x2);
        waveLineSpace = AppUtils.getDimensionPixelSize(R.dimen.x1);
        waveMaxHeight = AppUtils.getDimensionPixelSize(R.dimen.x15);
        waveMinHeight = AppUtils.getDimensionPixelSize(R.dimen.x5);
        voiceTimeTextSize = AppUtils.getDimensionPixelSize(R.dimen.x15);
        label = "我的录音";
        voiceTime = 0;
        timeScale = 0.002f;
        // The width of voiceTime 0; setVoiceTime, which applyAttributes calls, adds the duration's
        // part to it.
        viewWidth = AppUtils.getDimensionPixelSize(R.dimen.x30);
        viewHeight = AppUtils.getDimensionPixelSize(R.dimen.x20);
        // With null attrs applyAttributes skips the XML lookup but still builds the paints and
        // sets the width.
        applyAttributes(context, null);
    }

    /**
     * Inflation from XML uses this constructor, so attributes on the tag override the defaults set
     * here.
     */
    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColor = AppUtils.getColor(R.color.app_main_color);
        soundWaveColor = AppUtils.getColor(R.color.app_main_light_color);
        soundWaveDefaultColor = AppUtils.getColor(R.color.white);
        waveLineWidth = AppUtils.getDimensionPixelSize(R.dimen.x2);
        waveLineSpace = AppUtils.getDimensionPixelSize(R.dimen.x1);
        waveMaxHeight = AppUtils.getDimensionPixelSize(R.dimen.x15);
        waveMinHeight = AppUtils.getDimensionPixelSize(R.dimen.x5);
        voiceTimeTextSize = AppUtils.getDimensionPixelSize(R.dimen.x15);
        label = "我的录音";
        voiceTime = 0;
        timeScale = 0.002f;
        viewWidth = AppUtils.getDimensionPixelSize(R.dimen.x30);
        viewHeight = AppUtils.getDimensionPixelSize(R.dimen.x20);
        applyAttributes(context, attrs);
    }

    public VoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundColor = AppUtils.getColor(R.color.app_main_color);
        soundWaveColor = AppUtils.getColor(R.color.app_main_light_color);
        soundWaveDefaultColor = AppUtils.getColor(R.color.white);
        waveLineWidth = AppUtils.getDimensionPixelSize(R.dimen.x2);
        waveLineSpace = AppUtils.getDimensionPixelSize(R.dimen.x1);
        waveMaxHeight = AppUtils.getDimensionPixelSize(R.dimen.x15);
        waveMinHeight = AppUtils.getDimensionPixelSize(R.dimen.x5);
        voiceTimeTextSize = AppUtils.getDimensionPixelSize(R.dimen.x15);
        label = "我的录音";
        voiceTime = 0;
        timeScale = 0.002f;
        viewWidth = AppUtils.getDimensionPixelSize(R.dimen.x30);
        viewHeight = AppUtils.getDimensionPixelSize(R.dimen.x20);
        applyAttributes(context, attrs);
    }

    /**
     * Each TypedArray getter falls back to the field's current value, so an attribute left out of
     * XML keeps the resource default. The paints copy colors and sizes when they are created, so
     * any field they use must be final before this method builds them.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoicePlayView);
            if (typedArray != null) {
                backgroundColor = typedArray.getColor(R.styleable.VoicePlayView_vpBackgroundColor, backgroundColor);
                soundWaveColor = typedArray.getColor(R.styleable.VoicePlayView_vpSoundWaveColor, soundWaveColor);
                soundWaveDefaultColor = typedArray.getColor(R.styleable.VoicePlayView_vpSoundWaveColor, soundWaveDefaultColor);
                waveLineSpace = typedArray.getDimension(R.styleable.VoicePlayView_vpWaveLineSpace, waveLineSpace);
                waveLineWidth = typedArray.getDimension(R.styleable.VoicePlayView_vpWaveLineWidth, waveLineWidth);

                waveMaxHeight = typedArray.getDimension(R.styleable.VoicePlayView_vpWaveMaxHeight, waveMaxHeight);
                waveMinHeight = typedArray.getDimension(R.styleable.VoicePlayView_vpWaveMinHeight, waveMinHeight);
                // getInteger reads an int, so an XML duration is limited to the int range and the
                // long default is cast down.
                voiceTime = typedArray.getInteger(R.styleable.VoicePlayView_vpVoiceTime, (int) voiceTime);
                voiceTimeTextSize = typedArray.getDimension(R.styleable.VoicePlayView_vpVoiceTimeFontSize, voiceTimeTextSize);
            }
        }
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(backgroundColor);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        // Copying fillPaint carries over its anti-aliasing, round join and round cap before the
        // style switches to stroke only.
        strokePaint = new Paint(fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(soundWaveColor);
        strokePaint.setStrokeWidth(waveLineWidth);


        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setLinearText(true);
        // No color is set, so the text is drawn in the Paint default color.
        textPaint.setTextSize(voiceTimeTextSize);

        // Runs last so a vpVoiceTime from XML already sets the width before the first measure.
        setVoiceTime(voiceTime);
    }


    /**
     * super.onMeasure runs, but its result is replaced. The width is viewWidth and the height is
     * the spec's size in every mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int suggestWidth = viewWidth;
        int suggestHeight = measureSize(heightMeasureSpec);
        int finalWidth = suggestWidth;
        int finalHeight = suggestHeight;
        setMeasuredDimension(finalWidth, finalHeight);
        // Caches the height that was just measured.
        viewHeight = getMeasuredHeight();
    }

    private int measureSize(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Content height without vertical padding. Half of it (centerY) is the corner radius, so
        // both ends are semicircles: a 40 px tall view with no padding gets radius 20.
        float offsetHeight = getHeight() - (getPaddingBottom() + getPaddingTop());
        float right = getWidth() - (getPaddingRight() + getPaddingLeft());
        float centerY = offsetHeight / 2f;
        RectF bgRect = new RectF(getPaddingLeft(), getPaddingTop(), right, offsetHeight);
        canvas.drawRoundRect(bgRect, centerY, centerY, fillPaint);


        // Integer division drops the fraction, so 1999 ms shows as "1S" and 30000 ms as "30S".
        String timeText = (voiceTime / 1000) + "S";
        float text_length = textPaint.measureText(timeText);
        // The text's right edge sits centerY short of viewWidth, inside the right rounded end.
        // With viewWidth 90, centerY 20 and text 30 px wide, the text starts at x = 40.
        float textLeft = viewWidth - centerY - text_length;
        // Used as the baseline, so the glyphs sit above the vertical center.
        float textTop = centerY;
        canvas.drawText(timeText, textLeft, textTop, textPaint);


    }

    /**
     * Width is x30 plus round(ms × 0.002), so 30,000 ms adds 60 px. requestLayout has the new width
     * measured.
     */
    public void setVoiceTime(long voiceTime) {
        this.voiceTime = voiceTime;
        float extraWidth = (voiceTime * timeScale);
        // Math.round turns the float part into whole pixels. For 1250 ms, 2.5 px rounds to 3.
        viewWidth = AppUtils.getDimensionPixelSize(R.dimen.x30) + Math.round(extraWidth);
        // requestLayout is needed because onMeasure is where viewWidth reaches the layout.
        // invalidate redraws the new seconds label.
        requestLayout();
        invalidate();
    }
}
