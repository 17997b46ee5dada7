/*
 * Draws a recording level as a moving sine line on a SurfaceView from a background thread.
 * startAnim launches a loop that calls drawWave every 30 ms and advances the phase, and stopAnim
 * ends and joins that thread. setVolume from the caller changes the wave height between frames.
 * The surface callbacks set surfaceReady, so frames are drawn only while the surface exists.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Recording wave: while running, a thread draws a moving sine line whose height follows the last
 * volume (0-100). record_type 0 draws in the normal colour, any other value in the alternative one.
 */
public class WaveLineView extends SurfaceView implements SurfaceHolder.Callback {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * running, surfaceReady and volume are written on the caller's or UI thread and read on the
     * draw thread, hence volatile.
     */
    private volatile boolean running;
    private volatile boolean surfaceReady;
    private volatile int volume;
    private int recordType;
    private Thread drawThread;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        getHolder().addCallback(this);
    }

    public void setRecord_type(int recordType) {
        this.recordType = recordType;
    }

    public void setVolume(int volume) {
        // Clamped to 0-100: 150 becomes 100 and -5 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public boolean isRunning() {
        return running;
    }

    public void startAnim() {
        // A second start while running keeps the single existing draw thread.
        if (running) return;
        running = true;
        drawThread = new Thread(new Runnable() {
            @Override
            public void run() {
                float phase = 0;
                while (running) {
                    drawWave(phase);
                    // Adding 0.3 per 30 ms frame shifts the wave so it appears to travel.
                    phase += 0.3f;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        drawThread.start();
    }

    public void stopAnim() {
        running = false;
        Thread thread = drawThread;
        drawThread = null;
        if (thread != null) {
            // interrupt wakes the thread from its sleep so join need not wait out the 30 ms. join
            // ensures no frame is drawn after stopAnim returns.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void clearDraw() {
        if (!surfaceReady) return;
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public void release() {
        stopAnim();
        getHolder().removeCallback(this);
    }

    /**
     * Synchronized with surfaceDestroyed, so the surface cannot be marked gone while a frame is
     * locked and being drawn.
     */
    private synchronized void drawWave(float phase) {
        if (!surfaceReady) return;
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int width = canvas.getWidth(), height = canvas.getHeight();
        // For example, height 200 with volume 50 gives 100 * (0.1 + 0.45) = 55 px. Volume 0 still
        // gives 10 px, so the line keeps a small wave.
        float amplitude = height / 2f * (0.1f + 0.9f * volume / 100f);
        path.reset();
        for (int x = 0; x <= width; x += 4) {
            // x * 4π / width spans two full periods across the width, with points 4 px apart.
            // Math.max keeps a zero width from dividing by zero.
            float y = (float) (height / 2f + amplitude * Math.sin(x * 4 * Math.PI / Math.max(width, 1) + phase));
            if (x == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        // Record type 0 picks the first colour, and any other value picks the second.
        paint.setColor(recordType == 0 ? 0xFF2BC17D : 0xFFFF8A00);
        canvas.drawPath(path, paint);
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
