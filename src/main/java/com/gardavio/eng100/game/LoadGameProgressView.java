/*
 * Draws an endless loading spinner as one round-capped arc. Two ObjectAnimators drive it through
 * Property wrappers: one rotates a global angle linearly toward 360, and the other eases a sweep
 * value toward 240. On each sweep repeat, growing flips, and every new growing phase moves
 * angleOffset forward 120 degrees. onDraw combines the three values into one arc. The animators
 * exist only after start(); window attach and detach, visibility changes, and the running flag
 * resume or cancel them.
 */
package com.gardavio.eng100.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class LoadGameProgressView extends View {

	private Paint paint;
	private float currentGlobalAngle;
	private float currentSweepAngle;
	private float angleOffset;

	/**
	 * False at first, so the first sweep cycle is drawn as shrinking.
	 */
	private boolean growing;

	private ObjectAnimator angleAnimator;
	private ObjectAnimator sweepAnimator;

	private static final Interpolator linearInterpolator = new LinearInterpolator();
	private static final Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

	private int angleDuration = 800;
	private int sweepDuration = 1000;
	/**
	 * The arc never drops below this many degrees. The sweep animator targets 360 - 2 * 60 = 240,
	 * so the drawn arc ranges from 60 to 300 degrees.
	 */
	private int minSweep = 60;

	@ColorInt
	private int arcColor = Color.parseColor("#5DC78E");
	private int strokeWidth = 20;

	private final RectF arcBounds = new RectF();

	/**
	 * Guards start and stop so that repeated calls do not restart or cancel twice.
	 */
	private boolean running = false;

	/**
	 * The animators write through this wrapper into setCurrentGlobalAngle, which invalidates the
	 * view on every frame.
	 */
	private Property<LoadGameProgressView, Float> angleProperty = new Property<LoadGameProgressView, Float>(Float.class, "angle") {
		@Override
		public Float get(LoadGameProgressView object) {
			return object.getCurrentGlobalAngle();
		}

		@Override
		public void set(LoadGameProgressView object, Float value) {
			object.setCurrentGlobalAngle(value);
		}
	};

	private Property<LoadGameProgressView, Float> arcProperty = new Property<LoadGameProgressView, Float>(Float.class, "arc") {
		@Override
		public Float get(LoadGameProgressView object) {
			return object.getCurrentSweepAngle();
		}

		@Override
		public void set(LoadGameProgressView object, Float value) {
			object.setCurrentSweepAngle(value);
		}
	};

	public LoadGameProgressView(Context context) {
		super(context);
		initPaint();
	}

	public LoadGameProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LoadGameProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(arcColor);
	}

	/**
	 * Does nothing until createAnimators has run. onAttachedToWindow therefore resumes a spinner
	 * only after start() has been called once.
	 */
	private void startAnimators() {
		if (isRunning()) {
			return;
		}

		if (angleAnimator == null || sweepAnimator == null) {
			return;
		}

		running = true;

		angleAnimator.start();
		sweepAnimator.start();
		invalidate();
	}

	private void stopAnimators() {
		if (!isRunning()) {
			return;
		}

		if (angleAnimator == null || sweepAnimator == null) {
			return;
		}

		running = false;
		angleAnimator.cancel();
		sweepAnimator.cancel();
		invalidate();
	}

	private boolean isRunning() {
		return running;
	}

	/**
	 * ofFloat is given only end values, so each animation starts from the property's current
	 * value. After a restart, a repeat begins from wherever the angle had reached.
	 */
	private void createAnimators() {
		angleAnimator = ObjectAnimator.ofFloat(this, angleProperty, 360f);
		angleAnimator.setInterpolator(linearInterpolator);
		angleAnimator.setDuration(angleDuration);
		angleAnimator.setRepeatMode(ValueAnimator.RESTART);
		angleAnimator.setRepeatCount(ValueAnimator.INFINITE);

		sweepAnimator = ObjectAnimator.ofFloat(this, arcProperty, 360f - minSweep * 2);
		sweepAnimator.setInterpolator(accelerateDecelerateInterpolator);
		sweepAnimator.setDuration(sweepDuration);
		sweepAnimator.setRepeatMode(ValueAnimator.RESTART);
		sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);

		// Only repeats matter here, since they mark the boundary between a growing phase and a
		// shrinking phase.
		sweepAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				LoadGameProgressView.this.advanceSweepCycle();
			}
		});
	}

	// Toggles between growing and shrinking; each new growing phase shifts the arc start.
	private void advanceSweepCycle() {
		growing = !growing;
		// For example, an offset of 0 becomes 120, then 240, then 0 across successive growing
		// phases. Each phase therefore starts the arc at a new position.
		if (growing) {
			angleOffset = (angleOffset + minSweep * 2) % 360;
		}
	}

	/**
	 * Cancels any running animators before replacing them, because otherwise the old ones would
	 * keep setting the properties alongside the new ones.
	 */
	public void start() {
		stopAnimators();
		createAnimators();
		startAnimators();
	}

	public float getCurrentGlobalAngle() {
		return currentGlobalAngle;
	}

	public float getCurrentSweepAngle() {
		return currentSweepAngle;
	}

	public void stop() {
		stopAnimators();
	}

	@Override
	public void onAttachedToWindow() {
		startAnimators();
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		stopAnimators();
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Growing adds minSweep to the sweep. Shrinking moves the start past the sweep and draws
		// the rest. For example, a global angle of 90, an offset of 120 and a sweep of 100 give
		// start -30 and sweep 160 while growing. While shrinking they give start 70 and sweep 360
		// - 100 - 60 = 200.
		float startAngle = currentGlobalAngle - angleOffset;
		float sweepAngle = currentSweepAngle;

		if (growing) {
			sweepAngle += minSweep;
		} else {
			startAngle += sweepAngle;
			sweepAngle = 360 - sweepAngle - minSweep;
		}

		String stringBuffer = "startAngle:" + startAngle +
				",sweepAngle:" + sweepAngle;

		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Insets the bounds by half the stroke plus 0.5 px so the stroke is not clipped. With a
		// stroke of 20 and w = 200, left is 10.5 and right is 189.5.
		arcBounds.left = strokeWidth / 2f + 0.5f;
		arcBounds.right = w - strokeWidth / 2f - 0.5f;
		arcBounds.top = strokeWidth / 2f + 0.5f;
		arcBounds.bottom = h - strokeWidth / 2f - 0.5f;
	}

	@Override
	public void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only INVISIBLE stops the animators; other visibility values leave them as they are.
		if (visibility == INVISIBLE) {
			stopAnimators();
		}
	}

	public void setCurrentGlobalAngle(float currentGlobalAngle) {
		this.currentGlobalAngle = currentGlobalAngle;
		invalidate();
	}

	public void setCurrentSweepAngle(float currentSweepAngle) {
		this.currentSweepAngle = currentSweepAngle;
		invalidate();
	}
}
