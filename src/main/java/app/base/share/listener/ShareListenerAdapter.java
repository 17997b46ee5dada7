package app.base.share.listener;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share listener that ignores every outcome; callers override the ones they handle.
 */
public class ShareListenerAdapter implements UMShareListener {

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
    }
}
