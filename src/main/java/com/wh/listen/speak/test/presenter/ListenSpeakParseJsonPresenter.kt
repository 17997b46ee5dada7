/*
 * Loads a stored question paper for a user and paper code, parses it and reports each section's
 * description and score, with the section count and total score, to AudioLoadView. The work runs
 * on an ObservableTask, so the view gets either onAllSectionLoaded or a parse-error message.
 */
package com.wh.listen.speak.test.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.db.AnswerRecordDao
import app.config.speaktest.view.AudioLoadView
import app.paper.convert.PaperParser
import app.exam.model.AllSection
import app.exam.model.SectionData
import app.exam.model.Section
import app.exam.model.createEmpty
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.TextFormatUtil

class ListenSpeakParseJsonPresenter : BaseActivityPresenter<AudioLoadView> {
    constructor(activity: AppCompatActivity?) : super(activity) {}
    fun readQuestionSections(userCode: String?, qPCode: String?) {
        // The stored paper JSON is URL-encoded, so it is decoded before PaperParser fills the
        // empty model.
        ObservableTask.execute({ //查询json存储文件json
            val recordDao: AnswerRecordDao = AnswerRecordDao(AppUtils.getAppContext())
            val queryQuestionData = TextFormatUtil.urlDecode(recordDao.getQuestionDataByCode(userCode, qPCode))
            val questionPagerModel = createEmpty()
            val parser: PaperParser = PaperParser()
            parser.convert(queryQuestionData, questionPagerModel)
            val sections: MutableList<SectionData> = ArrayList<SectionData>()
            var sectionNum = 0
            var allScore = 0f
            // Without sections, the view gets an AllSection with count 0, total 0 and an empty
            // list.
            if (questionPagerModel != null) {
                val sectionArrays = questionPagerModel.sections
                if (sectionArrays != null) {
                    for (eS: Section in sectionArrays) {
                        val descriptText = eS.descriptText
                        val score = eS.score
                        val one = SectionData(descriptText, score)
                        sections.add(one)
                        sectionNum = sectionNum + 1
                        // Sections scored "10" and "15" give sectionNum 2 and allScore 25.0; a
                        // null or non-numeric score throws, which ends in onError and the message.
                        val curscore = if (score != null) score.toFloat() else null
                        allScore = allScore + curscore!!
                    }
                }
            }
            AllSection(sectionNum, allScore, sections)
        }, object : BaseObserver<AllSection>() {
            override fun onNext(t: AllSection) {
                super.onNext(t)
                view?.onAllSectionLoaded(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showMessage("解析数据错误！")
            }
        })
    }
}
