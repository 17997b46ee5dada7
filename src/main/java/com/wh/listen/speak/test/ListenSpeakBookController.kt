/*
 * Shows a list of books on a screen that is opened through the router path below, and opens a
 * follow-up screen for the book the user taps. The presenter is attached in initPresenters, and
 * loading starts once onRequestFinished runs. The result comes back through the BookView
 * callbacks: either onBooksLoaded, or one of onLoadError or showRetryView. Those callbacks switch
 * the shared network layout between its hidden, error and empty states. The refresh layout is kept
 * only as a container, since pull-to-refresh and load-more are switched off.
 */
package com.wh.listen.speak.test

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.wh.listen.speak.test.bean.BookData
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseController
import app.ui.callback.BookView
import app.study.presenter.BookPresenter
import app.booklist.adapter.BookListAdapter
import app.common.widget.listener.ViewClickListener
import app.util2.setOnClick
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import androidx.recyclerview.widget.DefaultItemAnimator

@Route(path = "/listenspeak/booklist")
class ListenSpeakBookController : BaseController(),BookView {
    private var titleView: TextView? = null
    private var backLayout: ConstraintLayout? = null
    private var presenter: BookPresenter? = null
    private var adapter: BookListAdapter?=null

    override fun initPresenters() {
        presenter = BookPresenter(mContext)
        // The token is the class's string form, which is set before the presenter is attached to
        // this view.
        presenter?.setToken(ListenSpeakBookController::class.java.toString())
        attachPresenter(presenter, this)
    }

    override fun onRequestFinished() {
        // The user id and token come from the base controller, and the outcome is delivered
        // asynchronously to onBooksLoaded or onLoadError.
        presenter?.loadBooks(userId, userToken)
    }

    override fun initData() {
        val actionBar = statusBar
        if (actionBar != null) {
            // The title bar is bound to the toolbar only when a status bar is available; otherwise
            // the toolbar is left as laid out.
            val bar2 = actionBar.titleBar(R.id.toolbar)
            bar2?.init()
        }
        titleView = toolbar?.findViewById(R.id.toolbarTitle)
        backLayout = toolbar?.findViewById(
            R.id.cons_toolbar_Back)
        // Tapping the back area behaves like the system back button.
        backLayout?.let { it.setOnClick { onBackPressed() } }
        titleView?.text = "听说试题"


        // All four switches are off, so the list cannot be pulled to refresh or to load more.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableOverScroll(false)
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setAutoLoadMore(false)
        // With zero durations and no change animation, replacing the adapter redraws rows without
        // fading or sliding.
        recyclerView.layoutManager = NoLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        // Item animator with change animations off and zero durations
        val itemAnimator = DefaultItemAnimator()
        itemAnimator.setSupportsChangeAnimations(false)
        itemAnimator.setChangeDuration(0)
        itemAnimator.setAddDuration(0)
        itemAnimator.setRemoveDuration(0)
        recyclerView.itemAnimator = itemAnimator

        refreshLayout.setOnRefreshListener(RefreshListener())
    }

    override fun getLayoutId(): Int =
        R.layout.controller_listen_speak_book

    /**
     * Each override only calls the base adapter, so registering this listener adds no behaviour of
     * its own.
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

    /**
     * This is the empty-data state, which is distinct from the error state set in onLoadError.
     */
    override fun showRetryView() {
        netWorkLayout?.visibility = View.VISIBLE
        netWorkLayout?.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY)
    }

    override fun onBooksLoaded(type: Int, dataList: List<BookData>?) {
        netWorkLayout?.visibility = View.GONE
        netWorkLayout?.setCurrentState(NetWorkLayout.NetState.NET_NORMAL)
        // A null list throws here. Each load builds a new adapter, which replaces the previous
        // one.
        adapter = BookListAdapter(mContext, dataList!!)
        adapter?.setOnRecyclerClickListener(object : ViewClickListener {
            override fun onViewClick(view: View?, position: Int) {
                // The item is read from the current adapter at click time, by the clicked
                // position.
                val data = adapter?.items?.get(position) as BookData?
                val bookType = data?.bookType?.toInt()
                // For example, a book whose type equals the talk test type opens /talk/booklist. A
                // listen-speak test type opens /listenspeak/sample with the book passed as
                // "bookData". Any other type, or a missing type, does nothing.
                if (bookType != null && bookType == BookTypeEntry.talk_test.type) {
                    ARouter.getInstance().build("/talk/booklist").navigation()
                } else if (bookType != null && bookType == BookTypeEntry.listen_speak_test.type) {
                    ARouter.getInstance().build("/listenspeak/sample").withParcelable("bookData", data).navigation()
                }
            }
        })
        recyclerView.adapter = adapter
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoading()
    }

    /**
     * The message and type are not used, and only the error state is shown.
     */
    override fun onLoadError(type: Int, msg: String?) {
        netWorkLayout?.visibility = View.VISIBLE
        netWorkLayout?.setCurrentState(NetWorkLayout.NetState.NET_ERROR)
    }
}

// Views of controller_listen_speak_book (looked up by id).
private val ListenSpeakBookController.netWorkLayout: com.gardavio.eng100.base.view.NetWorkLayout get() = findViewById(R.id.netWorkLayout)
/**
 * Each access calls findViewById again, and the result is not cached.
 */
private val ListenSpeakBookController.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
private val ListenSpeakBookController.refreshLayout: com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout get() = findViewById(R.id.refreshLayout)
private val ListenSpeakBookController.toolbar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.toolbar)
