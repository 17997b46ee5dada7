/*
 * Foreground service that runs an audio download through an AudioDownloadPresenter, passing it a
 * save path, folder, URL and version. Clients supply the URL and version either through
 * onStartCommand, which toggles the task at once, or through onBind, after which
 * DownloadBinder.startDownload starts it. On Android O and later, onCreate posts a foreground
 * notification. It also holds a partial wake lock and registers a receiver for toggle and
 * shut-down broadcasts, and onDestroy releases both. The static running flag tracks whether an
 * instance exists.
 */
package com.gardavio.eng100.word.pro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.mvp.view.impl.MvpService;
import com.gardavio.eng100.word.R;

import app.answer.db.AnswerRecordDao;
import app.util.AppUtils;
import app.download.service.AudioDownloadPresenter;

/**
 * 后台下载音频文件
 */
public class DownloadAudioService extends MvpService {
    /**
     * Set true in onCreate and false in onDestroy, so other code can check whether an instance is
     * alive without binding to it.
     */
    public static boolean running;
    /**
     * Actions handled by ActionDownloadReceiver: the first toggles the presenter's download, the
     * second shuts the service down.
     */
    public static String startOrStopAction = "start_or_stop_download_action";
    public static String stopServiceAction = "stop_download_audio_service_action";
    private DownloadTask downloadTask = null;
    public String audioSavePath;
    public String audioFolder;
    private String downloadUrl;
    private String version;

    /**
     * Channel and notification ids used only for the foreground notification built in onCreate.
     */
    private String channelId = "1100";
    private String channelName = "com.gardavio.eng100.word_audio";
    private int notificationId = 2;

    private PowerManager.WakeLock wakeLock;
    private ActionDownloadReceiver actionReceiver;


    @Override
    public AudioDownloadPresenter createPresenter() {
        return new AudioDownloadPresenter(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding overwrites the URL and version, so whichever of onBind or onStartCommand ran
        // last decides what a later start downloads.
        downloadUrl = intent.getStringExtra("downloadUrl");
        version = intent.getStringExtra("version");
        return new DownloadBinder();
    }

    @SuppressLint("WakelockTimeout")
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent nfIntent = new Intent(this, DownloadAudioActivity.class);
            // Apps targeting Android 12 and later must give a PendingIntent a mutability flag;
            // tapping the notification opens DownloadAudioActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.icon_app)
                    .build();
            notification.iconLevel = R.mipmap.icon_app;
            notification.contentIntent = pendingIntent;
            startForeground(notificationId, notification);
        }
        // audioSavePath takes the login user code and audioFolder the device identifier. Both are
        // fixed once per instance and passed unchanged to every presenter call.
        audioSavePath = new AnswerRecordDao(AppUtils.getAppContext()).getLoginUserCode();
        audioFolder = AppUtils.getDeviceIdentifier();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    DownloadAudioService.class.getName());
            if (wakeLock != null) {
                // Acquired with no timeout, hence the lint suppression, and released only in
                // onDestroy, so the CPU stays awake for the whole life of the service.
                wakeLock.acquire();
            }
        }
        actionReceiver = new ActionDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(startOrStopAction);
        filter.addAction(stopServiceAction);
        // On Android 13 and later a runtime-registered receiver must declare its export state;
        // NOT_EXPORTED limits these actions to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED); else registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (actionReceiver != null) {
            // This must pair with the registration in onCreate, otherwise the receiver stays
            // registered against a destroyed service.
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart of the service, keeps the URL and version from the
        // previous start or bind, and the toggle still runs.
        if (intent != null) {
            downloadUrl = intent.getStringExtra("downloadUrl");
            version = intent.getStringExtra("version");
        }

        toggleDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始 or 停止 下载任务
     */
    public void toggleDownload() {
        // Whether this starts or stops is decided inside the presenter. This method only forwards
        // the four current values and does nothing when no presenter is attached.
        if (getPresenter() != null) {
            ((AudioDownloadPresenter) getPresenter()).toggleDownload(audioSavePath,
                    audioFolder, downloadUrl, version);
        }
    }

    private void startDownloadTask() {
        if (getPresenter() != null) {
            ((AudioDownloadPresenter) getPresenter()).startDownload(audioSavePath, audioFolder, downloadUrl, version);
        }
    }


    /**
     * 正常开启下载任务
     */
    public class DownloadBinder extends Binder {
        /**
         * Calls the presenter's startDownload rather than its toggle, so each call requests a
         * start.
         */
        public void startDownload() {
            startDownloadTask();//开启下载任务
        }
    }





    public class ActionDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(startOrStopAction)) {
                toggleDownload();
            } else if (action.equals(stopServiceAction)) {
                // stopSelf ends the service and stopForeground(true) also removes its
                // notification.
                stopSelf();
                stopForeground(true);
            }
        }
    }
}
