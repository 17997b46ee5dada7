/*
 * Provides an AppRequestOptions type whose builder methods each return AppRequestOptions, so
 * chained Glide option calls keep the subclass type instead of falling back to RequestOptions.
 * Instance methods pass straight to the RequestOptions implementation and cast the result. The
 * cast holds because Glide's builders return either this object or its clone, and clone keeps the
 * runtime class. Static with* factories start from a fresh instance and apply one setting. The
 * cached* factories build one shared instance per setting on first use and mark it with autoClone,
 * so callers that chain further settings on it receive a modified copy instead of altering the
 * shared object.
 */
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
 * The app extension of {@link RequestOptions}.
 *
 * <p>Contains commonly used options such as decode formats, downsample strategies,
 * transformations, animations and cache strategies, with overrides returning this type.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
  /**
   * Shared instances behind the cached* factories. Each stays null until its factory's first call,
   * and that instance is then reused for the life of the class.
   */
  private static AppRequestOptions cachedFitCenterOptions;
  private static AppRequestOptions cachedCenterInsideOptions;
  private static AppRequestOptions cachedCenterCropOptions;
  private static AppRequestOptions cachedNoTransformOptions;
  private static AppRequestOptions cachedNoAnimationOptions;
  private static AppRequestOptions cachedDontAnimateOptions;

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedFitCenter() {
    // fitCenter is applied before autoClone because, once autoClone is on, each later setter
    // returns an unlocked copy. Storing such a copy would leave the shared instance open to change
    // by any caller.
    if (cachedFitCenterOptions == null) {
      cachedFitCenterOptions = new AppRequestOptions().fitCenter().autoClone();
    }
    return cachedFitCenterOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedCenterCrop() {
    // Same pattern as cachedFitCenter, with centerCrop, which scales the image to fill the target
    // and crops what overflows.
    if (cachedCenterCropOptions == null) {
      cachedCenterCropOptions = new AppRequestOptions().centerCrop().autoClone();
    }
    return cachedCenterCropOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedCenterInside() {
    // centerInside scales the image down only when it exceeds the target and otherwise leaves it
    // whole.
    if (cachedCenterInsideOptions == null) {
      cachedCenterInsideOptions = new AppRequestOptions().centerInside().autoClone();
    }
    return cachedCenterInsideOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedNoTransform() {
    // dontTransform clears every transformation set so far, so this shared instance loads images
    // untransformed.
    if (cachedNoTransformOptions == null) {
      cachedNoTransformOptions = new AppRequestOptions().dontTransform().autoClone();
    }
    return cachedNoTransformOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedNoAnimation() {
    // Holds the same dontAnimate setting as cachedDontAnimate but in its own field, so the two
    // methods return distinct objects with equal settings.
    if (cachedNoAnimationOptions == null) {
      cachedNoAnimationOptions = new AppRequestOptions().dontAnimate().autoClone();
    }
    return cachedNoAnimationOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions cachedDontAnimate() {
    if (cachedDontAnimateOptions == null) {
      cachedDontAnimateOptions = new AppRequestOptions().dontAnimate().autoClone();
    }
    return cachedDontAnimateOptions;
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withSignature(@NonNull Key signature) {
    // Each with* factory creates a new, unlocked instance per call, so its result can be changed
    // freely, unlike the cached* ones. The signature key becomes part of Glide's cache key, so a
    // different key forces a fresh load.
    return new AppRequestOptions().signature(signature);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0)
  float sizeMultiplier) {
    // Glide rejects a multiplier outside 0 to 1 with IllegalArgumentException. A value of 0.5 asks
    // for half the target width and height.
    return new AppRequestOptions().sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withSkipMemoryCache(boolean skipMemoryCache) {
    // true bypasses only the memory cache for this load; the disk cache is governed separately by
    // diskCacheStrategy.
    return new AppRequestOptions().skipMemoryCache(skipMemoryCache);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
    return new AppRequestOptions().decode(resourceClass);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withOverride(@IntRange(from = 0) int override) {
    // One value serves as both width and height, so withOverride(200) equals withSizeOf(200, 200).
    return new AppRequestOptions().override(override);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return new AppRequestOptions().diskCacheStrategy(diskCacheStrategy);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withDownsample(@NonNull DownsampleStrategy strategy) {
    return new AppRequestOptions().downsample(strategy);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withCompressFormat(@NonNull Bitmap.CompressFormat format) {
    // encodeFormat and encodeQuality apply when Glide writes bitmaps to its disk cache. Quality
    // runs from 0 to 100, as in Bitmap.compress.
    return new AppRequestOptions().encodeFormat(format);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withCompressQuality(@IntRange(from = 0, to = 100)
  int quality) {
    return new AppRequestOptions().encodeQuality(quality);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withPlaceholder(@DrawableRes int resourceId) {
    // The placeholder shows while the load runs. The int and Drawable variants fill the same slot,
    // and Glide keeps only the one set last.
    return new AppRequestOptions().placeholder(resourceId);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withPlaceholderDrawable(@Nullable Drawable drawable) {
    return new AppRequestOptions().placeholder(drawable);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withErrorResource(int errorId) {
    // The error image replaces the target content when the load fails.
    return new AppRequestOptions().error(errorId);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withSizeOf(int width, int height) {
    return new AppRequestOptions().override(width, height);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withFallbackResource(@DrawableRes int fallbackId) {
    // The fallback image is used when the model passed to load is null, instead of that case being
    // treated as an error.
    return new AppRequestOptions().fallback(fallbackId);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withFallbackDrawable(@Nullable Drawable drawable) {
    return new AppRequestOptions().fallback(drawable);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
    // transform marks the transformation as required, so a load whose resource type cannot take it
    // fails rather than skipping it, unlike optionalTransform.
    return new AppRequestOptions().transform(transformation);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withPriority(@NonNull Priority priority) {
    return new AppRequestOptions().priority(priority);
  }

  @NonNull
  @CheckResult
  public static <T> AppRequestOptions withOption(@NonNull Option<T> option, @NonNull T value) {
    // The value is stored under the option's key and reaches whichever decoders and encoders read
    // that option.
    return new AppRequestOptions().set(option, value);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withDecodeFormat(@NonNull DecodeFormat format) {
    return new AppRequestOptions().format(format);
  }

  @NonNull
  @CheckResult
  public static AppRequestOptions withFrame(@IntRange(from = 0) long value) {
    // The value is the time, in microseconds, of the video frame to decode.
    return new AppRequestOptions().frame(value);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions circleCrop() {
    // When autoClone is on, super returns a clone rather than this object, so callers must use the
    // returned value; @CheckResult makes lint flag a dropped result.
    return (AppRequestOptions) super.circleCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions sizeMultiplier(
      @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  @CheckResult
  public AppRequestOptions clone() {
    // Glide's clone copies the option maps and clears the locked and auto-clone flags, so the copy
    // can be changed even when this instance is a cached one.
    return (AppRequestOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
    return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
    return (AppRequestOptions) super.decode(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions theme(@Nullable Resources.Theme theme) {
    return (AppRequestOptions) super.theme(theme);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions disallowHardwareConfig() {
    return (AppRequestOptions) super.disallowHardwareConfig();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions timeout(@IntRange(from = 0) int size) {
    // The timeout is in milliseconds and is read by Glide's default HTTP fetcher.
    return (AppRequestOptions) super.timeout(size);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (AppRequestOptions) super.transform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions dontTransform() {
    return (AppRequestOptions) super.dontTransform();
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestOptions transform(
      @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (AppRequestOptions) super.transform(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions dontAnimate() {
    return (AppRequestOptions) super.dontAnimate();
  }

  @Override
  @CheckResult
  @NonNull
  @SafeVarargs
  public final AppRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
    return (AppRequestOptions) super.transform(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (AppRequestOptions) super.downsample(strategy);
  }

  @Deprecated
  @Override
  @CheckResult
  @NonNull
  @SafeVarargs
  public final AppRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
    return (AppRequestOptions) super.transforms(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions useAnimationPool(boolean isTransformationRequired) {
    return (AppRequestOptions) super.useAnimationPool(isTransformationRequired);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
    return (AppRequestOptions) super.encodeFormat(compressFormat);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean isTransformationAllowed) {
    return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(isTransformationAllowed);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int compressionQuality) {
    return (AppRequestOptions) super.encodeQuality(compressionQuality);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions error(@DrawableRes int resourceId) {
    return (AppRequestOptions) super.error(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions error(@Nullable Drawable drawable) {
    return (AppRequestOptions) super.error(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions fallback(@DrawableRes int resourceId) {
    return (AppRequestOptions) super.fallback(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions fallback(@Nullable Drawable drawable) {
    return (AppRequestOptions) super.fallback(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions centerCrop() {
    return (AppRequestOptions) super.centerCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions format(@NonNull DecodeFormat decodeFormat) {
    return (AppRequestOptions) super.format(decodeFormat);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
    return (AppRequestOptions) super.frame(frameTimeMicros);
  }

  @Override
  @NonNull
  public AppRequestOptions lock() {
    return (AppRequestOptions) super.lock();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions onlyRetrieveFromCache(boolean isAppTransformation) {
    // When true, a load that misses both the memory and disk caches fails instead of fetching the
    // source.
    return (AppRequestOptions) super.onlyRetrieveFromCache(isAppTransformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions optionalCenterCrop() {
    // The optional* variants apply their transformation only where the resource type supports it
    // and leave the load alone otherwise.
    return (AppRequestOptions) super.optionalCenterCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions optionalCenterInside() {
    return (AppRequestOptions) super.optionalCenterInside();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions optionalCircleCrop() {
    return (AppRequestOptions) super.optionalCircleCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions optionalFitCenter() {
    return (AppRequestOptions) super.optionalFitCenter();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    return (AppRequestOptions) super.optionalTransform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestOptions optionalTransform(
      @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (AppRequestOptions) super.optionalTransform(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions override(int errorId) {
    // The parameter is the single size used for both dimensions, as in withOverride.
    return (AppRequestOptions) super.override(errorId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions override(int width, int height) {
    // Passing Glide's Target.SIZE_ORIGINAL for a dimension keeps the source size along it.
    return (AppRequestOptions) super.override(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions placeholder(@DrawableRes int fallbackId) {
    return (AppRequestOptions) super.placeholder(fallbackId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions placeholder(@Nullable Drawable drawable) {
    return (AppRequestOptions) super.placeholder(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
    // apply copies only the fields set on other into this object, so fields other left unset keep
    // their values here. With autoClone on, the merge goes into a copy.
    return (AppRequestOptions) super.apply(other);
  }

  @NonNull
  @Override
  public AppRequestOptions autoClone() {
    // autoClone also locks, so it belongs at the end of a chain, which is where the cached*
    // factories place it.
    return (AppRequestOptions) super.autoClone();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions priority(@NonNull Priority priority) {
    return (AppRequestOptions) super.priority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions centerInside() {
    return (AppRequestOptions) super.centerInside();
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
    return (AppRequestOptions) super.set(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions fitCenter() {
    return (AppRequestOptions) super.fitCenter();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions signature(@NonNull Key signature) {
    return (AppRequestOptions) super.signature(signature);
  }
}
