/*
 * Fills a ListenSpeakResultController's fields from its launching intent during ARouter injection,
 * after looking up the SerializationService. Int extras default to the field's current value, so a
 * missing key keeps the declared default.
 */
package com.wh.listen.speak.test

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ListenSpeakResultController$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java)
        val substitute = target as ListenSpeakResultController

        substitute.answerType = substitute.intent.getIntExtra("answerType", substitute.answerType)
        // bookType is declared Int? but starts at 0, and the !! passes that current value as the
        // default.
        substitute.bookType = substitute.intent.getIntExtra("bookType", substitute.bookType!!)
        // String extras have no fallback, except workId, userRanking and version, which are
        // non-null and keep their declared default when the key is missing.
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")
        substitute.qPCode = substitute.intent.getStringExtra("qPCode")
        substitute.qPTitle = substitute.intent.getStringExtra("qPTitle")
        substitute.answerCode = substitute.intent.getStringExtra("answerCode")
        // Reads the key workID, the spelling the controller itself uses when it opens the answer
        // screen.
        substitute.workId = substitute.intent.getStringExtra("workID") ?: substitute.workId
        substitute.userRanking = substitute.intent.getStringExtra("userRanking") ?: substitute.userRanking
        substitute.version = substitute.intent.getStringExtra("version") ?: substitute.version
        substitute.showType = substitute.intent.getIntExtra("showType", substitute.showType)
    }
}
