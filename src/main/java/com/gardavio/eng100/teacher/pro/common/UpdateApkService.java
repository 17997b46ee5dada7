/*
 * Downloads an update APK inside a started service and passes the result to the rest of the app as
 * a sticky EventBus event. On Android O and later, onCreate creates a notification channel and
 * moves the service to the foreground. onStartCommand copies the URL and version extras into
 * fields and makes sure the target directory exists. downloadApk then queues an OkDownload task
 * whose listener publishes an EventApkInstall when the file is on disk. The finish and error
 * callbacks both leave the foreground and stop the service, so one start ends with one outcome.
 */
package com.gardavio.eng100.teacher.pro.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.teacher.R;

import app.config.AppDirectories;
import app.util.AppUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UpdateApkService extends Service {
    /**
     * The version extras from the starting intent are kept here until onFinish copies them into
     * the install event.
     */
    private String versionName;
    private String versionCode;
    private String versionDescript;
    /**
     * The folder and file name are set in onStartCommand before downloadApk runs, because the file
     * name is also used as the download task's tag.
     */
    private String apkFolder;
    private String apkFileName;

    /**
     * The channel and notification id belong to the foreground notification, and the same id is
     * passed when leaving the foreground.
     */
    private String channelId = "1000";
    private String channelName = "update_eng100_apk";
    private int notificationId = 1;

    public UpdateApkService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void downloadApk(final String apkUrl) {
        GetRequest<File> request = OkGo.get(apkUrl);

        // The task is tagged with apkFileName, which AppUtils builds from the version name and
        // code.
        DownloadTask task = OkDownload.request(apkFileName, request);
        task.folder(AppDirectories.APK_DIR_PATH.concat(File.separator))
                .fileName(apkFileName)
                .folder(apkFolder)
                .save()
                .register(new DownloadListener(apkUrl) {
                    @Override
                    public void onStart(Progress progress) {

                    }

                    @Override
                    public void onProgress(Progress progress) {
                        String a = "正在下载：" + progress.fraction;
                    }

                    @Override
                    public void onError(Progress progress) {
                        String a = "下载出错：" + progress.exception.getMessage();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(notificationId);
                        }
                        stopSelf();
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        String desc = "下载完成：" + file.getPath();

                        // The event is posted only if the file exists. postSticky keeps the latest
                        // event on the bus, so a subscriber that registers after the download
                        // still receives it.
                        if (file.exists()) {
                            EventApkInstall apkInstall = new EventApkInstall();
                            apkInstall.setDownloadApk(true);
                            apkInstall.setApkPath(file.getPath());
                            apkInstall.setApkUrl(apkUrl);
                            apkInstall.setVersionName(versionName);
                            apkInstall.setVersionCode(versionCode);
                            apkInstall.setVersionDescript(versionDescript);
                            EventBus.getDefault().postSticky(apkInstall);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(notificationId);
                        }
                        stopSelf();
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                });

        // Failed or finished tasks are restarted, all others are started
        switch (task.progress.status) {
            case Progress.ERROR:
            case Progress.FINISH:
                task.restart();
                break;
            default:
                task.start();
                break;
        }
    }

    @Override
    public void onCreate() {
        // Before Android O no channel or notification is created, so the service runs without a
        // foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.icon_teacher_app)
                    .build();
            startForeground(notificationId, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super.onStartCommand at the end returns START_STICKY, so the system may recreate a
        // killed service with a null intent. With nothing to download, the service stops itself
        // and asks not to be restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String apkUrl = intent.getStringExtra("ApkUrl");
        versionName = intent.getStringExtra("VersionName");
        versionCode = intent.getStringExtra("VersionCode");
        versionDescript = intent.getStringExtra("VersionDescript");

        // The file name is derived from versionName and versionCode, so both must be read from the
        // intent before this line.
        apkFileName = AppUtils.getApkFileName(versionName, versionCode);
        apkFolder = AppUtils.getApkDir();
        File file = new File(apkFolder);
        // mkdirs also creates any missing parent directories of the apk folder.
        if (!file.exists()) {
            file.mkdirs();
        }

        downloadApk(apkUrl);

        return super.onStartCommand(intent, flags, startId);
    }
}
