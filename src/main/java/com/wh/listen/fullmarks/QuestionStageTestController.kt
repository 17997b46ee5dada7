/*
 * Sets up a stage test screen with a fixed toolbar title, a hidden toolbar divider and a back
 * button. No presenter is attached and onRequestFinished does nothing, so the screen loads no
 * data. initData only fills a local list with four ListenSectionFragment instances.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.wh.tlbfb.qv.ui.base.BaseController
import app.config.fullmarks.ListenSectionFragment
import app.util2.singleClick
@Route(path = "/fullmarks/questionstagetest")
class QuestionStageTestController : BaseController() {
    override fun getLayoutId(): Int {
        return R.layout.controller_question_stage_test
    }

    override fun initPresenters() {
    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        val view_toolbar_line = findViewById<View?>(R.id.view_toolbar_line)
        val toolbarTitle = findViewById<View?>(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val cons_toolbar_Back = findViewById<View?>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)

        // Each view lookup is nullable, so a missing view is skipped instead of throwing.
        view_toolbar_line?.visibility = View.GONE
        toolbarTitle?.text = "阶段测试"

        cons_toolbar_Back?.let {
            it.singleClick {
                onBackPressed()
            }
        }


        val mSectionsPagerAdapter: ArrayList<ListenSectionFragment> = ArrayList<ListenSectionFragment>()

        mSectionsPagerAdapter.add(ListenSectionFragment())
        mSectionsPagerAdapter.add(ListenSectionFragment())
        mSectionsPagerAdapter.add(ListenSectionFragment())
        mSectionsPagerAdapter.add(ListenSectionFragment())

    }



    override fun onRequestFinished() {

    }

}
