package app.listen.talk.callback;

import app.common.widget.listener.BaseView;

/**听说练习视图。
 */
public interface ListenControlView extends BaseView {

    //设置是否正在录制。
    void setRecording(boolean flag);

    //显示录制大小、时间等信息。
    void showRecordInfo(String size, String fileName,
                        String playTime,String recordTime);

    //显示提示信息。
    void showPrompt(String text);

    //显示待播放的录制文件。
    void showPlayUrl(String playUrl);
}
