/*
 * Draws lines through the layout-line bottoms under text ranges taken from CircleScoreSpan
 * entries, and marks the same ranges with uncolored-underline clickable spans. Assign spans before
 * calling setTextContent or drawing, because both read that list, and both skip any entry whose
 * start or end offset is -1. setTextContent attaches one LinkSpan per valid range. draw then
 * paints the lines over the laid-out text, taking paint settings from the first entry.
 * onClickSpanListener is lateinit, so LinkSpan.notifyListener throws if it runs before the
 * listener is assigned.
 */
package com.wh.tlbfb.qv.ui.weiget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import app.util.AppUtils
import app.ui.span.CircleScoreSpan
import com.wh.tlbfb.qv.R

class BlankTextView : AppCompatTextView {
    /**
     * Created on the first findCachedView call and emptied by clearViewCache.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * textIndex is used as the start offset and yOffset as the end offset. Only spans[0] decides
     * the line color.
     */
    var spans: MutableList<CircleScoreSpan> = ArrayList()

    var linePaint: Paint = Paint()

    /**
     * Stroke width, in pixels, for the lines drawn in draw.
     */
    var lineThickness = AppUtils.getDimensionPixelSize(R.dimen.x1)

    lateinit var onClickSpanListener: OnSpanClickListener

    /**
     * A lookup that found nothing is stored as null, so get returns null again and findViewById is
     * retried on every later call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var cacheView = viewCache?.get(id)
        if (cacheView == null) {
            cacheView = findViewById(id)
            viewCache?.put(id, cacheView)
        }
        return cacheView
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context)
    }


    private fun init(context: Context) {

    }

    /**
     * Colors its range with the entry's textColor, with no underline and a transparent link color,
     * and remembers the start offset for the listener.
     */
    inner class LinkSpan(span: CircleScoreSpan) : ClickableSpan() {
        var color = 0
        var start = 0

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.apply {
                color = this@LinkSpan.color
                linkColor = Color.TRANSPARENT
                isUnderlineText = false
            }
        }

        override fun onClick(widget: View) {

        }

        init {
            start = span.signIndex
            var isClickable = span.clickable
            var resultType = span.resultType
            color = span.textColor
        }

        /**
         * Sends the remembered start offset and the caller's scrollY to onClickSpanListener.
         */
        fun notifyListener(scrollY: Int) {
            onClickSpanListener.onSpanClick(start, scrollY)
        }

    }

    /**
     * Returns the bottom y of the layout line holding the offset, so the text must already be laid
     * out.
     */
    private fun getLineBottom(start: Int): Int {
        val rect = Rect()
        val line = layout.getLineForOffset(start)
        layout.getLineBounds(line, rect)
        return rect.bottom
    }

    private fun getHorizontalPosition(start: Int): Float {
        return layout.getPrimaryHorizontal(start)
    }

    private fun getLineBottomAt(start: Int): Int {
        val rect = Rect()
        val line = layout.getLineForOffset(start)
        layout.getLineBounds(line, rect)
        return rect.bottom
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (spans.isEmpty()) return
        var isClickable = spans[0].clickable
        var resultType = spans[0].resultType
        // Every line uses the first entry's ringColor.
        linePaint.color = spans[0].ringColor
        linePaint.style = Paint.Style.FILL
        linePaint.strokeWidth = lineThickness.toFloat()
        linePaint.strokeJoin = Paint.Join.ROUND
        linePaint.isAntiAlias = true
        for (span in spans) {
            val start = span.textIndex
            val stop = span.yOffset
            if (start == -1 || stop == -1) continue
            val startX = getHorizontalPosition(start).toFloat()
            val textSize = textSize
            // Extends one text size past the end offset's x. For example, x 200 with textSize 40
            // gives endX 240.
            val endX = getHorizontalPosition(stop) + textSize
            val y1 = getLineBottom(start) * 1f
            val y2 = getLineBottom(stop) * 1f
            // Lines are drawn half of lineSpacingExtra above each line bottom.
            val lineSpacing = lineSpacingExtra / 2f
            if (y1 == y2) {
                canvas?.drawLine(startX, y1 - lineSpacing, endX, y2 - lineSpacing, linePaint)
            } else {
                // The span wraps: draw one line per text line, full width except the first and last
                val count = Math.abs((y2 - y1) / lineHeight).toInt()
                for (j in 0..count) {
                    val lineY = y1 + j * lineHeight - lineSpacing
                    val scoreStart = if (j > 0) 0f else startX
                    val scoreEnd = if (j < count) canvas!!.width.toFloat() else endX
                    canvas?.drawLine(scoreStart, lineY, scoreEnd, lineY, linePaint)
                    if (j == count) break
                }
            }
        }
    }

    /**
     * Call this after setting spans. EXCLUSIVE_EXCLUSIVE keeps text inserted at a range edge
     * outside that range.
     */
    fun setTextContent(text: CharSequence) {
        val spanBuilder = SpannableString(text)

        for (span in spans) {
            val start = span.textIndex
            val end = span.yOffset
            if (start == -1 || end == -1) continue
            val linkSpan = LinkSpan(span)
            spanBuilder.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        this.text = spanBuilder
    }

    /**
     * Receives the span's start offset and the scrollY passed to notifyListener.
     */
    interface OnSpanClickListener {
        fun onSpanClick(position: Int, scrollY: Int)
    }
}
