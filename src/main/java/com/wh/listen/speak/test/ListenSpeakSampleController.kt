/*
 * Shows the listen-and-speak sample papers for the book passed in by route, and turns each row
 * click into login, purchase, removal of a downloaded package, or download followed by navigation
 * to a practice, test or review screen. QuestionPresenter loads the rows, which arrive in
 * onAnswerLoaded, and receives answer submissions. PayPresenter requests the pay info that opens
 * the order screen. The loading flag stops repeated pay requests until a pay callback or pay event
 * clears it. Sticky EventBus events reload the list after a download or mark the book paid.
 * Callbacks find their row by its adapter position.
 */
package com.wh.listen.speak.test

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lzy.okserver.OkDownload
import com.gardavio.eng100.base.bean.PayInfo
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.gardavio.eng100.ixritix.bean.EventBusPay
import com.gardavio.eng100.ixritix.bean.RefreshSampleEventBus
import com.gardavio.eng100.ixritix.pro.sample.PayOrderActivity
import com.wh.listen.speak.test.adapter.ListenSpeakSampleAdapter
import com.wh.listen.speak.test.bean.BookData
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseController
import app.mvp.view.PayView
import app.ui.dialog.ActionPromptDialog
import app.common.widget.listener.Lifecycle2
import app.config.AppDirectories
import app.util.AppUtils
import app.util.NetworkUtils
import app.util.ToastUtil
import app.practice.presenter.PayPresenter
import app.config.speaktest.SampleDownloadDialog
import app.booklist.model.ListenSpeakSample
import app.booklist.model.SampleData
import app.booklist.adapter.ItemClickListener
import app.study.presenter.QuestionPresenter
import app.ui.callback.QuestionView
import app.util2.setOnClick
import androidx.recyclerview.widget.DefaultItemAnimator
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * Other screens open this controller through this ARouter path and pass the book as the "bookData"
 * extra.
 */
@Route(path = "/listenspeak/sample")
class ListenSpeakSampleController : BaseController() ,QuestionView ,PayView {

    override fun getLayoutId(): Int =
        R.layout.controller_listen_speak_sample

    private var toolbarTitle: TextView? = null
    private var backLayout: ConstraintLayout? = null
    /**
     * The injector fills this from the intent. Most navigation paths dereference bookType with !!,
     * so a route without "bookData" fails when a row is opened.
     */
    @Autowired
    @JvmField
    var bookData: BookData? = null
    private var adapter: ListenSpeakSampleAdapter? = null
    private var presenter: QuestionPresenter? = null
    private var downloadPresenter: PayPresenter? = null
    /**
     * Set when a pay info request is sent. It is cleared by showPayFailure, showOrderError,
     * showOrderResult and onEventBusPay.
     */
    private var loading = false

    /**
     * Backing list handed to the adapter. onAnswerLoaded clears and refills it in place, so the
     * adapter keeps the same list object.
     */
    private var items: MutableList<SampleData> = ArrayList()

    override fun initPresenters() {
        presenter = QuestionPresenter(this)
        // The two tokens differ: Class.toString() here prefixes "class " to the name, while the
        // PayPresenter token below uses the bare name.
        presenter?.setToken(ListenSpeakSampleController::class.java.toString())
        attachPresenter(presenter, this)
        downloadPresenter = PayPresenter(mContext)
        downloadPresenter?.setToken(ListenSpeakSampleController::class.java.name)
        attachPresenter(downloadPresenter, this)
    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        toolbarTitle = toolbar?.findViewById(R.id.toolbarTitle)
        backLayout = toolbar?.findViewById(R.id.cons_toolbar_Back)

        backLayout?.run {
            this.setOnClick {
                onBackPressed()
            }
        }

        toolbarTitle?.text = "听说模拟试题"

        // Pull-to-refresh and load-more are all off. Rows change only through presenter callbacks.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableOverScroll(false)
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setAutoLoadMore(false)
        recyclerView.layoutManager = NoLinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

        //关闭条目的动画
        val animator = DefaultItemAnimator()
        // Without change animations, the frequent notifyDataSetChanged calls redraw rows without
        // cross-fading them.
        animator.setSupportsChangeAnimations(false)
        animator.setChangeDuration(0)
        animator.setAddDuration(0)
        animator.setRemoveDuration(0)
        recyclerView.itemAnimator = animator
        refreshLayout.setOnRefreshListener(RefreshListener())

        adapter = ListenSpeakSampleAdapter(mContext, items)
        adapter?.book = bookData
        // type -1 buys the book and -2 removes a downloaded package. Any other value is an action
        // type that navigateAfterDownload maps: 1 is practice, 2 is test, and anything else is
        // review.
        adapter?.setOnRecyclerItemClickListener(object : ItemClickListener { override fun onItemClick(type: Int, position: Int) {
            val data = adapter?.items?.get(position)
            // A userId of "0" counts as not logged in. The login screen gets this screen's simple
            // class name as "toPageName", and the click is dropped.
            if ("0" == userId) {
                val intent = Intent(mContext, LoginActivity::class.java)
                intent.putExtra(
                    "toPageName",
                    mContext.javaClass.simpleName
                )
                mContext.startActivity(intent)
                return
            }
            if (type == -1){
                // 购买
                if (!loading){
                    loading = true
                    downloadPresenter?.requestPayInfo(userId, bookData?.bookCode,userToken)
                }
            } else if (type == -2) {
                // 确认后删除已有的下载任务
                val alert = ActionPromptDialog(mContext, object :Lifecycle2 {
                    override fun onStart() {
                        // Download tasks are keyed by userId followed by qCode; for example,
                        // userId "12" and qCode "Q3" give "12Q3". The same key is used when a row
                        // is opened.
                        val task = OkDownload.getInstance().getTask(userId + data?.qCode)
                        task.remove(true)
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onStop() {

                    }
                })
                alert.show()
            } else {
                val task = OkDownload.getInstance().getTask(userId + data?.qCode)
                // When a task exists with status 7, the row opens at once and skips the storage,
                // network and download-dialog steps.
                if (task != null && task.progress.status == 7){
                    navigateAfterDownload(type, position)
                    return
                }
                // Storage is checked before network. Each failed check shows its own toast and
                // stops the click.
                if(!AppUtils.hasEnoughStorage(AppDirectories.LISTEN_DIR_PATH)){
                    ToastUtil.showToast("手机磁盘空间不足，无法下载！")
                    return
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast("请检查网络！")
                    return
                }
                showDownloadDialog(data, type, position)
            }
        } })

        recyclerView.adapter = adapter
    }

    private fun refreshAfterPay(){
        // The book is marked paid ("1") and redrawn at once, then the rows are reloaded to pick up
        // the server's state.
        bookData?.isPay = "1"
        adapter?.notifyDataSetChanged()
        presenter?.loadQuestions(bookData?.bookCode, userId,userToken)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoading()
    }

    /**
     * The download event handler also calls this, so a finished download reloads the whole list.
     */
    override fun onRequestFinished() {
        presenter?.loadQuestions(bookData?.bookCode, userId,userToken)
    }


    /**
     * data and its dataList must be non-null, because the !! below throws otherwise. The adapter's
     * three flags get isPay, IsTeacher and userId before the rows are replaced.
     */
    override fun onAnswerLoaded(type: Int, data: ListenSpeakSample?) {

        netWorkLayout?.visibility = View.GONE
        netWorkLayout?.setCurrentState(NetWorkLayout.NetState.NET_NORMAL)
        var sampleData: List<SampleData>? = null
        val isPay = data?.isPay
        val isTeacher = data?.IsTeacher
        data?.let {
            sampleData = it.dataList
        }
        adapter?.practiceFlag= isPay
        adapter?.answerFlag= isTeacher
        adapter?.previewFlag = userId
        items.clear()
        items.addAll(sampleData!!)
        adapter?.notifyDataSetChanged()
    }

    /**
     * This forwards the book's code, name and cover plus the pay and coupon fields to
     * PayOrderActivity. payInfo must be non-null. It leaves loading set.
     */
    override fun showPayInfo(payInfo: PayInfo?) {
        startActivity(Intent(mContext, PayOrderActivity ::class.java).apply {
            this.putExtra("BookCode", bookData?.bookCode)
            this.putExtra("BookTitle", bookData?.bookName)
            this.putExtra("BookImage", bookData?.coverImage)
            this.putExtra("PayPrice", payInfo!!.payPrice)
            this.putExtra("Price", payInfo!!.price)
            this.putExtra("UserCouponID", payInfo!!.userCouponID)
            this.putExtra("DiscountPrice", payInfo!!.discountPrice)
            this.putExtra("CouponValue", payInfo!!.couponValue)
            this.putExtra("CouponID", payInfo!!.couponID)
            this.putExtra("UserBalance", payInfo!!.userBalance)

        })
    }

    override fun showPayFailure(msg: String?) {
        loading = false
        ToastUtil.showToast(msg)
    }

    override fun showOrderError(msg: String?) {
        loading = false
        ToastUtil.showToast(msg)
    }

    /**
     * code and msg are ignored. The only effect is to let another purchase be requested.
     */
    override fun showOrderResult(code: String?, msg: String?) {
        loading = false
    }

    /**
     * A load error shows the error state. showRetryView below shows the empty-data state instead.
     */
    override fun onAnswerError(type: Int, msg: String?) {
        netWorkLayout?.visibility = View.VISIBLE
        netWorkLayout?.setCurrentState(NetWorkLayout.NetState.NET_ERROR)
    }

    override fun showRetryView() {
        netWorkLayout?.visibility = View.VISIBLE
        netWorkLayout?.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY)
    }

    /**
     * For bookCode "B1" and qCode "Q3", the dialog shows LISTEN_UPLOAD_PATH + "/B1/Subject/" and
     * "Q3.zip". On success it reports back the same type and position, which go to
     * navigateAfterDownload.
     */
    fun showDownloadDialog(data: SampleData?, type: Int, position: Int) {
        val firstInfo = StringBuilder()
            .append(AppDirectories.LISTEN_UPLOAD_PATH)
            .append(File.separator)
            .append(data?.bookCode)
            .append("/Subject")
            .append(File.separator)
            .toString()
        val alert = SampleDownloadDialog(mContext)
        // This copies the book's type onto the row data the dialog receives. bookData and its
        // bookType must be non-null here.
        data?.bookType = bookData?.bookType!!
        alert.sampleInfo = data
        alert.secondText = data?.qCode + ".zip"
        alert.firstText = firstInfo
        alert.actionType = type
        alert.position = position
        alert.sampleId = userId
        alert.downloadPath = userToken
        alert.show()
        alert.onDownloadActionListener = (object : SampleDownloadDialog.OnDownloadActionListener {
            override fun onResult(isSuccess: Boolean, type: Int, position: Int) {
                if (isSuccess) {
                    navigateAfterDownload(type, position)
                }
            }
        })
    }

    fun navigateAfterDownload(type: Int, position: Int) {

        val data = adapter?.items?.get(position)
        // type 1 maps to PRACTICE and 2 to TEST. Any other value, for example 3, maps to REVIEW.
        val answerType: Int = when (type) {
            1 -> AnswerTypeEntry.PRACTICE.type
            2 -> AnswerTypeEntry.TEST.type
            else -> AnswerTypeEntry.REVIEW.type
        }
        if (answerType == AnswerTypeEntry.PRACTICE.type || answerType == AnswerTypeEntry.TEST.type) {
            // When online, the answer state is submitted and this method opens no screen itself.
            // When offline, firstpager opens straight away with the answer fields stored on the
            // row.
            if (NetworkUtils.isNetworkAvailable()) {
                presenter?.submitAnswer(
                    type,
                    position,
                    userId,
                    userToken,
                    data?.qCode,
                    answerType.toString()
                )
            } else {
                ARouter.getInstance().build("/listenspeak/firstpager")
                    .withString("bookCode", data?.bookCode)
                    .withString("qPCode", data?.qCode)
                    .withString("qPTitle", data?.titleText)
                    .withString("bookTitle", bookData?.bookName)
                    .withString("version", data?.version)
                    .withInt("bookType", bookData?.bookType!!.toInt())
                    .withInt("answerType", answerType)
                    .withString("isAnswered", data?.isAnswered)
                    .withString("answerCode", data?.answerCode)
                    .withString("answerDate", data?.answerDate)
                    .withString("dataStatus", data?.dataStatus)
                    .withString("userMark", data?.userMark)
                    .navigation(mContext)
            }

        } else {
            // Review always opens the answer route with fixed answerType 1, actionType 1 and
            // isTestReview set.
            ARouter.getInstance().build("/listenspeak/answer")
                .withString("bookCode", data?.bookCode)
                .withString("qPCode", data?.qCode)
                .withString("qPTitle", data?.titleText)
                .withString("bookTitle", bookData?.bookName)
                .withString("version", data?.version)
                .withInt("bookType", bookData?.bookType?.toInt()!!)
                .withInt("answerType", 1)
                .withInt("actionType", 1)
                .withBoolean("isTestReview", true)
                .navigation(mContext)

        }
    }


    /**
     * This opens firstpager with the answer fields passed to this callback rather than those
     * stored on the row. answerType must be a non-null numeric string, because the toInt()!! below
     * throws otherwise.
     */
    override fun onAnswerUpdated(position: Int, isAnswered:String?, answerType: String?, answerCode: String?, answerDate: String?, dataStatus: String?, userMark: String?) {
        val data = adapter?.items?.get(position)
        ARouter.getInstance().build("/listenspeak/firstpager")
            .withString("bookCode", data?.bookCode)
            .withString("qPCode", data?.qCode)
            .withString("qPTitle", data?.titleText)
            .withString("bookTitle", bookData?.bookName)
            .withString("version", data?.version)
            .withString("isAnswered", isAnswered)
            .withString("answerCode", answerCode)
            .withString("answerDate", answerDate)
            .withString("dataStatus", dataStatus)
            .withString("userMark", userMark)
            .withInt("bookType", bookData?.bookType!!.toInt())
            .withInt("answerType", answerType?.toInt()!!)
            .navigation(mContext)

    }

    /**
     * actionType 1 means practice and any other value means test. The answer fields are carried
     * over only when the row's stored answerType equals the chosen type. If it is empty or
     * different, for example stored "" or a practice answer opened as a test, firstpager gets
     * empty answer fields.
     */
    override fun onActionPerformed(actionType: Int, position: Int) {
        val data = adapter?.items?.get(position)
        var answerType = AnswerTypeEntry.PRACTICE.type
        answerType = when (actionType) {
            1 -> {
                AnswerTypeEntry.PRACTICE.type
            }
            else -> {
                AnswerTypeEntry.TEST.type

            }
        }

        if (data?.answerType.isNullOrEmpty() || answerType != data?.answerType?.toInt()){
            ARouter.getInstance().build("/listenspeak/firstpager")
                .withString("bookCode", data?.bookCode)
                .withString("qPCode", data?.qCode)
                .withString("qPTitle", data?.titleText)
                .withString("bookTitle", bookData?.bookName)
                .withString("version", data?.version)
                .withInt("bookType", bookData?.bookType!!.toInt())
                .withInt("answerType", answerType)
                .withString("isAnswered", "")
                .withString("answerCode", "")
                .withString("answerDate", "")
                .withString("dataStatus", "")
                .withString("userMark", "")
                .navigation(mContext)
        }else{
            ARouter.getInstance().build("/listenspeak/firstpager")
                .withString("bookCode", data?.bookCode)
                .withString("qPCode", data?.qCode)
                .withString("qPTitle", data?.titleText)
                .withString("bookTitle", bookData?.bookName)
                .withString("version", data?.version)
                .withInt("bookType", bookData?.bookType!!.toInt())
                .withInt("answerType", answerType)
                .withString("isAnswered", data?.isAnswered)
                .withString("answerCode", data?.answerCode)
                .withString("answerDate", data?.answerDate)
                .withString("dataStatus", data?.dataStatus)
                .withString("userMark", data?.userMark)
                .navigation(mContext)
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventActionDownload(eventType: RefreshSampleEventBus) {
        // The sticky event is removed as soon as it is received, so registering again does not
        // redeliver it. Only type 1 triggers a reload.
        EventBus.getDefault().removeStickyEvent(eventType)
        if (eventType.type == 1) {
            onRequestFinished()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onEventBusPay(eventBusPay : EventBusPay){
        // loading is cleared for every event type. Only type 0 marks the book paid and reloads the
        // rows.
        EventBus.getDefault().removeStickyEvent(eventBusPay)
        val type = eventBusPay.type
        loading = false
        if (type == 0)refreshAfterPay()

    }


    /**
     * Each override only calls super; refresh and load-more are disabled in initData.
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

// Views of controller_listen_speak_sample (looked up by id).
private val ListenSpeakSampleController.netWorkLayout: com.gardavio.eng100.base.view.NetWorkLayout get() = findViewById(R.id.netWorkLayout)
private val ListenSpeakSampleController.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
private val ListenSpeakSampleController.refreshLayout: com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout get() = findViewById(R.id.refreshLayout)
private val ListenSpeakSampleController.toolbar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.toolbar)
