/*
 * Builds one mp3 on disk by joining local audio clips. stitchingAudio finds the directories
 * through AppUtils and skips all work when the target exists. Otherwise it opens one
 * FileInputStream per repetition of each clip found, chains them in a SequenceInputStream, and
 * writeStream copies the bytes to a .tmp file that is then renamed. The clips are concatenated as
 * raw bytes, with no decoding. Success reaches the SuccessView as onSaveResult(true), and errors
 * reach it through onResult.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.exam.model.AudioData
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.quiz.callback.SuccessView
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.SequenceInputStream
import java.util.Vector

class StitchingAudioPresenter(context: AppCompatActivity) : BaseActivityPresenter<SuccessView>(context) {

    private fun writeStream(allStream: SequenceInputStream, toPath: String) {
        val file = File(toPath)
        // Writes to a temporary file and moves it to the target path only once complete.
        // stitchingAudio only writes here when the target file does not yet exist.
        val tmpFile = File("$toPath.tmp")
        val toStream = BufferedOutputStream(FileOutputStream(tmpFile, false))
        val buffer = ByteArray(1024 * 4)
        var cnt = 0
        // SequenceInputStream moves to the next clip when one ends, and returns -1 only after the
        // last one, so this loop copies every clip in order.
        while (allStream.read(buffer).also { cnt = it } != -1) {
            toStream.write(buffer, 0, cnt)
            toStream.flush()
        }
        //关闭流
        allStream.close()
        toStream.close()
        // If the rename fails, the partial .tmp file is deleted and the error surfaces as an
        // IOException.
        if (!tmpFile.renameTo(file)) {
            tmpFile.delete()
            throw IOException("rename failed: $toPath")
        }
    }

    // Joins the existing audio files of all groups, each repeated repeatNum times, into one mp3
    // named after the first group's text, unless that file already exists
    fun stitchingAudio(audioData: AudioData?, bookCode : String?, qPCode : String?){
        ObservableTask.execute({
            val sectionDir = AppUtils.getSubjectItemDir(bookCode, qPCode)
            val bookDirPath = AppUtils.getStorageDirPath(bookCode)
            val list = audioData?.audioGroupList
            // Throws when audioGroupList is null or empty, because the file name always comes from
            // the first group's showText.
            val textKey = audioData?.audioGroupList!![0]?.showText
            // The path has the form sectionDir/showText.mp3. A repeated call with the same first
            // text reuses the existing file.
            val path = getAudioFilePath(sectionDir, textKey)
            val file = File(path)
            if (file.exists()) {
                true
            } else {
                val vector = Vector<FileInputStream>()
                list?.forEach {
                    val type = it.type
                    val audioList = it.audioList
                    audioList?.forEach {
                        val url = it.url
                        val text = it.text
                        val repeatNum = it.repeatNum
                        // url is appended straight to bookDirPath with no separator added. A
                        // missing clip is skipped silently.
                        val audioFile = File(bookDirPath + url)
                        if (audioFile.exists()) {
                            // repeatNum!! throws when repeatNum is null. A value of 0 or less
                            // gives an empty range and drops the clip, and a value of 3 adds three
                            // streams of the same file.
                            for (item in 1..repeatNum!!){
                                val inputStream = FileInputStream(bookDirPath + url)
                                vector.add(inputStream)
                            }
                        }
                    }
                }
                // If no clip was found, the vector is empty and an empty mp3 is written. Later
                // calls will then keep that empty file.
                writeStream(SequenceInputStream(vector.elements()), path)
                true
            }
        }, object : BaseObserver<Boolean>() {
            override fun onNext(t: Boolean) {
                super.onNext(t)
                view?.onSaveResult(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("音频处理失败！")
            }
        })
    }

    fun getAudioFilePath(qPath : String?, audioName : String?) : String{
        // Plain concatenation: a null argument becomes the text "null" in the path.
        return "$qPath/$audioName.mp3"
    }

}
