/*
 * Abstract frame layout that rebuilds its content when a question entry is assigned and passes
 * answer-visibility and enabled-state changes on to subclasses. The constructor runs initContext
 * first, then initAttributes when XML attributes are given, then initView if the default entry is
 * already NONULL. Every assignment of questionViewEntry calls initView. isShowAnswers and
 * isViewEnable only call onShowAnswersChanged or setViewEnabled when their value changes and the
 * current entry is NONULL.
 */
package com.wh.tlbfb.qv.ui.base

import android.content.Context
import android.view.View
import android.util.AttributeSet
import android.widget.FrameLayout
import app.exam.model.QuestionViewEntry
import app.exam.model.emptyQuestionViewEntry
import app.ui.listener2.AnswerListener
import app.ui.listener2.ViewInitializer
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.ValueState
import kotlin.properties.Delegates

abstract class BaseQuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewInitializer {
    var listener: AnswerListener? = null

    /**
     * The callback runs after the new value is stored, so initView sees the new entry. Assigning
     * the same entry again still rebuilds.
     */
    var questionViewEntry: QuestionViewEntry by Delegates.observable(emptyQuestionViewEntry()) { property, oldValue, newValue ->
        initView()
    }

    /**
     * 作答类型
     */
    var answerType: Int = AnswerTypeEntry.PRACTICE.type

    var actionType: Int = 0

    /**
     * 是否显示答案
     */
    var isShowAnswers: Boolean by Delegates.observable(false) { property, oldValue, newValue ->
        if (oldValue != newValue) {
            // A toggle made while the entry is not NONULL only stores the value. It is not
            // replayed when a NONULL entry arrives later.
            if (questionViewEntry.state == ValueState.NONULL) {
                onShowAnswersChanged(newValue)
            }
        }
    }

    abstract fun onShowAnswersChanged(isShowAnswers: Boolean)

    open fun clearViewCache() {
    }

    open fun findCachedView(id: Int): View? {
        // The default looks the id up in the view tree on every call. Subclasses can override this
        // together with clearViewCache.
        return findViewById(id)
    }
    // 子布局的间隙
    var paddingInterval: Int? = 0

    /**
     * 控制视图是否可用
     */
    var isViewEnable: Boolean by Delegates.observable(true) { property, oldValue, newValue ->
        if (oldValue != newValue) {
            if (questionViewEntry.state == ValueState.NONULL) {
                setViewEnabled(newValue)
            }
        }
    }

    //设置子view的间隙
    open fun setQuestionChildInterval(interval: Int) {
        this.paddingInterval = interval
    }

    init {
        initContext(context)
        if (attrs != null) {
            initAttributes(attrs)
        }
        if (questionViewEntry.state == ValueState.NONULL) {
            initView()
        }
    }

    /**
     * 设置子布局的bottomPadding
     */
    open fun setBottomPadding(padding: Int) {
        // Only the first child is padded, and its other three sides keep their current values.
        // With no children the call does nothing.
        if (childCount>0){
            val view = getChildAt(0)
            view.toString()
            view?.run {
                setPadding(paddingLeft,paddingTop,paddingRight,padding)
            }
        }
    }

    /**
     * 设置子布局的leftPadding
     */
    open fun setLeftPadding(padding: Int) {
        if (childCount>0){
            val view = getChildAt(0)
            view?.run {
                setPadding(padding,paddingTop,paddingRight,paddingBottom)
            }
        }
    }

    /**
     * 设置子布局的RightPadding
     */
    open fun setRightPadding(padding: Int) {
        if (childCount>0){
            val view = getChildAt(0)
            view?.run {
                setPadding(paddingLeft,paddingTop,padding,paddingBottom)
            }
        }
    }

    /**
     * 设置子布局的TopPadding
     */
    open fun setTopPadding(padding: Int) {
        if (childCount>0){
            val view = getChildAt(0)
            view?.run {
                setPadding(paddingLeft,padding,paddingRight,paddingBottom)
            }
        }
    }


}
