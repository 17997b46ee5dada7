/*
 * Saves the controller's answer record with an empty argument, then returns true.
 */
package com.wh.listen.fullmarks

class SaveAnswerAction(private val action: InitViewAction) : () -> Boolean {
  override fun invoke(): Boolean {
    action.controller.saveAnswerRecord("")
    return true
  }
}
