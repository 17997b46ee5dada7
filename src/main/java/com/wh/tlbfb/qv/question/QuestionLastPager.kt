/*
 * Shows the final answer-sheet page: a grid of question markers loaded through
 * SheetCardDataPresenter, plus a submit button. It reads shared exam state from a
 * PracticeViewModel scoped to the hosting controller. loadData and the grid clicks depend on
 * initListeners having already set answerState. A tapped grid item is resolved by the presenter
 * into a page index, which comes back through onPagerSelected and is broadcast as a jump event.
 * Submission and card refreshes also travel over EventBus.
 */
package com.wh.tlbfb.qv.question

import android.widget.Button
import com.gardavio.eng100.base.view.NoScrollGridView
import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.question.presenter.SheetCardDataPresenter
import app.exam.model.QuestionBlank
import app.options.eventbus.EventBusModel
import app.quiz.adapter.SheetCircleAdapter
import app.quiz.callback.DataListView
import app.quiz.viewmodel.PracticeViewModel
import app.ui.base.BaseFragment
import app.util.ToastUtil
import androidx.lifecycle.ViewModelProviders
import app.util2.setOnClick
import app.util2.setOnItemClickAction
import com.wh.tlbfb.qv.utils.ViewAnimHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuestionLastPager : BaseFragment(), DataListView {
    var presenter: SheetCardDataPresenter? = null

    var answerState: PracticeViewModel? = null

    override fun getLayoutId(): Int = R.layout.pager_question_last

    override fun initPresenters() {
        // The presenter is built on the controller, so controller must already be non-null here or
        // the !! throws.
        presenter = SheetCardDataPresenter(controller!!)
        attachPresenter(presenter!!, this)
    }

    override fun initListeners() {
        // Scoping the ViewModel to the controller rather than this fragment shares answerType,
        // page counts and questionPagerModel with the host's other pages.
        answerState = ViewModelProviders.of(controller!!).get(PracticeViewModel::class.java)
        val submitResult = view!!.findViewById<Button>(R.id.submitResult)
        submitResult.setOnClick {
            val workType = answerState?.answerType
            val pagerCount = answerState?.pagerCount
            val currentPagerIndex = answerState?.currentPagerIndex
            val testType = AnswerTypeEntry.TEST.type
            // An unset answer type, or any type other than TEST, submits at once with no page
            // check.
            if (workType == null || workType != testType) {
                EventBus.getDefault().post(EventBusFlag.Notification_submitssion_result)
            } else {
                // Submitting a test is only allowed once the last audio page is reached
                if (pagerCount!! - 1 > currentPagerIndex!!) {
                    ToastUtil.showSingleToast("音频未结束，不能提交答案！")
                } else {
                    EventBus.getDefault().post(EventBusFlag.Notification_submitssion_result)
                }
            }

        }

    }

    override fun isBackHandled(): Boolean {
        return false
    }

    override fun onVisible() {
    }

    override fun onInvisible() {
    }

    /**
     * Throws if answerState or its questionPagerModel is still null; flushDataEvent guards the
     * same call with a null check instead.
     */
    override fun loadData() {
        val questionPagerModel = answerState?.questionPagerModel
        presenter?.getSheetCardData(questionPagerModel!!)
    }

    /**
     * The safe call makes this do nothing before the view exists.
     */
    fun setSubmitEnabled(isViewEnable: Boolean) {
        val submitResult = view?.findViewById<Button>(R.id.submitResult)
        submitResult?.isEnabled = isViewEnable
    }

    override fun showDataList(dataList: List<QuestionBlank>) {
        // Each call builds a new adapter and click handler, so every refresh replaces the grid's
        // contents.
        val adapter = SheetCircleAdapter(dataList)
        val sheetGridView = view!!.findViewById<NoScrollGridView>(R.id.sheetGridView)
        sheetGridView.adapter = adapter
        sheetGridView.setOnItemClickAction { _, position ->
            val questionPagerModel = answerState?.questionPagerModel
            val isPromptQuestion = answerState?.isPromptQuestion

            // Taps are ignored while isPromptQuestion is true; the value is forced with !!, so it
            // must be set before the user can tap.
            if (!isPromptQuestion!!) {
                if (questionPagerModel != null) {
                    // Version "3" uses the listen-speak lookup, which needs no answerType; any
                    // other version passes answerType, which is forced non-null.
                    if ("3" == answerState?.version) {
                        presenter?.getListenSpeakPagerIndex(questionPagerModel, position)
                    } else {
                        presenter?.getPagerIndex(questionPagerModel, answerState?.answerType!!, position)
                    }
                }
            }
        }
    }

    /**
     * The presenter calls this with the resolved page; the actual jump is left to whatever handles
     * Notification_jump_pager.
     */
    override fun onPagerSelected(pagerIndex: Int) {
        ViewAnimHelper.sendEvent(EventBusModel(EventBusFlag.Notification_jump_pager, pagerIndex))
    }

    override fun onResult(error: String) {
        ToastUtil.showToast(error)
    }

    /**
     * Only Notification_flush_question_card is acted on, reloading the grid on the main thread;
     * all other flags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun flushDataEvent(flag: EventBusFlag) {
        when (flag) {
            EventBusFlag.Notification_flush_question_card -> {
                val questionPagerModel = answerState?.questionPagerModel
                if (questionPagerModel != null) {
                    presenter?.getSheetCardData(questionPagerModel)
                }
            }
            else -> {

            }
        }

    }
}
