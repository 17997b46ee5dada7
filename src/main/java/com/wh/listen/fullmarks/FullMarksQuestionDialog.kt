/*
 * Shows a bottom-anchored dialog that lists the questions of one section. Each row is marked
 * locked or open and, once answered, shows a date and a score. initViews builds a
 * FullMarksQuestionAdapter from the dialog's fields, so questions, hostContext and the ids must be
 * set before it runs, and hostContext must be an AppCompatActivity. Row clicks reach the adapter's
 * ItemActionListener, which the dialog turns into PageChangeListener.onPageChanged calls with a
 * code and the row position, while each row also queries AnswerStore in the background for its
 * record.
 */
package com.wh.listen.fullmarks

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.common.widget.listener.PageChangeListener
import app.db.update.model.AnswerRecord
import app.answer.store.AnswerStore
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.util2.setOnClickAction
import app.mvp.presenter.Presenter
import app.mvp.presenter.base.AbstractPresenter
import app.ui.dialog.AppPresenterActivity
import app.ui.dialog.LoadMoreListAdapter
import app.util.AppUtils
import app.util.DateUtil
import app.util.NumberFormatter
import com.wh.listen.fullmarks.data.QuestionData

/**
 * The id fields are copied into the adapter once, in initViews, so changing them afterwards does
 * not reach an adapter that is already built.
 */
class FullMarksQuestionDialog(mContext: Context) : AppPresenterActivity<Presenter<*>>(mContext) {

    /**
     * Set only through setOnClickActionListener; while it is null, row clicks do nothing.
     */
    var actionListener: PageChangeListener? = null
        private set
    var questions: List<QuestionData>? = null
    var sectionTitle: String = "数字运算"
    var hostContext: Context = mContext

    /**
     * These values all default to "0" and are passed, through the adapter, into every row's
     * AnswerStore.queryRecordInfo call.
     */
    var bookId: String = "0"
    var unitId: String = "0"
    var studentId: String = "0"
    var gradeId: String = "0"
    var payMode: String = "0"
    var subjectType: String = "0"
    var currentIndex: Int = 0
    var sectionIndex: Int = 0
    var filter: String = ""

    class FullMarksQuestionAdapter(
        context: AppCompatActivity,
        dataList: List<QuestionData>
    ) :
        LoadMoreListAdapter<QuestionData>(context, dataList) {

        var fullMarksQuestionDialogListener: ItemActionListener? = null
            private set
        var hostContext: Context? = null
        var bookId: String = "0"
        var unitId: String = "0"
        var studentId: String = "0"
        var gradeId: String = "0"
        var payMode: String = "0"
        var subjectType: String = "0"
        var currentIndex: Int = 0
        var sectionIndex: Int = 0
        var filter: String = ""

        fun setOnFullMarksQuestionDialogListener(fullMarksQuestionDialogListener: ItemActionListener?) {
            this.fullMarksQuestionDialogListener = fullMarksQuestionDialogListener
        }

        override fun onInit() {

        }

        /**
         * Returns the holder cached in the view's tag, or creates one and stores it, so the
         * findViewById lookups run once per view.
         */
        fun getViewHolder(view: View): ViewHolder {
            return view.tag as ViewHolder? ?: ViewHolder(view).also {
                view.tag = it
            }
        }

        override fun getContentView(
            position: Int,
            otherView: View?,
            otherParent: ViewGroup?
        ): View {
            // A new row is inflated on every call; attachToRoot is false, so the parent only
            // supplies layout params and the list adds the row itself.
            val view = LayoutInflater.from(otherParent?.context)
                .inflate(R.layout.item_full_marks_section_question, otherParent, false)
            if (view != null) {
                val viewHolder = getViewHolder(view)
                val data = items?.get(position)
                viewHolder.titleView?.text = data?.titleText

                // A charged question stays locked while payMode is "0"
                if ("1" == data?.isCharge) {
                    if ("0" == payMode) {
                        viewHolder.statusImage?.setImageResource(R.drawable.ic_lock_normal)
                        viewHolder.containerLayout?.setOnClickAction {
                            fullMarksQuestionDialogListener?.onItemAction(
                                position, true
                            )
                        }
                    } else {
                        viewHolder.statusImage?.setImageResource(R.drawable.ic_right_arrow)
                        viewHolder.containerLayout?.setOnClickAction {
                            fullMarksQuestionDialogListener?.onItemAction(
                                position, false
                            )
                        }
                    }
                } else {
                    viewHolder.statusImage?.setImageResource(R.drawable.ic_right_arrow)
                    viewHolder.containerLayout?.setOnClickAction {
                        fullMarksQuestionDialogListener?.onItemAction(
                            position, false
                        )
                    }
                }
                // isAnswered is a string parsed case-insensitively, so "true" or "TRUE" shows the
                // date row, while "yes", "false", null or "" hides it.
                if (!data?.isAnswered.isNullOrEmpty() && data?.isAnswered
                        .toBoolean()
                ) {
                    viewHolder.answeredDateView?.text = DateUtil.formatIsoDate(data?.answerDate)
                    // The score is the formatted rightRate with "%" appended.
                    viewHolder.scoreView?.text = java.lang.StringBuilder().append(
                        NumberFormatter.formatDecimalString(data?.rightRate)
                    ).append("%")
                    viewHolder.dateLayout?.visibility = View.VISIBLE
                } else {
                    viewHolder.dateLayout?.visibility = View.GONE
                }
                // The lookup runs even when the row was hidden above, so a record that arrives
                // later can still fill in and show the date row.
                showRecord(data, viewHolder)
            }
            return view
        }

        /**
         * Queries the stored answer record for this question off the current call and writes its
         * date and score into the given holder when one is emitted; hostContext is cast to
         * AppCompatActivity here, so it must be set before any row is drawn.
         */
        fun showRecord(data: QuestionData?, holder: ViewHolder) {
            ObservableTask.execute({
                AnswerStore.queryRecordInfo(
                    bookId,
                    unitId,
                    data?.qCode,
                    sectionIndex,
                    gradeId,
                    currentIndex,
                    studentId,
                    subjectType,
                    filter)
            }, object : BaseObserver<AnswerRecord>() {
                // The result updates the holder captured for this row directly and makes the date
                // row visible regardless of isAnswered.
                override fun onNext(t: AnswerRecord) {
                    super.onNext(t)
                    holder.answeredDateView?.text = DateUtil.formatIsoDate(t.answerDate)
                    holder.scoreView?.text = java.lang.StringBuilder().append(
                        NumberFormatter.formatDecimalString(t.rightRate)
                    ).append("%")
                    holder.dateLayout?.visibility = View.VISIBLE
                }
            }, hostContext as AppCompatActivity)

        }

        /**
         * Returns the question at the position from the adapter's items.
         */
        override fun getExtraItem(position: Int): QuestionData {
            return items.get(position)
        }

        override fun getFooterPadding(): Int {
            // The !! throws if AppUtils.getDimension gives null for this dimension.
            return AppUtils.getDimension(R.dimen.x40)!!.toInt()
        }

        /**
         * A footer is always shown; its single-space text keeps it blank while still taking up the
         * padded height.
         */
        override fun hasFooter(): Boolean {
            return true
        }

        override fun getFooterText(): String {
            return " "
        }

        /**
         * Each view is looked up once with a nullable cast, so a missing id leaves that field null
         * and the safe calls in the adapter skip it.
         */
        class ViewHolder(view: View) {
            var containerLayout: RelativeLayout? =
                view.findViewById<View>(R.id.consContainer) as RelativeLayout?

            var titleView: TextView? = view.findViewById<View>(R.id.tvSampleTitle) as TextView?

            var statusImage: ImageView? = view.findViewById<View>(R.id.imageStatus) as ImageView?

            var answeredDateView: TextView? = view.findViewById<View>(R.id.tvAnsweredDate) as TextView?

            var scoreView: TextView? = view.findViewById<View>(R.id.tvScore) as TextView?

            var dateLayout: LinearLayout? = view.findViewById<View>(R.id.llSampleDate) as LinearLayout?

        }

    }

    /**
     * isPay is true when the row was locked at the time it was drawn.
     */
    interface ItemActionListener {
        fun onItemAction(position: Int?, isPay: Boolean?)
    }


    fun setOnClickActionListener(actionListener: PageChangeListener?) {
        this.actionListener = actionListener
    }

    override fun onClick(view: View?) {
        super.onClick(view)

    }

    override fun getLayoutId(): Int {
        return R.layout.adapter_full_marks_question
    }

    /**
     * Makes the dialog cancelable by back press or an outside touch, and sizes its window before
     * the views are filled.
     */
    override fun initViews() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val attrs = window?.attributes
        attrs?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The width spans the screen, while the height is fixed by the y280 dimension rather than
        // by the content.
        attrs?.height = AppUtils.getDimensionPixelSize(R.dimen.y280)
        window?.run {
            setGravity(Gravity.BOTTOM)
            // A ColorDrawable with no color is transparent, so only the layout's own background
            // shows.
            setBackgroundDrawable(ColorDrawable())
            setWindowAnimations(R.style.Dialog_Bottom_Animator)
        }
        (findViewById<TextView>(R.id.tvSectionTitle) as TextView?)?.text = sectionTitle
        findViewById<LinearLayout>(R.id.llActionClose)?.setOnClickAction { dismiss() }
        (findViewById<ListView>(R.id.sectionQuestionListView) as ListView).run {
            // The !! throws if questions was not assigned before this runs.
            val adapter = FullMarksQuestionAdapter(hostContext as AppCompatActivity, questions!!)
            adapter.bookId = bookId
            adapter.subjectType = subjectType
            adapter.unitId = unitId
            adapter.studentId = studentId
            adapter.hostContext = hostContext
            adapter.currentIndex = currentIndex
            adapter.sectionIndex = sectionIndex
            adapter.gradeId = gradeId
            adapter.payMode = payMode
            adapter.filter = filter
            // Translates row clicks into page-change codes for the dialog's listener.
            adapter.setOnFullMarksQuestionDialogListener(object : ItemActionListener {
                override fun onItemAction(position: Int?, isPay: Boolean?) {
                    // 0 for a locked question, 1 for an open one
                    if (isPay!!) {
                        if (actionListener != null) {
                            // The position is forwarded unchanged, and the !! assumes the adapter
                            // always passes one.
                            actionListener?.onPageChanged(0, position!!)
                        }
                    } else {
                        if (actionListener != null) {
                            actionListener?.onPageChanged(1, position!!)
                        }
                    }

                }

            })
            // The adapter is attached only after all its fields are set, so the first rows are
            // drawn with the final values.
            this.adapter = adapter
        }
    }

    override fun initParams() {
    }

    override fun createPresenter(): AbstractPresenter<*>? {
        // No presenter is created, so this dialog has no presenter logic.
        return null
    }
}
