/*
 * Contract for lazily set-up fragments: layout, listeners, data, visibility callbacks.
 */
package app.ui.listener2

interface LazyLoadable {
    fun getLayoutId(): Int

    fun initListeners()

    fun loadData()

    fun onVisible()

    fun onInvisible()
}
