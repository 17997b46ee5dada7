/*
 * Custom view setup steps: context, XML attributes, enabled state, then view creation.
 */
package app.ui.listener2

import android.content.Context
import android.util.AttributeSet

interface ViewInitializer {
    fun initContext(context: Context)
    fun initAttributes(attrs: AttributeSet)
    fun setViewEnabled(viewEnable: Boolean)

    fun initView()
}
