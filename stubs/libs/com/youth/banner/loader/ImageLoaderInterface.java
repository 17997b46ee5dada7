// Stand-in for the banner library (Youth Banner 1.4): makes and fills the view of one page.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T imageView);

    /** null for a plain ImageView. */
    T createImageView(Context context);
}
