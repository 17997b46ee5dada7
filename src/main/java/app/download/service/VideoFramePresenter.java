/*
 * Grabs one still frame from a video file and hands it to the view as a cover image.
 * loadCoverFrame runs extractFrame through RequestHelper; extractFrame calls retrieveFrame and
 * turns a null frame into an error, so the view receives either the bitmap or a failure message,
 * both tagged with the same path.
 */
package app.download.service;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.dialog.BaseActivityPresenter;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.ui.view.VideoFrameView;

import io.reactivex.ObservableEmitter;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoFramePresenter extends BaseActivityPresenter<VideoFrameView> {
    public VideoFramePresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * A null bitmap is raised as a NullPointerException so the observer handles it on the same
     * error path as a thrown failure.
     */
    private void extractFrame(String path, ObservableEmitter<Bitmap> emitter) {
        try {
            Bitmap result = retrieveFrame(path);
            if (result != null) {
                emitter.onNext(result);
            } else {
                emitter.onError(new NullPointerException());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            emitter.onError(ex);
        }
    }

    public void loadCoverFrame(String path) {
        RequestHelper.subscribeActivitySimple(
                emitter -> {
                    extractFrame(path, emitter);
                },
                new BaseObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        getView().showFrame(path, bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getView().showFrameError(path, "加载失败");
                    }
                },
                getActivity()
        );
    }

    /**
     * The time argument is in microseconds: 4 * 100000 = 400000. Any RuntimeException from opening
     * or decoding is printed and yields null, and the retriever is released in finally on every
     * path, including a successful return.
     */
    public Bitmap retrieveFrame(String path) {
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            //取0.4秒处的帧
            return mmr.getFrameAtTime(4 * 100000, 2);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

}
