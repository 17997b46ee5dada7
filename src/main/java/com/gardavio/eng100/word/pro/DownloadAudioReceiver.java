/*
 * Translates download and zip broadcasts into calls on the PlayerCallback given at construction.
 * onReceive reads the action and the optional "progress" float and "file_path" string, plus a
 * "total_size" long for the loading action. It then calls exactly one callback method for
 * whichever of the ten action strings matches. Unmatched actions are ignored, and a null listener
 * turns every broadcast into a no-op.
 */
package com.gardavio.eng100.word.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.word.ui.PlayerCallback;

public class DownloadAudioReceiver extends BroadcastReceiver {
    /**
     * Matching in onReceive compares against these public static fields by exact string equality,
     * so senders and any IntentFilter for this receiver must use the same values.
     */
    public static String downloadStartAction = "com.gardavio.eng100.word.download_start";
    public static String downloadWaitingAction = "com.gardavio.eng100.word.download_waiting";
    public static String downloadLoadingAction = "com.gardavio.eng100.word.download_loading";
    public static String downloadPauseAction = "com.gardavio.eng100.word.download_pause";
    public static String downloadFinishAction = "com.gardavio.eng100.word.download_finish";
    public static String downloadErrorAction = "com.gardavio.eng100.word.download_error";

    public static String downloadZipStartAction = "com.gardavio.eng100.word.download_zip_start";
    public static String downloadZippingAction = "com.gardavio.eng100.word.download_zipping";
    public static String downloadZipErrorAction = "com.gardavio.eng100.word.download_zip_error";
    public static String downloadZipFinishAction = "com.gardavio.eng100.word.download_zip_finish";
    /**
     * May be null; every branch checks it before calling, so a receiver built with null still
     * consumes broadcasts without effect.
     */
    private PlayerCallback listener;

    public DownloadAudioReceiver(PlayerCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Extras are read once for every action. A missing "progress" gives 0f and a missing
        // "file_path" gives null, which is what onSpeedChanged, onSourceChanged, onProgressUpdate
        // and onError then receive.
        float progress = intent.getFloatExtra("progress", 0);
        String filePath = intent.getStringExtra("file_path");
        // Comparing from the constant side means a broadcast with a null action falls through
        // every branch without throwing.
        if (downloadStartAction.equals(action)) {
            if (listener != null) {
                listener.onPlay();
            }
        } else if (downloadWaitingAction.equals(action)) {
            if (listener != null) {
                listener.onStop();
            }
        } else if (downloadLoadingAction.equals(action)) {
            // Read only for the loading action and passed with progress to onSeek; when the extra
            // is absent it is 0L.
            long totalSize = intent.getLongExtra("total_size", 0);
            if (listener != null) {
                listener.onSeek(totalSize, progress);
            }
        } else if (downloadPauseAction.equals(action)) {
            if (listener != null) {
                listener.onSpeedChanged(progress);
            }
        } else if (downloadFinishAction.equals(action)) {
            if (listener != null) {
                listener.onSourceChanged(filePath);
            }
        } else if (downloadErrorAction.equals(action)) {
            if (listener != null) {
                listener.onComplete();
            }
        } else if (downloadZipStartAction.equals(action)) {
            if (listener != null) {
                listener.onRelease();
            }
        } else if (downloadZippingAction.equals(action)) {
            if (listener != null) {
                listener.onProgressUpdate(filePath, progress);
            }
        } else if (downloadZipErrorAction.equals(action)) {
            if (listener != null) {
                listener.onPause();
            }
        } else if (downloadZipFinishAction.equals(action)) {
            if (listener != null) {
                listener.onError(filePath);
            }
        }

    }
}
