/*
 * Notified with an integer sort value when the sort selection changes.
 */
package app.ui.listener2

interface SortListener {
    fun onSortChanged(sort: Int)
}
