/*
 * Holds a course, its parts and its specials as LiveData. All three start with no value, so
 * observers get data only after something sets or posts it.
 */
package app.listen.viewmodel2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.wh.listen.fullmarks.data.CourseInfo
import com.wh.listen.fullmarks.data.PartInfo
import com.wh.listen.fullmarks.data.SpecialData

class CourseViewModel : ViewModel() {
    val course: MutableLiveData<CourseInfo> = MutableLiveData()

    val parts: MutableLiveData<List<PartInfo>> = MutableLiveData()

    val specials: MutableLiveData<List<SpecialData>> = MutableLiveData()
}
