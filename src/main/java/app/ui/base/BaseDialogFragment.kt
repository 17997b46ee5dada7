/*
 * Base dialog fragment that leaves building the Dialog to subclasses, with createDialog followed
 * by setupDialog on that result. ARouter injects this fragment's fields in onCreate, and initViews
 * runs once the host activity is created. View lookups by id are memoized in a lazily created map,
 * and the map is emptied when the view hierarchy is destroyed.
 */
package app.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.mvp.PresenterDialog
import java.util.HashMap
import com.alibaba.android.arouter.launcher.ARouter

abstract class BaseDialogFragment : PresenterDialog() {

    private var viewCache: HashMap<Int, View?>? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog()
        // createDialog is allowed to return null by its signature, but a null here throws a
        // NullPointerException at this assertion.
        setupDialog(dialog!!)
        return dialog
    }

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    abstract fun setupDialog(dialog: Dialog)
    abstract fun initViews()
    /**
     * Returns null when no view exists yet; a null lookup result is stored but reads the same as a
     * missing entry, so it is searched again next time.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            if (this.view == null) {
                return null
            }
            view = this.view!!.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    abstract fun createDialog(): Dialog?

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a recreated view could be served views from the destroyed hierarchy.
        clearViewCache()
    }
}
