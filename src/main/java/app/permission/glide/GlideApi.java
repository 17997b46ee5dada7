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

/**
 * Static entry points into Glide that return the app's
 * {@link AppRequestManager}.
 */
public final class GlideApi {
  /**
   * No instances; everything goes through the static methods.
   */
  private GlideApi() { }

  @NonNull
  public static g.d.a.c with(@NonNull Context context) {
    return g.d.a.c.d(context);
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    return g.d.a.c.k(context);
  }

  @Nullable
  public static File getPhotoCacheFile(@NonNull Context context, @NonNull String id) {
    return g.d.a.c.l(context, id);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(@NonNull Context context, @NonNull g.d.a.d_2 builder) {
    g.d.a.c.p(context, builder);
  }

  @Deprecated
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDownInstance(g.d.a.c glide) {
    g.d.a.c.q(glide);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDown() {
    g.d.a.c.x();
  }

  /**
   * Each with method casts the returned manager. If another manager type comes back,
   * ClassCastException is raised here.
   */
  @NonNull
  public static AppRequestManager withActivity(@NonNull Activity activity) {
    return (AppRequestManager) g.d.a.c.B(activity);
  }

  @Deprecated
  @NonNull
  public static AppRequestManager withFragment(@NonNull android.app.Fragment fragment) {
    return (AppRequestManager) g.d.a.c.C(fragment);
  }

  @NonNull
  public static AppRequestManager withContext(@NonNull Context context) {
    return (AppRequestManager) g.d.a.c.D(context);
  }

  @NonNull
  public static AppRequestManager withView(@NonNull View view) {
    return (AppRequestManager) g.d.a.c.E(view);
  }

  @NonNull
  public static AppRequestManager withSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
    return (AppRequestManager) g.d.a.c.F(fragment);
  }

  @NonNull
  public static AppRequestManager withFragmentActivity(@NonNull FragmentActivity activity) {
    return (AppRequestManager) g.d.a.c.G(activity);
  }
}
