/*
 * Loads audio descriptions for question slides from a JSON file or from stored answer records,
 * parses them into AudioData for the view, and can splice a section's opening audio onto the front
 * of each of its audios. Each operation runs its work inside ObservableTask.execute and reports
 * through a BaseObserver. Parsed data goes to showAudioData, failures go to onResult as a message,
 * and the join ends with onAudioFinished. Reading from a file takes two steps, since the file's
 * text is passed to parseAudioJson, which starts a second task, so read and parse failures report
 * different messages.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.db.AnswerRecordDao
import app.ui.dialog.BaseActivityPresenter
import app.util.AudioUtils
import app.util.FileUtils
import app.util.JsonUtils
import app.util.TextFormatUtil
import app.quiz.callback.AudioDataView
import app.exam.model.AudioData
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.ui.base.BaseFragment
import app.ui.base.QuestionPagerFragment
import app.util.AppUtils
import com.wh.tlbfb.qv.data.SlideType
import java.io.File
import java.io.FileInputStream
import java.io.SequenceInputStream
import java.util.Vector

class ParseAudioJsonPresenter(context : AppCompatActivity) : BaseActivityPresenter<AudioDataView>(context) {

    fun readAudioJson(jsonUrl : String) {
        ObservableTask.execute({ FileUtils.readBytesAsString(jsonUrl) }, object : BaseObserver<String>() {
            override fun onNext(t: String) {
                super.onNext(t)
                parseAudioJson(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("读取音频数据失败")
            }
        })
    }

    /**
     * Looks up the stored JSON for the given user and question codes, URL-decodes it and parses it
     * in one task, so a failure in any of these steps reports the same parse-failure message.
     */
    fun readAudioJson(userCode: String?, qCode: String?) {
        ObservableTask.execute({
            val json = AnswerRecordDao(AppUtils.getAppContext()).getAudioData(userCode, qCode)
            JsonUtils.fromJson(TextFormatUtil.urlDecode(json), AudioData::class.java)
        }, object : BaseObserver<AudioData>() {
            override fun onNext(t: AudioData) {
                super.onNext(t)
                view?.showAudioData(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("解析音频数据失败！")
            }
        })
    }

    /**
     * For section-title slides, prefixes beginAudio to each of the slide's audios. The joined
     * file goes in the begin audio's folder, and its path is kept relative to root.
     */
    fun joinQuestionAudio(root: String, pagers: List<BaseFragment>) {
        ObservableTask.execute({
            // Only QuestionPagerFragment pages whose slide type equals the section-title name are
            // touched; all other pages pass through unchanged.
            for (pager in pagers) {
                if (pager is QuestionPagerFragment) {
                    val slide = pager.slide
                    if (slide?.slideType == SlideType.sectiontitle.name) {
                        val startFileName = slide?.beginAudio
                        val startFilePath = root + startFileName
                        // beginAudio and each audio url are joined to root by plain concatenation,
                        // so root must end with a separator for the paths to resolve.
                        val startFile = File(startFilePath)
                        // 将文件起始文件和应用结束文件拼起来
                        if (startFile.exists()) {
                            // Keeps the trailing slash. With no slash, lastIndexOf gives -1 and the
                            // prefix is empty, so the file lands directly under root.
                            val parentPath = startFileName?.let { it.substring(0, it.lastIndexOf("/") + 1) }
                            // A new name is chosen for each matched audio in the slide, so every
                            // matched audio is written to, and repointed at, its own file.
                            val audios = slide?.audios
                            if (audios != null) {
                                for (audio in audios) {
                                    val endFilePath = root + audio?.url
                                    val endFile = File(endFilePath)
                                    // An audio whose file is missing keeps its old url.
                                    if (endFile.exists()) {
                                        // For root "/r/" and beginAudio "s/begin.mp3", each joined
                                        // file is written to "/r/s/<uuid>.mp3" and the audio's url
                                        // becomes "s/<uuid>.mp3".
                                        val newFileName = parentPath + TextFormatUtil.randomUuid() + ".mp3"
                                        val newFilePath = root + newFileName
                                        // SequenceInputStream takes an Enumeration, which
                                        // Vector.elements supplies; the order of the adds puts the
                                        // begin audio's bytes first and the slide audio's bytes
                                        // second, joined as raw bytes.
                                        val fis = Vector<FileInputStream>()
                                        fis.add(FileInputStream(startFile))
                                        fis.add(FileInputStream(endFile))
                                        AudioUtils.copyStreamToFile(SequenceInputStream(fis.elements()),
                                                newFilePath)
                                        // Repointed only after the copy returns, so the url
                                        // changes only when copyStreamToFile has not thrown.
                                        audio?.url = newFileName
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ""
        }, object : BaseObserver<String>() {
            // The empty string is only a completion signal; the new paths already sit in the
            // slides' audio objects.
            override fun onNext(t: String) {
                super.onNext(t)
                view?.onAudioFinished()
            }
        })
    }

    /**
     * Also reached from the file-reading overload once its read succeeds, so that path reports
     * parse failures here rather than as read failures.
     */
    fun parseAudioJson(audioJson: String) {
        ObservableTask.execute({ JsonUtils.fromJson(audioJson, AudioData::class.java) },
                object : BaseObserver<AudioData>() {
                    override fun onNext(t: AudioData) {
                        super.onNext(t)
                        view?.showAudioData(t)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onResult("解析音频数据失败！")
                    }
                })
    }
}
