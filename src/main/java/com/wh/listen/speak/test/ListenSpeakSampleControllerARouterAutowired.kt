/*
 * Copies route arguments into ListenSpeakSampleController: inject reads the intent's "bookData"
 * parcelable into the bookData field.
 */
package com.wh.listen.speak.test

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.wh.listen.speak.test.bean.BookData

class `ListenSpeakSampleController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as ListenSpeakSampleController
        // A missing extra leaves bookData null. The serialization service fetched above is not
        // used for this field.
        target.bookData = target.intent.getParcelableExtra<BookData>("bookData")
    }
}
