/*
 * Observer for Boolean tasks that takes no action on completion.
 */
package com.wh.listen.fullmarks

import app.common.util.rx.BaseObserver

class BooleanCompleteObserver : BaseObserver<Boolean>() {
  override fun onComplete() {
  }
}
