package app.permission.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.load.Key;

/**
 * The app extension of {@link g_2}.
 *
 * <p>Contains commonly used options such as decode formats, downsample strategies,
 * transformations, animations and cache strategies, with overrides returning this type.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
  /**
   * Shared instances, one per cached method. Each is built on its first call, and every later
   * caller gets the same object.
   */
  private static AppRequestOptions cachedFitCenterOptions;
  private static AppRequestOptions cachedCenterInsideOptions;
  private static AppRequestOptions cachedCenterCropOptions;
  private static AppRequestOptions cachedNoTransformOptions;
  private static AppRequestOptions cachedNoAnimationOptions;
  private static AppRequestOptions cachedDontAnimateOptions;

  /**
   * All callers receive the same object. Any change made through one reference would therefore be
   * seen by every other holder.
   */
  @NonNull
  @CheckResult
  public static AppRequestOptions cachedFitCenter() {
    if (cachedFitCenterOptions == null) {
      cachedFitCenterOptions = new AppRequestOptions().k().c();
    }
    return cachedFitCenterOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedCenterCrop() {
    if (cachedCenterCropOptions == null) {
      cachedCenterCropOptions = new AppRequestOptions().C().c();
    }
    return cachedCenterCropOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedCenterInside() {
    if (cachedCenterInsideOptions == null) {
      cachedCenterInsideOptions = new AppRequestOptions().j().c();
    }
    return cachedCenterInsideOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedNoTransform() {
    if (cachedNoTransformOptions == null) {
      cachedNoTransformOptions = new AppRequestOptions().t().c();
    }
    return cachedNoTransformOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedNoAnimation() {
    if (cachedNoAnimationOptions == null) {
      cachedNoAnimationOptions = new AppRequestOptions().u().c();
    }
    return cachedNoAnimationOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedDontAnimate() {
    if (cachedDontAnimateOptions == null) {
      cachedDontAnimateOptions = new AppRequestOptions().n().c();
    }
    return cachedDontAnimateOptions;
  }

  /**
   * Unlike the cached methods, each with factory from here on builds a new instance on every call.
   */
  @NonNull
  @CheckResult
  public static AppRequestOptions withSignature(@NonNull Key signature) {
    return new AppRequestOptions().G0(signature);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0)
  float sizeMultiplier) {
    return new AppRequestOptions().H0(sizeMultiplier);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withSkipMemoryCache(boolean skipMemoryCache) {
    return new AppRequestOptions().I0(skipMemoryCache);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
    return new AppRequestOptions().p(resourceClass);
  }

  /**
   * from = 0 is enforced by lint, not at run time, so a negative value is passed on as given.
   */
  @NonNull
  @CheckResult
  public static AppRequestOptions withOverride(@IntRange(from = 0) int override) {
    return new AppRequestOptions().K0(override);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return new AppRequestOptions().s(diskCacheStrategy);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withDownsample(@NonNull DownsampleStrategy strategy) {
    return new AppRequestOptions().v(strategy);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withCompressFormat(@NonNull Bitmap.CompressFormat format) {
    return new AppRequestOptions().w(format);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withCompressQuality(@IntRange(from = 0, to = 100)
  int quality) {
    return new AppRequestOptions().x(quality);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withPlaceholder(@DrawableRes int resourceId) {
    return new AppRequestOptions().y(resourceId);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withPlaceholderDrawable(@Nullable Drawable drawable) {
    return new AppRequestOptions().z(drawable);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withErrorResource(int errorId) {
    return new AppRequestOptions().w0(errorId);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withSizeOf(int width, int height) {
    return new AppRequestOptions().x0(width, height);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withFallbackResource(@DrawableRes int fallbackId) {
    return new AppRequestOptions().y0(fallbackId);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withFallbackDrawable(@Nullable Drawable drawable) {
    return new AppRequestOptions().z0(drawable);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
    return new AppRequestOptions().L0(transformation);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withPriority(@NonNull Priority priority) {
    return new AppRequestOptions().A0(priority);
  }

  @NonNull
  @CheckResult
  public static <T> AppRequestOptions withOption(@NonNull Option<T> option, @NonNull T value) {
    return new AppRequestOptions().F0(option, value);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withDecodeFormat(@NonNull DecodeFormat format) {
    return new AppRequestOptions().D(format);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withFrame(@IntRange(from = 0) long value) {
    return new AppRequestOptions().E(value);
  }

  /**
   * The overrides below change only the return type. Each calls super and casts the result, so a
   * chain started on this class keeps returning AppRequestOptions. If the superclass returns an
   * object of another class, the cast throws ClassCastException.
   */
  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions n() {
    return (AppRequestOptions) super.n();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions H0(
      @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (AppRequestOptions) super.H0(sizeMultiplier);
  }

  /**
   * Cloneable is declared so that Object.clone, if the super chain reaches it, copies instead of
   * throwing CloneNotSupportedException.
   */
  @Override
  @CheckResult
  public AppRequestOptions clone() {
    return (AppRequestOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions I0(boolean skipMemoryCache) {
    return (AppRequestOptions) super.I0(skipMemoryCache);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions p(@NonNull Class<?> resourceClass) {
    return (AppRequestOptions) super.p(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions J0(@Nullable Resources.Theme theme) {
    return (AppRequestOptions) super.J0(theme);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions r() {
    return (AppRequestOptions) super.r();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions K0(@IntRange(from = 0) int size) {
    return (AppRequestOptions) super.K0(size);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions s(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (AppRequestOptions) super.s(diskCacheStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions L0(@NonNull Transformation<Bitmap> transformation) {
    return (AppRequestOptions) super.L0(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions t() {
    return (AppRequestOptions) super.t();
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestOptions O0(
      @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (AppRequestOptions) super.O0(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions u() {
    return (AppRequestOptions) super.u();
  }

  @Override
  @CheckResult
  @NonNull
  @SafeVarargs
  public final AppRequestOptions Q0(@NonNull Transformation<Bitmap>... transformations) {
    return (AppRequestOptions) super.Q0(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions v(@NonNull DownsampleStrategy strategy) {
    return (AppRequestOptions) super.v(strategy);
  }

  @Deprecated
  @Override
  @CheckResult
  @NonNull
  @SafeVarargs
  public final AppRequestOptions R0(@NonNull Transformation<Bitmap>... transformations) {
    return (AppRequestOptions) super.R0(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions S0(boolean isTransformationRequired) {
    return (AppRequestOptions) super.S0(isTransformationRequired);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions w(@NonNull Bitmap.CompressFormat compressFormat) {
    return (AppRequestOptions) super.w(compressFormat);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions T0(boolean isTransformationAllowed) {
    return (AppRequestOptions) super.T0(isTransformationAllowed);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions x(@IntRange(from = 0, to = 100) int compressionQuality) {
    return (AppRequestOptions) super.x(compressionQuality);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions y(@DrawableRes int resourceId) {
    return (AppRequestOptions) super.y(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions z(@Nullable Drawable drawable) {
    return (AppRequestOptions) super.z(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions A(@DrawableRes int resourceId) {
    return (AppRequestOptions) super.A(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions B(@Nullable Drawable drawable) {
    return (AppRequestOptions) super.B(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions C() {
    return (AppRequestOptions) super.C();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions D(@NonNull DecodeFormat decodeFormat) {
    return (AppRequestOptions) super.D(decodeFormat);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions E(@IntRange(from = 0) long frameTimeMicros) {
    return (AppRequestOptions) super.E(frameTimeMicros);
  }

  @Override
  @NonNull
  public AppRequestOptions m0() {
    return (AppRequestOptions) super.m0();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions n0(boolean isAppTransformation) {
    return (AppRequestOptions) super.n0(isAppTransformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions o0() {
    return (AppRequestOptions) super.o0();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions p0() {
    return (AppRequestOptions) super.p0();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions q0() {
    return (AppRequestOptions) super.q0();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions r0() {
    return (AppRequestOptions) super.r0();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions t0(@NonNull Transformation<Bitmap> transformation) {
    return (AppRequestOptions) super.t0(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestOptions v0(
      @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (AppRequestOptions) super.v0(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions w0(int errorId) {
    return (AppRequestOptions) super.w0(errorId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions x0(int width, int height) {
    return (AppRequestOptions) super.x0(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions y0(@DrawableRes int fallbackId) {
    return (AppRequestOptions) super.y0(fallbackId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions z0(@Nullable Drawable drawable) {
    return (AppRequestOptions) super.z0(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions b(@NonNull BaseRequestOptions<?> other) {
    return (AppRequestOptions) super.b(other);
  }

  @NonNull
  @Override
  public AppRequestOptions c() {
    return (AppRequestOptions) super.c();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions A0(@NonNull Priority priority) {
    return (AppRequestOptions) super.A0(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions j() {
    return (AppRequestOptions) super.j();
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestOptions F0(@NonNull Option<Y> option, @NonNull Y value) {
    return (AppRequestOptions) super.F0(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions k() {
    return (AppRequestOptions) super.k();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions G0(@NonNull Key signature) {
    return (AppRequestOptions) super.G0(signature);
  }
}
