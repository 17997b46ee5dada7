/*
 * Shows a fixed-size coupon dialog whose background is an image loaded from the URL in the
 * "CouponImg" argument. It cannot be closed by the back key or an outside touch. Tapping the image
 * area opens MyCouponActivity, then cancels and dismisses the dialog, so that tap is the only way
 * out.
 */
package app.update.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.teacher.pro.mine.MyCouponActivity;
import com.wh.tlbfb.qv.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.ui.dialog.AppDialogFragment;
import app.util.AppUtils;
import app.permission.glide.GlideApi;

public class CouponDialog extends AppDialogFragment {

    /**
     * Public and set in bindViews; the image callback checks it for null before using it.
     */
    public ConstraintLayout couponContainer;

    private String couponImageUrl;

    @Override
    public void initPresenters() {

    }

    @Override
    public void bindViews(Dialog dialog) {
        couponContainer = dialog.findViewById(R.id.conCouponContainer);
        // The whole container is the tap target, and onClick matches its id.
        couponContainer.setOnClickListener(this);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

    }

    @Override
    public void onTaskFinished() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            couponImageUrl = bundle.getString("CouponImg");
        }
        // The URL is loaded with centerCrop and all disk caching into a SimpleTarget rather than
        // an ImageView, because the image becomes the container's background. A null URL leaves
        // the layout's own background in place.
        GlideApi.withContext(AppUtils.getAppContext())
                .asDrawable()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(couponImageUrl)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        // The image can arrive after the views are gone, so the drawable is
                        // applied only while the container reference exists.
                        if (couponContainer != null) {
                            couponContainer.setBackgroundDrawable(drawable);
                        }
                    }
                });
    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_coupon_fragment);
        // With both outside touches and back-key cancelling off, the dialog closes only through
        // onClick.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = com.gardavio.eng100.teacher.R.style.Dialog_Bottom_Animator;               //设置窗口弹出动画
        params.gravity = Gravity.CENTER;                                           //窗口居中
        // Width and height come from dimension resources, which gives the coupon a fixed window
        // size instead of one that follows its content.
        params.width = AppUtils.getDimensionPixelSize(R.dimen.x250);
        params.height = AppUtils.getDimensionPixelSize(R.dimen.x206);
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conCouponContainer:
                // The activity is started first; the dialog is then cancelled if still showing and
                // the fragment dismissed, so nothing is left on screen behind the coupon list.
                Intent intent = new Intent(activity, MyCouponActivity.class);
                startActivity(intent);
                if (getDialog() != null && getDialog().isShowing()) {
                    getDialog().cancel();
                }
                dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    public void doBackgroundWork() {

    }
}
