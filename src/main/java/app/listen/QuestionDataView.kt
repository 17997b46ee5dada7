/*
 * A layout-based dialog with no presenter: initViews ignores outside taps and routes taps on
 * tvDetermine to onClick.
 */
package app.listen

import android.content.Context
import android.view.View
import app.mvp.presenter.base.AbstractPresenter
import app.ui.dialog.AppPresenterActivity
import com.wh.listen.fullmarks.R

/**
 * Shown when a homework's wrong questions are all cleared; its action button reports through
 * ClickActionListener and closes the dialog.
 */
class QuestionDataView(context: Context) : AppPresenterActivity<AbstractPresenter<*>>(context) {
    private var listener: ClickActionListener? = null

    interface ClickActionListener {
        fun onClickAction()
    }

    fun setOnClickActionListener(listener: ClickActionListener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_question_data

    override fun initParams() {}

    override fun initViews() {
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.tvDetermine)?.setOnClickListener(this)
    }

    override fun createPresenter(): AbstractPresenter<*>? = null

    /**
     * tvDetermine is the only view this class registers; the listener may be null, and the dialog
     * closes after notifying it.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        listener?.onClickAction()
        dismiss()
    }
}
