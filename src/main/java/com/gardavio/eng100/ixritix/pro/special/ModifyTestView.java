/*
 * Shows a passage as tappable tokens for an answer-marking exercise, records edits per token as
 * colon-separated strings (supplied content, insert before or after, delete) and paints those
 * edits over the text. setText splits the text into WordInfo tokens, copies any loaded answers
 * onto them and gives each token a ClickableSpan. A tap maps the span back to a token index,
 * stores it in selectedIndex and reports it to the listener. The caller then uses a mark method
 * with setAnswerWord, or markDeleted, which write the record onto the token and into answerList,
 * the ordered list getExecuteList reads. onDraw walks the tokens and, from each record and its
 * state (0 wrong, 1 correct), draws boxes, carets, underlines and strike lines; loadAnswers and
 * setWordClickable only reach the tokens if called before setText.
 */
package com.gardavio.eng100.ixritix.pro.special;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardavio.eng100.ixritix.R;

import app.util.AppUtils;
import app.ixritix.ui.OptionSelectListener;
import app.ixritix.ui.WordInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyTestView extends AppCompatTextView {
    // 记录一个词的边界，开始和结束
    private List<WordInfo> wordPositions;
    //可点击单词的背景颜色
    private int selectBackColor;
    //填正确的单词的背景颜色
    private int correctBackColor;
    //填错误的单词的背景颜色
    private int wrongBackColor;
    //未选中删除线颜色
    private int lineColor;
    //正确答案的线条颜色
    private int correctLineColor;
    //错误答案的线条颜色
    private int wrongLineColor;
    //未选中单词颜色
    private int textColor;
    //正确答案的单词颜色
    private int correctTextColor;
    //错误答案的单词颜色
    private int wrongTextColor;
    //文章字体大小
    private int textSize;
    /**
     * Index into wordPositions of the tapped token, or -1 when nothing is selected; every public
     * edit method returns early on -1, and clearSelection resets it.
     */
    private int selectedIndex;
    /**
     * Records in the order they were committed or loaded. updateAnswer adds the token object from
     * wordPositions itself, so a later change to that token's testWord also shows through this
     * list; getWordPos reads it to restore records after setText.
     */
    private List<WordInfo> answerList;
    /**
     * Read only in setText, so a change affects spans from the next setText call on.
     */
    private boolean wordClickable;
    /**
     * Taken off both word edges by drawSelectionBox and by the underline of a U record, making
     * both narrower than the word's own span.
     */
    private float boxInset;

    public ModifyTestView(Context context) {
        this(context,null);
    }

    public ModifyTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPadding = AppUtils.getDimensionPixelSize(R.dimen.x4);
        boxHorizontalPadding = AppUtils.getDimensionPixelSize(R.dimen.x3);
        defaultPadding = AppUtils.getDimensionPixelSize(R.dimen.x4);
        arrowSize = AppUtils.getDimensionPixelSize(R.dimen.x6);
        borderWidth = AppUtils.dpToPx(1);
        // The three background colours carry a leading alpha pair, so the fills onDraw paints over
        // the already drawn text stay translucent.
        selectBackColor = Color.parseColor("#22ffa800");
        correctBackColor = Color.parseColor("#3363c0a4");
        wrongBackColor = Color.parseColor("#33ff5959");
        textColor = Color.parseColor("#2eac86");
        correctTextColor = Color.parseColor("#63c0a4");
        wrongTextColor = Color.parseColor("#ff5959");
        lineColor = Color.parseColor("#333333");
        correctLineColor = Color.parseColor("#63c0a4");
        wrongLineColor = Color.parseColor("#ff5959");
        textSize = AppUtils.getDimensionPixelSize(R.dimen.x13);
        // -1 means no selection; answerList starts empty, so getWordPos has nothing to copy until
        // loadAnswers fills it.
        selectedIndex = -1;
        answerList = new ArrayList<>();
        wordClickable = true;
        boxInset = AppUtils.dpToPx(5);
    }

    private OptionSelectListener wordClickListener;

    private SpannableString spannableText;
    private CharSequence text;
    private BackgroundColorSpan backgroundSpan;
    private BufferType bufferType;

    /**
     * Builds one token's span; setText calls it once per token, so each token has its own instance
     * sharing the same click logic.
     */
    private ClickableSpan getClickableSpan() {
        //设置点击后的颜色为透明，否则会一直出现高亮
        setHighlightColor(getResources().getColor(android.R.color.transparent));
        return new ClickableSpan() {
            // Leaving updateDrawState empty, without calling super, keeps tokens free of the link
            // colour and underline that ClickableSpan applies by default.
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
                String s;
                // The range is the view's text selection at click time, which LinkMovementMethod
                // sets to the tapped span. With no selection the offsets are -1, subSequence
                // throws and s becomes null, which findWordIndex turns into -1.
                try {
                    //获取选中的字符
                    s = getText().subSequence(getSelectionStart(), getSelectionEnd()).toString().trim();
                } catch (Exception e) {
                    e.printStackTrace();
                    s = null;
                }
                WordInfo wordInfo = new WordInfo();
                wordInfo.setStartIndex(getSelectionStart());
                wordInfo.setEndIndex(getSelectionEnd());
                wordInfo.setWord(s);
                // Found by exact offsets and text; a tap that matches no token yields -1, which
                // still clears selectedIndex and is passed to the listener.
                int index = findWordIndex(wordInfo);
                wordInfo.setIndex(index);
                selectedIndex = index;
                if (wordClickListener != null) {
                    wordClickListener.onOptionSelected(index, wordInfo);
                }
                // Redraws so onDraw moves the selection box to the new token.
                invalidate();
            }
        };
    }

    /**
     * 得到每个单词的位置和单词的实际值
     * 调用这个方法的前提是，应该先设置了text
     * @return 每个单词的信息：开始位置、结束位置、索引和单词
     */
    private List<WordInfo> getWordPos() {
        // Rebuilds tokens from the text field, so that field must be set first, as setText does.
        // Each token's index is its regex order; answerList records are then copied onto the token
        // named by the number before the first colon, with their state. Example: a record
        // "5:IB:a||4:IA:a" lands on token 5 only.
        List<String> words = splitWords();
        List<WordInfo> postions = new ArrayList<>();
        int preEndIndex = 0;
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            // Searching from the previous token's end keeps a repeated word such as "the" bound to
            // its own occurrence rather than the first in the text.
            int startIndex = text.toString().indexOf(word, preEndIndex);

            // 存储当前单词的开始位置和结束位置（不包含结束位置）
            // 记录当前单词的结束位置
            preEndIndex = startIndex + word.length();
            WordInfo wordInfo = new WordInfo();
            wordInfo.setStartIndex(startIndex);
            wordInfo.setEndIndex(preEndIndex);
            wordInfo.setIndex(i);
            wordInfo.setWord(word);
            postions.add(wordInfo);
        }
        //如果存在答案，则重新组合答案到所有单词列表中
        if (answerList != null && answerList.size() > 0) {
            // The null check covers a setText call made before the constructor body has created
            // the list, which the TextView constructor can make.
            for (WordInfo wordInfo : answerList) {
                String testWord = wordInfo.getTestWord();
                if (!TextUtils.isEmpty(testWord)) {
                    String[] testWords = testWord.split(":");
                    // The leading number must be a valid index into the freshly built token list;
                    // a non-numeric prefix makes parseInt throw.
                    WordInfo w = postions.get(Integer.parseInt(testWords[0]));
                    w.setTestWord(testWord);
                    //0:错误答案，1:正确答案
                    w.setState(wordInfo.getState());
                }
            }
        }
        return postions;
    }

    /**
     * 更新答案集合。答案按照划取的先后进行存储
     * @param wordInfo 划取的单词信息
     */
    private void updateAnswer(WordInfo wordInfo) {
        //首先查询之前的有没有修改过
        int idx = findAnswerIndex(selectedIndex);
        // Looks the old record up by selectedIndex, not by wordInfo's own index, so it must run
        // while the edited token is selected, as markDeleted and setAnswerWord ensure. Removing
        // the first match before adding replaces it and moves the edited record to the end.
        if (idx != -1) {
            answerList.remove(idx);
        }
        answerList.add(wordInfo);
    }

    /**
     * 绘制选中背景盒子
     * @param canvas 画布
     * @param rect 单词起始信息
     * @param text 单词文本
     */
    private void drawSelectionBox(Canvas canvas, Rect rect, String text, float startX, float endX) {
        // Fills a rounded box behind one token in the current selectBackColor, which onDraw swaps
        // per token to tint correct and wrong answers. It spans the line top to one text height
        // (font bottom minus top) below it, grown by borderWidth on both sides and shifted by the
        // top padding, because Layout coordinates exclude the view's padding.
        int top = rect.top;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(selectBackColor);
        paint.setStyle(Paint.Style.FILL);
        TextPaint textPaint = getPaint();
        float textWidth = textPaint.measureText(text); // 测量文本宽度
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawRoundRect(
                new RectF(
                        startX + boxInset, top - borderWidth + getPaddingTop(),
                        endX + getPaddingLeft() + getPaddingRight() - boxInset,
                        top + metrics.bottom - metrics.top + borderWidth + getPaddingTop()
                ),
                AppUtils.dpToPx(5), AppUtils.dpToPx(5), paint
        );
    }

    /**
     * 获取当前位置的行矩形范围
     * @param startIndex 位置
     * @return 矩形范围
     */
    private Rect getLineBounds(int startIndex) {
        // Returns the line's bounds in Layout coordinates; getLayout can be null before layout, so
        // this is only used from onDraw.
        Layout layout = getLayout();
        Rect rect = new Rect();
        int line = layout.getLineForOffset(startIndex); // 获取所在的行数
        layout.getLineBounds(line, rect);
        return rect;
    }

    /**
     * 找到指定的单词在所有单词中的索引
     * @param wordInfo 单词
     * @return 首次出现的索引
     */
    private int findWordIndex(WordInfo wordInfo) {
        // Needs both offsets and the text to match; a null or empty word never matches, so a
        // failed selection read returns -1.
        int endIndex = wordInfo.getEndIndex();
        int startIndex = wordInfo.getStartIndex();
        String word = wordInfo.getWord();
        for (int i = 0; i < wordPositions.size(); i++) {
            WordInfo w = wordPositions.get(i);
            if (endIndex == w.getEndIndex() && startIndex == w.getStartIndex()) {
                if (!TextUtils.isEmpty(word)) {
                    if (word.equals(w.getWord())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 返回单词列表
     * @return 单词列表
     */
    private List<String> splitWords() {
        // Reads the text field, the plain text passed to setText before spans were added.
        if (TextUtils.isEmpty(text.toString())) {
            return new ArrayList<String>();
        }

        List<String> words = new ArrayList<String>();
        // 使用正则表达式来匹配英文单词和连字符连接的单词
        String regex = "(\\w+-\\w+|\\w+)|(,)|(\\.)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // 将找到的单词（包括连字符连接的单词）添加到列表中
            words.add(matcher.group(0));
        }
        return words;
    }

    /**
     * 标记为插入前
     */
    public void markInsertBefore() {
        // Only writes the "index:IB" prefix; nothing enters answerList until setAnswerWord
        // supplies content, and onDraw draws nothing for it yet because its branch needs a third
        // field.
        if (selectedIndex == -1) {
            return;
        }
        WordInfo wordInfo = wordPositions.get(selectedIndex);
        wordInfo.setTestWord(selectedIndex + ":IB");
    }

    /**
     * 标记为插入后
     */
    public void markInsertAfter() {
        // Same as markInsertBefore with IA; setAnswerWord later pairs it with an IB record on the
        // next token.
        if (selectedIndex == -1) {
            return;
        }
        WordInfo wordInfo = wordPositions.get(selectedIndex);
        wordInfo.setTestWord(selectedIndex + ":IA");
    }

    /**
     * 获取最终完整的操作记录
     * @return 操作集合
     */
    public List<String> getExecuteList() {
        // Builds the submission list from answerList in commit order. A delete record is always
        // kept; any other op needs a non-empty third field. Example: "7:U:" splits with limit -1
        // into [7, U, ""] and is dropped, while "7:U:went" is kept. A record with an empty op is
        // kept too.
        List<String> result = new ArrayList<>();
        for (WordInfo answer : answerList) {
            String test = answer.getTestWord();
            if (!TextUtils.isEmpty(test)) {
                // split without a limit drops trailing empty strings, so "3:D:" gives [3, D] here;
                // the -1 limit below keeps them so an empty content field is seen.
                String op = test.split(":")[1];
                if (!TextUtils.isEmpty(op)) {
                    //删除特殊处理
                    if (!"D".equals(op)) {
                        //如果是在选中位置新建了可编辑框但是添加内容为空的话，则不需要提交给服务器
                        String[] parts = test.split(":", -1);
                        String nc = parts.length > 2 ? parts[2] : "";
                        if (!TextUtils.isEmpty(nc)) {
                            result.add(test);
                        }
                    } else {
                        result.add(test);
                    }
                } else {
                    result.add(test);
                }

            }
        }
        return result;
    }

    /**
     * 返回选中的索引值
     * @return 选中的索引
     */
    public int getSelectIndex() {
        return selectedIndex;
    }

    /**
     * 删除，并标记为删除线
     */
    public void markDeleted() {
        // Unlike the other mark methods this commits at once: the "index:D:" record goes into
        // answerList and the redraw adds a strike line.
        if (selectedIndex == -1) {
            return;
        }
        WordInfo wordInfo = wordPositions.get(selectedIndex);
        wordInfo.setTestWord(selectedIndex + ":D:");
        updateAnswer(wordInfo);
        invalidate();
    }

    /**
     * 查找某个位置的元素在列表中的索引
     * @param selectedIndex 元素位置
     * @return 索引
     */
    public int findAnswerIndex(int selectedIndex) {
        // Matches the record's own index, which is the token index or, for loaded records, the
        // number before the first colon; returns the first match or -1.
        for (int i = 0; i < answerList.size(); i++) {
            WordInfo w1 = answerList.get(i);
            if (w1.getIndex() == selectedIndex) {
                return i;
            }
        }
        return -1;
    }

    public boolean isWordClickable() {
        return wordClickable;
    }

    /**
     * 执行完相应的操作之后，清除划取的效果
     */
    public void clearSelection() {
        // Drops the selected token's committed record and forgets the selection. The token's
        // testWord is cleared only when answerList has entries; with an empty list a prefix left
        // by a mark method stays on the token.
        if (selectedIndex != -1) {
            //移除答案列表
            if (answerList.size() > 0) {
                int idx = findAnswerIndex(selectedIndex);
                if (idx != -1) {
                    answerList.remove(idx);
                }
                //清除掉补充的内容
                WordInfo wordInfo = wordPositions.get(selectedIndex);
                wordInfo.setTestWord("");
            }
            //清除选中记录
            selectedIndex = -1;
            invalidate();
        }
    }

    /**
     * Paints overlays after the normal text so they sit on top. Per token it picks colours from
     * state, boxes the selected token, then draws by the record's op: U puts a content box centred
     * below the word and underlines it, IB and IA draw an upward caret at the word's start or end
     * with a box beneath, and D strikes the word through.
     */
    @Override
    public void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        super.onDraw(canvas); // 先绘制原始文本

        int startIndex, endIndex; // 字符串的开始和结束索引
        int idx;
        //线条画笔
        Paint strokePaint = new Paint();
        // Both paints are reset to the default colours at the top of each token so a previous
        // token's state does not carry over.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(AppUtils.dpToPx(1));
        strokePaint.setColor(lineColor);
        //文句画笔
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // selectBackColor is overwritten per token because drawSelectionBox reads the field; this
        // base copy restores it each iteration and after the loop.
        int baseBackColor = selectBackColor;
        for (int i = 0; i < wordPositions.size(); i++) {
            WordInfo wordInfo = wordPositions.get(i);
            String testWord = wordInfo.getTestWord();
            String word = wordInfo.getWord();//原单词内容
            int state = wordInfo.getState();
            idx = wordInfo.getIndex();

            //开始坐标
            float startX = 0;
            //结束坐标
            float endX = 0;
            startIndex = wordInfo.getStartIndex();
            endIndex = wordInfo.getEndIndex();
            //开始的那个矩形范围
            Rect bounds = getLineBounds(startIndex);
            //修改状态
            strokePaint.setColor(lineColor);
            textPaint.setColor(textColor);
            selectBackColor = baseBackColor;
            // State 0 tints wrong, 1 correct; any other value keeps the defaults.
            if (state == 0) {
                //错误
                strokePaint.setColor(wrongLineColor);
                textPaint.setColor(wrongTextColor);
                selectBackColor = wrongBackColor;
            } else if (state == 1) {
                //正确
                strokePaint.setColor(correctLineColor);
                textPaint.setColor(correctTextColor);
                selectBackColor = correctBackColor;
            }

            //获取单词的左上角和右下角坐标
            Layout layout = getLayout();
            // The start uses the primary edge at the first offset and the end the secondary edge
            // at the exclusive end offset, both without the view's padding.
            startX = layout.getPrimaryHorizontal(startIndex); // 获取包含字符左边缘的x坐标
            endX = layout.getSecondaryHorizontal(endIndex); // 获取结束字符右边缘的x坐标

            // The selected token gets its box just below; the op branches skip theirs for it so
            // the translucent fill is not painted twice.
            Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();

            //最左边界
            int left = bounds.left;
            //最上边界
            int top = bounds.top;
            //最右边界
            int right = bounds.right;

            //填充背景色
            if (wordInfo.getIndex() == selectedIndex) {
                //绘制选择背景
                drawSelectionBox(canvas, bounds, word, startX, endX);
            }

            // Unmarked tokens have a null or empty testWord and draw nothing more.
            if (!TextUtils.isEmpty(testWord)) {
                if (testWord.contains("||")) {
                    // Only the first half of a paired insert record is drawn, so "5:IB:a||4:IA:a"
                    // shows as an IB box on token 5.
                    testWord = testWord.trim().split("\\|\\|")[0]; //剔除插入前后内容
                }
                String[] st = testWord.split(":");

                // U and both insert ops need the content field, so a bare prefix right after a
                // mark call draws nothing; D needs none.
                if ("U".equals(st[1]) && st.length > 2) {
                    //处理划取并补充
                    String content = st[2];

                    //绘制选择背景
                    if (selectedIndex != idx) {
                        drawSelectionBox(canvas, bounds, word, startX, endX);
                    }
                    //绘制补充的内容
                    String a1 = TextUtils.ellipsize(
                            content, textPaint,
                            AppUtils.getDimensionPixelSize(R.dimen.x160),
                            TextUtils.TruncateAt.END
                    ).toString();
                    // a1 is the content cut with an ellipsis to the x160 dimension; its measured
                    // width sizes the box.
                    int oltt = (int) textPaint.measureText(a1, 0, a1.length());
                    // Example with startX 100, endX 160, text width 40, boxHorizontalPadding 6 and
                    // no padding: half word width 30, box left 116 and right 168, so the box is
                    // text width plus two paddings wide.
                    float oltt4 = (endX - startX) / 2;
                    //这里将两处单词间距除以2获取到单词中间的位置，然后文本左边位置为单词中间坐标向左偏移实际宽度一半
                    float oltt2 = startX - (oltt / 2f) + oltt4 + boxHorizontalPadding + getPaddingLeft() / 2f;
                    float oltt3 = oltt4 + (oltt / 2f) + boxHorizontalPadding * 2 + startX + boxHorizontalPadding + getPaddingRight() / 2f;
                    // The box starts one text height plus boxPadding below the line top and is one
                    // text height plus two paddings tall.
                    float otop1 = top + (fontMetrics.bottom - fontMetrics.top) + boxPadding + getPaddingTop();
                    float otop2 = otop1 + boxHorizontalPadding * 2 + (fontMetrics.bottom - fontMetrics.top);
                    // Overflow slides the box without shrinking it: past the line's left it starts
                    // at left, past the right it ends at right. When both edges overflow the left
                    // rule wins.
                    RectF rectF = new RectF();
                    //超出单词长度的话，居中显示，并自动扩展
                    if (oltt2 >= left && oltt3 <= right) {
                        rectF.left = oltt2;
                        rectF.right = oltt3;
                        rectF.top = otop1;
                        rectF.bottom = otop2;
                    } else if (oltt2 < left) {
                        //左边第一个会超界
                        rectF.left = left;
                        rectF.right = (oltt3 + left - oltt2);
                        rectF.top = otop1;
                        rectF.bottom = otop2;
                    } else if (oltt3 > right) {
                        //右边最后一个会超界
                        float rx = right - (oltt3 - oltt2);
                        rectF.left = rx;
                        rectF.right = right;
                        rectF.top = otop1;
                        rectF.bottom = otop2;
                    }
                    canvas.drawRoundRect(
                            rectF, AppUtils.dpToPx(5),
                            AppUtils.dpToPx(5), strokePaint
                    );
                    // The baseline sits boxHorizontalPadding above the box bottom, raised by half
                    // of ascent plus descent; with bottom 200, padding 6, ascent -28 and descent 7
                    // it lands at 183.5.
                    canvas.drawText(a1, rectF.left + boxHorizontalPadding, rectF.bottom - boxHorizontalPadding + (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                    // The underline spans the word less boxInset at each end, one text height
                    // below the line top.
                    float xc = startX + boxInset;
                    float x2c = endX + getPaddingRight() + getPaddingLeft() - boxInset;
                    canvas.drawLine(
                            xc, top + (fontMetrics.bottom - fontMetrics.top) + getPaddingTop(),
                            x2c, top + (fontMetrics.bottom - fontMetrics.top) + getPaddingTop(),
                            strokePaint
                    );
                } else if ("IB".equals(st[1]) && st.length > 2) {
                    //插入前
                    String content = st[2];
                    //绘制选择背景
                    if (selectedIndex != idx) {
                        drawSelectionBox(canvas, bounds, word, startX, endX);
                    }
                    //绘制补充的内容
                    String a1 = TextUtils.ellipsize(
                            content, textPaint,
                            AppUtils.getDimensionPixelSize(R.dimen.x160),
                            TextUtils.TruncateAt.END
                    ).toString();
                    int aw = (int) textPaint.measureText(a1, 0, a1.length());
                    // oltt2 is the caret tip, arrowSize left of the word start; oltt3 and oltt4
                    // centre a box of text width plus two paddings on that tip.
                    float oltt2 = startX - arrowSize + getPaddingLeft();
                    float oltt3 = oltt2 - aw / 2f - boxHorizontalPadding;
                    // The tip sits boxPadding above the text's bottom and the caret base arrowSize
                    // lower; the box begins boxPadding below the base. The two strokes below meet
                    // at the tip and spread arrowSize each way, forming an upward caret.
                    float otop1 = top + (fontMetrics.bottom - fontMetrics.top) - boxPadding + getPaddingTop();
                    float otop2 = otop1 + arrowSize;
                    float otop3 = otop2 + (fontMetrics.bottom - fontMetrics.top) + boxHorizontalPadding * 2 + boxPadding;
                    float otop4 = otop2 + boxPadding;
                    float oltt4 = oltt3 + aw + boxHorizontalPadding * 2;
                    //三角形
                    canvas.drawLine(
                            oltt2,
                            otop1,
                            oltt2 - arrowSize,
                            otop2,
                            strokePaint
                    );
                    canvas.drawLine(
                            oltt2,
                            otop1,
                            oltt2 + arrowSize,
                            otop2,
                            strokePaint
                    );
                    //span文本矩形范围
                    RectF rectF = new RectF();
                    //超出单词长度的话，居中显示，并自动扩展
                    if (oltt3 >= left && oltt4 <= right) {
                        // In this branch a left overflow moves the box to start at the caret tip
                        // rather than the line's left edge, while a right overflow pins it to the
                        // line's right edge.
                        rectF.left = oltt3;
                        rectF.right = oltt4;
                        rectF.top = otop4;
                        rectF.bottom = otop3;
                    } else if (oltt3 < left) {
                        //左边第一个会超界
                        rectF.left = oltt2;
                        rectF.right = (oltt4 + oltt2 - oltt3);
                        rectF.top = otop4;
                        rectF.bottom = otop3;
                    } else if (oltt4 > right) {
                        //右边最后一个会超界
                        float rx = right - (oltt4 - oltt3);
                        rectF.left = rx;
                        rectF.right = right;
                        rectF.top = otop4;
                        rectF.bottom = otop3;
                    }
                    canvas.drawRoundRect(
                            rectF, AppUtils.dpToPx(5),
                            AppUtils.dpToPx(5), strokePaint
                    );
                    canvas.drawText(a1, rectF.left + boxHorizontalPadding, rectF.bottom - boxHorizontalPadding + (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                } else if ("IA".equals(st[1]) && st.length > 2) {
                    //插入后
                    String content = st[2];
                    //绘制选择背景
                    if (selectedIndex != idx) {
                        drawSelectionBox(canvas, bounds, word, startX, endX);
                    }
                    //绘制补充的内容
                    String a1 = TextUtils.ellipsize(content, textPaint, content.length() * paint.getTextSize(), TextUtils.TruncateAt.END).toString();
                    // Here the ellipsize width is content length times the view's text size rather
                    // than the fixed dimension, so the limit grows with the content.
                    int aw = (int) textPaint.measureText(a1, 0, a1.length());
                    // The caret tip sits arrowSize right of the word's end edge, with the box
                    // centred on it.
                    float oltt2 = endX + arrowSize + getPaddingRight();
                    float oltt3 = oltt2 - aw / 2f - boxHorizontalPadding;
                    float otop1 = top + (fontMetrics.bottom - fontMetrics.top) - boxPadding + getPaddingTop();
                    float otop2 = otop1 + arrowSize;
                    float otop3 = otop2 + (fontMetrics.bottom - fontMetrics.top) + 2 * boxHorizontalPadding + boxPadding;
                    float otop4 = otop2 + boxPadding;
                    float oltt4 = oltt3 + aw + boxHorizontalPadding * 2;
                    //三角形
                    canvas.drawLine(
                            oltt2,
                            otop1,
                            oltt2 - arrowSize,
                            otop2,
                            strokePaint
                    );
                    canvas.drawLine(
                            oltt2,
                            otop1,
                            oltt2 + arrowSize,
                            otop2,
                            strokePaint
                    );
                    //span文本矩形范围
                    RectF rectF = new RectF();
                    //超出单词长度的话，居中显示，并自动扩展
                    if (oltt3 >= left && oltt4 <= right) {
                        // Here a left overflow moves the box to the line's left edge, while a
                        // right overflow ends the box at the caret tip rather than the line's
                        // right edge.
                        rectF.left = oltt3;
                        rectF.right = oltt4;
                        rectF.top = otop4;
                        rectF.bottom = otop3;
                    } else if (oltt3 < left) {
                        //左边第一个会超界
                        rectF.left = left;
                        rectF.right = (oltt4 + left - oltt3);
                        rectF.top = otop4;
                        rectF.bottom = otop3;
                    } else if (oltt4 > right) {
                        //右边最后一个会超界
                        float rx = oltt2 - (oltt4 - oltt3);
                        rectF.left = rx;
                        rectF.right = oltt2;
                        rectF.top = otop4;
                        rectF.bottom = otop3;
                    }
                    canvas.drawRoundRect(
                            rectF, AppUtils.dpToPx(5),
                            AppUtils.dpToPx(5), strokePaint
                    );
                    canvas.drawText(a1, rectF.left + boxHorizontalPadding, rectF.bottom - boxHorizontalPadding + (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                } else if ("D".equals(st[1])) {
                    //绘制选择背景
                    if (selectedIndex != idx) {
                        // The strike line that follows runs half a text height below the line top,
                        // extended boxPadding past each end of the word.
                        drawSelectionBox(canvas, bounds, word, startX, endX);
                    }
                    //绘制删除线
                    canvas.drawLine(
                            startX + getPaddingLeft() - boxPadding, top + (fontMetrics.bottom - fontMetrics.top) / 2f + getPaddingTop(),
                            endX + getPaddingRight() + boxPadding, top + (fontMetrics.bottom - fontMetrics.top) / 2f + getPaddingTop(),
                            strokePaint
                    );
                }
            }
        }
        // Restoring here makes the next frame's base start from the default rather than the last
        // token's tint.
        selectBackColor = baseBackColor;
    }

    /**
     * Tests for an exact whole entry, treating both "," and "||" as separators, so either
     * alternative of a paired record counts. Example: hasEntry("3:D:,5:IB:a||4:IA:a", "4:IA:a") is
     * true, while "4:IA" is false.
     */
    public static boolean hasEntry(String list, String entry) {
        for (String item : list.split(",|\\|\\|")) {
            if (item.equals(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载答题记录，把正确答案中未出现在记录里的项追加进去，并标记出在正确答案中出现的项
     * @param text 答题记录字符串
     * @param sign 正确答案字符串
     */
    public void loadAnswers(String text, String sign) {
        // Both strings are comma-separated records; a key entry may hold alternatives joined by
        // "||". A key entry that no record matches by any alternative is appended, using its first
        // alternative only, then every record becomes an answerList entry. Call it before setText,
        // since only getWordPos copies these onto tokens.
        String[] signs = sign.split(",");
        StringBuilder nonSelectWords = new StringBuilder();
        for (String s : signs) {
            if (!TextUtils.isEmpty(s)) {
                if (s.contains("||")) {
                    String[] s1 = s.split("\\|\\|");
                    // compose becomes true if any alternative already appears among the records.
                    boolean compose = false;
                    for (String s2 : s1) {
                        if (!TextUtils.isEmpty(s2) && hasEntry(text, s2)) {
                            compose = true;
                        }
                    }
                    if (!compose) {
                        //追加到记录之后
                        nonSelectWords.append(s1[0]).append(",");
                    }
                } else if (!hasEntry(text, s)) {
                    //追加到记录之后
                    nonSelectWords.append(s).append(",");
                }
            }
        }
        // Example: records "2:D:" and key "2:D:,5:U:went" give "2:D:,5:U:went". An empty record
        // string gives a leading comma, whose empty entry the loop below skips.
        if (nonSelectWords.length() > 0) {
            //去除最后一个逗号
            nonSelectWords.deleteCharAt(nonSelectWords.length() - 1);
            text += ",".concat(nonSelectWords.toString());
        }
        List<String> signWords = Arrays.asList(text.split(","));
        for (String testWord : signWords) {
            if (!TextUtils.isEmpty(testWord)) {
                WordInfo wordInfo = new WordInfo();
                wordInfo.setTestWord(testWord);
                // The index is the number before the first colon; a non-numeric prefix makes
                // parseInt throw.
                wordInfo.setIndex(Integer.parseInt(testWord.split(":")[0]));
                // State 0 means the entry is not in the key and 1 means it is. Matching is by
                // whole entry, so appended key entries always come out as 1.
                wordInfo.setState(0);
                // For a paired record, one alternative found in the key marks it correct.
                if (testWord.contains("||")) {
                    String[] words = testWord.split("\\|\\|");
                    boolean compose = false;
                    for (String word : words) {
                        if (hasEntry(sign, word)) {
                            compose = true;
                        }
                    }
                    if (compose) {
                        wordInfo.setState(1);//标记为正确答案
                    }
                } else {
                    if (hasEntry(sign, testWord)) {
                        wordInfo.setState(1);//标记为正确答案
                    }
                }
                answerList.add(wordInfo);
            }
        }
    }

    /**
     * 划取选中单词
     */
    public void markUnderlined() {
        // Like the insert marks, this writes only the prefix; setAnswerWord adds the content and
        // commits it.
        if (selectedIndex == -1) {
            return;
        }
        WordInfo wordInfo = wordPositions.get(selectedIndex);
        wordInfo.setTestWord(selectedIndex + ":U");
    }

    /**
     * 划取后填充文本内容
     * @param content 输入的内容
     */
    public void setAnswerWord(String content) {
        // Appends content to the prefix a mark method left on the selected token, so one must have
        // run first. An insert gets its twin on the neighbour: token 5 marked IB with "the"
        // becomes "5:IB:the||4:IA:the", inserting before 5 being inserting after 4; IA on 5 pairs
        // with "6:IB:the". Other prefixes get ":content", so "7:U" becomes "7:U:went". The record
        // is then committed and drawn.
        if (selectedIndex == -1) {
            return;
        }
        WordInfo wordInfo = wordPositions.get(selectedIndex);
        String test = wordInfo.getTestWord();
        if (test.contains(":IB")) {
            wordInfo.setTestWord(test.concat(":" + content)
                    .concat("||").concat(String.valueOf(wordInfo.getIndex() - 1)).concat(":IA").concat(":").concat(content));
        } else if (test.contains(":IA")) {
            wordInfo.setTestWord(test.concat(":" + content)
                    .concat("||").concat(String.valueOf(wordInfo.getIndex() + 1)).concat(":IB").concat(":").concat(content));
        } else {
            wordInfo.setTestWord(wordInfo.getTestWord().concat(":" + content));
        }
        updateAnswer(wordInfo);
        invalidate();
    }

    private int defaultPadding;
    private int boxPadding;
    private int boxHorizontalPadding;
    private int arrowSize;
    private int borderWidth;

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        super.setCustomSelectionActionModeCallback(actionModeCallback);
    }

    public void setOnWordClickListener(OptionSelectListener listener) {
        this.wordClickListener = listener;
    }

    /**
     * Sets the default box colour; onDraw takes it as the base at the start of each frame.
     */
    public void setSelectTextBackColor(int selectBackColor) {
        this.selectBackColor = selectBackColor;
    }

    /**
     * Takes a colour resource id and resolves it through the context's resources.
     */
    public void setSelectTextBackColorRes(int selectBackColor) {
        this.selectBackColor = getContext().getResources().getColor(selectBackColor);
    }

    /**
     * 填充学生答题
     * @param selectWord 学生答题信息
     */
    public void setTestWord(WordInfo selectWord) {
        // Writes a record onto the token at the given index without touching answerList, so
        // getExecuteList returns it only if that token object is already in the list. The index
        // must be a valid token index.
        int position = selectWord.getIndex();
        WordInfo w = wordPositions.get(position);
        w.setTestWord(selectWord.getTestWord());
        invalidate();
    }

    /**
     * Every text change rebuilds the tokens, so marks on old tokens are lost except records held
     * in answerList, which getWordPos restores. The movement method lets the ClickableSpans
     * receive taps, and the last super call swaps the plain text for the span-carrying copy.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        this.text = text; // 更新成员变量中的文本
        spannableText = new SpannableString(this.text);
        bufferType = type; // 更新缓冲类型
        setMovementMethod(LinkMovementMethod.getInstance());
        //单词的范围位置
        wordPositions = getWordPos();
        // Spans are added only when wordClickable is true at this call.
        if (wordClickable) {
            for (int i = 0; i < wordPositions.size(); i++) {
                WordInfo wordInfo = wordPositions.get(i);
                spannableText.setSpan(getClickableSpan(), wordInfo.getStartIndex(), wordInfo.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(spannableText, type); // 重新设置文本，应用新的样式
    }

    /**
     * Takes effect at the next setText.
     */
    public void setWordClickable(boolean wordClickable) {
        this.wordClickable = wordClickable;
    }
}
