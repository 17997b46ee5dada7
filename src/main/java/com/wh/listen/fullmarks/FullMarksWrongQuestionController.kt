/*
 * Shows a wrong-question summary screen with three counts and a list of question sections. The
 * presenter loads data for bookCode, userId and userToken and passes the result to
 * showWrongQuestion. That call pushes the data into the ViewModel's LiveData, whose observer (set
 * up in initData) renders the counts, sets the network layout state and rebuilds the list adapter.
 * The same load is started by onRequestFinished, by a retry tap on the network-error view, and by
 * a submit-success EventBus event. viewModel stays null until initData runs, so any data that
 * arrives earlier is dropped by the safe call.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NetWorkLayout.NetState
import com.gardavio.eng100.base.view.NoListView
import com.wh.listen.fullmarks.data.WrongQuestion
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.ui.base.BaseController

import app.listen.presenter.FullMarksWrongQuestionPresenter
import app.listen.view.WrongQuestionView
import app.listen.viewmodel2.WrongQuestionViewModel
import app.review.FullMarksWrongQuestionAdapter
import app.util.ToastUtil

import com.wh.tlbfb.qv.utils.bindClick
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/fullmarks/wrongquestion")
class FullMarksWrongQuestionController: BaseController(), WrongQuestionView {
    /**
     * Filled from the "bookCode" intent extra by the injector class, then sent with every load
     * request and forwarded to the review route.
     */
    @Autowired
    @JvmField
    var bookCode: String? = ""

    var viewModel: WrongQuestionViewModel? = null

    var presenter: FullMarksWrongQuestionPresenter? = null

    override fun initPresenters() {

        presenter = FullMarksWrongQuestionPresenter(mContext)
        presenter?.token = FullMarksWrongQuestionController::class.java.name
        attachPresenter(presenter, this)
    }

    override fun showWrongQuestion(wrongQuestion: WrongQuestion) {
        // Setting the value fires the observer registered in initData, which does all the
        // rendering; setValue has to be called on the main thread.
        viewModel?.wrongQuestion?.setValue(wrongQuestion)
    }

    /**
     * Starts a fresh load rather than handling a result; the network-error retry tap calls this
     * too.
     */
    override fun onRequestFinished() {
        presenter?.loadWrongQuestion(bookCode,userId,userToken)
    }

    override fun initData() {
        val toolbar = statusBar?.titleBar(R.id.toolbar)
        toolbar?.init()

        val view_toolbar_line = findViewById<View>(R.id.view_toolbar_line)
        val toolbarTitle = findCachedView(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val cons_toolbar_Back =
            findCachedView(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)

        view_toolbar_line?.visibility = View.GONE

        toolbarTitle?.text = "错题本"

        cons_toolbar_Back?.bindClick {
            onBackPressed()
        }

        // The sweep action is hidden each time the screen initializes.
        val sweepWrongAction = findCachedView(R.id.sweepWrongAction) as RoundTextView?
        sweepWrongAction?.visibility = View.GONE

        (findCachedView(R.id.netWorkLayout) as NetWorkLayout).setOnNetWorkClickListener { view, state ->
            if (state === NetState.NET_NULL) {
                // With no network, opens the system wireless settings; after a request error,
                // retries the load instead.
                startActivity(Intent("android.settings.WIRELESS_SETTINGS"))
            }else if (state === NetState.NET_ERROR) {
                onRequestFinished()
            }
        }

        viewModel = ViewModelProvider(this).get(WrongQuestionViewModel::class.java)

        // The observer is bound to this controller's lifecycle, so it only receives updates while
        // the controller is at least started.
        viewModel?.wrongQuestion?.observe(this, Observer {

            val remain = it.remain
            val reduce = it.reduce
            val todayreduce = it.todayreduce
            (findCachedView(R.id.tvRemainWrongQuestionCount) as TextView).text = "$remain"
            (findCachedView(R.id.tvEliminateCount) as TextView).text = "$reduce"
            (findCachedView(R.id.tvTodayEliminateCount) as TextView).text = "$todayreduce"

            val errorData =  it.errordata
            // A null or empty errordata list, for example one of size 0, shows the empty-data
            // state instead of the normal content.
            if(errorData != null && errorData.size > 0) {
                (findCachedView(R.id.netWorkLayout) as NetWorkLayout?)?.setCurrentState(
                    NetState.NET_NORMAL)
            }else{
                (findCachedView(R.id.netWorkLayout) as NetWorkLayout?)?.setCurrentState(
                    NetState.NET_DATA_EMPTY)
            }
            val listView = findCachedView(R.id.wrongQuestionSectionListView) as NoListView
            // A new adapter is built on every update instead of updating the existing one.
            val fullMarksWrongQuestionAdapter = FullMarksWrongQuestionAdapter(errorData)
            listView.setAdapter(fullMarksWrongQuestionAdapter)
            // i is the tapped row position, used to index the errorData captured by this
            // particular update.
            listView.setOnItemClickListener { adapterView, view, i, l ->
                val errorData1 = errorData?.get(i)

                // Answer type is fixed to practice mode; the other values come from the tapped
                // row.
                ARouter.getInstance().build("/fullmarks/wrongquestionreview")
                    .withString("bookCode", bookCode)
                    .withString("questionTypeName", errorData1?.questiontypename)
                    .withString("questionType", errorData1?.questiontype)
                    .withString("specialItemID", errorData1?.specialitemid)
                    .withString("specialItemName", errorData1?.specialitemname)
                    .withInt("answerType",
                        AnswerTypeEntry.PRACTICE.type)
                    .navigation(mContext)
            }
        })

        sweepWrongAction?.bindClick {

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_full_marks_wrong_question
    }

    /**
     * Non-sticky and delivered on the main thread, so only events posted while this controller is
     * registered cause a reload.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(flag: EventBusFlag) {
        when (flag) {
            EventBusFlag.Notification_submit_success_listview -> {
                //提交成功之后刷新页面
                presenter?.loadWrongQuestion(bookCode,userId,userToken)
            }
            else -> {

            }
        }
    }

    /**
     * Shows the presenter's error message as a toast.
     */
    override fun onResult(errorMessage: String?) {
        ToastUtil.showToast(errorMessage)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoading()
    }

    private var viewCache9: HashMap<Int, View?>? = null
    /**
     * Creates the map on first use and memoizes findViewById results by id; a null result is
     * stored too, but because get returns null for it, the lookup is repeated on the next call.
     */
    override fun findCachedView(resId: Int): View? {
        if (null == viewCache9) {
            viewCache9 = HashMap()
        }
        var view = viewCache9?.get(resId)
        if (null == view) {
            view = findViewById(resId)
            viewCache9?.put(resId, view)
        }
        return view
    }

    /**
     * Emptying the cache forces fresh lookups, so views that have been re-created are not served
     * stale.
     */
    override fun clearViewCache() {
        if (null != viewCache9) viewCache9?.clear()
    }
}
