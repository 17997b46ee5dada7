/*
 * Shows a centred agreement prompt whose title and HTML content come from the "Title" and
 * "Content" arguments. Taps on its two buttons go to a Lifecycle2 listener: the no button calls
 * onStop and the yes button calls onStart. Links in the content are rebuilt as UrlClickSpan spans
 * in the app's main colour, and tapping one opens LoadWebActivity with the link's URL and its
 * visible text as the title. The dialog swallows every key event and ignores outside touches, and
 * nothing in this class dismisses it, so closing is up to the listener or caller.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;

import app.common.html.HtmlLinkStyler;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;

public class AgreementDialog extends AppDialogFragment {
    public TextView titleView;
    public TextView contentView;
    public TextView noButton;
    public TextView yesButton;

    private Lifecycle2 listener;

    public AgreementDialog() {
    }

    /**
     * Replaces each URLSpan in the view's text with a clickable UrlClickSpan plus a colour span
     * over the same range. For example, "Read the Privacy Policy" with a URLSpan over characters 9
     * to 23 gets both new spans over 9 to 23. Text that is not Spannable keeps its content, and
     * only the movement method is set.
     */
    public static void linkifyUrls(final Context context, TextView textView) {
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan instances added
        // below.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) text;

            URLSpan[] urlspans = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The copy keeps the characters but loses every span, including the original URLSpans
            // and any styling from Html.fromHtml. Offsets are therefore read from the original
            // spannable, which has the same text and so the same positions.
            ssb.clearSpans();

            for (URLSpan urlspan : urlspans) {
                UrlClickSpan us = new UrlClickSpan(urlspan.getURL(), context);
                // EXCLUSIVE_INCLUSIVE lets the click range grow over text later inserted at its
                // end, while the colour span below does not grow.
                ssb.setSpan(us, spannable.getSpanStart(urlspan), spannable.getSpanEnd(urlspan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.app_main_color)), spannable.getSpanStart(urlspan), spannable.getSpanEnd(urlspan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(ssb);
        }
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // Runs from onActivityCreated, after onCreateDialog has called bindViews, so the view
        // fields are already set. Without arguments the layout's own text stays.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("Title");
            String content = arguments.getString("Content");

            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (!TextUtils.isEmpty(content)) {
                // Content is parsed as HTML so its anchor tags become URLSpans, which linkifyUrls
                // then swaps for in-app link spans.
                contentView.setText(Html.fromHtml(content, null, new HtmlLinkStyler(getContext(), contentView.getTextColors())));
                linkifyUrls(getContext(), contentView);
            }
        }

        // Returning true consumes every key, the back key included, so the back key cannot close
        // the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void bindViews(Dialog dialog) {
        titleView = dialog.findViewById(R.id.tvDialogTitle);
        contentView = dialog.findViewById(R.id.tvDialogContent);
        noButton = dialog.findViewById(R.id.tvActionNo);
        yesButton = dialog.findViewById(R.id.tvActionYes);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }


    public Dialog createDialog() {
        // The dialog is built on the host activity stored by onAttach, so this must only run after
        // the fragment is attached.
        final Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_agreement_prompt);                                  //加载布局文件
        // Outside touches do not close the prompt, so one of the two buttons has to be used.
        dialog.setCanceledOnTouchOutside(false);

        window = dialog.getWindow();                                                          //获取window参数
        WindowManager.LayoutParams wl = window.getAttributes();                               //获得window窗口的属性
        wl.windowAnimations = R.style.Dialog_Bottom_Animator;
        wl.gravity = Gravity.CENTER;                                                          //dialog的位置
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        return dialog;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvActionNo) {
            if (listener != null) {
                listener.onStop();
            }
        } else if (id == R.id.tvActionYes) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    public void setOnActionEventListener(Lifecycle2 listener) {
        this.listener = listener;
    }

    /**
     * Link span that opens links inside the app rather than through the URLSpan default behaviour.
     */
    public static class UrlClickSpan extends ClickableSpan {
        private Context context;
        private String url;

        public UrlClickSpan(String url, Context context) {
            this.context = context;
            this.url = url;
        }


        @Override
        public void onClick(View widget) {
            TextView tv = (TextView) widget;
            // Uses the TextView's current selection as the page title. This relies on
            // LinkMovementMethod having selected the touched link's range, which makes the title
            // the link's visible text.
            String userPrivacy = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();

            // The context passed to linkifyUrls starts the activity, so it needs to be able to
            // start activities as it stands.
            Intent intent = new Intent(context, LoadWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", userPrivacy);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the underline is turned off; the colour comes from the separate
            // ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }
}
