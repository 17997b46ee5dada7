/*
 * Service that, when created, downloads the logged-in user's word file if that file is not already
 * under the word directory. On Android O and later it first registers a notification channel and
 * runs in the foreground. The PlanView callbacks onUrlListLoaded and onDownloadError both stop the
 * service and remove its notification, while the other callbacks do nothing.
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
import app.download.service.DownloadPresenter;
import app.util.AppUtils;
import app.word.constant.WordPaths;
import app.word.ui.view.PlanView;

import java.io.File;

public class AsyncWordDataService extends MvpService<DownloadPresenter> implements PlanView {

    public String userId;
    public boolean initialized = false;
    public String fileName;

    /**
     * Channel id and name used only when creating the notification channel on Android O and later.
     */
    private String channelId = "1200";
    private String channelName = "com.gardavio.eng100.word_ayncData";
    /**
     * Id passed to startForeground, which identifies the notification that stopForeground(true)
     * later removes.
     */
    private int notificationId = 3;

    @Override
    public void onUrlListLoaded() {
        // Stops the service and drops the foreground notification, because the work it was kept
        // alive for has ended.
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void onDownloadError() {
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void onDownloadStart(String fileName, String info, int range) {
    }

    @Override
    public void showMessage(String error) {
    }

    @Override
    public void onDownloadFinish() {
    }

    @Override
    public DownloadPresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = null;
        // Notification channels exist only from API 26, so below that the service never calls
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(this, channelId);
            builder.setSmallIcon(R.mipmap.icon_app);
            notification = builder.build();
            notification.iconLevel = R.mipmap.icon_app;
            startForeground(notificationId, notification);
        }

        // 初始化数据
        AnswerRecordDao dao = new AnswerRecordDao(AppUtils.getAppContext());
        // The file is named by the login user code, and userId here holds the device identifier
        // rather than an account id.
        fileName = dao.getLoginUserCode();
        userId = AppUtils.getDeviceIdentifier();

        // 先进行初始化检查
        if (!initialized) {
            initialized = true;
            // The path is wordDir plus the separator plus the user code, so code "u1" checks
            // wordDir/u1.
            if (!new File(WordPaths.wordDir.concat(File.separator).concat(fileName)).exists()) {
                getPresenter().download(fileName, userId);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
