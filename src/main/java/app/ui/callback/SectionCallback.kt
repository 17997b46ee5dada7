/*
 * Receives a loaded AllSection or a message string for display.
 */
package app.ui.callback

import app.exam.model.AllSection
import app.mvp.view.View2

interface SectionCallback : View2 {
    fun showSectionMessage(msg: String)
    fun onSectionLoaded(allSection: AllSection)
}
