/*
 * A service that zips and uploads the logged-in user's word data through SyncPresenter, then stops
 * itself. On Android O and later, onCreate first registers a high-importance notification channel
 * and calls startForeground. It then reads the user code and device identifier and hands them to
 * zipAndUpload when the network is available; otherwise it stops at once. The presenter's
 * showSuccess or showError callback ends the service. The other view callbacks do nothing.
 */
package com.gardavio.eng100.word.pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gardavio.eng100.base.mvp.view.impl.MvpService;
import com.gardavio.eng100.word.R;

import app.answer.db.AnswerRecordDao;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.download.service.SyncPresenter;
import app.word.ui.view.SyncView;

public class UploadWordDataService extends MvpService<SyncPresenter> implements SyncView {
    private String logTag = "UploadWordDataService";
    //Notification
    // 唯一的通知通道的id.
    private String channelId = "1300";
    // 通知通道的名称.
    private String channelName = "com.gardavio.eng100.word_uploadWordData";
    /**
     * The id given to startForeground, which must not be zero.
     */
    private int notificationId = 4;

    public String uploadToken;
    public String uploadKey;

    public boolean uploadStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26. Creating a channel whose id is already
        // registered does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this, channelId);
            builder.setSmallIcon(R.mipmap.icon_app);
            Notification notification = builder.build();
            notification.iconLevel = R.mipmap.icon_app;
            startForeground(notificationId, notification);

        }

        // The upload is keyed by the login user code from AnswerRecordDao plus the device
        // identifier, and both are read fresh each time the service is created.
        uploadToken = new AnswerRecordDao(AppUtils.getAppContext()).getLoginUserCode();
        uploadKey = AppUtils.getDeviceIdentifier();

        // With no network the service ends immediately, and stopForeground(true) also removes its
        // notification.
        if (NetworkUtils.isNetworkAvailable()) {
            if (!uploadStarted) {
                getPresenter().zipAndUpload(uploadToken, uploadKey);
                uploadStarted = true;
            }
        } else {
            stopSelf();
            stopForeground(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showDictionary(String path) {

    }

    @Override
    public void showSuccess(String resultValue) {
        // Success and error both end the service the same way, and the message string is not used.
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void showError(String errorMsg) {
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void showUpdate(String resultValue, String fileName) {

    }

    @Override
    public SyncPresenter createPresenter() {
        return new SyncPresenter(this);
    }

    @Override
    public void showRetryView() {

    }
}
