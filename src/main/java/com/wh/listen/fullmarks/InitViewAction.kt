/*
 * Invoking it passes SaveAnswerAction and BackPressObserver, both bound to this controller, to
 * ObservableTask.execute.
 */
package com.wh.listen.fullmarks

import app.common.util.rx.ObservableTask

class InitViewAction(val controller: FullMarksAnswerController) : () -> Unit {
    override fun invoke() {
        ObservableTask.execute(SaveAnswerAction(this), BackPressObserver(this))
    }
}
