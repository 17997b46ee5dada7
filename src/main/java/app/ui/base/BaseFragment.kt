/*
 * Base fragment that inflates getLayoutId() using the attached context, which must implement
 * BaseController, and keeps the result in rootView. The fragment registers with the default
 * EventBus when its view is created and unregisters when the view is destroyed. After the activity
 * is created it runs initListeners and then loadData. Visibility is tracked in visibleToUser from
 * both resume/pause and setUserVisibleHint, and each change calls onVisible or onInvisible. View
 * lookups by id are cached until onDestroyView.
 */
package app.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.mvp.MultiPresenterFragment
import app.ui.listener2.LazyLoadable
import com.wh.tlbfb.qv.ui.base.BaseController
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : MultiPresenterFragment(), LazyLoadable {
    var controller: BaseController? = null
    var rootView: View? = null
    var visibleToUser = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context does not implement BaseController.
        controller = context as BaseController
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = LayoutInflater.from(controller).inflate(getLayoutId(), container, false)
        registerEventBus()
        return rootView
    }

    override fun onPause() {
        super.onPause()
        visibleToUser = false
        onInvisible()
    }

    override fun onResume() {
        super.onResume()
        visibleToUser = true
        onVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterEventBus()
        clearViewCache()
    }

    private fun registerEventBus() {
        try {
            // The check avoids EventBus throwing on a second register; other failures, such as a
            // class with no subscriber methods, are only printed.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both this and onResume call onVisible, so a subclass can receive it more than once for
        // one showing.
        if (userVisibleHint) {
            visibleToUser = true
            onVisible()
        } else {
            visibleToUser = false
            onInvisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListeners()
        loadData()
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Returns null when no view exists yet; null results are stored but look like cache misses, so
     * they are searched again.
     */
    fun findCachedView(id: Int): View? {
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

}
