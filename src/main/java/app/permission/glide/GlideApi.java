/*
 * Static wrappers over Glide's own entry points. with returns the Glide singleton itself, and the
 * with* methods return a RequestManager bound to the lifecycle of the given activity, fragment,
 * view or context. The rest reach the photo cache directory and test setup.
 */
package app.permission.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Static entry points into Glide that return its {@link RequestManager}.
 */
public final class GlideApi {
  private GlideApi() { }

  @NonNull
  public static Glide with(@NonNull Context context) {
    return Glide.get(context);
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    return Glide.getPhotoCacheDir(context);
  }

  @Nullable
  public static File getPhotoCacheFile(@NonNull Context context, @NonNull String id) {
    // Returns the subdirectory named id inside Glide's cache directory, or null when no cache
    // directory is available.
    return Glide.getPhotoCacheDir(context, id);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
    Glide.init(context, builder);
  }

  @Deprecated
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDownInstance(Glide glide) {
    // Installs the given Glide as the singleton rather than clearing it.
    Glide.init(glide);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDown() {
    Glide.tearDown();
  }

  @NonNull
  public static RequestManager withActivity(@NonNull Activity activity) {
    return Glide.with(activity);
  }

  @Deprecated
  @NonNull
  public static RequestManager withFragment(@NonNull android.app.Fragment fragment) {
    return Glide.with(fragment);
  }

  @NonNull
  public static RequestManager withContext(@NonNull Context context) {
    // An application context yields a manager tied to the whole app, not paused or stopped with
    // any single screen.
    return Glide.with(context);
  }

  @NonNull
  public static RequestManager withView(@NonNull View view) {
    // Glide looks up the fragment or activity that holds the view to choose the lifecycle.
    return Glide.with(view);
  }

  @NonNull
  public static RequestManager withSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
    return Glide.with(fragment);
  }

  @NonNull
  public static RequestManager withFragmentActivity(@NonNull FragmentActivity activity) {
    return Glide.with(activity);
  }
}
