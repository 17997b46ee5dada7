/*
 * Copies the "bookCode" string extra from the controller's launch intent into its bookCode field
 * when inject is called with that controller.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import com.alibaba.android.arouter.launcher.ARouter

// Injects the "bookCode" extra into the controller's @Autowired field
class `FullMarksWrongQuestionController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any other target type makes this cast throw.
        val substitute:FullMarksWrongQuestionController = target as FullMarksWrongQuestionController
        // A missing extra sets the field to null, replacing its default.
        substitute.bookCode = substitute.getIntent().getStringExtra("bookCode")
    }
}
