/*
 * Question pager that leaves back presses unhandled and keeps its parent's presenters.
 */
package app.paper.ui

import app.ui.base.QuestionPagerFragment

class SecondaryFragment : QuestionPagerFragment() {
    override fun isBackHandled(): Boolean {
        return false
    }

    override fun initPresenters() {
        super.initPresenters()
    }
}
