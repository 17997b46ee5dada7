/*
 * Shows and drives the download of an offline voice package: a wave gauge and a button reflect an
 * OkDownload task, and clicks start a download service or send it a start/stop broadcast. Once
 * user info is ready, saved tasks are restored and the presenter is asked for the version, size
 * and URL. showDownloadState redraws through updateProgressUi, which looks up the task for a
 * version and copies its status into state; for type 1 requests refreshDownloadButton then acts on
 * that status. A broadcast receiver, registered in initContent and released in onDestroy, redraws
 * the gauge and sets downloadState; off Wi-Fi, downloads wait for a confirmation dialog.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.view.WaveLoadingView;

import androidx.fragment.app.FragmentTransaction;

import app.config.ApiUrls;
import app.ui.dialog.DownloadPromptDialog;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.CacheUtils;
import app.util.FileUtils;
import app.util.NetworkUtils;
import com.gardavio.eng100.word.view.WordInputEditView;
import app.util.SharedPrefsUtils;
import app.util.ToastUtil;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.constant.PrefKeys;
import app.word.ui.PlayerCallback;
import app.download.service.AudioDownloadPresenter;
import app.download.service.AudioVersionPresenter;
import app.word.ui.view.DownloadProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import io.reactivex.functions.Action;

public class DownloadAudioActivity extends BaseActivity implements DownloadProgressView {

    private WaveLoadingView waveLoadingView;

    private TextView toolbarTitleView, audioSizeView;

    private ConstraintLayout backLayout, toolbarLayout;

    private View toolbarLineView;

    private Button downloadButton;

    private ImageView backImageView;

    private LinearLayout topCircleLayout;

    private AudioVersionPresenter presenter;

    /**
     * Progress of the task found by the latest updateProgressUi call; it stays null until a task
     * exists, which is why the receiver callbacks check it before reading fraction.
     */
    private Progress progress;

    private DownloadAudioReceiver downloadReceiver;

    /**
     * Package size in bytes, set by showFileSize. updateProgressUi reuses it for the size label
     * when the status branch did not parse a new size, so the label can show a value from an
     * earlier call.
     */
    private long fileSize = 0;

    /**
     * Read from the launching intent's "status" extra; it stays 0 when the extra is absent.
     */
    private int status = 0;

    /**
     * Set to 1 after the receiver reports start, seek, stop or speed events, and to 0 after pause,
     * error, completion, release or source change; netEventBus only prompts on a switch to mobile
     * data while it is 1.
     */
    private int downloadState = 0;
    /**
     * Status of the current task as copied in updateProgressUi, or 0 when no task exists for the
     * version; refreshDownloadButton switches on it, and netEventBus only reacts to network loss
     * when it is 2.
     */
    private int state = 0;

    @Override
    public void initPresenters() {
        presenter = new AudioVersionPresenter(this);
        // The token is the class name, and the presenter is attached with this activity as its
        // view.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    public void showDownloadPrompt(final Action action) {
        // The dialog is added through a fragment transaction; commitAllowingStateLoss does not
        // throw if the activity state was already saved, as can happen when a network event
        // arrives while the screen is in the background.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        DownloadPromptDialog cdd = new DownloadPromptDialog();
        ft.add(cdd, "downloadpromptdialog");
        cdd.setOnActionEventListener(new Lifecycle2() {
            @Override
            public void onStart() {
                // Exceptions thrown by the action are only printed, so the dialog's confirm then
                // has no visible effect.
                try {
                    action.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                // Declining leaves the download stopped and puts the resume label on the button.
                downloadButton.setText("继续下载");
            }
        });
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_audio;
    }

    @Override
    public void onUserInfoReady() {
        // Sets the core pool size of OkDownload's thread pool to 3 before the saved tasks are
        // restored.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        //恢复已保存的下载任务
        List<Progress> progressList = DownloadManager.getInstance().getAll();
        // Restoring the records kept by OkGo's DownloadManager lets updateProgressUi find a task
        // by its tag after the app restarts; without this, getTask returns null and the
        // not-downloaded state is drawn.
        OkDownload.restore(progressList);
        if (NetworkUtils.isNetworkAvailable()) {
            // Type 0 only redraws: showDownloadState skips refreshDownloadButton for it, so
            // opening the screen does not start a download.
            presenter.checkDownload(userId, deviceId, 0);
        } else {
            // Offline, the last saved version is drawn with an empty URL and size "0"; the zero
            // size makes showFileSize fall back to loadFileSize.
            updateProgressUi(
                    SharedPrefsUtils.getStringPreference(
                            PrefKeys.sharedName, PrefKeys.audioFileVersionKey),
                    "",
                    "0",
                    false

            );
        }
    }

    @Override
    public void initViews() {
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLineView = findViewById(R.id.view_toolbar_line);
        backImageView = findViewById(R.id.toolbarImageBack);
        toolbarLayout = findViewById(R.id.toolbar);
        audioSizeView = findViewById(R.id.tvAudioSize);
        downloadButton = findViewById(R.id.btnDownloadAudio);
        backLayout.setOnClickListener(this);
        waveLoadingView = findViewById(R.id.waveLoadingView);
        topCircleLayout = findViewById(R.id.llTopCircle);
        // The gauge starts empty until updateProgressUi draws the real state.
        waveLoadingView.setProgressValue(0);
        waveLoadingView.setWaterLevelRatio(0);
        // The activity handles both clicks itself, and onClick dispatches on the view id.
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void showDownloadError() {
        ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkPrompt));
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).transparentStatusBar().init();
        toolbarTitleView.setText("");
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
        backLayout.setVisibility(View.VISIBLE);
        toolbarLineView.setVisibility(View.GONE);
        backImageView.setImageResource(R.drawable.vector_drawable_white_back);

        Intent intent = getIntent();
        if (intent != null) {
            status = intent.getIntExtra("status", status);
        }

        //注册离线语音包下载广播
        registerDownloadReceiver();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent netEvent) {
        if (netEvent.isNetworkAvailable()) {
            // On a switch to a non-Wi-Fi connection while downloadState is 1, the user confirms
            // first; the presenter is then asked again with type 1, which redraws and runs
            // refreshDownloadButton.
            if (!netEvent.isWifi() && downloadState == 1) {
                //移动端连接网络的提示
                showDownloadPrompt(new Action() {
                    @Override
                    public void run() throws Exception {
                        presenter.checkDownload(userId, deviceId, 1);
                    }
                });
            }
        } else if (state == 2) {
            //停止下载
            showMessage(null, "请检查网络！");
            // With no network and the task at status 2, the start/stop broadcast is sent after the
            // message.
            sendServiceBroadcast();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.btnDownloadAudio) {
            // Type 1 makes showDownloadState also call refreshDownloadButton.
            presenter.checkDownload(userId, deviceId, 1);
        } else if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the wave animation before the view is torn down.
        if (waveLoadingView != null) {
            waveLoadingView.pauseAnimation();
            waveLoadingView.clearAnimation();
        }

        //注销离线语音包下载广播
        if (downloadReceiver != null) {
            // Nulling the field makes the guard above skip any repeated unregister.
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change: the top circle layout is set to the screen width plus
        // dpToPx(40), so it is always wider than the screen.
        int topWidth = WordInputEditView.getScreenWidth(activity);
        ViewGroup.LayoutParams params = topCircleLayout.getLayoutParams();
        params.width = topWidth + AppUtils.dpToPx(40);
        // requestLayout applies the changed width; editing the params alone does not trigger a new
        // measure.
        topCircleLayout.requestLayout();
    }

    /**
     * The task is found by the tag downloadTag + fileVersion, and a null version gives a tag that
     * ends in "null". Each status branch sets its own labels, and statuses not listed leave the
     * gauge and button as they were.
     */
    private void updateProgressUi(String fileVersion, final String downloadUrl, String size, boolean showDownloadButton) {
        DownloadTask task = OkDownload.getInstance().getTask(AudioDownloadPresenter.downloadTag + fileVersion);
        if (task != null) {
            progress = task.progress;
            state = progress.status;
            if (progress.status == 7) { //已经完成的
                waveLoadingView.setCenterTitle("100%");
                waveLoadingView.setBottomTitle("下载完毕");
                waveLoadingView.setCenterTitleColor(AppUtils.getColor(R.color.white));
                waveLoadingView.setBottomTitleColor(AppUtils.getColor(R.color.white));
                waveLoadingView.setProgressValue(100);
                waveLoadingView.pauseAnimation();

                downloadButton.setText("已下载");
                downloadButton.setTextColor(AppUtils.getColor(R.color.edit_text_hint_gray_color_daylight));
                downloadButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_grey));
                // Only the finished branch parses the size again; other statuses show the value
                // already held in fileSize.
                showFileSize(size);
            } else if (progress.status == 6) {
                waveLoadingView.setCenterTitle("0%");
                waveLoadingView.setCenterTitleColor(AppUtils.getColor(R.color.white));
                waveLoadingView.setBottomTitleColor(AppUtils.getColor(R.color.white));
                waveLoadingView.setProgressValue(100);
                waveLoadingView.pauseAnimation();

                downloadButton.setText("立即下载");
            } else if (progress.status == 5) { //待解压
                waveLoadingView.setCenterTitle("100%");
                waveLoadingView.setCenterTitleColor(AppUtils.getColor(R.color.white));
                waveLoadingView.setBottomTitleColor(AppUtils.getColor(R.color.white));
                waveLoadingView.setProgressValue(100);
                waveLoadingView.pauseAnimation();

                downloadButton.setText("立即解压");
            } else if (progress.status == 3) {
                // fraction runs from 0 to 1, so 0.4567 gives the title "45.67%" and a progress
                // value of 45.67.
                waveLoadingView.setCenterTitle(String.format("%.2f", progress.fraction * 100) + "%");
                waveLoadingView.setProgressValue(progress.fraction * 100);
                waveLoadingView.startAnimation();
                downloadButton.setText("继续下载");
            } else if (progress.status == 2) {
                downloadButton.setText("暂停下载");
                waveLoadingView.setCenterTitle(String.format("%.2f", progress.fraction * 100) + "%");
                waveLoadingView.setProgressValue(progress.fraction * 100);
                waveLoadingView.startAnimation();
                //检查可用网络状态
                checkNetworkAndDownload(downloadUrl, fileVersion);
            } else if (progress.status == 4) {
                downloadButton.setText("继续下载");
                waveLoadingView.setCenterTitle(String.format("%.2f", progress.fraction * 100) + "%");
                waveLoadingView.setProgressValue(progress.fraction * 100);
                waveLoadingView.pauseAnimation();
            }
            // The label only changes when formatSize returns non-empty text.
            String totalSize = CacheUtils.formatSize(fileSize);
            if (!TextUtils.isEmpty(totalSize)) {
                audioSizeView.setText("语音包大小" + totalSize);
            }

            // An available update overrides whatever the status branch drew: the gauge resets to
            // 0% and the button offers the update, even when the old version finished.
            if (showDownloadButton) {
                waveLoadingView.setCenterTitle("0%");
                waveLoadingView.setProgressValue(0);
                waveLoadingView.startAnimation();
                downloadButton.setText("更新离线语音包");
            }
        } else { //未下载
            // No task exists for this version, so state 0 makes refreshDownloadButton start a
            // download.
            state = 0;
            if (showDownloadButton) {
                waveLoadingView.setCenterTitle("0%");
                waveLoadingView.setProgressValue(0);
                waveLoadingView.startAnimation();
                downloadButton.setText("更新离线语音包");
            } else {
                waveLoadingView.setCenterTitle("0%");
                waveLoadingView.setProgressValue(0);
                waveLoadingView.startAnimation();
                downloadButton.setText("下载离线语音包");
            }
            showFileSize(size);
        }
    }

    /**
     * Parses size as a double and truncates it to whole bytes, e.g. "12582912.0" gives 12582912.
     * Zero, negative or unparseable text, and null (parseDouble then throws), all fall back to
     * asking the server through loadFileSize.
     */
    private void showFileSize(String size) {
        try {
            fileSize = (long) Double.parseDouble(size);
            if (fileSize > 0) {
                String totalSize = CacheUtils.formatSize(fileSize);
                if (!TextUtils.isEmpty(totalSize)) {
                    audioSizeView.setText("语音包大小" + totalSize);
                }
            } else {
                loadFileSize();
            }
        } catch (Exception ex) {
            loadFileSize();
        }
    }

    private void loadFileSize() {
        // Reads the remote length of the package download URL and formats it; if this throws, the
        // exception is printed and nothing is emitted, so the size label keeps its text.
        RequestHelper.subscribeActivity(emitter -> {
            try {
                emitter.onNext(CacheUtils.formatSize(FileUtils.getRemoteFileLength(ApiUrls.withBaseUrl("/Word/DownloadAudioFile/"))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, new BaseObserver<String>() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                // An empty formatted size leaves the label unchanged.
                if (!TextUtils.isEmpty(s)) {
                    audioSizeView.setText("语音包大小" + s);
                }
            }
        }, this);
    }

    /**
     * 按当前状态启动下载并刷新按钮文字
     */
    private void refreshDownloadButton(String downloadUrl, String downloadVersion) {
        // state was set by the updateProgressUi call just before. Statuses 0 to 4 and 6 all call
        // startDownload and differ only in the button text, 7 shows a message, and 5 or any other
        // value does nothing.
        switch (state) {
            case 0: {
                waveLoadingView.startAnimation();
                startDownload(downloadUrl, downloadVersion);
                downloadButton.setText("暂停下载");
            }
            break;
            case 1: {
                waveLoadingView.startAnimation();
                startDownload(downloadUrl, downloadVersion);
                downloadButton.setText("暂停下载");
            }
            break;

            case 2: {
                waveLoadingView.startAnimation();
                startDownload(downloadUrl, downloadVersion);
                downloadButton.setText("继续下载");
            }
            break;

            case 3: {
                waveLoadingView.startAnimation();
                startDownload(downloadUrl, downloadVersion);
                downloadButton.setText("暂停下载");
            }
            break;

            case 4: {
                waveLoadingView.startAnimation();
                startDownload(downloadUrl, downloadVersion);
                downloadButton.setText("解压中...");
            }
            break;

            case 6: {
                waveLoadingView.startAnimation();
                startDownload(downloadUrl, downloadVersion);
                downloadButton.setText("解压中...");
            }
            break;

            case 7: { //已下载
                showMessage(null, "已下载！");
            }
            break;
        }
    }

    //注册下载广播
    private void registerDownloadReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (downloadReceiver == null) {
            //下载状态监听
            downloadReceiver = new DownloadAudioReceiver(new PlayerCallback() {
                @Override
                public void onPlay() {
                    waveLoadingView.setCenterTitle(String.format("%.2f", 0f) + "%");
                    downloadButton.setText("暂停下载");
                    downloadState = 1;
                }

                @Override
                public void onProgressUpdate(String title, float percent) {
                    // percent is a fraction from 0 to 1: 0.5 shows the unzipping text followed by
                    // "50.00%", with the entry title on the bottom line.
                    waveLoadingView.setCenterTitle("解压中..." + String.format("%.2f", percent * 100) + "%");
                    waveLoadingView.setBottomTitle(title);
                }

                @Override
                public void onSourceChanged(String source) {
                    // progress is null if no task was found when the UI was last drawn.
                    if (progress != null) {
                        waveLoadingView.setProgressValue(progress.fraction * 100);
                        waveLoadingView.setCenterTitle(String.format("%.2f", progress.fraction * 100) + "%");
                        waveLoadingView.pauseAnimation();
                        waveLoadingView.setCenterTitleColor(AppUtils.getColor(R.color.white));
                        waveLoadingView.setBottomTitleColor(AppUtils.getColor(R.color.white));
                    }
                    downloadState = 0;
                }

                @Override
                public void onPause() {
                    downloadButton.setText("继续下载");
                    downloadState = 0;
                }

                @Override
                public void onSeek(long position, float percent) {
                    waveLoadingView.setProgressValue(percent * 100);
                    waveLoadingView.setCenterTitle(String.format("%.2f", percent * 100) + "%");
                    downloadState = 1;
                }

                @Override
                public void onStop() {
                    downloadState = 1;
                }

                @Override
                public void onSpeedChanged(float speed) {
                    waveLoadingView.setCenterTitle(String.format("%.2f", speed * 100) + "%");
                    waveLoadingView.setProgressValue(speed * 100);
                    waveLoadingView.startAnimation();
                    downloadButton.setText("继续下载");
                    downloadState = 1;
                }

                @Override
                public void onError(String msg) {
                    waveLoadingView.setCenterTitle("100%");
                    waveLoadingView.setBottomTitle("下载完毕");
                    downloadButton.setText("已下载");
                    downloadButton.setTextColor(AppUtils.getColor(R.color.edit_text_hint_gray_color_daylight));
                    downloadButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_grey));

                    // Besides redrawing, this tells the service to stop through its stop action
                    // broadcast.
                    Intent stopServiceIntent = new Intent(DownloadAudioService.stopServiceAction);
                    activity.sendBroadcast(stopServiceIntent);
                    downloadState = 0;
                }

                @Override
                public void onComplete() {
                    if (progress != null) {
                        waveLoadingView.setProgressValue(progress.fraction * 100);
                        waveLoadingView.setCenterTitle(String.format("%.2f", progress.fraction * 100) + "%");
                    }
                    downloadState = 0;
                }

                @Override
                public void onRelease() {
                    downloadState = 0;
                    waveLoadingView.setCenterTitle("解压中...");
                    waveLoadingView.setBottomTitle(" ");
                }
            });

            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction(DownloadAudioReceiver.downloadStartAction);
            downloadFilter.addAction(DownloadAudioReceiver.downloadWaitingAction);
            downloadFilter.addAction(DownloadAudioReceiver.downloadLoadingAction);
            downloadFilter.addAction(DownloadAudioReceiver.downloadPauseAction);
            downloadFilter.addAction(DownloadAudioReceiver.downloadFinishAction);
            downloadFilter.addAction(DownloadAudioReceiver.downloadZippingAction);
            downloadFilter.addAction(DownloadAudioReceiver.downloadZipErrorAction);
            downloadFilter.addAction(DownloadAudioReceiver.downloadZipFinishAction);
            // From API 33 an export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts sent from within this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(downloadReceiver, downloadFilter, android.content.Context.RECEIVER_NOT_EXPORTED); else registerReceiver(downloadReceiver, downloadFilter);
        }
    }

    //启动下载
    public void startDownload(final String downloadUrl, final String downloadVersion) {
        // Wi-Fi goes straight ahead, while other connections need confirmation in the dialog. The
        // action checks the network again because the connection may drop before the user
        // confirms. A running service gets the start/stop broadcast instead of a second start.
        if (NetworkUtils.isNetworkAvailable()) {
            if (NetworkUtils.isWifiConnected()) {
                if (!DownloadAudioService.running) {
                    startDownloadService(downloadUrl, downloadVersion);
                } else {
                    sendServiceBroadcast();
                }
            } else {
                showDownloadPrompt(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (NetworkUtils.isNetworkAvailable()) {
                            if (!DownloadAudioService.running) {
                                startDownloadService(downloadUrl, downloadVersion);
                            } else {
                                sendServiceBroadcast();
                            }
                        } else {
                            showMessage(null, "请检查网络！");
                            downloadButton.setText("继续下载");
                        }
                    }
                });
            }
        } else {
            showMessage(null, "请检查网络！");
            downloadButton.setText("继续下载");
        }
    }

    //检查网络，启动下载
    public void checkNetworkAndDownload(final String downloadUrl, final String downloadVersion) {
        // Differs from startDownload in one case: when the service is already running, nothing is
        // sent. A redraw of a loading task therefore never sends the start/stop broadcast.
        if (NetworkUtils.isNetworkAvailable()) {
            if (NetworkUtils.isWifiConnected()) {
                startDownloadIfIdle(downloadUrl, downloadVersion);
            } else {
                showDownloadPrompt(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (NetworkUtils.isNetworkAvailable()) {
                            startDownloadIfIdle(downloadUrl, downloadVersion);
                        } else {
                            downloadButton.setText("继续下载");
                            showMessage(null, "请检查网络！");
                        }
                    }
                });
            }
        } else {
            showMessage(null, "请检查网络！");
            downloadButton.setText("继续下载");
        }
    }

    //下载服务未运行时启动
    private void startDownloadIfIdle(String downloadUrl, String version) {
        if (!DownloadAudioService.running) {
            startDownloadService(downloadUrl, version);
        }
    }

    //启动下载服务
    private void startDownloadService(String downloadUrl, String version) {
        // The URL and the version travel as the "downloadUrl" and "version" extras.
        Intent downloadIntent = new Intent(this, DownloadAudioService.class);
        downloadIntent.putExtra("downloadUrl", downloadUrl);
        downloadIntent.putExtra("version", version);
        // From Android 8 the service is started as a foreground service, and it must then call
        // startForeground within the platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(downloadIntent);
        } else {
            startService(downloadIntent);
        }
    }

    //发送服务广播
    private void sendServiceBroadcast() {
        // The broadcast carries no extras; only its action tells the receiver what to do.
        Intent startOrStopDowloadIntent = new Intent(DownloadAudioService.startOrStopAction);
        activity.sendBroadcast(startOrStopDowloadIntent);
    }

    @Override
    public void showDownloadState(String version, String size, String downloadUrl, boolean needUpdate, int type) {
        if (type == 0) {
            if (needUpdate) {
                updateProgressUi(version, downloadUrl, size, true);
            } else {
                updateProgressUi(SharedPrefsUtils.getStringPreference(PrefKeys.sharedName, PrefKeys.audioFileVersionKey), downloadUrl, size, false);
            }
        } else {
            if (needUpdate) {
                updateProgressUi(version, downloadUrl, size, true);
            } else {
                updateProgressUi(SharedPrefsUtils.getStringPreference(PrefKeys.sharedName, PrefKeys.audioFileVersionKey), downloadUrl, size, false);
            }
            refreshDownloadButton(downloadUrl, version);
        }
    }
}
