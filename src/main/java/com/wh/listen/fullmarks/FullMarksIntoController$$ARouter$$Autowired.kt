/*
 * Copies the bookCode, bookName and bookUrl string extras from the launching intent into the
 * same-named fields of a FullMarksIntoController. The target is cast without a check, so any other
 * type throws ClassCastException.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksIntoController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as FullMarksIntoController
        // getStringExtra yields null for an absent extra, which replaces the field's "" default.
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")
        substitute.bookName = substitute.intent.getStringExtra("bookName")
        substitute.bookUrl = substitute.intent.getStringExtra("bookUrl")
    }
}
