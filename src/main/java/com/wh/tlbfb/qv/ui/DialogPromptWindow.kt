/*
 * A confirmation dialog reachable through the ARouter path "/action/prompt", with a title, a
 * message and two buttons. ARouter can inject their texts and color resource ids through the
 * @Autowired fields, and the defaults ask whether to leave the answering screen. createDialog
 * builds a centered dialog with no title bar, and setupDialog finds the four views in its content.
 * initViews fills those views and wires both buttons; it depends on setupDialog having stored
 * them, because the safe calls skip any view that is still null. Each button calls the matching
 * ActionListener method, cancels the dialog if it is showing, then dismisses the fragment.
 */
package com.wh.tlbfb.qv.ui

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.roundview.RoundTextView
import app.ui.base.BaseDialogFragment
import app.util.AppUtils
import com.wh.tlbfb.qv.R
import app.util2.setOnClick

@Route(path = "/action/prompt")
class DialogPromptWindow : BaseDialogFragment() {

    override fun initPresenters() {
    }

    /**
     * The initial values are used when nothing is injected. These texts are written to the views
     * only in initViews.
     */
    @Autowired
    @JvmField
    var title: String? = "退出答题提示"

    @Autowired
    @JvmField
    var content: String? = "确定要退出答题界面吗?"

    @Autowired
    @JvmField
    var actionLeft: String? = "确定"

    @Autowired
    @JvmField
    var actionRight: String? = "取消"

    /**
     * These four hold color resource ids, resolved through AppUtils.getColor in initViews.
     */
    @Autowired
    @JvmField
    var actionLeftBackgroundColor: Int? = R.color.action_button_background_color_active

    @Autowired
    @JvmField
    var actionRightBackgroundColor: Int? = R.color.translate

    @Autowired
    @JvmField
    var actionLeftTextColor: Int? = R.color.white

    @Autowired
    @JvmField
    var actionRightTextColor: Int? = R.color.item_gray_text_color_daylight


    override fun initViews() {
        titleView?.text = title
        messageView?.text = content

        leftButton?.text = actionLeft
        rightButton?.text = actionRight

        // The !! makes a null color id throw here.
        leftButton?.delegate?.setBackgroundColor(AppUtils.getColor(actionLeftBackgroundColor!!))
        rightButton?.delegate?.setBackgroundColor(AppUtils.getColor(actionRightBackgroundColor!!))

        leftButton?.setTextColor(AppUtils.getColor(actionLeftTextColor!!))
        rightButton?.setTextColor(AppUtils.getColor(actionRightTextColor!!))


        leftButton?.let {
            it.setOnClick {
                onActionEventListener?.onLeftAction()
                // The listener has already run at this point. Cancelling a showing dialog comes
                // before dismissAllowingStateLoss, which removes the fragment even after its state
                // has been saved.
                if (dialog != null && dialog!!.isShowing) {
                    dialog!!.cancel()
                }
                this.dismissAllowingStateLoss()
            }
        }

        rightButton?.let {
            it.setOnClick {
                onActionEventListener?.onRightAction()

                if (dialog != null && dialog!!.isShowing) {
                    dialog!!.cancel()
                }
                this.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Filled by setupDialog from the dialog's content; null before that.
     */
    var titleView: TextView? = null
    var messageView: TextView? = null
    var leftButton: RoundTextView? = null
    var rightButton: RoundTextView? = null

    /**
     * Drops cached view lookups so that views from the destroyed hierarchy are not handed out
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * When this is null, the buttons only close the dialog.
     */
    var onActionEventListener: ActionListener? = null

    interface ActionListener {
        fun onLeftAction()

        fun onRightAction()
    }


    private var viewCache: HashMap<Int, View>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // The return inside the lambda exits findCachedView with null when there is no fragment
        // view or the id is not found. Nothing is stored for that id in that case.
        return viewCache!!.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun createDialog(): Dialog {
        val dialog = Dialog(requireActivity(), R.style.BackWindowDialog_style)
        val window = dialog.window
        // A ColorDrawable created without a color is transparent, so only the layout's own
        // background shows.
        window?.setBackgroundDrawable(ColorDrawable())
        //去除dialog的标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_prompt_window)
        // Touching outside cancels the dialog without calling either ActionListener method.
        dialog.setCanceledOnTouchOutside(true)
        val attributes: WindowManager.LayoutParams? = window?.attributes
        attributes?.windowAnimations = R.style.Dialog_Bottom_Animator
        attributes?.gravity = Gravity.CENTER
        // WRAP_CONTENT makes the window as wide as its content, and Gravity.CENTER places it in
        // the middle of the screen.
        attributes?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setAttributes(attributes)
        return dialog
    }

    override fun setupDialog(dialog: Dialog) {
        // Dialog.findViewById searches the content view set in createDialog, so these lookups need
        // that dialog.
        titleView = dialog.findViewById(R.id.tvDialogTitle)
        messageView = dialog.findViewById(R.id.tvDialogContent)
        leftButton = dialog.findViewById(R.id.tvActionLeft)
        rightButton = dialog.findViewById(R.id.tvActionRight)
    }
}
