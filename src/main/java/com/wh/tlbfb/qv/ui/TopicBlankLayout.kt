package com.wh.tlbfb.qv.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.inputmethodservice.KeyboardView
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout
import com.wh.tlbfb.qv.ui.weiget.BlankTextView
import com.wh.tlbfb.qv.ui.weiget.BlankTextView.LinkSpan
import com.wh.tlbfb.qv.utils.KeyboardHelper
import app.util.AppUtils
import app.util2.AnswerChecker
import com.wh.tlbfb.qv.utils.clickWithTrigger
import app.exam.model.AnswerEntry
import app.exam.model.SignEntry
import app.ui.span.CircleScoreSpan
import app.ui.listener2.SortListener
import com.wh.tlbfb.qv.utils.ViewAnimHelper
import org.xml.sax.XMLReader
import kotlin.math.abs

class TopicBlankLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, View?>? = null

    private var rootView: View? = null

    private var questionScrollView: ScrollView? = null
    private var topicContainer: LinearLayout? = null
    private var titleView: TextView? = null
    private var contentView: BlankTextView? = null

    private var keyInputContainer: LinearLayout? = null

    private var inputContainer: LinearLayout? = null
    private var resultButton: Button? = null

    private var answerInput: EditText? = null
    private var optionOrderView: RoundTextView? = null
    private var keyboardView: KeyboardView? = null
    private var keyboardHelper: KeyboardHelper? = null
    private var inputContainerHeight = 0
    private var keyboardHeight = 0

    private var htmlText: String? = null
    private var answerResultLayout: AnswerResultLayout? = null

    // 空格-占位符
    private val blankPattern = "\\{\\{(\\s*\\w+\\s*)\\}\\}"
    private var blankReplacement = "&nbsp;<edit>&nbsp;"
    private val blankTagName = "edit"
    private var touchDownX = 0
    private var touchDownY = 0
    private var touchUpY = 0

    private var selectedIndex: Int? = 0// 当前选中索引
    private var touchConsumed: Boolean = false

    // 手指点空格事件监听
    private val spanClickListener = object : BlankTextView.OnSpanClickListener{
        override fun onSpanClick(signIndex: Int, y: Int) {
            selectedIndex = signIndex
            val question = questionViewEntry?.questionEntries!![0]
            val signEntries = question.signEntries
            val signEntry = signEntries?.get(signIndex)
            optionOrderView?.let {
                it.text = signEntry?.flag
            }
            answerInput?.let {
                it.isFocusable = true
                it.isFocusableInTouchMode = true
                it.requestFocus()
                it.inputType = 0x1
            }

            // 不是看答案,显示键盘
            if(!isShowAnswers){
                val answerEntry = getAnswerEntry()
                val content = answerEntry?.userContent
                if(content.isNullOrEmpty()){
                    answerInput?.let {
                        it.setText("")
                    }
                }else{
                    answerInput?.let {
                        it.setText(content)
                        it.setSelection(content.length)
                    }
                }

                if(!keyboardHelper?.isKeyboardShown()!!){
                    animateKeyboard(keyInputContainer!!)
                }
            }
        }
    }

    // 避免点击事件影响手势滚动
    private val linkMovementMethod = object : LinkMovementMethod() {
        override fun onTouchEvent(
            widget: TextView,
            buffer: Spannable,
            event: MotionEvent
        ): Boolean {
            val action = event.action

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                var x = event.x.toInt()
                var y = event.y.toInt()
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop
                x += widget.scrollX
                y += widget.scrollY
                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())
                val link = buffer.getSpans(off, off, LinkSpan::class.java)
                if (action == MotionEvent.ACTION_UP) {
                    val dx = abs(event.x - touchDownX)
                    val dy = abs(event.y - touchDownY)
                    // 在按下和抬起之间滑动距离比较大的话, 认为是滚动事件, 不是点击事件
                    if (dx < 50 && dy < 50) {
                        if (link.isNotEmpty()) {
                            if (action == MotionEvent.ACTION_UP) {
                                touchUpY = event.y.toInt()
                                if (!isShowAnswers) {
                                    link[0].notifyListener(scrollY)
                                }
                            }
                            return true
                        }else{
                            if(!isShowAnswers){
                                if(keyboardHelper?.isKeyboardShown()!!){
                                    animateKeyboard(keyInputContainer!!)
                                }
                            }
                        }
                    }else{
                        if(!isShowAnswers){
                            if(keyboardHelper?.isKeyboardShown()!!){
                                animateKeyboard(keyInputContainer!!)
                            }
                        }
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.x.toInt()
                    touchDownY = event.y.toInt()
                }
            }
            return false
        }
    }

    /**
     * 初始化上下文
     */
    override fun initContext(context: Context) {
        rootView =
            LayoutInflater.from(context).inflate(R.layout.layout_topic_blank, this, false)
        questionScrollView = rootView?.findViewById(R.id.questionScrollview)
        topicContainer = rootView?.findViewById(R.id.llTopicContainer)
        titleView = rootView?.findViewById(R.id.tvTopicTitle)
        contentView = rootView?.findViewById(R.id.tvTopicContainer)
        keyInputContainer = rootView?.findViewById(R.id.llKeyInputContainer)
        inputContainer = rootView?.findViewById(R.id.llInputContainer)
        resultButton = rootView?.findViewById(R.id.btnResult)
        answerInput = rootView?.findViewById(R.id.editInputAnswer)
        optionOrderView = rootView?.findViewById(R.id.tvOptionOrder)

        keyboardView = rootView?.findViewById(R.id.keyboardView)
        answerResultLayout = rootView?.findViewById(R.id.answerResultContainer)

        if(actionType == 0){
            // 初始化键盘
            keyboardHelper = KeyboardHelper(keyboardView, context, answerInput)
            keyboardHelper?.keepOpen = true
            keyboardHelper?.showKeyboard()

            // 输入框长度限制
            answerInput?.let {
                it.filters = arrayOf(InputFilter.LengthFilter(999))
            }
            ViewAnimHelper.hideSoftInput(context, answerInput)

            // 填写答案区输入框事件
            answerInput?.let {
                it.clickWithTrigger {
                    // 显示键盘
                    if(!keyboardHelper?.isKeyboardShown()!!){
                        animateKeyboard(keyInputContainer!!)
                    }
                }
            }

            resultButton?.let {
                it.clickWithTrigger {
                    if(!isShowAnswers){
                        val content = answerInput?.text.toString()
                        if(content.isNotEmpty()){
                            val answerEntry = getAnswerEntry()
                            val rightText = answerEntry?.content
                            answerEntry?.let { it.userContent = content }
                            answerInput?.setText("")
                            // 验证结果
                            val resultType = AnswerChecker.checkAnswer(rightText, content)
                            listener?.onUserAnswer(
                                this.questionViewEntry.type,
                                resultType.type,
                                selectedIndex,
                                content
                            )
                            // 刷新显示
                            post {
                                buildContent()
                            }

                        }
                        // 隐藏键盘
                        if(keyboardHelper?.isKeyboardShown()!!){
                            animateKeyboard(keyInputContainer!!)
                        }
                    }
                }
            }
        }
    }

    // 键盘显示或隐藏动画
    private fun animateKeyboard(viewGroup: ViewGroup) {
        val start: Int
        val end: Int
        if(keyboardHelper?.isKeyboardShown()!! != true){
            start = inputContainerHeight
            end = keyboardHeight
            keyboardHelper?.showKeyboard()
        }else{
            start = keyboardHeight
            end = inputContainerHeight
            keyboardHelper?.hideKeyboard()
        }
        val animator = ObjectAnimator.ofInt(start, end).setDuration(300)
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener(KeyboardPanelUpdateListener(viewGroup))
        if(keyboardHelper?.isKeyboardShown()!!){
            animator.addListener(KeyboardPanelAnimatorListener(this))
        }
        animator.start()
    }

    // 设置题干内容
    private fun buildContent(){
        val question = questionViewEntry.questionEntries!![0]
        val signEntries = question.signEntries
        val answerEntries = question.answerEntries
        val text = question.questionText

        htmlText = text?.replace("\$\$\$", "\n")
        htmlText = htmlText?.replace(Regex("\n"), "<br>")
        htmlText = "&emsp;$htmlText<br>"

        var index = 0

        val matches = Regex(blankPattern).findAll(htmlText!!)
        matches.forEach { matchResult ->
            val find = matchResult.value
            // 用户输入值
            val findAnswerEntry = answerEntries?.get(index)
            val userContent = findAnswerEntry?.userContent
            // 正确答案
            val rightContent = findAnswerEntry?.content

            var shownContent = when(!userContent.isNullOrEmpty()) {
                true -> userContent
                false -> "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
            }

            htmlText = htmlText?.replace(find, "$find&nbsp;&nbsp;$shownContent&nbsp;&nbsp;")
            index++
        }

        htmlText = htmlText?.let { Regex(blankPattern).replace(it, blankReplacement) }

        index = 0
        contentView?.spans?.clear()
        val spanned = Html.fromHtml(htmlText, null, object : Html.TagHandler {
            override fun handleTag(
                opening: Boolean,
                tag: String?,
                editable: Editable?,
                reader: XMLReader?
            ) {
                if (opening && tag != null && tag == blankTagName) {
                    // 开始标签处理
                    val span = CircleScoreSpan()

                    val find = signEntries?.get(index)


                    // 正确答案
                    val findAnswerEntry = answerEntries?.get(index)


                    span.content = find
                    span.signIndex = index

                    when(actionType){
                        1 -> span.clickable = false
                        0 -> span.clickable = isShowAnswers
                    }
                    span.selected = true

                    val rightContent = findAnswerEntry?.content
                    val userContent = findAnswerEntry?.userContent
                    span.text = userContent
                    // 结果显示
                    if(isShowAnswers && actionType == 0){
                        val resultType = AnswerChecker.checkAnswer(rightContent, userContent)
                        span.resultType = resultType.type
                    }

                    span.textIndex = editable!!.length + 2
                    if(userContent.isNullOrEmpty()){
                        span.yOffset = span.textIndex + 20
                    }else{
                        span.yOffset = span.textIndex + userContent.length + 1
                    }

                    contentView?.spans?.add(span)

                    editable.setSpan(span, editable.length - 1, editable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    index++
                }
            }
        })
        contentView?.setTextContent(spanned)
    }

    // 答案区域刷新
    private fun updateAnswerView(){
        // 用户作答显示
        if(!isShowAnswers){
            // 显示自定义键盘
            keyInputContainer?.visibility = View.VISIBLE
            // 隐藏统计结果
            answerResultLayout?.let { it.visibility = View.GONE }

            post {
                // 输入键盘
                keyboardHeight = keyboardView?.layoutParams?.height!!
                inputContainerHeight = inputContainer?.layoutParams?.height!!
                // 键盘动画
                if(keyboardHelper != null){
                    animateKeyboard(keyInputContainer!!)
                }
            }
        }else{
            // 隐藏自定义键盘
            keyInputContainer?.visibility = View.GONE
            // 显示统计结果
            answerResultLayout?.let { it.visibility = View.VISIBLE }

            answerResultLayout?.actionType = actionType
            val question = questionViewEntry.questionEntries?.get(0)

            // 设置模式与类型
            answerResultLayout?.answerType = answerType
            answerResultLayout?.ttype = questionViewEntry.type
            // 真题是否显示查看试题
            if(answerType == AnswerTypeEntry.TEST.type){
                answerResultLayout?.showCommonQuestion = true
            }else if(answerType == AnswerTypeEntry.PRACTICE.type){
                answerResultLayout?.showCommonQuestion = false
            }

            // 答案统计结果
            answerResultLayout?.questionEntry = question!!

            // 点击排序
            answerResultLayout?.listener = object: SortListener{
                override fun onSortChanged(sort: Int) {
                    val commonEntry = question?.commonEntry
                    listener?.onEntryResult(sort, commonEntry)
                }
            }
        }
    }

    private fun getAnswerEntry(): AnswerEntry? {
        val question = questionViewEntry?.questionEntries!![0]
        return question.answerEntries?.get(selectedIndex!!)
    }

    private fun getSignEntry(): SignEntry? {
        val question = questionViewEntry?.questionEntries!![0]
        val index = selectedIndex!!
        return if(index >= 0 && question.signEntries != null){
            question.signEntries?.get(index)
        }else{
            null
        }
    }

    // 设置答题图标样式与内容
    private fun setInputStyle(mode: Int){
        if(mode == 0){
            // 不可编辑
            answerInput?.let {
                it.isFocusable = false
                it.inputType = InputType.TYPE_NULL
            }
            keyboardHelper!!.setKeyboardEnabled(false)
            resultButton?.let {
                it.isEnabled = false
                it.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_grey_button))
            }
        }else{
            // 可编辑
            answerInput?.let {
                it.isFocusable = true
                it.inputType = InputType.TYPE_CLASS_TEXT
            }
            resultButton?.isEnabled = true
            keyboardHelper?.setKeyboardEnabled(true)
            answerInput?.setText("")
            resultButton?.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_green_button))
        }
        val question = questionViewEntry.questionEntries!![0]
        val signEntries = question.signEntries
        val signEntry = if(signEntries != null) signEntries[selectedIndex!!] else null

        // 顺序号
        optionOrderView?.let {
            it.text = signEntry?.flag
        }

        // 清空
        answerInput?.setText("")
    }

    override fun initAttributes(attrs: AttributeSet) {

    }

    override fun initView() {
        removeAllViews()

        val questionEntries = questionViewEntry.questionEntries

        val questionTitle = questionViewEntry.topicTitle
        if (questionTitle.isNullOrEmpty()) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.visibility = View.VISIBLE
            titleView?.text = questionTitle
        }

        if (!questionEntries.isNullOrEmpty()) {
            val question = questionEntries[0]
            // 空顺序号及答案列表
            val signEntries = question.signEntries
            val answerEntries = question.answerEntries
            selectedIndex = 0
            val signEntry = if(signEntries != null) signEntries[selectedIndex!!] else null
            // 第一个空的编号显示
            optionOrderView?.let {
                it.text = signEntry?.flag
            }

            if(!isShowAnswers){
                if(actionType == 0){
                    contentView?.onClickSpanListener = spanClickListener
                    contentView?.movementMethod = linkMovementMethod
                    // 答案区显示
                    setInputStyle(1)
                }
            }

            // 构建内容
            buildContent()
        }

        addView(rootView)

        // 答案区显示
        updateAnswerView()
    }

    override fun setViewEnabled(viewEnable: Boolean) {

    }

    /**
     * 刷新题干与答案区的显示
     */
    override fun onShowAnswersChanged(isShowAnswers: Boolean) {
        buildContent()
        updateAnswerView()
    }

    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null)
            viewCache =
                HashMap()
        var view = viewCache!![viewId]
        if (null == view) {
            view = this.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    override fun clearViewCache() {
        if (null != viewCache) viewCache!!.clear()
    }
}
