/*
 * Callback that receives the selected item's position as an Int.
 */
package app.config.fullmarks

interface ItemSelectListener {
    fun onItemSelected(position: Int)
}
