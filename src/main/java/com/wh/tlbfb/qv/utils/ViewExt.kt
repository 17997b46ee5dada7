/*
 * Kotlin extensions and helpers for the question views. Click extensions hand their block to
 * setOnClickAction or singleClick, and the last click time lives in a view tag. Main-thread,
 * dimension and app-state lookups go to AppUtils and ActivityStateUtils. Several names route to
 * the same call, so picking one over another changes nothing.
 */
package com.wh.tlbfb.qv.utils

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import app.util.ActivityStateUtils
import app.util.AppUtils
import app.util2.firstChildCheckBox
import app.util2.firstChildTextView
import app.util2.setOnCheckedChangeAction
import app.util2.setOnClickAction
import app.util2.singleClick
import com.wh.tlbfb.qv.R
import java.util.Locale

/** Click handlers of the question views. */
fun View.onClick(block: () -> Unit) = setOnClickAction(block)

fun View.bindClick(block: () -> Unit) = setOnClickAction(block)

fun View.setClickListener(block: () -> Unit) = setOnClickAction(block)

fun View.onInputClick(block: () -> Unit) = setOnClickAction(block)

/** Ignores a second tap within 300 ms. */
fun View.onSingleClick(block: () -> Unit) = singleClick { block() }

fun View.clickWithTrigger(block: () -> Unit) = singleClick { block() }

/** Runs block when the view gains focus. */
fun View.setOnFocusChanged(block: () -> Unit) {
    setOnFocusChangeListener { _, hasFocus -> if (hasFocus) block() }
}

fun CheckBox.onCheckedChanged(block: (CompoundButton, Boolean) -> Unit) = setOnCheckedChangeAction(block)

/** The time of the last accepted click on view, kept in its tag. */
fun getLastClickTime(view: View): Long = view.getTag(R.id.qv_last_click_time) as? Long ?: 0L

/**
 * Writes under the same tag id that getLastClickTime reads. A tag value that is not a Long reads
 * back as 0.
 */
fun setLastClickTime(view: View, time: Long) = view.setTag(R.id.qv_last_click_time, time)

fun getDimenPixelSize(res: Int): Int? = AppUtils.getDimensionPixelSize(res)

fun isAppInBackground(context: android.content.Context): Boolean = ActivityStateUtils.isAppInBackground(context)

/**
 * Uses the app's shared main-thread Handler when AppUtils returns one, otherwise a new Handler on
 * the main Looper.
 */
fun mainHandler(): Handler = AppUtils.getMainHandler() ?: Handler(Looper.getMainLooper())

fun runOnMainThread(block: () -> Unit) {
    // On the main thread the block runs at once; from any other thread it is posted and runs
    // later.
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler().post(block)
}

/** Milliseconds as "mm:ss". */
fun Long.formatElapsed(): String {
    // Example: 125000 ms is 125 s, which shows as "02:05". Minutes do not wrap at an hour, so
    // 3725000 ms shows as "62:05".
    val seconds = this / 1000
    return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
}

/** The first CheckBox / TextView among an option view's children. */
object OptionViewHelper {
    /**
     * A view that is not a ViewGroup has no children to search, so both lookups return null for
     * it.
     */
    fun findCheckBox(view: View): CheckBox? = (view as? ViewGroup)?.firstChildCheckBox()

    fun findTextView(view: View): TextView? = (view as? ViewGroup)?.firstChildTextView()
}

fun findCheckBox(view: View): CheckBox? = OptionViewHelper.findCheckBox(view)
