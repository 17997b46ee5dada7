/*
 * Base FrameLayout for custom components. It runs the ViewInitializer hooks while being
 * constructed and remembers findViewById results by id. initContext always runs first, and
 * initAttributes follows only when XML attributes are given. Both run from this base init, before
 * any subclass property initializers, so subclass fields are not yet set inside those hooks.
 */
package com.wh.tlbfb.qv.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.ui.listener2.ViewInitializer
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

abstract class BaseComponentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), ViewInitializer {

    /**
     * Map from view id to the view found for it. It stays null until the first findCachedView
     * call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Starts as true, and the delegate passes each change on to setViewEnabled.
     */
    val isValueEnable: Boolean by ValueEnableDelegate(true, this)

    init {
        initContext(context)

        // Skipped when the view is built in code without an attribute set.
        attrs?.apply {
            initAttributes(attrs)
        }
    }

    /**
     * Call this after child views are replaced, or findCachedView keeps returning the old
     * references.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    open fun findCachedView(res: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![res]
        // A null result is stored but still counts as a miss, so an id that is absent is looked up
        // again on every call.
        if (view == null) {
            view = findViewById(res)
            viewCache!![res] = view
        }
        return view
    }

    /**
     * After each assignment it hands the new value to the owning layout's setViewEnabled.
     */
    class ValueEnableDelegate(value: Boolean, private val layout: BaseComponentLayout)
        : ObservableProperty<Boolean>(value) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            layout.setViewEnabled(newValue)
        }
    }
}
