/*
 * Runs a centered dialog in which the user picks one of eight problem categories and types a
 * description, then submits both to an OnCorrectMistakeListener. initViews sizes the window, looks
 * up the views, sends every click to onClick, and installs a watcher that holds the input to 200
 * characters and keeps a length counter. onClick keeps at most one category selected through
 * selectedIndex and selectedText, and recolors the buttons on each tap. On submit it checks the
 * category first and the text second. The keyboard is hidden on cancel, on submit and when the
 * dialog stops.
 */
package app.word.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.word.R;

import app.mvp.presenter.base.AbstractPresenter;
import app.ui.dialog.AppPresenterActivity;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtil;

public class CorrectMistakeDialog extends AppPresenterActivity {

    private EditText inputEdit;//输入框
    /**
     * Shows "typed/200" and is rewritten by the text watcher on every change to the input.
     */
    private TextView limitText;
    private TextView promptView;//错误提示
    private RoundTextView action1Button;//单词拼写按钮
    private RoundTextView action2Button;//发音音标按钮
    private RoundTextView action3Button;// 词性释义按钮
    private RoundTextView action4Button;//其他问题按钮
    /**
     * Buttons five to eight are recolored like the first four; their labels exist only as the
     * strings assigned in onClick, not as fields.
     */
    private RoundTextView action5Button;
    private RoundTextView action6Button;
    private RoundTextView action7Button;
    private RoundTextView action8Button;
    private RoundTextView cancelButton;//取消按钮
    private RoundTextView promptButton;//提交按钮
    /**
     * Label handed to the listener as the title, the chosen action's own.
     */
    private String selectedText = "";
    /**
     * Which category is chosen: -1 for none, otherwise 1 to 8, matching llAction1 to llAction8.
     * Submit refuses to call the listener while it is negative.
     */
    private int selectedIndex = -1;

    /**
     * Receives the submitted label and text. It is called without a null check, so it must be
     * non-null by the time submit is tapped.
     */
    private OnCorrectMistakeListener listener;

    /**
     * Keeps the listener that onClick calls once a submit passes both checks.
     */
    public CorrectMistakeDialog(Context context, OnCorrectMistakeListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Supplies the layout whose ids initViews looks up. Every id used there must exist in it, or
     * findViewById returns null and the calls that follow fail.
     */
    @Override
    public int getLayoutId() {
        return R.layout.dialog_correct_mistake;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        // The back key may close the dialog, but a tap outside it does nothing, so a stray touch
        // does not discard typed text.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // The window spans the full screen width, and its height fits the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // A ColorDrawable created without a color is transparent, so only the layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);
        inputEdit = findViewById(R.id.editCorrectMistake);
        promptView = findViewById(R.id.tvPrompt);

        LinearLayout actionRow1 = findViewById(R.id.llActionRow1);
        LinearLayout actionRow2 = findViewById(R.id.llActionRow2);
        LinearLayout action1Panel = findViewById(R.id.llAction1);
        limitText = findViewById(R.id.tvLimitText);
        LinearLayout action2Panel = findViewById(R.id.llAction2);
        LinearLayout action3Panel = findViewById(R.id.llAction3);
        LinearLayout action4Panel = findViewById(R.id.llAction4);
        LinearLayout action5Panel = findViewById(R.id.llAction5);
        LinearLayout action6Panel = findViewById(R.id.llAction6);
        LinearLayout action7Panel = findViewById(R.id.llAction7);
        LinearLayout action8Panel = findViewById(R.id.llAction8);

        action1Button = findViewById(R.id.tvAction1);
        action2Button = findViewById(R.id.tvAction2);
        action3Button = findViewById(R.id.tvAction3);
        action4Button = findViewById(R.id.tvAction4);
        action5Button = findViewById(R.id.tvAction5);
        action6Button = findViewById(R.id.tvAction6);
        action7Button = findViewById(R.id.tvAction7);
        action8Button = findViewById(R.id.tvAction8);
        cancelButton = findViewById(R.id.btnCancel);
        promptButton = findViewById(R.id.btnPrompt);
        cancelButton.setOnClickListener(this);
        promptButton.setOnClickListener(this);
        // Clicks are taken on the panels rather than on the button views. That is why onClick
        // matches the llAction ids, while the tvAction buttons are only recolored.
        action1Panel.setOnClickListener(this);
        action2Panel.setOnClickListener(this);
        action3Panel.setOnClickListener(this);
        action4Panel.setOnClickListener(this);
        action5Panel.setOnClickListener(this);
        action6Panel.setOnClickListener(this);
        action7Panel.setOnClickListener(this);
        action8Panel.setOnClickListener(this);

        // Character limit for the description; the initial counter text and the trimming in the
        // watcher both use it.
        final int maxLen = 200;
        limitText.setText(0 + "/" + maxLen);
        // After each change, refreshes the counter and trims the input back to maxLen.
        inputEdit.addTextChangedListener(new TextWatcher() {
            // onTextChanged sets currentText and afterTextChanged reads it, so it holds the text
            // after the change. The selection fields are only used within a single
            // afterTextChanged call.
            private CharSequence currentText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is written before any trimming. The delete and setText below fire
                // this watcher again, so the counter ends up showing the trimmed length.
                limitText.setText(s.length() + "/" + maxLen);
                selectionStart = inputEdit.getSelectionStart();
                selectionEnd = inputEdit.getSelectionEnd();
                // Over the limit, this removes the range from one character before the selection
                // start up to the selection end. Example: with 200 characters, typing one more at
                // the end gives length 201 and a cursor at 201. delete(200, 201) then drops the
                // new character, leaving 200, and the cursor is restored to 200.
                if (currentText.length() > maxLen) {
                    int cursor = selectionStart - 1;
                    s.delete(selectionStart - 1, selectionEnd);
                    inputEdit.setText(s);
                    // the text is shorter now, so keep the cursor inside it
                    inputEdit.setSelection(Math.min(cursor, inputEdit.length()));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every click; the branches below then act on the view id.
        super.onClick(view);
        int viewId = view.getId();
        // Each of the eight panel branches toggles its own category. Tapping the selected one
        // clears the choice; tapping any other selects it. In both cases the other seven buttons
        // are painted unselected, which keeps at most one highlighted.
        if (viewId == R.id.llAction1) {
            // Second tap on the same panel: back to no selection, with an empty label, so a later
            // submit shows the prompt again.
            if (selectedIndex == 1) {
                selectedIndex = -1;
                selectedText = "";
                action1Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
                action1Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            } else {
                // Selected look is a main-color background with white text. The fixed label set
                // below is what the listener receives as its title.
                action1Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
                action1Button.setTextColor(AppUtils.getColor(R.color.white));
                selectedIndex = 1;
                selectedText = "单词拼写";
                // Choosing any category hides the missing-category prompt that an earlier submit
                // may have shown.
                promptView.setVisibility(View.INVISIBLE);
            }
            // Resets the other seven buttons to the unselected colors, including whichever one was
            // selected before.
            action2Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
        } else if (viewId == R.id.llAction2) {
            if (selectedIndex == 2) {
                selectedIndex = -1;
                selectedText = "";
                action2Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
                action2Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 2;
                selectedText = "发音音标";
                action2Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
                action2Button.setTextColor(AppUtils.getColor(R.color.white));
                promptView.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
        } else if (viewId == R.id.llAction3) {
            if (selectedIndex == 3) {
                selectedIndex = -1;
                selectedText = "";
                action3Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
                action3Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 3;
                selectedText = "词性释义";
                action3Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
                action3Button.setTextColor(AppUtils.getColor(R.color.white));
                promptView.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
        } else if (viewId == R.id.llAction4) {
            if (selectedIndex == 4) {
                selectedIndex = -1;
                selectedText = "";
                action4Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
                action4Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 4;
                selectedText = "其他问题";
                action4Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
                action4Button.setTextColor(AppUtils.getColor(R.color.white));
                promptView.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
        } else if (viewId == R.id.llAction5) {
            if (selectedIndex == 5) {
                selectedIndex = -1;
                selectedText = "";
                action5Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
                action5Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 5;
                selectedText = "例句用法";
                action5Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
                action5Button.setTextColor(AppUtils.getColor(R.color.white));
                promptView.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
        } else if (viewId == R.id.llAction6) {
            if (selectedIndex == 6) {
                selectedIndex = -1;
                selectedText = "";
                action6Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
                action6Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 6;
                selectedText = "习惯搭配";
                action6Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
                action6Button.setTextColor(AppUtils.getColor(R.color.white));
                promptView.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
        } else if (viewId == R.id.llAction7) {
            if (selectedIndex == 7) {
                selectedIndex = -1;
                selectedText = "";
                action7Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
                action7Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 7;
                selectedText = "词义辨析";
                action7Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
                action7Button.setTextColor(AppUtils.getColor(R.color.white));
                promptView.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
        } else if (viewId == R.id.llAction8) {
            if (selectedIndex == 8) {
                selectedIndex = -1;
                selectedText = "";
                action8Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
                action8Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 8;
                selectedText = "考题";
                action8Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
                action8Button.setTextColor(AppUtils.getColor(R.color.white));
                promptView.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AppUtils.getColor(R.color.text_color_333));
        } else if (viewId == R.id.btnCancel) {
            if (inputEdit != null) {
                KeyboardUtils.hideKeyboard(getContext(), inputEdit);
            }
            dismiss();
        } else if (viewId == R.id.btnPrompt) {
            if (inputEdit != null) {
                KeyboardUtils.hideKeyboard(getContext(), inputEdit);
            }
            // The text is read before the checks, but it is used only once a category is chosen.
            String mistakeText = inputEdit.getText().toString();
            if (selectedIndex < 0) {
                promptView.setVisibility(View.VISIBLE);
            } else {
                promptView.setVisibility(View.INVISIBLE);
                // TextUtils.isEmpty rejects only null or an empty string, so text made only of
                // spaces is sent as typed.
                if (TextUtils.isEmpty(mistakeText)) {
                    ToastUtil.showToast("请输入错误信息！");
                    return;
                }
                // The dialog is not dismissed here; it stays open after the listener returns.
                listener.onConfirm(selectedText, mistakeText);
            }
        }
    }

    /**
     * Hides the keyboard whenever the dialog stops, which covers closes that bypass the cancel
     * button, such as the back key.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (inputEdit != null) {
            KeyboardUtils.hideKeyboard(getContext(), inputEdit);
        }
    }

    /**
     * No presenter is used; the dialog works only with its own views and the listener.
     */
    @Override
    public AbstractPresenter createPresenter() {
        return null;
    }

    /**
     * Called on a valid submit. title is the chosen category label, and message is the untrimmed,
     * non-empty text from the input.
     */
    public interface OnCorrectMistakeListener {
        void onConfirm(String title, String message);
    }
}
