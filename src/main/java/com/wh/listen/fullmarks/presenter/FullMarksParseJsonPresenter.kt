/*
 * Loads a question paper from the network or from a local record store, parses it into a
 * QuestionPagerModel and hands it to the view. readQuestionJson tries the network first when asked
 * to and when it is available, and falls back to getLocalQuestionData on failure.
 * getLocalQuestionData calls back into readQuestionJson once when the local copy is empty;
 * localFallbackTried limits that round trip, and parseJson clears the flag. saveCacheData keeps
 * the last position answered in each part in shared preferences and posts it on EventBus.
 * createQuestionExecuteOrder flattens a parsed model into an ordered playback list through
 * addQuestionExecuteOrders and addDingDongEntry.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.db.AnswerRecordDao
import app.answer.db.LocalRecordStore
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.TextFormatUtil
import app.util.FileUtils
import app.util.JsonUtils
import app.util.NetworkUtils
import app.util.SharedPrefsUtils
import app.answer.remote.CourseApi
import app.answer.store.AnswerKeys
import app.paper.convert.PaperParser
import app.util2.getString
import app.exam.model.Audio
import app.exam.model.createEmpty
import app.exam.model.QuestionExecuteOrder
import app.exam.model.QuestionPagerModel
import app.quiz.callback.ReviewView
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.ixritix.bean.QuestionInfo
import com.wh.listen.fullmarks.data.CacheData
import com.wh.listen.fullmarks.data.PartCellCache
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.util.RequestErrorException
import io.reactivex.ObservableEmitter
import org.greenrobot.eventbus.EventBus

/**
 * Presenter whose results go to a ReviewView of QuestionPagerModel; view may be null, so every
 * view call goes through ?. and is dropped when no view is attached.
 */
open class FullMarksParseJsonPresenter : BaseActivityPresenter<ReviewView<QuestionPagerModel>> {

    constructor(activity: AppCompatActivity?) : super(activity)

    /**
     * Used for both network fetches. It is nullable, so when it is null those fetches silently do
     * nothing.
     */
    var questionService: CourseApi? = CourseApi()

    /**
     * Set when an empty local read has handed off to the network. A second empty read while it is
     * set stops the loop. parseJson resets it.
     */
    private var localFallbackTried = false


    /**
     * Reads the stored question text for this key from AnswerRecordDao and URL-decodes it before
     * it reaches onNext. partID and level are turned into strings with toString, so a null becomes
     * the text "null" in the lookup.
     */
    fun getLocalQuestionData(userCode: String?, bookCode: String?,
                             qCode: String?, partID: Int?, specialID: String?,
                             level: Int?, questionType: String?, deviceToken: String?){
        ObservableTask.execute({
            TextFormatUtil.urlDecode(AnswerRecordDao(AppUtils.getAppContext())
                    .getQuestionData(userCode, bookCode, qCode, partID.toString(), specialID, level.toString(), questionType))
        },
                object : BaseObserver<String>() {
                    override fun onNext(data: String) {
                        super.onNext(data)

                        // An empty local result sends the request to readQuestionJson, which tries
                        // the network once; a second empty result in a row stops with a message.
                        if(!data.isNullOrEmpty()){
                            parseJson(data)
                        }else if(!localFallbackTried){
                            localFallbackTried = true
                            readQuestionJson(userCode,bookCode,qCode,partID,specialID,level,questionType,deviceToken)
                        }else{
                            localFallbackTried = false
                            view?.showMessage("加载错误")
                        }
                    }
                },activity
        )

    }


    /**
     * Fetches the question envelope only to obtain its previewUrl for the view; no paper is parsed
     * or stored here. A transport failure shows a fixed load-error message.
     */
    fun getQuestionReviewUrl(userCode: String?, bookCode: String?, qCode: String?, deviceToken: String?) {
        questionService?.fetchQuestionData(token,qCode,bookCode,userCode,deviceToken,object : StringCallback(){
            override fun onSuccess(response: Response<String?>?) {
                val jsonStr = response?.body()!!
                ObservableTask.create({ emitter: ObservableEmitter<QuestionInfo> ->
                    val questionInfo = JsonUtils.fromJson(jsonStr, BaseInfo::class.java)
                    var questionInfoInstance: QuestionInfo? = null
                    // The whole parsed object is used as the result only when QuestionInfo and
                    // BaseInfo are the same class. Otherwise the envelope's data field is parsed
                    // again as a QuestionInfo.
                    if((QuestionInfo::class.java as Class<*>) == BaseInfo::class.java){
                        questionInfoInstance = questionInfo  as QuestionInfo
                        emitter.onNext(questionInfoInstance)
                    }else{
                        val data = questionInfo.data
                        val code = questionInfo.code
                        val msg = questionInfo.msg
                        // "0000" marks a successful response
                        if(code == "0000"){
                            questionInfoInstance = JsonUtils.fromJson(data,QuestionInfo::class.java )
                            emitter.onNext(questionInfoInstance)
                        }else{
                            emitter.onError(RequestErrorException(msg))
                        }
                    }
                    emitter.onComplete()
                }, object : BaseObserver<QuestionInfo>() {
                    override fun onComplete() {
                        super.onComplete()

                    }

                    // Only a RequestErrorException with a non-null message reaches the user. Other
                    // errors, such as a JSON parse failure, are handled by the base observer
                    // alone.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if( e is RequestErrorException ){
                            val message = e.message
                            if(message != null ){
                                view?.showMessage(message)
                            }
                        }
                    }

                    override fun onNext(t: QuestionInfo) {
                        super.onNext(t)
                        val previewUrl = t.previewUrl
                        // The preview URL is handed to the view through runOnUiThread.
                        activity.runOnUiThread { view?.showReviewUrl(previewUrl)  }
                    }
                })

            }

            override fun onError(response: Response<String?>?) {
                super.onError(response)
                view?.showMessage("加载错误")

            }

        })

    }

    /**
     * isNet false goes straight to the local store. With isNet true, no network, a transport error
     * or a non-"0000" response code all fall back to getLocalQuestionData. When called from that
     * fallback, a network miss goes back to the local store with localFallbackTried already set,
     * so it ends with a message.
     */
    fun readQuestionJson(userCode: String?, bookCode: String?,
                         qCode: String?, partID: Int?, specialID: String?, level: Int?,
                         questionType: String?, deviceToken: String?, isNet: Boolean = true){

        if(isNet){
            if(!NetworkUtils.isNetworkAvailable()){
                getLocalQuestionData(userCode,bookCode,qCode,partID,specialID,level,questionType,deviceToken)
            }else{

                questionService?.fetchQuestionData(token,qCode,bookCode,userCode,deviceToken,object : StringCallback() {

                    override fun onError(response: Response<String?>?) {
                        super.onError(response)
                        getLocalQuestionData(userCode,bookCode,qCode,partID,specialID,level,questionType,deviceToken)
                    }

                    override fun onSuccess(response: Response<String?>?) {

                        val jsonStr = response?.body()!!
                        ObservableTask.create({ emitter: ObservableEmitter<QuestionInfo> ->
                            val questionInfo = JsonUtils.fromJson(jsonStr, BaseInfo::class.java)

                            var questionInfoInstance: QuestionInfo? = null
                            if((QuestionInfo::class.java as Class<*>) == BaseInfo::class.java){
                                questionInfoInstance = questionInfo as QuestionInfo
                                emitter.onNext(questionInfoInstance)
                            }else{
                                val data = questionInfo.data
                                val code = questionInfo.code
                                val msg = questionInfo.msg
                                // "0000" marks a successful response
                                if(code == "0000"){
                                    questionInfoInstance = JsonUtils.fromJson(data,QuestionInfo::class.java )
                                    emitter.onNext(questionInfoInstance)
                                }else{
                                    emitter.onError(RequestErrorException(msg))
                                }
                            }

                            emitter.onComplete()
                        }, object : BaseObserver<QuestionInfo>() {
                            override fun onComplete() {
                                super.onComplete()

                            }

                            // Only a RequestErrorException with a non-null message falls back to
                            // the local store. Any other error, for example from JsonParser or the
                            // cast in onNext, ends the load with no fallback and no message here.
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                if( e is RequestErrorException ){
                                    if(e.message != null ){
                                        getLocalQuestionData(userCode,bookCode,qCode,partID,specialID,level,questionType,deviceToken)
                                    }
                                }
                            }

                            // The payload is URL-decoded to read its QPCode. The still-encoded
                            // questionData is what gets saved, which matches getLocalQuestionData
                            // decoding on every read. Parsing then uses the decoded text.
                            override fun onNext(t: QuestionInfo) {
                                super.onNext(t)
                                val questionData = t.questionData
                                val decodeData = TextFormatUtil.urlDecode(questionData)
                                var parser = JsonParser()
                                val jsonElement = parser.parse(decodeData)
                                val qpCode = (jsonElement as JsonObject).getString("QPCode")

                                LocalRecordStore(AppUtils.getAppContext()).saveSample(qpCode, userCode, bookCode, questionData)

                                parseJson(decodeData)
                            }
                        })

                    }


                })
            }
        }else{
            getLocalQuestionData(userCode,bookCode,qCode,partID,specialID,level,questionType,deviceToken)
        }

    }

    /**
     * Clearing the flag here means any later empty local read may try the network again. The model
     * starts from createEmpty and is filled in place by PaperParser. A conversion error shows a
     * parse-error message instead of a result.
     */
    fun parseJson(json: String){
        localFallbackTried = false
        ObservableTask.execute({
            val questionPagerModel = createEmpty()
            PaperParser().convert(json, questionPagerModel)
            questionPagerModel
        },object : BaseObserver<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                view?.onResult(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showMessage("解析数据错误！")
            }
        })
    }


    /**
     * Stores, per partID, a breadcrumb title together with cell and level under one
     * shared-preferences JSON value, and posts the changed entry on EventBus.
     */
    fun saveCacheData(partSign: Int?, qTitle: String?, partID: Int?, specialTitle: String?,
                      specialID: String?, level: Int?, levelName: String?, questionType: String?,
                      typeName: String?,cell: Int?){

        ObservableTask.execute(saveTask@{
            val stringPreference = SharedPrefsUtils.getStringPreference(AnswerKeys.fullMarksKey, AnswerKeys.partCellAnsweredKey)
            var cacheData = JsonUtils.fromJson(stringPreference, CacheData::class.java)

            // The title is built as optional "levelName > ", then "typeName > " when questionType
            // (not typeName) is non-empty, then a tail. Example: levelName "L1", questionType set
            // with typeName "T", specialID "s", specialTitle "S", qTitle "Q" gives "L1 > T > S >
            // Q". With partSign 1 it gives "L1 > T > S". With no specialID it gives "L1 > T > Q".
            var titleInof = ""
            if(!levelName.isNullOrEmpty()){
                titleInof = "${levelName} > "
            }
            if(!questionType.isNullOrEmpty()){
                titleInof = "$titleInof${typeName} > "
            }

            if (specialID == null || specialID.isEmpty()) {
                titleInof = "$titleInof${qTitle}"
            } else {
                titleInof = "$titleInof${specialTitle}"

                if (qTitle != null) {
                    if (!qTitle.isEmpty()) {
                        if (partSign == null || partSign != 1) {
                            titleInof = "$titleInof > $qTitle"
                        }
                    }
                }
            }


            val partCellCache : PartCellCache
            // Only the first entry whose partID matches is updated in place. The whole CacheData
            // is then saved and that entry posted, and the task returns before anything is
            // appended. With no match, a new entry is appended and saved below.
            if(!stringPreference.isNullOrEmpty()){
                cacheData?.cacheDataList?.forEach {
                    if(it.partID == partID){
                        it.lastData = titleInof
                        it.questionCell = cell
                        it.level = level
                        SharedPrefsUtils.putStringPreference(AnswerKeys.fullMarksKey, AnswerKeys.partCellAnsweredKey, JsonUtils.toJson(cacheData))
                        EventBus.getDefault().post(it)
                        return@saveTask true
                    }
                }

                partCellCache = PartCellCache(partID,level,specialID,questionType, cell,titleInof)
                cacheData.cacheDataList?.add(partCellCache)
            }else{
                val partCellCacheList: MutableList<PartCellCache> = mutableListOf<PartCellCache>()
                partCellCache = PartCellCache(partID,level,specialID,questionType, cell,titleInof)
                partCellCacheList.add(partCellCache)
                cacheData = CacheData(partCellCacheList)
            }

            // Saving happens before posting, so anything reacting to the event and reading
            // preferences sees the new value.
            SharedPrefsUtils.putStringPreference(AnswerKeys.fullMarksKey, AnswerKeys.partCellAnsweredKey, JsonUtils.toJson(cacheData))
            EventBus.getDefault().post(partCellCache)

            return@saveTask true
        },object : BaseObserver<Boolean>() {
            override fun onNext(t: Boolean) {
                super.onNext(t)
            }

        }, activity)
    }

    /**
     * Walks sections, slides, groups and topics in order and appends playback entries. All entries
     * from one slide share that slide's running index i. The list goes to showExecuteItems, and
     * any exception during the walk shows a read-failure message instead.
     */
    fun createQuestionExecuteOrder(bookPath: String?,t: QuestionPagerModel?){
        ObservableTask.execute({
            val result = mutableListOf<QuestionExecuteOrder>()
            val sectionlist = t?.sections
            val qPCode = t?.qPCode
            // running item index, counted across all sections and slides
            var i = -1
            sectionlist?.forEach { section ->
                val beginAudio = section.beginAudio
                val beginText = section.beginText
                val slides = section.slides

                // Reset for each section, so a section's begin audio goes in front of the entries
                // of its first slide only.
                var isFirstSlide = false
                // Every slide takes the next index. E.g. two sections with 2 and 1 slides give
                // indices 0, 1, 2.
                slides?.forEachIndexed { index, slidItem ->
                    i+=1
                    if(!isFirstSlide){
                        isFirstSlide = true
                        if(!beginAudio.isNullOrEmpty()){
                            // bookPath and beginAudio are joined with no separator, and the entry
                            // is added only if that file exists.
                            val startSoundUrl = bookPath + beginAudio
                            if(FileUtils.exists(startSoundUrl)){
                                result.add(QuestionExecuteOrder(bookPath,startSoundUrl,0,i,"","",null,0,1,false,false,"","","",qPCode!!))
                            }
                        }

                    }

                    // Slide-level audios use type 0 and no chime.
                    slidItem.audios?.forEach {
                        addQuestionExecuteOrders(i,0,it,false,false,result,"","",bookPath!!,"",qPCode)
                    }

                    // Group title audios and the audios of most topics use type 0 with a chime
                    // requested. Null audios and audios without a url are skipped for titles.
                    slidItem.groupList?.forEach {
                        val titleInfo = it.titleInfo
                        titleInfo?.audios?.forEach {
                            if (it != null && it.url != null) {
                                addQuestionExecuteOrders(i, 0, it, true, true, result, "", "", bookPath!!, "", qPCode)
                            }
                        }

                        val topicList = it.topicList
                        topicList?.forEach {
                            val topicAudios = it.audios
                            val questionList = it.questionList
                            // Topics of type readingaloud or oralexpression take the type -1 path,
                            // which carries the matched answer's keyWord and reference text. Every
                            // other topic's audios are queued like title audios.
                            if(it.type != TTypeEntry.readingaloud.name && it.type != TTypeEntry.oralexpression.name){
                                topicAudios?.forEach {
                                    addQuestionExecuteOrders(i, 0, it, true, true, result, "", "", bookPath!!, "", qPCode)
                                }
                            }else{
                                topicAudios?.forEach {
                                    var keyWord : String? = null
                                    var originalText : String? = null
                                    val fCode = it?.fCode
                                    // Searches every answer of every question for one whose fCode
                                    // equals the audio's; if several match, the last one wins.
                                    // With no match, keyWord and originalText stay null.
                                    questionList?.forEach {
                                        it?.answers?.forEach {
                                            if(fCode != null && fCode == it?.fCode ){
                                                keyWord = it?.keyWord
                                                originalText = it?.referenceAnswer?.firstOrNull()?.originalText
                                            }
                                        }
                                    }
                                    addQuestionExecuteOrders(i,-1,it,false,true,result,originalText,keyWord,bookPath!!,fCode!!,qPCode)
                                }
                            }

                        }
                    }
                }

                // Looks at the last entry of the whole accumulated list, not just this section's.
                // An empty result at this point throws IndexOutOfBoundsException, which ends in
                // onError.
                val questionExecuteOrder = result[result.size - 1]
                questionExecuteOrder.isEndSkip = false
                // After each section a chime from the paper's Subject folder is appended with
                // isEndSkip false, provided the file exists.
                addDingDongEntry(i,false,result,bookPath+"/Subject/${qPCode}")

                val endAudio = section.endAudio
                val endSoundUrl = bookPath + endAudio
                // The end audio is added only when it is named and the joined path exists. This
                // entry uses the constructor without a trailing code argument.
                if(!endAudio.isNullOrEmpty() && FileUtils.exists(endSoundUrl)){
                    result.add(QuestionExecuteOrder(bookPath,endSoundUrl,0,i,"","",null,0,1,false,true,"","",""))
                }

            }
            result
        },object : BaseObserver<List<QuestionExecuteOrder>>() {
            override fun onNext(t: List<QuestionExecuteOrder>) {
                super.onNext(t)
                view?.showExecuteItems(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                e.toString()
                view?.showMessage("试题数据读取失败！")
            }
        },activity)
    }


    /**
     * Appends, in order, an optional before pause, an optional chime, the audio's own entries and
     * an optional after pause for one Audio. Type -1 marks the read-aloud or oral path; any other
     * type takes the plain playback branch.
     */
    private fun addQuestionExecuteOrders(index:Int, type: Int,
                                         audio: Audio?, isShowDingDong: Boolean, isEndSkip: Boolean, questionExecuteOrderList: MutableList<QuestionExecuteOrder>,
                                         originalText: String?, keyWords:String?,dir: String,code: String,qCode: String?){
        val afterText = audio?.afterText
        val beforeText = audio?.beforeText
        val playText = audio?.playText
        val pauseText = audio?.pauseText
        val beforeTime = audio?.beforeTime
        val afterTime = audio?.afterTime
        val url = audio?.url
        // Defaults when the audio or its fields are missing: repeatNum 1 (0 is also raised to 1),
        // intervalTime 0, showProgress true.
        var repeatNum = audio?.repeatNum ?: 1
        val intervalTime = audio?.intervalTime ?: 0
        val audioType = audio?.type
        val recordTime = audio?.recordTime
        val showProgress = audio?.showProgress ?: true

        if(repeatNum == 0){
            repeatNum = 1
        }

        var recordTimeInt = 0

        if(!recordTime.isNullOrEmpty()){
            // recordTime is parsed without a guard, so a non-numeric value throws out of the whole
            // build into createQuestionExecuteOrder's onError.
            recordTimeInt = recordTime.toInt()
        }


        // A beforeTime that fails to parse counts as 0, and only a value above 0 adds the pause
        // entry that carries beforeText.
        if(beforeTime != null){
            var beforeTimeInt = 0
            try {
                beforeTimeInt = beforeTime.toInt()
            } catch (e: Exception) {
                e.toString()
            }

            if(beforeTimeInt > 0){
                questionExecuteOrderList.add(QuestionExecuteOrder(dir,null,1,index,beforeText,null,null,beforeTimeInt,1,true,false,"","",code))
            }

        }

        // Chimes are skipped for index 0, which is the first slide of the paper.
        if(type == -1){
            if( index > 0 ){
                if(isShowDingDong){
                    addDingDongEntry(index,isEndSkip,questionExecuteOrderList,"$dir/Subject/$qCode")
                }
            }
            // On this path nothing but the chime is queued unless beforeTime is present. The
            // parsed before-time is passed into the playback entries.
            if(beforeTime != null){

                var beforeTimeIntInt = 0
                try {
                    beforeTimeIntInt = beforeTime.toInt()
                } catch (e: Exception) {
                    e.toString()
                }

                // For record-type audio the recording entry, sized by recordTime, goes ahead of
                // the playback entries of the same audio.
                if("record" == audioType){
                    questionExecuteOrderList.add(QuestionExecuteOrder(dir,null,2,index,playText,playText,pauseText,recordTimeInt,1,false,true,originalText,keyWords,code))
                }

                if(!url.isNullOrEmpty()){
                    val urlPath = dir + url
                    if(FileUtils.exists(urlPath)){

                        // repeatNum above 1 adds just one extra copy, plus an interval pause when
                        // intervalTime is above 0. So repeatNum 3 with intervalTime 2 gives play,
                        // pause 2, play, the same as repeatNum 2.
                        if(repeatNum>1){
                            questionExecuteOrderList.add(QuestionExecuteOrder(dir,urlPath,0,index,playText,playText,pauseText,beforeTimeIntInt,1,showProgress,false,originalText,keyWords,code))

                            if(intervalTime > 0){
                                questionExecuteOrderList.add(QuestionExecuteOrder(dir,null,1,index,beforeText,null,null,intervalTime,1,true,false,"","",code))
                            }
                        }
                        questionExecuteOrderList.add(QuestionExecuteOrder(dir,urlPath,0,index,playText,playText,pauseText,beforeTimeIntInt,1,showProgress,false,originalText,keyWords,code))

                    }

                }
            }

        }else{

            // Here nothing is queued, chime included, unless the audio has a url. Playback entries
            // are added only if the file exists.
            if(!url.isNullOrEmpty()){
                if( index > 0 ){
                    if(isShowDingDong){
                        addDingDongEntry(index,isEndSkip,questionExecuteOrderList,"$dir/Subject/$qCode")
                    }
                }
                val urlPath = dir + url
                if(FileUtils.exists(urlPath)){
                    // The same one-extra-copy rule applies. Entries at index 0 get isEndSkip true,
                    // and all later indices get false.
                    if(repeatNum>1){
                        if(index == 0){
                            questionExecuteOrderList.add(QuestionExecuteOrder(dir,urlPath,0,index,null,playText,pauseText,0,1,showProgress,true,"","",code))
                        }else{
                            questionExecuteOrderList.add(QuestionExecuteOrder(dir,urlPath,0,index,null,playText,pauseText,0,1,showProgress,false,"","",code))
                        }

                        if(intervalTime > 0){
                            questionExecuteOrderList.add(QuestionExecuteOrder(dir,null,1,index,beforeText,null,null,intervalTime,1,true,false,"","",code))
                        }
                    }

                    if(index == 0){
                        questionExecuteOrderList.add(QuestionExecuteOrder(dir,urlPath,0,index,null,playText,pauseText,0,1,showProgress,true,"","",code))
                    }else{
                        questionExecuteOrderList.add(QuestionExecuteOrder(dir,urlPath,0,index,null,playText,pauseText,0,1,showProgress,false,"","",code))
                    }
                }
            }

        }

        // The after pause is added on both paths, even when no playback entry was. It follows the
        // same parsing rules as the before pause.
        if(afterTime != null){
            var afterTimeInt = 0
            try {
                afterTimeInt = afterTime.toInt()
            } catch (e: Exception) {
                e.toString()
            }
            if(afterTimeInt > 0){
                questionExecuteOrderList.add(QuestionExecuteOrder(dir,null,1,index,afterText,null,null,afterTimeInt,1,true,true,"","",code))
            }

        }

    }


    /**
     * Appends dingdong.mp3 from the given folder, passed as both the entry's folder and the file's
     * parent, only when the file exists. Otherwise nothing is added.
     */
    private fun addDingDongEntry(index:Int, isEndSkip: Boolean,
                                 questionExecuteOrderList: MutableList<QuestionExecuteOrder>,dir: String){
        val dingUrl = "$dir/dingdong.mp3"
        if(FileUtils.exists(dingUrl)){
            questionExecuteOrderList.add(QuestionExecuteOrder(dir,dingUrl,0,index,null,null,null,0,1,false,isEndSkip,"","","") )
        }

    }

}
