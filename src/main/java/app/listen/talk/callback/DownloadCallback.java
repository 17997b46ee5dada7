package app.listen.talk.callback;

import android.view.View;

import com.lzy.okgo.model.Progress;

import java.io.File;

import app.mvp.view.View2;
import app.zip.ZipTaskInfo;

/**下载回调。
 */
public interface DownloadCallback extends View2 {

    //添加了下载任务。
    void onTaskAdded(ZipTaskInfo info);

    //移除了下载任务。
    void onTaskRemoved(ZipTaskInfo info);

    //下载任务正在被暂停。
    void onTaskPaused(ZipTaskInfo info);

    //下载任务已结束。
    void onTaskFinished(ZipTaskInfo info);

    //准备开始下载任务。
    void onTaskStarted(Progress task);

    //准备加载下载任务。
    void onStartAll();

    //下载进度被改变。
    void onProgressChanged(Progress task);

    //下载错误。
    void onError(Progress task);

    //文件已保存。
    void onFileSaved(File saved, Progress task);

    //发生任意消息。
    void onMessage(String text);

    //提示取消。
    void onCancel();

    //单击条目。
    void onItemClicked(View view, int position);

    //改变选择索引。
    void onIndexSelected(int index);

    //改变当前播放索引。
    void onPositionChanged(int position);
}
