package com.wh.listen.fullmarks.adapter

import android.text.TextUtils
import app.common.util.rx.BaseObserver

class SectionHistoryObserver constructor(
    private var holder: FullMarksSectionsAdapter.ViewHolder,
    private var position: Int,
) :BaseObserver<String>() {
    override fun onNext(t: String) {
        super.onNext(t)
        // Empty results and any text containing "null", in any case, are dropped, so the value set
        // at bind time stays.
        if (!TextUtils.isEmpty(t) && !t.contains("null", true)) {
            // Only update if the view still shows the row this result was loaded for
            if ((holder.historyView?.tag as Int) == position) {
                holder.historyView?.text = t
            }
        }
    }
}
