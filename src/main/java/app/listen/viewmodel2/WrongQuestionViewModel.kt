/*
 * Holds one wrong question with its answer sheet as a QuestionPagerModel, its question entries,
 * and its answers and report kept as raw strings. Every field starts with no value until something
 * sets or posts it.
 */
package app.listen.viewmodel2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.exam.model.QuestionPagerModel
import app.exam.model.QuestionViewEntry
import com.wh.listen.fullmarks.data.WrongQuestion

class WrongQuestionViewModel : ViewModel() {

    val wrongQuestion: MutableLiveData<WrongQuestion> = MutableLiveData()

    val resultInfo: MutableLiveData<QuestionPagerModel> = MutableLiveData()

    val entries: MutableLiveData<List<QuestionViewEntry>> = MutableLiveData()

    val answerJson: MutableLiveData<String> = MutableLiveData()

    val reportJson: MutableLiveData<String> = MutableLiveData()
}
