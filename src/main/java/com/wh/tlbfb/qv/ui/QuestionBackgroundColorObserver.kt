package com.wh.tlbfb.qv.ui

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Only stores the value; a change updates no view.
 */
internal class QuestionBackgroundColorObserver(initialValue: Int): ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
    }
}
