/*
 * Presenter that fetches course, part, special and question-list data through CourseApi and passes
 * the parsed results to a CourseView. Each public load method gives the model a StringCallback
 * whose onCacheSuccess and onSuccess both call the same private handler, so cached and live bodies
 * are processed alike. A handler parses a BaseInfo envelope, checks its code against successCode,
 * and decodes data or dataArr into typed objects. Most handlers parse inside ObservableTask and
 * switch back with runOnUiThread before touching the view. partSign chooses between a flat list
 * and grouping by question type or by level. Two further methods read a cached answered record
 * from shared preferences to pick the tab to select.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.JsonUtils
import app.util.SharedPrefsUtils
import app.answer.remote.CourseApi
import app.answer.store.AnswerKeys
import app.listen.view.CourseView
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.CacheData
import com.wh.listen.fullmarks.data.CourseInfo
import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.PartInfo
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.QuestionType
import com.wh.listen.fullmarks.data.SpecialData

class FullMarksPresenter(context: AppCompatActivity?) : BaseActivityPresenter<CourseView>(context) {

    /**
     * Every fetch goes through this field, so if it is set to null each load method silently does
     * nothing.
     */
    var model: CourseApi? = CourseApi()

    /**
     * Runs directly on the thread that invokes the callback, without ObservableTask, unlike the
     * other handlers.
     */
    private fun handleCourseInfo(data: String?) {
        val info = JsonUtils.fromJson(data, BaseInfo::class.java)
        // Only a body whose code equals successCode is parsed into CourseInfo. Any other code
        // shows the server's msg, and a body that cannot be parsed shows the network prompt.
        if (info?.code == successCode) {
            // Course info is decoded from the single-object data field, while the list handlers
            // decode dataArr.
            val courseInfo = JsonUtils.fromJson(info.data, CourseInfo::class.java)
            view?.showCourse(courseInfo)
        } else {
            view?.onResult(info?.msg ?: AppUtils.getString(R.string.NoNetWorkPrompt))
        }
    }

    /**
     * Parses the part list inside ObservableTask and hands the PartInfo list to the view on the UI
     * thread. A non-success code shows the server's msg instead.
     */
    private fun handlePartInfo(data: String?) {
        ObservableTask.execute({
            val info = JsonUtils.fromJson(data, BaseInfo::class.java)
            if (info.code == successCode) {
                val partInfoList = JsonUtils.fromJsonArray(info.dataArr, PartInfo::class.java)
                activity?.runOnUiThread {
                    view?.showParts(partInfoList)
                }
            } else {
                activity.runOnUiThread {
                    view?.onResult(info.msg)
                }
            }
            true
        }, object : BaseObserver<Boolean>() {
            override fun onNext(t: Boolean) {
                super.onNext(t)
                if (!t) {
                    view?.onResult(AppUtils.getString(R.string.NoNetWorkPrompt))
                }
            }
        }, activity)
    }

    /**
     * The result is routed by partSign: 1 shows the list as is, 2 shows it as a detail with
     * position, specialID and specialTitle passed through unchanged, and 3 or 4 group it by level.
     * Any other partSign parses the body but shows nothing.
     */
    private fun loadQuestionList(
        position: Int?,
        data: String?,
        partSign: Int?,
        specialID: String?,
        specialTitle: String?,
        questionTypeList: ArrayList<QuestionType>? = null,
        levelList: ArrayList<Level>? = null
    ) {
        ObservableTask.execute({
            // The raw body is written to a log file and to stdout before parsing, so a body that
            // later fails to parse is still recorded.
            AppUtils.logToFile("QuestionListData.txt", data)
            println(data)
            val info = JsonUtils.fromJson(data, BaseInfo::class.java)

            if (info.code == successCode) {
                val questionList = JsonUtils.fromJsonArray(info.dataArr, QuestionData::class.java)
                when (partSign) {
                    1 -> {
                        activity.runOnUiThread {
                            view?.showSpecialQuestions(questionList)
                        }
                    }

                    2 -> {
                        activity.runOnUiThread {
                            view?.showSpecialDetail(position, specialID, specialTitle, questionList)
                        }
                    }

                    3, 4 -> {
                        //按level分组，没有level的题放在"0"中
                        val map = mutableMapOf<String, ArrayList<QuestionData>>()
                        if (levelList != null && levelList.size > 0) {
                            levelList.forEach {
                                map[it.level?.toString()!!] = ArrayList()
                            }
                        } else {
                            map["0"] = ArrayList()
                        }
                        // A question is added only when its key already exists. With levels 1 and
                        // 2, a question whose qLevel is "3" is dropped. A question with an empty
                        // qLevel is also dropped, because no "0" key exists when levelList has
                        // entries.
                        questionList.forEach {
                            val qLevel = it.qLevel
                            if (qLevel.isNullOrEmpty()) {
                                map["0"]?.add(it)
                            } else {
                                map[qLevel]?.add(it)
                            }
                        }
                        activity.runOnUiThread {
                            view?.showSpecialMap(map)
                        }
                    }
                }
            } else {
                activity.runOnUiThread {
                    view?.onResult(info.msg)
                }
            }
            true
        }, object : BaseObserver<Boolean>() {
            // Shows the network prompt whenever the observer reports an error from this task.
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult(AppUtils.getString(R.string.NoNetWorkPrompt))
            }
        }, activity)
    }

    /**
     * Parses SpecialData and routes it by partSign. 1 shows the flat list. 2 groups the entries by
     * questionType. 3 or 4 group them by level. Both grouped forms use maps whose keys are
     * pre-created from the passed lists.
     */
    private fun handleSpecialData(
        data: String?,
        partSign: Int?,
        questionTypeList: ArrayList<QuestionType>? = null,
        levelList: ArrayList<Level>? = null
    ) {
        ObservableTask.execute({
            val info = JsonUtils.fromJson(data, BaseInfo::class.java)
            if (info.code == successCode) {
                val specialList = JsonUtils.fromJsonArray(info.dataArr, SpecialData::class.java)
                when (partSign) {
                    1 -> {
                        activity.runOnUiThread {
                            view?.showSpecials(specialList)
                        }
                    }

                    2 -> {
                        //按题型分组
                        val map = mutableMapOf<String, ArrayList<SpecialData>>()
                        // When questionTypeList is null or empty, no keys are created, so every
                        // special is skipped and the view receives an empty map.
                        if (questionTypeList != null && questionTypeList.size > 0) {
                            questionTypeList.forEach {
                                map[it.type!!] = ArrayList()
                            }
                        }
                        specialList.forEach {
                            // Specials whose questionType is not among the pre-created keys are
                            // left out. For example, types "A" and "B" do not collect a special of
                            // type "C".
                            map[it.questionType]?.add(it)
                        }
                        activity.runOnUiThread {
                            view?.showSpecialGroups(map)
                        }
                    }

                    3, 4 -> {
                        //按level分组
                        val map = mutableMapOf<String, ArrayList<SpecialData>>()
                        if (levelList != null && levelList.size > 0) {
                            levelList.forEach {
                                map[it.level?.toString()!!] = ArrayList()
                            }
                        }
                        specialList.forEach {
                            // The key is the string form of the special's level, so level 2
                            // becomes "2" and matches the key built from Level.level 2. A null
                            // level becomes "null", which is never a key.
                            map["${it.level}"]?.add(it)
                        }
                        activity.runOnUiThread {
                            view?.showSpecialGroups(map)
                        }
                    }
                }
            } else {
                activity.runOnUiThread {
                    view?.onResult(info.msg)
                }
            }
            true
        }, object : BaseObserver<Boolean>() {
            override fun onNext(t: Boolean) {
                super.onNext(t)
                if (!t) {
                    view?.onResult(AppUtils.getString(R.string.NoNetWorkPrompt))
                }
            }
        }, activity)
    }

    /**
     * Only token, partID, partSign, specialID, bookCode, uCode and deviceToken are sent. position,
     * specialTitle and both lists are held in the callback and passed to loadQuestionList for
     * routing and grouping.
     */
    fun loadQuestionListFromNetwork(
        position: Int?,
        uCode: String?,
        deviceToken: String?,
        partID: Int?,
        partSign: Int?,
        specialID: String?,
        specialTitle: String?,
        bookCode: String?,
        questionTypeList: ArrayList<QuestionType>? = null,
        levelList: ArrayList<Level>? = null
    ) {
        model?.fetchQuestionList(
            token,
            partID,
            partSign,
            specialID,
            bookCode,
            uCode,
            deviceToken,
            object : StringCallback() {
                override fun onCacheSuccess(response: Response<String>?) {
                    super.onCacheSuccess(response)
                    loadQuestionList(position, response?.body(), partSign, specialID, specialTitle, questionTypeList, levelList)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.onResult(AppUtils.getString(R.string.NoNetWorkPrompt))
                }

                override fun onSuccess(response: Response<String>?) {
                    loadQuestionList(position, response?.body(), partSign, specialID, specialTitle, questionTypeList, levelList)
                }
            })
    }


    /**
     * 加载Tab
     * partID
     * questionTypeList    先按缓存的题型查找Tab位置
     * levelList           找不到时再按缓存的level查找
     */
    fun loadQuestionTypeTab(partID: Int?, questionTypeList: ArrayList<QuestionType>?, levelList: ArrayList<Level>?) {
        // Every missing step yields tab 0: no cached string, an unparseable cache, an empty
        // cacheDataList, or no entry for partID. Otherwise the first entry with a matching partID
        // supplies the questionType and level to search for.
        ObservableTask.execute({
            val cacheStr = SharedPrefsUtils.getStringPreference(AnswerKeys.fullMarksKey, AnswerKeys.partCellAnsweredKey)
            if (cacheStr.isNullOrEmpty()) {
                return@execute 0
            }
            val data = JsonUtils.fromJson(cacheStr, CacheData::class.java) ?: return@execute 0
            if (data.cacheDataList == null || data.cacheDataList!!.size <= 0) {
                return@execute 0
            } else {
                val partCellCache = data.cacheDataList?.firstOrNull { partID == it.partID } ?: return@execute 0
                var tabIndex = 0
                var isExit = false
                // return@forEachIndexed only skips the rest of the current element, so the loop
                // keeps running. isExit keeps the first match. For example, types X, Y, Z with a
                // cached questionType of Y give tabIndex 1.
                questionTypeList?.forEachIndexed { index, questionType ->
                    if (!isExit && questionType.type == partCellCache.questionType) {
                        tabIndex = index
                        isExit = true
                        return@forEachIndexed
                    }
                }

                // The level list is searched only when no question type matched, and its index is
                // used as the tab in the same way.
                if (!isExit && levelList != null) {
                    levelList.forEachIndexed { index, level ->
                        if (!isExit && level.level == partCellCache.level) {
                            tabIndex = index
                            isExit = true
                            return@forEachIndexed
                        }
                    }
                }
                // If neither list matches, the result is tab 0, the same as having no cache.
                if (!isExit) return@execute 0
                tabIndex
            }
        }, object : BaseObserver<Int>() {
            override fun onNext(tabIndex: Int) {
                super.onNext(tabIndex)
                view?.selectTab(tabIndex)
            }
        }, activity)
    }

    /**
     * 加载题型Tab
     */
    fun loadSpecialCell(partID: Int?, questionType: String?, leve: Int?) {
        // Unlike loadQuestionTypeTab, this returns the cached questionCell itself rather than an
        // index into a list. For a cached entry {partID 5, questionType "A", level 2, questionCell
        // 3}, calling (5, null, 2) gives 3, while (5, null, 0) gives 0.
        ObservableTask.execute({
            val cacheStr = SharedPrefsUtils.getStringPreference(AnswerKeys.fullMarksKey, AnswerKeys.partCellAnsweredKey)
            if (cacheStr.isNullOrEmpty()) {
                return@execute 0
            }
            val data = JsonUtils.fromJson(cacheStr, CacheData::class.java) ?: return@execute 0
            if (data.cacheDataList == null || data.cacheDataList!!.size <= 0) {
                return@execute 0
            } else {
                val partCellCache = data.cacheDataList?.firstOrNull { partID == it.partID } ?: return@execute 0
                // A non-empty matching questionType is checked first. The level check runs only
                // for a positive leve, so 0 or null never matches a cached level.
                if (!questionType.isNullOrEmpty() && questionType == partCellCache.questionType) {
                    return@execute partCellCache.questionCell!!
                }
                if (leve != null && leve > 0 && leve == partCellCache.level) {
                    return@execute partCellCache.questionCell!!
                }
                return@execute 0
            }
        }, object : BaseObserver<Int>() {
            override fun onNext(tabIndex: Int) {
                super.onNext(tabIndex)
                view?.selectTab(tabIndex)
            }
        }, activity)
    }

    /**
     * Fetches course info by bookCode and bookCate. A failed request shows the network prompt, and
     * any received body goes to handleCourseInfo.
     */
    fun loadCourseInfo(uCode: String?, deviceToken: String?, bookCode: String?, bookCate: String?) {
        model?.fetchCourseInfo(
            token,
            bookCode,
            bookCate,
            uCode,
            deviceToken,
            object : StringCallback() {
                override fun onCacheSuccess(response: Response<String>?) {
                    super.onCacheSuccess(response)
                    handleCourseInfo(response?.body())
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.onResult(AppUtils.getString(R.string.NoNetWorkPrompt))
                }

                override fun onSuccess(response: Response<String>?) {
                    response?.body()
                    handleCourseInfo(response?.body())
                }
            })
    }

    /**
     * Fetches the part list for bookCode. Both the cached and the live body go through
     * handlePartInfo, and a request error shows the network prompt.
     */
    fun loadPartInfo(uCode: String?, deviceToken: String?, bookCode: String?) {
        model?.fetchPartInfo(token, bookCode, uCode, deviceToken, object : StringCallback() {
            override fun onCacheSuccess(response: Response<String>?) {
                super.onCacheSuccess(response)
                handlePartInfo(response?.body())
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.onResult(AppUtils.getString(R.string.NoNetWorkPrompt))
            }

            override fun onSuccess(response: Response<String>?) {
                handlePartInfo(response?.body())
            }
        })
    }


    /**
     * The two lists are not sent with the request. They only supply the group keys that
     * handleSpecialData uses when partSign is 2, 3 or 4.
     */
    fun loadSpecialData(uCode: String?, deviceToken: String?, partID: Int?, partSign: Int?, bookCode: String?, questionTypeList: ArrayList<QuestionType>? = null, levelList: ArrayList<Level>? = null) {
        model?.fetchSpecialData(
            token,
            partID,
            partSign,
            bookCode,
            uCode,
            deviceToken,
            object : StringCallback() {
                override fun onCacheSuccess(response: Response<String>?) {
                    super.onCacheSuccess(response)
                    handleSpecialData(response?.body(), partSign, questionTypeList, levelList)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.onResult(AppUtils.getString(R.string.NoNetWorkPrompt))
                }

                override fun onSuccess(response: Response<String>?) {
                    handleSpecialData(response?.body(), partSign, questionTypeList, levelList)
                }
            })
    }

}
