/*
 * Stores a drawable resource for question rows; every assignment walks the layout's question
 * container and sets the new resource as the background of the first child of each row.
 */
package com.wh.tlbfb.qv.ui

import android.widget.LinearLayout

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class QuestionBackgroundDrawableObserver(initialValue: Int, private val layout: TrueFalseLayout):
        ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        val questionContainer = layout.questionContainer
        if(null != questionContainer) {
            val questionCount = questionContainer.childCount
            for(i in 0 until questionCount) {
                val questionItemView = questionContainer.getChildAt(i)

                // Each row must be a LinearLayout, as initView builds it; any other child type
                // throws ClassCastException here.
                val questionContainer = questionItemView as LinearLayout
                val questionOptionItemCount = questionContainer.childCount
                for (j in 0 until questionOptionItemCount) {
                    val optionView = questionContainer.getChildAt(j)
                    // Only the option area, child 0 of a row, is restyled; the answer-result panel
                    // at index 1 keeps its own background.
                    if (j == 0) {
                        optionView.setBackgroundResource(newValue)
                    }
            }


            }
        }
    }

}
