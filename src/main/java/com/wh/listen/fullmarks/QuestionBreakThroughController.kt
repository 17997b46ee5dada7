/*
 * Hosts the question-set breakthrough screen. It sets up the toolbar, creates a FullMarksPresenter
 * and, in onRequestFinished, asks that presenter to load special data for the routed part and
 * book. The routed fields are filled by the generated syringe from the launch intent. The
 * presenter reports back through the CourseView callbacks, and error messages arrive in onResult,
 * which shows them as a toast.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.wh.listen.fullmarks.data.CourseInfo
import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.PartInfo
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.QuestionType
import com.wh.listen.fullmarks.data.SpecialData
import com.wh.listen.fullmarks.presenter.FullMarksPresenter
import com.wh.tlbfb.qv.ui.base.BaseController
import app.util.ToastUtil
import app.listen.view.CourseView
import app.util2.setOnClickAction

@Route(path = "/fullmarks/questionbreakthrough")
class QuestionBreakThroughController : BaseController(), CourseView {
    /**
     * Passed to the presenter as is; null when the intent carries no serializable list under this
     * name, and the same holds for questionTypeList.
     */
    @Autowired(name = "levelList")
    @JvmField
    var levelList: ArrayList<Level>? = null

    @Autowired(name = "questionTypeList")
    @JvmField
    var questionTypeList: ArrayList<QuestionType>? = null

    var pageIndex: Int = 0
    var subIndex: Int = 0
    var presenter: FullMarksPresenter? = null

    /**
     * 关卡id
     */
    @JvmField
    @Autowired(name = "partID")
    var partId: Int? = 0
    /**
     * 部分标识
     */
    @JvmField
    @Autowired(name = "partSign")
    var partSign: Int? = 0
    /**
     * 部分答题类型
     */
    @JvmField
    @Autowired(name = "answerType")
    var answerType: Int? = 0
    /**
     * 书本id
     */
    @JvmField
    @Autowired(name = "bookCode")
    var bookCode: String? = ""
    /**
     * 部分名称
     */
    @JvmField
    @Autowired(name = "partName")
    var partName: String? = ""

    /**
     * Like isPay and the other routed strings, this becomes null rather than "" when the extra is
     * missing, because the syringe assigns getStringExtra directly.
     */
    @JvmField
    @Autowired(name = "isTeacher")
    var isTeacher: String? = ""

    @JvmField
    @Autowired(name = "isPay")
    var isPay: String? = ""

    override fun onResult(errorMessage: String?) {
        ToastUtil.showToast(errorMessage)
    }

    override fun initPresenters() {
        // The presenter is built on the host activity and given this class's name as its token
        // before it is attached with this controller as its view.
        presenter = FullMarksPresenter(activity)
        if (presenter != null) {
            presenter!!.setToken(QuestionBreakThroughController::class.java.name)
        }
        attachPresenter(presenter, this)
    }

    override fun onRequestFinished() {
        // Sends the user's id and token with the routed part id, part sign, book code and both
        // lists; any routed value may be null, or the 0 default, when its extra was missing.
        presenter?.loadSpecialData(userId,userToken,partId,partSign,bookCode, questionTypeList, levelList)

    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        val view_toolbar_line: View? = findViewById(R.id.view_toolbar_line)
        val textView= findCachedView(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val toolbarLeftImage: ConstraintLayout? = findCachedView(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        view_toolbar_line?.visibility= View.GONE
        textView?.text="套题突破"
        // The back area goes through onBackPressed, so tapping it acts the same as the system back
        // key.
        toolbarLeftImage?.run {
            toolbarLeftImage.setOnClickAction {
                onBackPressed() }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_question_break_through
    }

    override fun showCourse(courseInfo: CourseInfo) {}

    override fun showParts(partInfoList: List<PartInfo>) {}

    override fun selectTab(tabCell: Int) {}

    override fun showSpecialMap(specialMap: Map<String, List<QuestionData>>?) { }

    override fun showSpecialGroups(specialMap: Map<String, List<SpecialData>>?) {}

    override fun showSpecials(specialList: List<SpecialData>?) {}

    override fun showSpecialDetail(pos: Int?, specialID: String?, specialTitle: String?, specialList: List<QuestionData>?) {}

    override fun showSpecialQuestions(specialList: List<QuestionData>?) {}


}
