/*
 * Hosts the question test layout and sets the window to keep the soft keyboard hidden whenever it
 * gains focus, so it does not open on entry.
 */
package com.wh.tlbfb.qv.question

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.wh.tlbfb.qv.R

class QuestionTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_question_test)
    }
}
