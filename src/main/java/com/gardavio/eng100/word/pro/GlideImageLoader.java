/*
 * Banner image loader that takes the image URL from a banner row and loads it with Glide into the
 * given view. The image is center-cropped, with no extra transform or animation, and the decoded
 * resource is cached on disk.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.gardavio.eng100.base.bean.BannerInfo;
import com.youth.banner.loader.ImageLoaderInterface;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.permission.glide.GlideApi;

public class GlideImageLoader implements ImageLoaderInterface<View> {

    @Override
    public void displayImage(Context context, Object path, View view) {
        // path is a banner row (both banner adapters pass BannerInfo.TableBean lists). view must be an ImageView.
        String url = ((BannerInfo.TableBean) path).getImgUrl();
        GlideApi.withContext(context)
                .asDrawable()
                .dontTransform()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .load(url).into((ImageView) view);
    }

    @Override
    public View createImageView(Context context) {
        return null;
    }
}
