/*
 * A modal prompt with two actions, search and close, that reports the choice to an optional
 * Lifecycle2 listener and then dismisses itself. createDialog builds the centred, title-less
 * window from the prompt layout, bindViews routes both action views to this fragment's onClick,
 * and setupViews installs a key listener on the dialog created earlier. Because outside touches
 * and key presses are both ignored, the two action views are the only way to close it.
 */
package app.homework.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.common.widget.listener.Lifecycle2;
import app.ui.dialog.AppDialogFragment;

import com.wh.eng100.teacher.hw.R;

public class HomeworkPromptDialog extends AppDialogFragment {

    private LinearLayout closeLayout;
    private LinearLayout searchLayout;


    /**
     * Search maps to onStart and close maps to onStop; when this is null, a click only dismisses
     * the dialog.
     */
    private Lifecycle2 actionListener;



    @Override
    public void initPresenters() {

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // swallow all key events so the dialog cannot be dismissed with the back key
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void bindViews(Dialog dialog) {
        searchLayout = dialog.findViewById(R.id.llSearchHomework);

        closeLayout = dialog.findViewById(R.id.llActionClose);


        searchLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);



    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        // An empty ColorDrawable has colour 0, which gives the window a transparent background
        // behind the layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_homework_prompt);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.Dialog_Bottom_Animator;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);


        return dialog;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llSearchHomework) {
            if (actionListener!=null){
                actionListener.onStart();
            }

        } else if (id == R.id.llActionClose) {
            if (actionListener!=null){
                actionListener.onStop();
            }

        }
        // Runs for every click, including views other than the two actions.
        dismiss();
    }


    public void setOnActionEventListener(Lifecycle2 listener) {
        actionListener = listener;
    }


}
