package app.ui.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.gardavio.eng100.word.R;

/**
 * Shows the in-layout letter keyboard and types its keys into the input.
 */
public class KeyboardHelper implements KeyboardView.OnKeyboardActionListener {

    private final KeyboardView keyboardView;
    private final EditText input;

    public KeyboardHelper(KeyboardView keyboardView, Activity activity, EditText input) {
        this.keyboardView = keyboardView;
        this.input = input;
        keyboardView.setKeyboard(new Keyboard(activity, R.xml.keyboard_letters_word));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void show() {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable text = input.getText();
        int start = input.getSelectionStart();
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (text != null && text.length() > 0 && start > 0) {
                text.delete(start - 1, start);
            }
        } else if (text != null) {
            text.insert(Math.max(start, 0), Character.toString((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
