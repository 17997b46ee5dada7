/*
 * A single-line edit field that hides the normal text and draws a fixed number of boxes, one
 * character per box. Each box has a background that marks the next slot to fill, a centered
 * character and a bottom line colored by whether the box is filled. Attributes are read once in
 * the constructor and the paints are built from them; the setters update both the field and its
 * paint, then ask for a redraw. The view listens to its own text to trim input past the box count
 * and to tell a listener about changes and completion. onMeasure splits the width into equal item
 * widths, and onDraw lays the boxes out from those widths.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatEditText;

import com.gardavio.eng100.word.R;

import androidx.core.content.ContextCompat;

public class WordInputEditView extends AppCompatEditText implements TextWatcher {

    /**
     * 默认验证码的个数
     */
    private int figures;
    /**
     * 每个验证码之间的间隙
     */
    private int verCodeMargin;
    /**
     * 默认底部线条选中的颜色
     */
    private int bottomLineSelectedColor;
    /**
     * 默认底部线条未选中的颜色
     */
    private int bottomLineNormalColor;
    /**
     * 默认底部线条的高度
     */
    private float bottomLineHeight;
    /**
     * 默认选中背景色
     */
    private int selectedBackgroundColor;


    private Paint selectedBoxPaint;
    private Paint boxPaint;

    /**
     * Character count, read again from the text in every watcher callback and in onDraw. It is
     * also the index of the box drawn with the selected background.
     */
    private int inputLength = 0;
    /**
     * Set only in onMeasure, so it is zero until the first measure. It includes the horizontal
     * padding, which onDraw subtracts.
     */
    private int itemWidth = 0;

    private Paint selectedLinePaint;
    private Paint normalLinePaint;
    /**
     * 监听文字变化的监听接口
     */
    private VerificationCodeChangedListener listener;
    /**
     * Indices whose characters are drawn in textPositionColor. An empty array means none;
     * isHighlighted also treats null as none.
     */
    private int[] highlightPositions = new int[0];
    /**
     * Zero is a fully transparent ARGB color until setHighlight supplies one.
     */
    private int textPositionColor = 0;
    /**
     * onTextChanged runs twice for each edit, as this view's own watcher and as TextView's hook;
     * set after the first run so the listener hears of the edit once.
     */
    private boolean inputChangeSent;

    public WordInputEditView(Context context) {
        this(context, null);
    }

    public WordInputEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordInputEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
        // Transparent so that only the boxes painted in onDraw are visible.
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        initPaints();
        setFocusableInTouchMode(true);
        // The view watches its own text; together with TextView's own onTextChanged hook this is
        // why inputChangeSent exists.
        super.addTextChangedListener(this);
    }

    private int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    private int resolveColor(@ColorRes int colorResId) {
        return ContextCompat.getColor(getContext(), colorResId);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    /**
     * 获取自定义属性
     */
    private void initAttributes(AttributeSet attributeSet) {
        // 获取自定义属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.wordInputEditView);
        // Four boxes unless the layout sets figures.
        figures = typedArray.getInteger(R.styleable.wordInputEditView_figures, 4);
        verCodeMargin = (int) typedArray.getDimension(R.styleable.wordInputEditView_verCodeMargin, 0);
        // The fallback is the text color at the moment the attributes are read.
        bottomLineSelectedColor = typedArray.getColor(R.styleable.wordInputEditView_bottomLineSelectedColor, getCurrentTextColor());
        bottomLineNormalColor = typedArray.getColor(R.styleable.wordInputEditView_bottomLineNormalColor, resolveColor(android.R.color.darker_gray));
        bottomLineHeight = typedArray.getDimension(R.styleable.wordInputEditView_bottomLineHeight, dipToPx(5));
        selectedBackgroundColor = typedArray.getColor(R.styleable.wordInputEditView_selectedBackgroundColor, resolveColor(android.R.color.darker_gray));

        typedArray.recycle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        selectedBoxPaint = new Paint();
        selectedBoxPaint.setColor(selectedBackgroundColor);

        boxPaint = new Paint();
        // Unselected boxes are filled with a transparent color, so they show nothing.
        boxPaint.setColor(resolveColor(android.R.color.transparent));

        selectedLinePaint = new Paint();
        normalLinePaint = new Paint();
        selectedLinePaint.setColor(bottomLineSelectedColor);
        normalLinePaint.setColor(bottomLineNormalColor);
        // The line thickness equals bottomLineHeight; onDraw places each line's center half that
        // height above the box bottom.
        selectedLinePaint.setStrokeWidth(bottomLineHeight);
        normalLinePaint.setStrokeWidth(bottomLineHeight);
    }

    private boolean isHighlighted(final int position) {
        if (highlightPositions != null && highlightPositions.length > 0) {
            for (int pos : highlightPositions) {
                if (pos == position) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        inputLength = getText().length();
        postInvalidate();
        // Exactly full fires onComplete. Longer input has its tail deleted; that deletion is
        // itself an edit and runs the watcher callbacks again. For example, with 4 boxes, pasting
        // "abcdef" gives length 6, delete(4, 6) leaves "abcd", and the nested pass sees length 4.
        if (getText().length() == figures) {
            if (null != listener) {
                listener.onComplete(getText());
            }
        } else if (getText().length() > figures) {
            getText().delete(figures, getText().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        inputLength = getText().length();
        // Cleared before each edit so the next onTextChanged can notify the listener once.
        inputChangeSent = false;
        postInvalidate();
    }

    public void setHighlight(final int[] positions, @ColorInt final int textColor) {
        // The array is kept as given, so later changes by the caller show up on the next draw.
        highlightPositions = positions;
        this.textPositionColor = textColor;
        postInvalidate();
    }

    @ColorInt
    public int getTextPositionColor() {
        return textPositionColor;
    }

    public void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show even though the request did not come from an
        // explicit user action on the keyboard.
        imm.showSoftInput(WordInputEditView.this, InputMethodManager.SHOW_FORCED);
    }

    /**
     * super.onDraw is not called, so EditText's own text rendering is replaced by the boxes drawn
     * here.
     */
    @Override
    public void onDraw(Canvas canvas) {
        inputLength = getText().length();

        String verCode = getText().toString();
        // With a width of 1080, a margin of 20, 4 figures and no padding, itemWidth is 255 and box
        // i starts at 275 * i.
        int boxWidth = itemWidth - getPaddingLeft() - getPaddingRight(); //每个格子的宽度
        int boxHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom(); //每个格子的高度
        float baseLineOffset, textCenterX;


        // 绘制每个格子的背景
        for (int i = 0; i < figures; i++) {
            canvas.save();
            int borderLeft = (boxWidth * i) + (verCodeMargin * i);
            int borderRight = borderLeft + boxWidth;
            // Only the first empty box is highlighted. Once all boxes are filled, inputLength
            // equals figures and no box gets the selected background.
            if (i == inputLength) {
                canvas.drawRect(borderLeft, 0, borderRight, boxHeight, selectedBoxPaint);
            } else {
                canvas.drawRect(borderLeft, 0, borderRight, boxHeight, boxPaint);
            }
            canvas.restore();
        }

        // 绘制每个格子里的文字
        for(int i = 0; i < verCode.length(); i++) {
            canvas.save();
            textCenterX = (boxWidth * i) + (verCodeMargin * i) + (boxWidth / 2);
            // This is the view's own TextPaint, so the alignment and color set here remain on it
            // after drawing.
            TextPaint paint = getPaint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(isHighlighted(i) ? getTextPositionColor() : getCurrentTextColor());
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centers the glyph's font box vertically; fm.top is negative. With boxHeight 100, top
            // -40 and bottom 10, the baseline is 65, so the text spans 25 to 75.
            baseLineOffset = (boxHeight - fm.bottom + fm.top) / 2 - fm.top;
            canvas.drawText(String.valueOf(verCode.charAt(i)), textCenterX, baseLineOffset, paint);
            canvas.restore();
        }

        // 绘制底部指示线条
        for (int i = 0; i < figures; i++) {
            canvas.save();
            int x1;
            float y1;
            int x2;
            float y2;
            // Placing the line's center half a stroke above boxHeight puts the line's bottom edge
            // on boxHeight.
            y1 = y2 = boxHeight - bottomLineHeight / 2f;
            x1 = (boxWidth * i) + (verCodeMargin * i);
            x2 = x1 + boxWidth;
            // Filled boxes get the selected line color and empty ones the normal color.
            if (i < inputLength) {
                canvas.drawLine(x1, y1, x2, y2, selectedLinePaint);
            } else {
                canvas.drawLine(x1, y1, x2, y2, normalLinePaint);
            }
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int heightSize;
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Any mode other than EXACTLY, AT_MOST included, takes the full screen width instead of
        // the parent's size.
        if (parentWidthMode != MeasureSpec.EXACTLY) {
            widthSize = getScreenWidth(getContext());
        }

        // Subtracts the figures - 1 gaps, then divides the rest evenly; integer division drops the
        // remainder.
        itemWidth = (widthSize - (verCodeMargin * (figures - 1))) / figures;

        int parentHeighMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A non-exact height makes each item square, as tall as itemWidth.
        heightSize = parentHeighMode != MeasureSpec.EXACTLY ? itemWidth : heightSize;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        inputLength = getText().length();
        postInvalidate();
        if (listener != null && !inputChangeSent) {
            inputChangeSent = true;
            listener.onInputChanged(getText(), start, lengthBefore, lengthAfter);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Focuses, moves the caret to the end and opens the keyboard. Returning false on
            // ACTION_DOWN means the rest of the gesture is not delivered to this view.
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                setSelection(getText().length());
                showKeyboard(getContext());
                return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置底部线条高度
     */
    public void setBottomLineHeight(int bottomLineHeight) {
        // The new height moves each line's vertical position on the next draw as well as changing
        // the stroke width.
        this.bottomLineHeight = bottomLineHeight;
        selectedLinePaint.setStrokeWidth(bottomLineHeight);
        normalLinePaint.setStrokeWidth(bottomLineHeight);
        postInvalidate();
    }

    /**
     * 设置底部线条颜色
     */
    public void setBottomNormalColor(@ColorRes int bottomLineNormalColor) {
        // Takes a color resource id, not a color int, and resolves it through the context.
        this.bottomLineNormalColor = resolveColor(bottomLineNormalColor);
        normalLinePaint.setColor(this.bottomLineNormalColor);
        postInvalidate();
    }

    /**
     * 设置底部选中的颜色
     */
    public void setBottomSelectedColor(@ColorRes int bottomLineSelectedColor) {
        this.bottomLineSelectedColor = resolveColor(bottomLineSelectedColor);
        selectedLinePaint.setColor(this.bottomLineSelectedColor);
        postInvalidate();
    }

    /**
     * 很重要，取消光标
     */
    @Override
    public final void setCursorVisible(boolean visible) {
        // The argument is ignored, so the cursor is always hidden; final keeps subclasses from
        // changing this.
        super.setCursorVisible(false);
    }

    /**
     * 设置验证码的个数
     */
    public void setFigures(int figures) {
        // This only redraws, so itemWidth keeps its value from the last onMeasure until the view
        // is measured again.
        this.figures = figures;
        postInvalidate();
    }

    /**
     * 设置监听
     */
    public void setOnVerificationCodeChangedListener(
            VerificationCodeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置选中的背景色
     */
    public void setSelectedBackgroundColor(@ColorRes int colorResId) {
        selectedBackgroundColor = resolveColor(colorResId);
        selectedBoxPaint.setColor(selectedBackgroundColor);
        postInvalidate();
    }

    /**
     * 每个验证码格子之间的间隙
     */
    public void setVerCodeMargin(int verCodeMargin) {
        // As with setFigures, box widths stay as last measured until the next measure pass.
        this.verCodeMargin = verCodeMargin;
        postInvalidate();
    }

    /**
     * 监听验证码的变化接口
     */
    public interface VerificationCodeChangedListener {

        /**
         * 验证码完成的时候回调
         */
        void onComplete(CharSequence code);

        /**
         * 验证码变化的时候回调
         */
        void onInputChanged(CharSequence text, int start,
                            int lengthBefore, int lengthAfter);
    }
}
