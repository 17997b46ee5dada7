/*
 * Draws a filled green circle on its own surface: startRecord shows the smallest circle, setVolume
 * redraws it for each volume while recording, and stopRecord clears the surface. Volumes given
 * while not recording are ignored.
 */
package com.wh.listen.talk.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Recording indicator: a circle whose size follows the recording volume (RMS of 16-bit samples).
 */
public class CircleRecordView extends SurfaceView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean recording;

    public CircleRecordView(Context context) {
        this(context, null);
    }

    public CircleRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#4CAF50"));
    }

    public void startRecord() {
        recording = true;
        setVolume(0);
    }

    public void stopRecord() {
        recording = false;
        draw(-1);
    }

    public void setVolume(int volume) {
        if (recording) {
            // Clamped to 0..10000, so 15000 draws as 10000.
            draw(Math.max(0, Math.min(volume, 10000)));
        }
    }

    /**
     * -1 only clears; otherwise radius = half the shorter side × (0.5 + volume/20000), so a
     * 200×100 view gives 25 at volume 0 and 50 at 10000.
     */
    private void draw(int volume) {
        SurfaceHolder holder = getHolder();
        // Drawing is skipped until the surface exists.
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (volume >= 0) {
            float max = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (0.5f + volume / 20000f), paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }
}
