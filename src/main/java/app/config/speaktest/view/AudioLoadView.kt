package app.config.speaktest.view

import app.exam.model.AllSection
import app.mvp.view.View2

/**
 * View of a paper's overview: its sections with their scores, or a message when they can't be read.
 */
interface AudioLoadView : View2 {

    fun onAllSectionLoaded(allSection: AllSection)

    fun showMessage(msg: String)
}
