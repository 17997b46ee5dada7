/*
 * Centered dialog for writing a note of up to 300 characters and passing it back to the caller.
 * The caller supplies the listener in the constructor and may preset initialNote and position
 * before initViews runs. The edit box is prefilled, a counter shows the length out of 300, and a
 * text watcher trims input past the limit. Saving hands the position and text to the listener
 * without closing the dialog; cancelling hides the keyboard and dismisses.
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
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.word.R;

import app.mvp.presenter.base.AbstractPresenter;
import app.ui.dialog.AppPresenterActivity;
import app.util.KeyboardUtils;
import app.util.ToastUtil;

/**
 * 描述:笔记提交框<br>
 */
public class NotesDialog extends AppPresenterActivity {

    private EditText notesEdit;
    private RoundTextView cancelButton, promptButton;
    private TextView limitText;
    private OnNoteSaveListener listener;
    /**
     * Held for the caller through its getter and setter; this class only stores it.
     */
    private String note;
    /**
     * Passed back unchanged in onNoteSaved so the caller can tell which item the note belongs to.
     */
    private int position;
    /**
     * Read only in initViews, so it must be set before the views are built.
     */
    private String initialNote;

    public void setInitialNote(String initialNote) {
        this.initialNote = initialNote;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public interface OnNoteSaveListener {
        void onNoteSaved(int position, String content);
    }

    public NotesDialog(Context context, OnNoteSaveListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public AbstractPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_word_notes;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        // A back press cancels, but outside taps do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);
        notesEdit = findViewById(R.id.editNotes);
        cancelButton = findViewById(R.id.btnCancel);
        limitText = findViewById(R.id.tvLimitText);
        promptButton = findViewById(R.id.btnPrompt);
        cancelButton.setOnClickListener(this);
        promptButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(initialNote)) {
            notesEdit.setText(initialNote);
            // Puts the caret at the end of the prefilled text, e.g. position 12 for a 12-character
            // note.
            notesEdit.setSelection(initialNote.length());
        }
        // Counter shows the current length over the fixed limit, e.g. "12/300" for that note.
        limitText.setText(notesEdit.getText().length() + "/" + 300);
        notesEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence tempChar;
            private int selectionEnd;
            private int selectionStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text so afterTextChanged can compare its length with the limit.
                tempChar = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                limitText.setText(s.length() + "/" + 300);
                selectionStart = notesEdit.getSelectionStart();
                selectionEnd = notesEdit.getSelectionEnd();
                // Past 300, the character just before the caret is removed: typing a 301st
                // character with the caret at 301 deletes range 300 to 301, leaving 300.
                if (tempChar.length() > 300) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // The delete ran this watcher again, so selectionEnd is already the caret
                    // after the deletion.
                    int tempSelection = selectionEnd;
                    notesEdit.setText(s);
                    notesEdit.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both buttons hide the keyboard first.
        if (id == R.id.btnCancel) {
            if(notesEdit != null) {
                KeyboardUtils.hideKeyboard(getContext(), notesEdit);
            }
            dismiss();
        } else if (id == R.id.btnPrompt) {
            if(notesEdit != null) {
                KeyboardUtils.hideKeyboard(getContext(), notesEdit);
            }
            String content = notesEdit.getText().toString();
            // Empty text only shows a toast and leaves the dialog open.
            if(TextUtils.isEmpty(content)) {
                ToastUtil.showSingleToast("请输入笔记内容！");
                return;
            }
            // The dialog stays open after saving; closing it is left to the listener.
            listener.onNoteSaved(position, content);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also hides the keyboard when the dialog stops, not only on the button paths.
        if(notesEdit != null) {
            KeyboardUtils.hideKeyboard(getContext(), notesEdit);
        }
    }
}
