/*
 * Shared LiveData state for an exercise screen. It holds the selected tab and title, the book,
 * user and device identifiers, and the chosen course and part by name and code. It also holds the
 * question types and levels, plus the specials and questions both as flat lists and as maps keyed
 * by string. Every field starts with no value until something sets or posts it.
 */
package app.listen.viewmodel2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.QuestionType
import com.wh.listen.fullmarks.data.SpecialData

class ExerciseViewModel : ViewModel() {

    val tabIndex: MutableLiveData<Int> = MutableLiveData()

    val title: MutableLiveData<String> = MutableLiveData()

    val bookCode: MutableLiveData<String> = MutableLiveData()
    val userCode: MutableLiveData<String> = MutableLiveData()
    val deviceToken: MutableLiveData<String> = MutableLiveData()

    /**
     * This field and levels are typed as ArrayList, unlike the other list fields, so observers
     * receive a mutable list type.
     */
    val questionTypes: MutableLiveData<ArrayList<QuestionType>> = MutableLiveData()

    val levels: MutableLiveData<ArrayList<Level>> = MutableLiveData()

    val courseName: MutableLiveData<String> = MutableLiveData()
    val courseCode: MutableLiveData<String> = MutableLiveData()

    val partName: MutableLiveData<String> = MutableLiveData()
    val partCode: MutableLiveData<String> = MutableLiveData()

    val questionCount: MutableLiveData<Int> = MutableLiveData()

    val specials: MutableLiveData<List<SpecialData>> = MutableLiveData()
    val questions: MutableLiveData<List<QuestionData>> = MutableLiveData()

    val specialMap: MutableLiveData<Map<String, List<SpecialData>>> = MutableLiveData()

    val questionMap: MutableLiveData<Map<String, List<QuestionData>>> = MutableLiveData()
}
