/*
 * Fills FullMarksMainController's five routed string fields from intent extras of the same names.
 * A missing extra yields null and replaces the "" or "0" initial value, so isTeacher and isPay can
 * reach later routes as null.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksMainController$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService =
        ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as FullMarksMainController
    substitute.bookCode = substitute.getIntent().getStringExtra("bookCode")
    substitute.bookTitle = substitute.getIntent().getStringExtra("bookTitle")
    substitute.bookPicture = substitute.getIntent().getStringExtra("bookPicture")
    substitute.isTeacher = substitute.getIntent().getStringExtra("isTeacher")
    substitute.isPay = substitute.getIntent().getStringExtra("isPay")
  }
}
