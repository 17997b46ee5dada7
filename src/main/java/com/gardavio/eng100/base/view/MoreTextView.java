/*
 * TextView helper that shortens long text and adds a clickable suffix to switch between the short
 * and full forms. setExpandableText lays the text out with findLineBreak and picks a cut point. It
 * then builds both SpannableStrings and links them with ExpandSpan and CollapseSpan, each holding
 * the other string, so a toggle only swaps text. The attribute constructor runs this on the view's
 * own text.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MoreTextView extends AppCompatTextView {

    /**
     * 根据给定内容找出需要截断的位置
     *
     * @param textView
     *            textView，用来实际计算字符串绘制长度
     * @param text
     *            文本内容
     * @param width
     *            允许的最大宽度
     * @param maxLine
     *            允许的最大行数
     * @return 第 maxLine 行开头之前的位置；行数未超出时返回 -1
     */
    private int findLineBreak(TextView textView, String text, int width, int maxLine) {
        TextPaint paintText = textView.getPaint();
        StaticLayout layout = new StaticLayout(text, paintText, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        if (layout.getLineCount() > maxLine) {
            int lineEnd = layout.getLineStart(maxLine);
            return lineEnd - 1;
        } else {
            return -1;
        }
    }

    /**
     * 给指定 TextView 设置内容，以便内容需要扩展或者收缩
     *
     * @param fullText
     *            所有的内容
     * @param maxLength
     *            显示出来的最长长度
     * @param textView
     *            需要填充的 TextView
     * @param clickListener
     *            展开或收起后重新设置到 TextView 上的点击监听
     */
    public void setExpandableText(final String fullText, final int maxLength,
                                  final TextView textView, final OnClickListener clickListener) {
        long t = System.currentTimeMillis();
        if (textView == null) {
            return;
        }
        // 判断 value 需不需要截断
        int startIndex;
        int width = textView.getWidth();
        if (width == 0) {
            // Width is 0 before layout, and then the text is measured as if it were 1000 px wide.
            width = 1000;
        }
        startIndex = findLineBreak(textView, fullText, width, 20);
        // When the text fits in 20 lines and in maxLength characters, it is set plain, with no
        // spans and no movement method.
        if (startIndex < 0 && fullText.length() <= maxLength) {
            // 如果小于 0 且小于最大长度，则不用截取！
            textView.setText(fullText);
            return;
        }
        // LinkMovementMethod sends taps to the ClickableSpans; without it the suffix would not
        // respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The cut is the earlier of the 20-line break and maxLength, or maxLength when the text
        // fits in 20 lines but is too long.
        if (startIndex > maxLength || startIndex < 0) {
            startIndex = maxLength;
        }

        String shortTips = fullText.substring(0, startIndex);
        // A cut on a newline keeps everything before it. Otherwise 12 more characters are dropped
        // once the cut passes 12. For example, 300 characters in 8 lines with maxLength 140 cut at
        // 140 and keep 128.
        if (fullText.charAt(startIndex) == '\n') {
            shortTips = fullText.substring(0, startIndex);
        } else {
            if (startIndex > 12) {
                shortTips = fullText.substring(0, startIndex - 12);
            }
        }
        int position = shortTips.length();
        String expandableContentShort = shortTips + "...全文";
        final SpannableString expandContentShort = new SpannableString(expandableContentShort);
        String expandableContentFull = fullText + "...收起";
        final SpannableString expandContentFull = new SpannableString(expandableContentFull);
        // Each span covers only the suffix, from the end of the kept text to the end of its
        // string.
        expandContentFull.setSpan(new CollapseSpan(this, textView, expandContentShort, clickListener),
                fullText.length(), expandableContentFull.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        expandContentShort.setSpan(new ExpandSpan(this, textView, expandContentFull, clickListener),
                position, expandableContentShort.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(expandContentShort);
        t = System.currentTimeMillis() - t;
    }

    public MoreTextView(final Context context) {
        super(context, null);
    }

    public MoreTextView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        // The view has no width yet, so this first pass measures at 1000 px. The no-op listener is
        // non-null, so after each toggle the restore task sets it on this view.
        setExpandableText(this.getText().toString(), 140, this, new OnClickListener() {

            @Override
            public void onClick(final View v) {
            }
        });
    }
}
