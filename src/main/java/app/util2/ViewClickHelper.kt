/*
 * Extensions that attach lambda listeners to views, check boxes, seek bars and adapter views, plus
 * click throttling whose last accepted time lives in a view tag shared by both throttled listeners
 * on that view.
 */
package app.util2

import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.SeekBar

/**
 * View 点击扩展函数
 */
fun View.setOnClick(listener: View.OnClickListener) = also {
    setOnClickListener(listener)
}

/**
 * The clicked view is not passed to the lambda; the view is returned.
 */
fun View.setOnClickAction(listener: () -> Unit) = setOnClick(object : View.OnClickListener {
    override fun onClick(v: View?) {
        listener()
    }
})

fun View.setOnTouchAction(listener: () -> Unit) = this.apply {
    setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View?, event: android.view.MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> listener()
            }
            // Returning true consumes all touches, so click listeners on this view no longer fire.
            return true
        }
    })
}

/**
 * CheckBox 状态变化扩展函数
 */
fun CheckBox.setOnCheckedChange(listener: CompoundButton.OnCheckedChangeListener) = also {
    setOnCheckedChangeListener(listener)
}

/**
 * CheckBox 状态变化扩展函数（Lambda 版本）
 */
fun CheckBox.setOnCheckedChangeAction(listener: (view: CompoundButton, isChecked: Boolean) -> Unit) = setOnCheckedChange(
    object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
            checkBox: CompoundButton,
            isChecked: Boolean,
        ) {
            listener(checkBox, isChecked)
        }
    })

/**
 * SeekBar 停止触摸事件的扩展函数
 */
fun SeekBar.setOnSeekBarStopAction(listener: () -> Unit) {
    this.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // 进度变化时的处理逻辑（可省略）
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            // 开始触摸时的处理逻辑（可省略）
        }

        // Only the end of a user drag calls listener; progress set in code does not.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            listener()
        }
    })
}

fun AdapterView<*>.setOnItemClickAction(listener: (view: View, index: Int) -> Unit) = this.apply {
    setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Passes the item view and position; the row id is dropped.
            listener(view!!, position)
        }
    })
}

/**
 * Kept in a view tag under a fixed key; a missing or non-Long tag reads as 0, so a view's first
 * click always passes.
 */
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0

/**
 * 扩展函数：为 View 添加防抖点击
 * @param onClickListener 点击事件
 * @param time 防抖时间间隔 (默认 800ms)
 */
fun <T : View> T.setThrottledClickListener(
    onClickListener: View.OnClickListener,
    time: Long = 800,
) = setOnClickListener(object : View.OnClickListener {
    // Delegates to the view's tag, so the timer outlives this listener object.
    private var lastClickTime: Long
        get() = this@setThrottledClickListener.lastClickTime
        set(value) {
            this@setThrottledClickListener.lastClickTime = value
        }

    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        // With 800 ms: clicks at 1000 and 1500 give 500, which is dropped without moving the
        // timer; a click at 1900 gives 900 and runs.
        if ((currentTime - lastClickTime > time || this@setThrottledClickListener is Checkable)) {
            lastClickTime = currentTime
            onClickListener.onClick(this@setThrottledClickListener)
        }
    }
})

/**
 * 点击扩展函数（带防抖处理）
 */
fun <T : View> T.singleClick(time: Long = 300, block: (T) -> Unit) {
    // Same rule with a 300 ms default interval.
    setOnClickListener(DebouncedClickListener(this, time, block))
}
