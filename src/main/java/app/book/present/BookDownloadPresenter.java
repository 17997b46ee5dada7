/*
 * Runs the download-then-unzip lifecycle of book archives through OkDownload and reports each
 * stage to a BookDownloadView. checkDownload decides whether a stored task is stale or its book is
 * already usable. startDownload configures and starts a task whose listener logs events; when the
 * download finishes, an UnzipThread extracts the zip, the task is stored with status 7 and the
 * archive is deleted. Started task tags are kept in tags so that pauseAllDownloads can pause and
 * unregister them; pauseDownload handles a single task.
 */
package app.book.present;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.ixritix.bean.BookInfo;

import app.book.api.BookDownloadApi;
import app.config.AppDirectories;
import app.download.listener.BookDownloadView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.EventTracker;
import app.util.FileUtils;
import app.zip.UnzipThread;
import app.zip.ZipTaskInfo;
import app.zip.ZipTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookDownloadPresenter extends BaseActivityPresenter<BookDownloadView> {

    /**
     * Download folder with a trailing separator; startDownload appends bookcode directly onto
     * task.progress.folder, so the separator must already be present.
     */
    private String dir;
    {
        dir = AppDirectories.LISTEN_UPLOAD_PATH + File.separator;
    }
    /**
     * Tags of the tasks this presenter started and still tracks, with no duplicates; they are
     * cleared by pauseAllDownloads and removed one at a time by pauseDownload.
     */
    private List<String> tags = new ArrayList<>();
    private final BookDownloadApi downloadApi = new BookDownloadApi();

    /**
     * OkDownload is a process-wide singleton, so the pool size of 3 applies to every download in
     * the app. restore re-creates tasks saved in the download database, so getTask finds tasks
     * from earlier runs.
     */
    public BookDownloadPresenter(AppCompatActivity activity) {
        super(activity);
        //设置同时下载个数
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        //恢复数据
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }

    /**
     * Canonicalizes dir and dir/name, which resolves ".." and symbolic links, and accepts name
     * only when the result lies strictly inside dir. For example, "../x" resolves outside dir; an
     * empty name resolves to dir itself, which lacks the trailing separator. Both return false, as
     * does any exception thrown during canonicalization.
     */
    private boolean staysInDownloadDir(String name){
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(base, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void startDownload(final BookInfo.TableBean table, final int index, String devicetoken){
        final String bookcode = table.getBookCode();
        // bookcode becomes both a folder name and a file name, so both must resolve inside dir.
        // Otherwise the method returns silently and no listener or view callback fires.
        if(!staysInDownloadDir(bookcode) || !staysInDownloadDir(bookcode.concat(".zip"))){
            return;
        }
        String url = table.getFileUrl();
        // The listener is tagged with bookcode, the same tag the task gets, so progress.tag can
        // later be used to unregister it.
        DownloadTask task = downloadApi.downloadBook(bookcode, url, devicetoken, new DownloadListener(bookcode) {

            @Override
            public void onStart(Progress progress) {
                // Download events are labelled with the book name when it is present, and
                // otherwise with a generic label.
                String bookname = table.getBookName();
                if(!TextUtils.isEmpty(bookname)){
                    EventTracker.trackEventPairs("YOUR_EVENT_ID",
                            "DownloadStatus",bookname.concat("-书籍开始下载"));
                }else{
                    EventTracker.trackEventPairs("YOUR_EVENT_ID",
                            "DownloadStatus","书籍开始下载");
                }
                if(getView()!=null){
                    getView().onTaskStarted(progress);
                }
            }

            // Progress updates reach the view through onTaskStarted, the same callback used for
            // the start event.
            @Override
            public void onProgress(Progress progress) {
                if(getView()!=null){
                    getView().onTaskStarted(progress);
                    String speed = "下载中。。。" + progress.fraction;
                }
            }

            // The exception's class name is appended to the event when it has one.
            @Override
            public void onError(Progress progress) {
                if(progress!=null){
                    if(progress.exception!=null){
                        String errorName = progress.exception.getClass().getSimpleName();
                        if(!TextUtils.isEmpty(errorName)){
                            EventTracker.trackEventPairs("YOUR_EVENT_ID",
                                    "DownloadStatus",table.getBookName().concat("-书籍下载失败-").concat(errorName));
                        }else{
                            EventTracker.trackEventPairs("YOUR_EVENT_ID",
                                    "DownloadStatus",table.getBookName().concat("-书籍下载失败"));
                        }
                    }
                    //remove task
                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                    // remove(true) deletes the task and its partial file, so a later checkDownload
                    // starts the book from scratch.
                    try {
                        if(task!=null){
                            task.remove(true);
                        }
                        if(getView()!=null){
                            getView().onError(progress);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            // The view's callbacks are used for unzip stages under other names: onTaskPaused when
            // unzipping starts, onTaskAdded for unzip progress, onTaskRemoved when it finishes and
            // onTaskFinished when it fails.
            @Override
            public void onFinish(final File file, final Progress progress) {
                EventTracker.trackEventPairs("YOUR_EVENT_ID","DownloadStatus",
                        table.getBookName().concat("-书籍下载成功"));
                try{
                    // Extracts the zip into a folder whose path is FileUtils.removeExtension
                    // applied to the zip path.
                    UnzipThread unzipThread = new UnzipThread(file.getPath(), FileUtils.removeExtension(file.getPath()), true, new ZipTaskListener() {
                        @Override
                        public void onStart(ZipTaskInfo info) {
                            // extra2 holds the list row index stored by startDownload, so every
                            // unzip report is routed to the row that started the download.
                            info.index = (Integer) progress.extra2;
                            table.setZipProgress(info);
                            if(getView()!=null){
                                getView().onTaskPaused(info);
                            }
                        }

                        @Override
                        public void onFinish(ZipTaskInfo info) {
                            // The modification time of the book's common folder is saved only when
                            // that folder exists after extraction.
                            String dirPath = AppUtils.getCommonDir(bookcode);
                            File dirFile = new File(dirPath);
                            if(dirFile.exists()){
                                long lastModified = dirFile.lastModified();
                                String logMsg = "修改时间的地址：" + dirPath + "记录修改时间：" + lastModified;
                                AppUtils.saveLastModified(dirPath, lastModified);
                            }
                            // status 7 marks a downloaded and unzipped book
                            progress.status = 7;
                            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                            // checkDownload treats 7 as ready to open, and startDownload restarts
                            // any task in this state.
                            progress.status = 7;
                            //不调用此方法,进度信息不会保存到数据库
                            task.updateDatabase(progress);
                            info.index = (Integer) progress.extra2;
                            if(getView()!=null){
                                getView().onTaskRemoved(info);
                                getView().onFileSaved(file, progress);
                            }

                            // The archive is deleted only after the view has received it through
                            // onFileSaved.
                            FileUtils.deleteFile(file.getPath());

                            String bookname = table.getBookName();
                            if(!TextUtils.isEmpty(bookname)){
                                EventTracker.trackEventPairs("YOUR_EVENT_ID",
                                        "BookType","模拟试题".concat(bookname)
                                        ,"DownloadStatus",table.getBookName().concat("-书籍解压成功"));
                            }
                        }

                        @Override
                        public void onProgress(ZipTaskInfo info) {
                            // Unzip progress reaches the view only when the status equals 41217;
                            // every other report is ignored.
                            if(info.status==41217){
                                String zipProgress = "解压缩：" + info.progress;
                                info.index = (Integer) progress.extra2;
                                if(getView()!=null){
                                    getView().onTaskAdded(info);
                                }

                            }
                        }

                        @Override
                        public void onError(ZipTaskInfo info, ZipException e) {
                            String message = e.getMessage();
                            EventTracker.trackEventPairs("YOUR_EVENT_ID",
                                    "DownloadStatus",table.getBookName().concat("-书籍解压失败"));
                            String errMsg = "解压缩错误：" + message;
                            // A failed unzip removes the task together with its file, so the next
                            // attempt downloads again.
                            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                            if(task!=null){
                                task.remove(true);
                            }
                            info.index = (Integer) progress.extra2;
                            if(getView()!=null){
                                getView().onTaskFinished(info);
                            }
                        }
                    });
                    // start returns at once, so the finally block below runs before extraction has
                    // finished.
                    unzipThread.start();
                }catch (Exception ex){
                    // If building or starting the unzip throws, the task and its file are removed
                    // so that the book is downloaded again next time.
                    ex.printStackTrace();
                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                    if(task!=null){
                        task.remove(true);
                    }
                }finally {
                    // The download listener is unregistered once unzipping has been handed off;
                    // the unzip callbacks keep their own references to table and progress.
                    DownloadTask doneTask = OkDownload.getInstance().getTask(progress.tag);
                    if(getView()!=null && doneTask!=null){
                        doneTask.unRegister(progress.tag);
                    }
                }
            }

            @Override
            public void onRemove(Progress progress) {

            }
        });
        // extra1 holds the book code, extra2 the row index read back by the unzip callbacks, and
        // extra3 the file hash that checkDownload compares on the next call; save() writes the
        // task to the download database.
        task.folder(dir).fileName(bookcode.concat(".zip")).extra1(bookcode).extra2(index).extra3(table.getFileHash()).save();

        // Deletes the previously extracted common folder (dir + bookcode + "/common") before the
        // new archive arrives.
        IOUtils.delFileOrFolder(task.progress.folder.concat(bookcode).concat(File.separator).concat("common"));
        ZipTaskInfo info = new ZipTaskInfo();
        // Resets the row's unzip progress to 0 before the download begins.
        info.status = 160;
        info.progress = 0;
        table.setZipProgress(info);

        if(!tags.contains(task.progress.tag)) tags.add(task.progress.tag);
        // Finished, failed and unzipped tasks are started over with restart; a task in any other
        // state continues with start.
        if(task.progress.status==Progress.ERROR||task.progress.status==Progress.FINISH||task.progress.status==7){
            task.restart();
        }else{
            task.start();
        }
    }

    /**
     * Decides between opening the book and downloading it. A non-null progress in ERROR or FINISH,
     * or whose stored hash differs from the table's, is treated as stale: its task is removed and
     * the book is downloaded again. Status 7 with a matching hash opens the item through
     * onItemClicked, but only while a view is attached. Every other case, including a null
     * progress, downloads directly.
     */
    public void checkDownload(View view, Progress progress, final BookInfo.TableBean table, final int index, String devicetoken){
        boolean needDownload = true;
        if(progress!=null){
            if(progress.status==Progress.ERROR||progress.status==Progress.FINISH){
                needDownload = false;
            }else{
                String filehash = table.getFileHash();
                final String oldValue = (String) progress.extra3;
                // Stale when the table has a hash and the stored one is empty or different. For
                // example, table hash "b" and stored "a" gives stale, while an empty table hash is
                // never stale.
                if(!TextUtils.isEmpty(filehash) && (TextUtils.isEmpty(oldValue)||(!TextUtils.isEmpty(oldValue)&&!filehash.equals(oldValue)))){
                    needDownload = false;
                }else{
                    // With status 7 but no view attached, needDownload keeps its initial true and
                    // the book is downloaded again.
                    if(progress.status==7){
                        if(getView()!=null){
                            getView().onItemClicked(view, index);
                            return;
                        }
                    }else{
                        needDownload = true;
                    }
                }
            }
        }
        if(needDownload){
            startDownload(table, index, devicetoken);
        }else{
            // drop the stale task before downloading again
            DownloadTask staleTask = OkDownload.getInstance().getTask(progress.tag);
            // progress cannot be null here, because needDownload only becomes false inside the
            // null check.
            if(staleTask!=null){
                staleTask.remove(true);
            }
            startDownload(table, index, devicetoken);
        }
    }

    /**
     * Pauses every tracked task except those with status 5, the value of Progress.FINISH, then
     * forgets all tags, including those of tasks it skipped.
     */
    public void pauseAllDownloads(){
        for(String tag : tags){
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if(task!=null && task.progress.status!=5){
                task.pause();
                task.unRegister(tag);
            }
        }
        tags.clear();
    }

    /**
     * Only tasks in LOADING or WAITING are paused. The view receives the caller's progress object,
     * not a fresh one from the task.
     */
    public void pauseDownload(Progress progressInfo){
        if(progressInfo != null){
            if(progressInfo.status==Progress.LOADING||progressInfo.status==Progress.WAITING){
                DownloadTask task = OkDownload.getInstance().getTask(progressInfo.tag);
                if(task != null){
                    task.pause();
                    if(getView()!=null){
                        getView().onProgressChanged(progressInfo);
                    }
                    try {
                        // The listener is unregistered and the tag dropped, so pauseAllDownloads
                        // no longer touches this task.
                        task.unRegister(progressInfo.tag);
                        tags.remove(progressInfo.tag);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
