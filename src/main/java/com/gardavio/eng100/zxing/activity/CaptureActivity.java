package com.gardavio.eng100.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gardavio.eng100.zxing.bean.CaptureEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the QR scanner module (no camera decoder in this build): the code text is typed
 * in, and on "done" it is posted as a type-1 CaptureEvent and the page closes.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener((v, actionId, event) -> {
            EventBus.getDefault().post(new CaptureEvent(1, v.getText().toString()));
            finish();
            return true;
        });
        setContentView(input);
    }
}
