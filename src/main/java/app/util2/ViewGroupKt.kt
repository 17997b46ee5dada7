/*
 * Helpers over a ViewGroup's direct children in index order; nested descendants are never visited.
 */
package app.util2

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

/**
 * 遍历所有子 View
 *
 * @param action 每个子 View 的处理函数 (index, view)
 */
inline fun ViewGroup.forEachChild(crossinline action: (Int, View) -> Unit) {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        action(i, child)
    }
}

/**
 * 将子view转为View数组
 */
fun ViewGroup.getChildViews(): List<View> {
    // Returns a snapshot list; later additions or removals of children are not reflected.
    val array = ArrayList<View>()
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        array.add(child)
    }
    return array
}

//查找第一个 TextView 子元素
fun ViewGroup.firstChildTextView(): TextView? {
    // CheckBox and Button are TextView subclasses, so the first such child may be returned here.
    for (i in 0..childCount) {
        val view = getChildAt(i)
        if (view is TextView) return view
    }
    return null
}

//查找第一个 CheckBox 子元素
fun ViewGroup.firstChildCheckBox(): CheckBox? {
    // Null when no direct child is a CheckBox.
    for (i in 0..childCount) {
        val view = getChildAt(i)
        if (view is CheckBox) return view
    }
    return null
}
