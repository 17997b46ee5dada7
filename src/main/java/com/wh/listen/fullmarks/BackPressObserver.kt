/*
 * On completion, calls onBackPressed on the InitViewAction's answer controller.
 */
package com.wh.listen.fullmarks

import app.common.util.rx.BaseObserver

class BackPressObserver(private val action: InitViewAction) : BaseObserver<Boolean>() {
  override fun onComplete() {
    action.controller.onBackPressed()
  }
}
