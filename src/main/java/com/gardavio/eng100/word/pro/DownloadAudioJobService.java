/*
 * Runs the audio download as a scheduled job: when the system starts the job, two strings from the
 * job extras go to an AudioDownloadPresenter that createPresenter builds for this service. Every
 * download and unzip callback of the view interface is empty, so the job reports nothing back.
 */
package com.gardavio.eng100.word.pro;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.impl.MvpJobService;
import com.gardavio.eng100.base.utils.zip.ZipException;

import app.mvp.presenter.base.AbstractPresenter;
import app.zip.ZipTaskInfo;
import app.download.service.AudioDownloadPresenter;
import app.word.ui.view.DownloadView;

import java.io.File;

@SuppressLint("Registered")
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DownloadAudioJobService extends MvpJobService implements DownloadView {

    @Override
    public AbstractPresenter createPresenter() {
        return new AudioDownloadPresenter(this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The extras carry "ucode" and "devicetoken"; the second goes in as the version argument,
        // with empty strings for the last two, and a missing key yields null.
        PersistableBundle extras = params.getExtras();
        String userKey = extras.getString("ucode");
        String version = extras.getString("devicetoken");
        if (getPresenter() != null) {
            ((AudioDownloadPresenter) getPresenter()).startDownload(userKey, version, "", "");
        }
        // Returning true tells the scheduler the work continues after this method returns, so
        // jobFinished must be called for the job to end.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the scheduler not to reschedule the job when it is stopped early.
        return false;
    }

    @Override
    public void onStart(Progress progress) {

    }

    @Override
    public void onProgress(Progress progress) {

    }

    @Override
    public void onError(Progress progress) {

    }

    @Override
    public void onRemove(Progress progress) {

    }

    @Override
    public void onZipFinish(ZipTaskInfo zipTaskInfo) {

    }

    @Override
    public void onZipProgress(ZipTaskInfo zipTaskInfo) {

    }

    @Override
    public void onZipError(ZipTaskInfo zipTaskInfo, ZipException e) {

    }

    @Override
    public void onZipStart(ZipTaskInfo zipTaskInfo) {

    }

    @Override
    public void onFileSaved(File zipFile, Progress progress) {

    }
}
