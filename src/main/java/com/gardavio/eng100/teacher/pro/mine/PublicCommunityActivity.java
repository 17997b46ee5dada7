/*
 * Shows a card view that can be snapshotted into a bitmap and either shared through the Umeng
 * share board or saved to the app image directory. initViews binds the toolbar and card views and
 * routes their clicks to onClick. initContent sets the toolbar title and share icon. The share and
 * download clicks both post a snapshot task through the inherited handler. The share path hands
 * its bitmap to showShareBoard, while the download path writes it to disk and recycles it.
 * onActivityResult and onDestroy forward to UMShareAPI so the SDK can finish shares and free its
 * state.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.teacher.R;

import app.config.AppDirectories;
import app.util.FileUtils;
import app.util.ToastUtil;

import java.io.File;
import java.io.IOException;

public class PublicCommunityActivity extends BaseActivity {

    public TextView titleView;
    public ConstraintLayout backLayout;
    public ConstraintLayout shareLayout;
    public ImageView shareIcon;

    public LinearLayout qrLayout;
    public CardView publishCard;

    public ImageView downloadQrButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_code;
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        shareLayout = findViewById(R.id.cons_toolbar_Right);
        shareIcon = findViewById(R.id.toolbarImageRight);

        qrLayout = findViewById(R.id.llWXPublishQR);
        publishCard = findViewById(R.id.cardViewWxPublish);
        downloadQrButton = findViewById(R.id.imageDownloadQR);

        downloadQrButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        publishCard.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        setupStatusBarTranslucent(true);
        titleView.setText("关注公众号");
        backLayout.setVisibility(View.VISIBLE);
        shareIcon.setImageResource(R.drawable.ic_share);
        shareLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results coming back from the apps the share board opened are passed on to the Umeng SDK
        // so it can complete the share and fire the listener set in showShareBoard.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (viewId == R.id.cons_toolbar_Right) {
            // Posting defers the snapshot to a later handler turn. The card must have a non-zero
            // measured width and height by then, because Bitmap.createBitmap throws
            // IllegalArgumentException for a zero size.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The bitmap matches the card's current size at 4 bytes per pixel with
                    // ARGB_8888, so a 600x800 card takes 600*800*4 = 1,920,000 bytes.
                    Bitmap bitmap = Bitmap.createBitmap(publishCard.getWidth(),
                            publishCard.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // draw renders the card and its children into the off-screen bitmap rather
                    // than onto the display.
                    publishCard.draw(canvas);
                    // Unlike the download path, this bitmap is not recycled here, so it remains
                    // usable by the UMImage built from it.
                    showShareBoard(bitmap);
                }
            });
        } else if (viewId == R.id.imageDownloadQR) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The bitmap starts as null so the finally block can tell how far the try got.
                    File file = null;
                    Bitmap bitmap = null;
                    try {
                        // The file name is fixed, so every save targets the same path inside
                        // AppDirectories.IMAGE_DIR_PATH.
                        String imagePath = AppDirectories.IMAGE_DIR_PATH.concat(File.separator).concat("wx_publish.jpeg");
                        file = new File(imagePath);
                        bitmap = Bitmap.createBitmap(publishCard.getWidth(),
                                publishCard.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        publishCard.draw(canvas);
                        FileUtils.saveBitmap(bitmap, file.getPath());
                        // The toast is reached only when saveBitmap returns without throwing. An
                        // IOException skips it and lands in the catch below.
                        ToastUtil.showToast("保存到：" + file.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block frees the pixel memory whether the save succeeded,
                        // threw IOException, or threw an unchecked exception.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            });
        }
    }

    private void showShareBoard(@NonNull Bitmap shareBitmap) {
        // These five platforms are the only targets offered on the board.
        SHARE_MEDIA[] p_list = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE};
        ShareAction shareAction = new ShareAction(this).setDisplayList(p_list);
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(share_media.toString());
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(share_media.toString());
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(share_media.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(share_media.toString());
            }

        });
        // The snapshot travels as the image, with a fixed caption as the text.
        UMImage umImage = new UMImage(this, shareBitmap);
        shareAction.withMedia(umImage);
        String shareText = "示例学堂";
        shareAction.withText(shareText);
        ShareBoardConfig boardConfig = new ShareBoardConfig();
        // Board items are drawn as rounded squares, and open then shows the board with that
        // styling.
        boardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE);
        shareAction.open(boardConfig);
    }


    @Override
    public void onDestroy() {
        // The SDK's hold on this activity is released before the base class tears down.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }
}
