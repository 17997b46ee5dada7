/*
 * Copies the three routed strings from the controller's launch intent into its fields, using ""
 * for any missing extra so the fields stay non-null. inject casts its argument directly, so it
 * accepts only a ListenSkillsWebController.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ListenSkillsWebController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as ListenSkillsWebController
        substitute.loadUrl = substitute.intent.getStringExtra("loadUrl") ?: ""
        substitute.specialTitle = substitute.intent.getStringExtra("specialTitle") ?: ""
        substitute.title = substitute.intent.getStringExtra("title") ?: ""
    }
}
