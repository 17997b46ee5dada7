/*
 * Shows a part's list of skill sections and lets the user open tip pages for a section, start its
 * question set, or buy the book. Route extras are injected into the public fields, and
 * initPresenters attaches a content presenter and a pay presenter. The section list then flows
 * from onRequestFinished through loadSpecialData into showSpecials, which stores it in the view
 * model, and initData's observer turns each new list into a fresh adapter. A paying flag blocks
 * repeat purchase taps until an order or pay callback, or a pay event, clears it. EventBus events
 * unlock the rows after payment or patch one row's answer record.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import app.config.fullmarks.ItemSelectListener
import app.listen.view.CourseView
import app.listen.viewmodel2.CourseViewModel
import app.options.eventbus.EventBusModel
import com.wh.tlbfb.qv.utils.onClick
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import app.common.widget.listener.PageChangeListener
import app.mvp.view.PayView
import app.util.NetworkUtils
import app.util.AppUtils
import app.util.ToastUtil
import app.practice.presenter.PayPresenter
import com.gardavio.eng100.base.bean.PayInfo
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.gardavio.eng100.ixritix.bean.EventBusPay
import com.gardavio.eng100.ixritix.pro.sample.PayOrderActivity
import com.wh.listen.fullmarks.adapter.ListenSkillsSectionsAdapter
import com.wh.listen.fullmarks.data.CourseInfo
import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.PartInfo
import com.wh.listen.fullmarks.data.QuestionBean
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.QuestionType
import com.wh.listen.fullmarks.data.SpecialData
import com.wh.listen.fullmarks.presenter.FullMarksPresenter
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.ui.base.BaseController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

@Route(path = "/fullmarks/skillssection")
class ListenSkillsSectionController : BaseController(), CourseView, PayView {
    /**
     * Fetches purchase details; its results arrive in the PayView callbacks further down.
     */
    private var purchasePresenter: PayPresenter? = null

    /**
     * Loads section data; its results arrive in the CourseView callbacks such as showSpecials and
     * onResult.
     */
    private var presenter: FullMarksPresenter? = null

    @JvmField
    @Autowired(name = "partID")
    var partId: Int? = 0

    @JvmField
    @Autowired
    var partSign: Int? = 0

    @JvmField
    @Autowired
    var answerType: Int? = 0

    @JvmField
    @Autowired
    var bookCode: String? = ""

    @JvmField
    @Autowired
    var bookTitle: String? = ""

    @JvmField
    @Autowired
    var bookPicture: String? = ""

    @JvmField
    @Autowired
    var partName: String? = ""

    @JvmField
    @Autowired
    var isTeacher: String? = ""

    @JvmField
    @Autowired
    var isPay: String? = ""

    @JvmField
    @Autowired(name = "levelList")
    var levels: ArrayList<Level>? = null
    /**
     * Current level, sent to loadSpecialCell and to the question screen; incoming answer records
     * are applied only when their level equals this value.
     */
    private var level: Int = 0
    @JvmField
    @Autowired(name = "questionTypeList")
    var questionTypes: ArrayList<QuestionType>? = null
    /**
     * Sent to loadSpecialCell together with partId and level.
     */
    private var typeName = ""
    /**
     * True from a purchase tap until showOrderError, showOrderResult, showPayFailure or
     * onEventBusPay resets it; showPayInfo leaves it set.
     */
    private var paying = false
    private var specialViewModel: CourseViewModel? = null
    /**
     * Null until the first list arrives and replaced on each later delivery, which is why
     * refreshAfterPay and onLoadDataEvent reach it through safe calls.
     */
    private var adapter: ListenSkillsSectionsAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_skills_section
    }

    override fun initPresenters() {
        presenter = FullMarksPresenter(mContext)
        presenter?.setToken(localClassName)
        attachPresenter(presenter, this)

        purchasePresenter = PayPresenter(mContext)
        purchasePresenter!!.setToken(ListenSkillsSectionController::class.java.name)
        attachPresenter(purchasePresenter, this)
    }

    override fun initData() {

        statusBar?.titleBar(R.id.toolbar)?.init()
        val viewToolbarLine = findViewById<View>(R.id.view_toolbar_line)
        val toolbarTitle = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        val consToolbarBack = toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        viewToolbarLine?.visibility = View.GONE
        toolbarTitle?.text = "解题技巧"
        consToolbarBack?.onClick { onBackPressed() }

        // With no level list the level falls back to 0; otherwise it keeps what setLevel stored,
        // which is 0 unless it was set earlier.
        if (levels == null || levels!!.size == 0) {
            level = 0
        }

        if (questionTypes == null || questionTypes!!.size == 0) {
            typeName = ""
        }

        // The view model is scoped to this controller, and the observer below runs on every
        // setValue made by showSpecials.
        specialViewModel = ViewModelProviders.of(this).get(CourseViewModel::class.java)
        specialViewModel?.specials?.observe(this, Observer { specialList ->
            val specialAdapter = ListenSkillsSectionsAdapter(mContext, specialList!!)
            adapter = specialAdapter
            specialAdapter.setFooterBgColor(R.color.windowBackground)
            specialAdapter.sectionCode = userId
            // The adapter fields take the values as they stand: count gets partId, sectionCode
            // gets userId and sourceType gets bookCode, and paging starts at 0.
            specialAdapter.count = partId
            specialAdapter.sourceType = bookCode
            specialAdapter.pageIndex = 0
            specialAdapter.lockState = isPay
            specialAdapter.mode = answerType.toString()
            specialAdapter.onClickActionListener = object : PageChangeListener {
                override fun onPageChanged(type: Int, pos: Int) {

                    // Every row action needs a network; when offline, a toast is shown and nothing
                    // opens.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
                        return
                    }

                    // The row is read from the view model's current list at pos rather than from
                    // the adapter; both hold the same list because the adapter was built from that
                    // value.
                    val specialData = if (specialViewModel == null) {
                        null
                    } else {
                        specialViewModel!!.specials?.value?.get(pos)
                    }

                    val specialTitle = specialData?.specialTitle

                    // Type 0 opens the key-points page and type 1 opens the skill page, both
                    // through the same web route with a different URL; any other type starts the
                    // question set.
                    if (type == 0) {
                        ARouter.getInstance().build("/fullmarks/killsweb")
                                .withString("specialTitle", specialData?.specialTitle)
                                .withString("loadUrl", specialData?.keyPointsPage)
                                .withString("title", "要点提示及分析")
                                .navigation()
                    } else if (type == 1) {
                        ARouter.getInstance().build("/fullmarks/killsweb")
                                .withString("specialTitle", specialData?.specialTitle)
                                .withString("loadUrl", specialData?.skillPage)
                                .withString("title", "技巧提示").navigation()
                    } else {

                        val questionList: List<QuestionBean>? = specialData?.questionList
                        if (questionList == null || questionList.size == 0) {
                            ToastUtil.showToast("没有试题数据")
                            return
                        }

                        // Only the first question is used: its TitleText goes out as specialTitle
                        // and the section title goes out as title. The level, type and name
                        // strings are sent empty, and cell carries pos so a later answer-record
                        // event can point back to this row.
                        val qBean = questionList[0]

                        ARouter.getInstance().build("/fullmarks/questiondownload")
                                .withString("bookCode", bookCode)
                                .withString("bookTitle", partName)
                                .withInt("partID", partId!!)
                                .withInt("partSign", partSign!!)
                                .withString("specialID", specialData?.specialID!!)
                                .withString("specialTitle", qBean.TitleText!!)
                                .withString("title", specialTitle)
                                .withInt("level", level)
                                .withString("qCode", qBean.QCode)
                                .withString("levelName", "")
                                .withString("questionType", "")
                                .withString("typeName", "")
                                .withInt("cell", pos)
                                .withString("isAnswered", specialData?.isAnswered)
                                .withString("answerDate", specialData?.answerDate)
                                .withString("rightRate", specialData?.rightRate)
                                .withString("userMark", specialData?.userMark)
                                .withString("answerCode", specialData?.answerCode)
                                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                .navigation(mContext)

                    }
                }
            }

            specialAdapter.onClickItemPayListener = object : ItemSelectListener {
                override fun onItemSelected(position: Int) {
                    // ignore taps while a pay request is pending
                    if (paying) {
                        return
                    }
                    // The flag is set before the request, so a second tap made while the request
                    // is in flight returns early.
                    paying = true
                    if (purchasePresenter != null) {
                        purchasePresenter!!.requestPayInfo(userId, bookCode, userToken)
                    }
                }
            }

            listView?.adapter = specialAdapter

            // Each list delivery also calls loadSpecialCell with the current part, type name and
            // level.
            presenter?.loadSpecialCell(partId, typeName, level)
        })

        // Pull-to-refresh, over-scroll and load-more are all switched off, so the RefreshListener
        // set below is not triggered by gestures.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableOverScroll(false)
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setAutoLoadMore(false)
        listView.layoutManager = NoLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        val itemAnimator = DefaultItemAnimator()
        // Change animations are disabled and all durations are zero, so rows redrawn by
        // notifyItemChanged or notifyDataSetChanged update without animating.
        itemAnimator.supportsChangeAnimations = false
        itemAnimator.setChangeDuration(0.toLong())
        itemAnimator.setAddDuration(0.toLong())
        itemAnimator.setRemoveDuration(0.toLong())
        listView.itemAnimator = itemAnimator

        refreshLayout.setOnRefreshListener(RefreshListener())

    }

    override fun selectTab(pos: Int) {
        // The scroll is posted on the list with a 500 ms delay rather than run at once.
        listView.postDelayed({
            listView.scrollToPosition(pos)
        }, 500)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoading()
    }

    override fun showRetryView() {

    }

    /**
     * Asks for the section list using the user's id and token plus the part and book; the answer
     * comes back in showSpecials or onResult.
     */
    override fun onRequestFinished() {
        if (presenter != null) {
            presenter!!.loadSpecialData(
                    userId, userToken, partId, partSign, bookCode)
        }
    }

    override fun showSpecialGroups(specialGroups: Map<String, List<SpecialData>>?) {

    }

    override fun showSpecials(specialList: List<SpecialData>?) {

        // A null or empty list only switches to the empty state and leaves the view model
        // untouched, so any earlier adapter stays in place. A non-empty list calls setValue, which
        // must run on the main thread and fires the observer.
        if (specialList!=null){
            if (specialList!!.size==0){
                netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY)
            }else{

                netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL)

                if (specialViewModel != null) {
                    val specials = specialViewModel!!.specials
                    specials?.setValue(specialList)
                }
            }
        }else{
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY)
        }
    }

    override fun showCourse(courseInfo: CourseInfo) {

    }

    override fun onResult(errorMessage: String?) {
        // The error message is ignored; only the error state is shown.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR)
    }

    override fun showSpecialMap(specialList: Map<String, List<QuestionData>>?) {

    }

    override fun showSpecialQuestions(questionList: List<QuestionData>?) {
    }

    override fun showSpecialDetail(cell: Int?, specialID: String?, specialTitle: String?, questionList: List<QuestionData>?) {

    }

    override fun showParts(partInfoList: List<PartInfo>) {

    }

    override fun showOrderError(msg: String?) {
        // Each order and pay failure callback clears paying so that purchase taps work again.
        paying = false
        ToastUtil.showToast(msg)
    }

    override fun showOrderResult(code: String?, msg: String?) {
        paying = false
    }

    override fun showPayFailure(msg: String?) {
        paying = false
        ToastUtil.showToast(msg)
    }

    override fun showPayInfo(payInfo: PayInfo?) {
        // Opens the order screen with the book fields and the prices and coupon values from
        // payInfo, which is forced non-null; paying stays set until a pay event or failure
        // callback arrives.
        val intent = Intent(mContext, PayOrderActivity::class.java)
        intent.putExtra("BookCode", bookCode)
        intent.putExtra("BookTitle", bookTitle)
        intent.putExtra("BookImage", bookPicture)
        intent.putExtra("PayPrice", payInfo!!.payPrice)
        intent.putExtra("Price", payInfo.price)
        intent.putExtra("UserCouponID", payInfo.userCouponID)
        intent.putExtra("DiscountPrice", payInfo.discountPrice)
        intent.putExtra("CouponValue", payInfo.couponValue)
        intent.putExtra("CouponID", payInfo.couponID)
        intent.putExtra("UserBalance", payInfo.userBalance)
        startActivity(intent)
    }

    fun getLevel(): Int {
        return level
    }

    fun getTypeName(): String {
        return typeName
    }

    fun refreshAfterPay() {

        // Marks the book as paid, then posts a sticky CourseInfo so that subscribers registered
        // later still receive it. After that it updates the adapter's lock state and redraws every
        // row.
        isPay = "1"
        // Built positionally with "1" in its second slot next to the book code, picture and title;
        // the other strings are empty, and the !! calls require all three book fields to be
        // non-null.
        val courseInfo = CourseInfo("", "1", bookCode!!, "", bookPicture!!, bookTitle!!)

        EventBus.getDefault().postSticky(courseInfo)

        adapter?.lockState = isPay

        adapter?.notifyDataSetChanged()
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    fun setTypeName(typeName: String) {
        this.typeName = typeName
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBusPay(eventBusPay: EventBusPay) {
        val type = eventBusPay.type
        EventBus.getDefault().removeStickyEvent(eventBusPay)
        paying = false
        if (type == 0) {
            refreshAfterPay()
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun onLoadDataEvent(eventBusModel: EventBusModel) {
        if (eventBusModel.flag == EventBusFlag.UPDATE_ANSWERED_QUESTION_RECORD) {
            if (eventBusModel.paramObj is SpecialData) {
                val specialData = eventBusModel.paramObj as SpecialData
                val level = specialData.level
                if (level != null && level==this.level) {
                    // paramInt is the row index, the same value that was sent as cell when the
                    // question set was opened.
                    val cell = eventBusModel.paramInt
                    val size = adapter?.items?.size
                    if (size!!>0){
                        val toModify = adapter?.items?.get(cell)
                        toModify?.answerCode = specialData.answerCode
                        toModify?.answerDate = specialData.answerDate
                        toModify?.isAnswered = specialData.isAnswered
                        toModify?.rightRate = specialData.rightRate
                        // Fetching again from the same owner returns the same view model instance,
                        // so this refers to the same list the adapter shows.
                        specialViewModel = ViewModelProviders.of(this).get(CourseViewModel::class.java)
                        val specials = specialViewModel?.specials

                        val specialList = specials?.value
                        // The patched row is written back into the live list in place. Changing
                        // the list this way does not notify LiveData observers, so the adapter is
                        // not rebuilt; notifyItemChanged redraws only that row, for example row 3
                        // for cell 3.
                        if (specialList != null) {
                            (specialList as MutableList<SpecialData>)[cell] = toModify!!
                        }

                        adapter?.notifyItemChanged(cell)
                    }

                }
            }
        }
    }

    /**
     * Every override only forwards to the base adapter, and refresh and load-more are disabled in
     * initData.
     */
    class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
        }

        override fun onFinishRefresh() {
            super.onFinishRefresh()
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
        }

        override fun onFinishLoadMore() {
            super.onFinishLoadMore()
        }
    }
}

// Views of controller_listen_skills_section (looked up by id).
private val ListenSkillsSectionController.listView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.listView)
/**
 * These getters call findViewById on every access, so nothing is cached between uses.
 */
private val ListenSkillsSectionController.netWorkLayout: com.gardavio.eng100.base.view.NetWorkLayout get() = findViewById(R.id.netWorkLayout)
private val ListenSkillsSectionController.refreshLayout: com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout get() = findViewById(R.id.refreshLayout)
private val ListenSkillsSectionController.toolbar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.toolbar)
