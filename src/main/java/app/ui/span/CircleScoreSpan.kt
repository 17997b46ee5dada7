/*
 * The span reserves a fixed width that does not depend on the spanned text. When drawn, it paints
 * a solid oval in strokeColor and then the sign string in signTextColor near the oval's right
 * edge. Sizes and colors are resolved once at construction and can be overwritten through the
 * public fields before the next draw. Clicks are not detected here: a caller must invoke
 * notifySpanClick, which forwards signIndex and a scroll offset to the registered listener.
 */
package app.ui.span

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ReplacementSpan
import app.exam.model.SignEntry
import app.util.AppUtils
import com.gardavio.eng100.base.R
import com.wh.tlbfb.qv.data.ResultType

/**
 * Replaces the spanned characters with a filled oval and the string content.flag. The original
 * text is never drawn.
 */
class CircleScoreSpan : ReplacementSpan() {
    var circleDiameter: Float? = null
    var borderWidth: Float? = null
    var ringColor = 0
    var textSize: Float? = null
    var textColor = 0
    var correctColor = 0
    var wrongColor = 0
    var signTextSize: Float? = null
    var signTextColor = 0
    var strokeColor = 0
    var innerPaddingStart: Float? = null
    var strokeWidth: Float? = null
    var innerPaddingEnd: Float? = null
    var outerPadding: Float? = null
    var maxWidth: Float? = null
    var clickable = false
    var resultType = 0
    var selected = false
    var signIndex = 0
    var textIndex = 0
    var baseline = 0
    var yOffset = 0
    var scale = 0f
    var text: String? = null
    var content: SignEntry? = null
    private var textPaint: TextPaint? = null

    private var clickListener: OnSpanClickListener? = null

    fun setOnSpanClickListener(listener: OnSpanClickListener?) {
        clickListener = listener
    }

    fun notifySpanClick(scrollY: Int) {
        // With no listener set, the click is silently ignored.
        if (clickListener != null) clickListener!!.onSpanClick(signIndex, scrollY)
    }

    interface OnSpanClickListener {
        fun onSpanClick(signIndex: Int?, scrollY: Int?)
    }

    init {
        // Dimensions are read from resources once, so they scale with the device density at
        // construction time.
        circleDiameter = AppUtils.getDimension(R.dimen.x80)!!
        borderWidth = AppUtils.getDimension(R.dimen.x1)
        ringColor = Color.parseColor("#333333")
        textSize = AppUtils.getDimension(R.dimen.x14)
        textColor = Color.parseColor("#333333")
        correctColor = Color.parseColor("#20ca89")
        wrongColor = Color.parseColor("#ff5959")
        signTextSize = AppUtils.getDimension(R.dimen.x11)
        signTextColor = Color.parseColor("#ffffff")
        strokeColor = Color.parseColor("#cccccc")
        innerPaddingStart = AppUtils.getDimension(R.dimen.x22)
        strokeWidth = 1f
        innerPaddingEnd = AppUtils.getDimension(R.dimen.x3)
        outerPadding = AppUtils.getDimension(R.dimen.x3)
        maxWidth = AppUtils.getDimensionPixelSize(R.dimen.x150).toFloat()
        resultType = ResultType.wrong.type
        textPaint = TextPaint()
        textPaint!!.style = Paint.Style.STROKE
        textPaint!!.typeface = Typeface.DEFAULT
        textPaint!!.textAlign = Paint.Align.CENTER
        textPaint!!.isAntiAlias = true
    }

    private fun measureWidth(): Int {
        // Width is innerPaddingEnd + innerPaddingStart + strokeWidth, with fractions truncated;
        // for example, values 3, 22 and 1 reserve 26 pixels.
        return (innerPaddingEnd!! + innerPaddingStart!! + strokeWidth!!).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int,
                      bottom: Int, paint: Paint) {
        // Stores the text baseline that this draw call received, so callers can read it
        // afterwards.
        baseline = y
        val metrics = paint.fontMetrics
        // These shadow the top and bottom parameters and come from the host paint's font metrics
        // around baseline y; with y = 100 and metrics.top = -30, top becomes 70.
        val bottom = metrics.bottom + y.toFloat()
        val top = metrics.top + y.toFloat()
        textPaint!!.textSize = textSize!!
        textPaint!!.color = textColor

        // 画圆
        var ring = Paint()
        ring.style = Paint.Style.STROKE
        ring.color = paint.color
        ring.isAntiAlias = true
        // The oval takes strokeColor, replacing the host paint color assigned just above.
        ring.color = strokeColor
        // The oval is innerPaddingStart wide and tall, starting innerPaddingEnd right of x; for x
        // = 0, start 22 and end 3, it spans 3 to 25 and runs from top to top + 22.
        var mOval = RectF(x + this.innerPaddingEnd!!, top, x + innerPaddingStart!! + innerPaddingEnd!!, top + innerPaddingStart!!)
        ring.strokeWidth = strokeWidth!!
        // FILL makes the oval solid, but strokeWidth is still used below to offset the sign text.
        ring.style = Paint.Style.FILL
        canvas.drawOval(mOval, ring)

        //填充签名
        textPaint!!.textSize = signTextSize!!
        textPaint!!.color = signTextColor
        val plain = Typeface.create(Typeface.SERIF, Typeface.NORMAL)
        textPaint!!.typeface = plain
        // 文字位置：圆的右边界减去字号，行底减去下沉和线宽
        val xPos = x + innerPaddingStart!! + innerPaddingEnd!! + ring.strokeWidth
        val yPos = bottom - metrics.descent - ring.strokeWidth
        // content and its flag must be set before drawing; a null in either throws here.
        val sign = content!!.flag!!
        // With centered alignment, the sign is centered one text size left of xPos; for xPos 26
        // and size 11, its center lands at 15.
        canvas.drawText(sign, xPos - textPaint!!.textSize, yPos, textPaint!!)
    }

    /**
     * Ignores fm, so the span never changes the line height, only claims its fixed width.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int,
                         fm: Paint.FontMetricsInt?): Int {
        return measureWidth()
    }
}
