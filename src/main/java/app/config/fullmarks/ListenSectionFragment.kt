/*
 * Shows one page of rows built from the question and special maps of the ExerciseViewModel
 * obtained from controller, picking the list by the level or questionType argument. Every emission
 * of either map builds a fresh adapter, copies page settings from the arguments into it, wires its
 * pay and open callbacks and installs it on listView, so the last map to emit decides what is
 * shown. Pay taps go through requestPay to PayPresenter, whose callbacks clear the paying flag. A
 * pay event of type 0 flips isPay and redraws the current adapter. Opening a row routes to the
 * question download page with the page arguments and the row's answer data.
 */
package app.config.fullmarks

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.widget.listener.PageChangeListener
import app.listen.view.CourseView
import app.listen.viewmodel2.ExerciseViewModel
import app.listener.OnItemClickListener
import app.mvp.view.PayView
import app.practice.presenter.PayPresenter
import app.ui.base.BaseFragment
import app.util.ToastUtil
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.bean.PayInfo
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.gardavio.eng100.ixritix.bean.EventBusPay
import com.gardavio.eng100.ixritix.pro.sample.PayOrderActivity
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.adapter.ListenQuestionSectionAdapter
import com.wh.listen.fullmarks.adapter.ListenSpecialSectionAdapter
import com.wh.listen.fullmarks.data.CourseInfo
import com.wh.listen.fullmarks.data.PartInfo
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.SpecialData
import com.wh.listen.fullmarks.presenter.FullMarksPresenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One page of /fullmarks/specialsection: the questions (partSign 3, 4) or special items (partSign 2) of one level or
 * question type, read from the controller's ExerciseViewModel. A charged row of an unpaid course ("isPay" "0") asks for
 * the price and opens the order page; any other row opens the question download.
 */
class ListenSectionFragment : BaseFragment(), CourseView, PayView {
    private var presenter: FullMarksPresenter? = null
    private var payPresenter: PayPresenter? = null
    private var listView: RecyclerView? = null
    private var questionAdapter: ListenQuestionSectionAdapter? = null
    private var specialAdapter: ListenSpecialSectionAdapter? = null
    /**
     * Empty until initListeners copies the fragment arguments in. Every later read of a page
     * setting goes through it, and missing keys read as 0 or null.
     */
    private var args: Bundle = Bundle()
    /**
     * Charge state handed to both adapters. It stays "0" until the arguments or a type 0 pay event
     * change it.
     */
    private var isPay: String = "0"
    /**
     * Guards requestPay. It is set before the price request and cleared by every pay callback and
     * by any pay event.
     */
    private var paying = false

    override fun getLayoutId(): Int = R.layout.layout_refreshlayout

    override fun isBackHandled(): Boolean = false

    override fun initPresenters() {
        presenter = FullMarksPresenter(controller)
        presenter?.setToken(ListenSectionFragment::class.java.name)
        attachPresenter(presenter, this)
        payPresenter = PayPresenter(controller)
        payPresenter?.setToken(ListenSectionFragment::class.java.name)
        attachPresenter(payPresenter, this)
    }

    override fun initListeners() {
        args = arguments ?: Bundle()
        // A missing "isPay" argument counts as unpaid.
        isPay = args.getString("isPay") ?: "0"
        listView = rootView?.findViewById(R.id.listView)
        listView?.layoutManager = NoLinearLayoutManager(controller, LinearLayoutManager.VERTICAL, false)
    }

    override fun loadData() {
        val level = args.getInt("level")
        val questionType = args.getString("questionType")
        // loadData relies on initListeners having filled args; before that, level reads 0 and
        // questionType null. Example: level 2 with no questionType reads key "2" of each map, and
        // a key that is absent from a map shows an empty list.
        val model = ViewModelProviders.of(controller!!).get(ExerciseViewModel::class.java)
        // Question lists come grouped by level; a question-type page takes that type's questions of every level.
        model.questionMap.observe(viewLifecycleOwner, Observer { map ->
            showQuestionRows(if (questionType.isNullOrEmpty()) map[level.toString()] ?: emptyList()
                             else map.values.flatten().filter { it.questionType == questionType })
        })
        // Special items come grouped by question type (partSign 2) or by level.
        model.specialMap.observe(viewLifecycleOwner, Observer { map ->
            showSpecialRows(map[if (questionType.isNullOrEmpty()) level.toString() else questionType] ?: emptyList())
        })
    }

    private fun showQuestionRows(list: List<QuestionData>) {
        // A new adapter is made for each emission. questionAdapter is updated so that a later pay
        // event reaches the adapter on screen.
        val adapter = ListenQuestionSectionAdapter(controller!!, list)
        questionAdapter = adapter
        adapter.chargeMode = isPay
        adapter.answerMode = args.getInt("answerType")
        adapter.sourceId = args.getString("userCode")
        adapter.userId = args.getString("bookCode")
        adapter.selectedIndex = args.getInt("partID")
        adapter.score = args.getInt("level")
        adapter.recordCode = args.getString("questionType")
        // The tapped position is ignored: any charged row triggers the same price request.
        adapter.setOnClickItemPayListener(object : ItemSelectListener {
            override fun onItemSelected(position: Int) = requestPay()
        })
        adapter.setOnClickActionListener(object : PageChangeListener {
            override fun onPageChanged(type: Int, pos: Int) {
                // pos indexes the list this adapter was built from; a newer emission's adapter
                // carries its own list.
                val data = list[pos]
                openQuestion(pos, "", data.titleText, data.qCode, data.isAnswered, data.answerDate, data.rightRate, data.userMark, data.answerCode)
            }
        })
        listView?.adapter = adapter
        // The presenter is asked again after every rebuild, with the page's partID, questionType
        // and level.
        presenter?.loadSpecialCell(args.getInt("partID"), args.getString("questionType"), args.getInt("level"))
    }

    private fun showSpecialRows(list: List<SpecialData>) {
        // toMutableList gives the adapter its own copy, and the click handler reads adapter.items
        // rather than the emitted list.
        val adapter = ListenSpecialSectionAdapter(controller!!, list.toMutableList())
        specialAdapter = adapter
        adapter.status = isPay
        adapter.scoreMode = args.getInt("answerType")
        adapter.courseId = args.getInt("answerType").toString()
        adapter.bookId = args.getString("userCode")
        adapter.sessionId = args.getString("bookCode")
        adapter.sourceType = args.getInt("partID")
        adapter.sectionIndex = args.getInt("level")
        adapter.unitId = args.getString("questionType")
        adapter.setOnClickItemPayListener(object : ItemSelectListener {
            override fun onItemSelected(position: Int) = requestPay()
        })
        adapter.setOnItemClickListener(OnItemClickListener { _, position ->
            val data = adapter.items[position]
            // A special whose question list is null or empty shows a toast and opens nothing.
            // Otherwise its first question supplies the title and code.
            val question = data.questionList?.firstOrNull()
            if (question == null) {
                ToastUtil.showToast("没有试题数据")
                return@OnItemClickListener
            }
            // Unlike question rows, special rows pass their specialID and take the title and code
            // from the first question, not from the special itself.
            openQuestion(position, data.specialID, question.TitleText, question.QCode, data.isAnswered, data.answerDate, data.rightRate, data.userMark, data.answerCode)
        })
        listView?.adapter = adapter
        presenter?.loadSpecialCell(args.getInt("partID"), args.getString("questionType"), args.getInt("level"))
    }

    /**
     * cell is the row's position. title is sent as both specialTitle and title, and the other
     * extras come from the page arguments.
     */
    private fun openQuestion(cell: Int, specialID: String?, title: String?, qCode: String?, isAnswered: String?,
                             answerDate: String?, rightRate: String?, userMark: String?, answerCode: String?) {
        ARouter.getInstance().build("/fullmarks/questiondownload")
                .withString("bookCode", args.getString("bookCode"))
                .withString("bookTitle", args.getString("partName"))
                .withInt("partID", args.getInt("partID"))
                .withInt("partSign", args.getInt("partSign"))
                .withInt("answerType", args.getInt("answerType"))
                .withString("specialID", specialID)
                .withString("specialTitle", title)
                .withString("title", title)
                .withInt("level", args.getInt("level"))
                .withString("qCode", qCode)
                .withString("levelName", args.getString("levelName"))
                .withString("questionType", args.getString("questionType"))
                .withString("typeName", args.getString("typeName"))
                .withInt("cell", cell)
                .withString("isAnswered", isAnswered)
                .withString("answerDate", answerDate)
                .withString("rightRate", rightRate)
                .withString("userMark", userMark)
                .withString("answerCode", answerCode)
                .navigation(controller)
    }

    private fun requestPay() {
        // one price request at a time; the pay callbacks clear the flag
        if (paying) return
        paying = true
        // The price is requested with the userCode, bookCode and deviceToken arguments.
        payPresenter?.requestPayInfo(args.getString("userCode"), args.getString("bookCode"), args.getString("deviceToken"))
    }

    override fun showPayInfo(payInfo: PayInfo?) {
        // payInfo has to be non-null here. The order page gets the book details from the arguments
        // and the price and coupon values from payInfo.
        paying = false
        val intent = Intent(controller, PayOrderActivity::class.java)
        intent.putExtra("BookCode", args.getString("bookCode"))
        intent.putExtra("BookTitle", args.getString("bookTitle"))
        intent.putExtra("BookImage", args.getString("bookPicture"))
        intent.putExtra("PayPrice", payInfo!!.payPrice)
        intent.putExtra("Price", payInfo.price)
        intent.putExtra("UserCouponID", payInfo.userCouponID)
        intent.putExtra("DiscountPrice", payInfo.discountPrice)
        intent.putExtra("CouponValue", payInfo.couponValue)
        intent.putExtra("CouponID", payInfo.couponID)
        intent.putExtra("UserBalance", payInfo.userBalance)
        startActivity(intent)
    }

    override fun showOrderResult(orderNumber: String?, type: String?) {
        // Only releases the flag; nothing else happens on an order result.
        paying = false
    }

    override fun showOrderError(msg: String?) {
        paying = false
        ToastUtil.showToast(msg)
    }

    override fun showPayFailure(errorMsg: String?) {
        paying = false
        ToastUtil.showToast(errorMsg)
    }

    /** A completed purchase (type 0) unlocks the charged rows of this page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusPay(eventBusPay: EventBusPay) {
        // Any pay event releases the flag, whatever its type, so a new price request can follow.
        paying = false
        if (eventBusPay.type == 0) {
            isPay = "1"
            questionAdapter?.chargeMode = isPay
            specialAdapter?.status = isPay
            // Both stored adapters get the new state, but only the one now installed on listView
            // is redrawn. A rebuilt adapter reads isPay afresh.
            listView?.adapter?.notifyDataSetChanged()
        }
    }

    override fun selectTab(tabCell: Int) {
        // Scrolls to tabCell 500 ms later through listView's message queue, not at once.
        listView?.postDelayed({ listView?.scrollToPosition(tabCell) }, 500)
    }

    override fun showLoading() {
        // Loading is shown with the controller's dialog; a null controller shows nothing.
        controller?.showLoadingDialog()
    }

    override fun hideLoading() {
        controller?.dismissLoading()
    }

    /**
     * These callbacks belong to the view interfaces but do nothing on this page.
     */
    override fun showRetryView() {}
    override fun onResult(result: String?) {}
    override fun onVisible() {}
    override fun onInvisible() {}
    override fun showCourse(courseInfo: CourseInfo) {}
    override fun showSpecials(specialList: List<SpecialData>?) {}
    override fun showParts(partInfoList: List<PartInfo>) {}
    override fun showSpecialDetail(position: Int?, specialID: String?, specialTitle: String?, specialList: List<QuestionData>?) {}
    override fun showSpecialMap(specialMap: Map<String, List<QuestionData>>?) {}
    override fun showSpecialGroups(specialMap: Map<String, List<SpecialData>>?) {}
    override fun showSpecialQuestions(specialList: List<QuestionData>?) {}
}
