/*
 * Shows a book's parts as a list and opens the matching section screen when one is tapped.
 * initData styles the toolbar, wires the back and wrong-question buttons, and observes
 * CourseViewModel.parts, and every new value rebuilds the list adapter and its click handler.
 * onRequestFinished asks the presenter for the parts, and showParts pushes them into that
 * LiveData. EventBus events patch one part's lastData and re-emit the list, or update isPay for
 * later navigation. Views are looked up once and memoized in viewCache.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.util2.singleClick
import app.listen.view.CourseView
import app.listen.viewmodel2.CourseViewModel
import app.util.AppUtils
import app.util.NetworkUtils
import app.util.ToastUtil
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.view.NoListView
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.adapter.FullMarksSectionsAdapter
import com.wh.listen.fullmarks.data.CourseInfo
import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.PartCellCache
import com.wh.listen.fullmarks.data.PartInfo
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.QuestionType
import com.wh.listen.fullmarks.data.SpecialData
import com.wh.listen.fullmarks.presenter.FullMarksPresenter
import com.wh.tlbfb.qv.ui.base.BaseController
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/fullmarks/main")
class FullMarksMainController : BaseController(), CourseView {
    private var presenter: FullMarksPresenter? = null
    private var viewModel: CourseViewModel? = null

    @Autowired
    @JvmField var bookCode: String? = ""

    @Autowired
    @JvmField var bookTitle: String? = ""

    @Autowired
    @JvmField var bookPicture: String? = ""

    /**
     * isTeacher and isPay stay strings and are forwarded untouched to the section screens; isPay
     * can also change through onEventBusPay.
     */
    @Autowired
    @JvmField var isTeacher: String? = "0"

    @Autowired
    @JvmField var isPay: String? = "0"

    private var toolbarTitle: TextView? = null
    private var backLayout: ConstraintLayout? = null
    private var toolbarImageBack: AppCompatImageView? = null
    private var rightLayout: ConstraintLayout? = null
    private var viewtoolbarLine: View? = null

    override fun getLayoutId() = R.layout.controller_full_marks_main

    override fun initData() {
        statusBar
            ?.titleBar(findCachedView<View>(R.id.toolbar))
            ?.statusBarColor(R.color.translate)
            ?.statusBarDarkFont(false)
            ?.flymeOSStatusBarFontColor(R.color.white)
            ?.init()

        toolbarImageBack = findViewById(R.id.toolbarImageBack)
        viewtoolbarLine = findViewById(R.id.view_toolbar_line)
        toolbarTitle = findCachedView<View>(R.id.toolbar)?.findViewById(R.id.toolbarTitle)
        backLayout = findCachedView<View>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Back)
        rightLayout = findViewById(R.id.cons_toolbar_Right)

        toolbarImageBack?.setImageResource(R.drawable.vector_drawable_white_back)
        // This !! requires the layout to contain R.id.toolbar; without it initData crashes here.
        findCachedView<View>(R.id.toolbar)!!.setBackgroundColor(
            AppUtils.getColor(R.color.translate)
        )
        rightLayout?.visibility = View.GONE
        backLayout?.visibility = View.VISIBLE
        viewtoolbarLine?.visibility = View.GONE

        backLayout?.let {
            it.singleClick(800) {
                onBackPressed()
            }
        }

        toolbarTitle?.setTextColor(AppUtils.getColor(R.color.white))
        // A null bookTitle is shown as the text "null", since toString on a null String? yields
        // that.
        toolbarTitle?.text = bookTitle.toString()

        // 错题本
        findCachedView<RelativeLayout>(R.id.rlWrongQuestion)?.let {
            it.singleClick(800) {
                //无网提示
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
                    return@singleClick
                }
                // Reached only with a network; the wrong-question screen receives just bookCode.
                ARouter.getInstance()
                    .build("/fullmarks/wrongquestion")
                    .withString("bookCode", bookCode)
                    .navigation()
            }
        }

        viewModel = ViewModelProvider(this).get(CourseViewModel::class.java)
        // Runs on every parts emission: a fresh adapter and item-click listener are installed, and
        // the listener reads from this emission's list, so positions match what the adapter shows.
        // A null list value makes it!! throw.
        viewModel?.parts?.observe(this, Observer<List<PartInfo>> {
            val adapter = FullMarksSectionsAdapter(activity, it!!)
            (findCachedView(R.id.qSectionsListView) as NoListView).adapter = adapter
            (findCachedView(R.id.qSectionsListView) as NoListView).setOnItemClickListener { parent, view, position, id ->
                //无网提示
                if (!NetworkUtils.isNetworkAvailable()) {
                    // Offline taps show the same toast as the wrong-question button and open
                    // nothing.
                    ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
                    return@setOnItemClickListener
                }
                val partInfo = it[position]
                // withParcelableArrayList takes an ArrayList, so each list is copied and cast; a
                // null level or questionType list stays null and is passed as such.
                val levelList = partInfo.level?.toMutableList() as ArrayList<Level>?
                val qTypeList = partInfo.questionType?.toMutableList() as ArrayList<QuestionType>?
                if (partInfo.partSign == 1) {
                    // partSign 1 opens /fullmarks/skillssection, while 2, 3 and 4 open
                    // /fullmarks/specialsection with identical extras; any other value, including
                    // null, does nothing. partID, partSign and answerType must be non-null or !!
                    // throws, and for 2 to 4 partName must be non-null too.
                    ARouter.getInstance()
                        .build("/fullmarks/skillssection")
                        .withInt("partID", partInfo.partID!!)
                        .withInt("partSign", partInfo.partSign!!)
                        .withInt("answerType", partInfo.answerType!!)
                        .withString("isTeacher", isTeacher)
                        .withString("isPay", isPay)
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", bookTitle)
                        .withString("bookPicture", bookPicture)
                        .withString("partName", partInfo.partName)
                        .withParcelableArrayList("levelList", levelList)
                        .withParcelableArrayList("questionTypeList", qTypeList)
                        .navigation()
                } else if (partInfo.partSign == 2) {
                    //特训板块 1
                    ARouter.getInstance()
                        .build("/fullmarks/specialsection")
                        .withInt("partID", partInfo.partID!!)
                        .withString("partName", partInfo.partName!!)
                        .withInt("partSign", partInfo.partSign!!)
                        .withInt("answerType", partInfo.answerType!!)
                        .withString("isTeacher", isTeacher)
                        .withString("isPay", isPay)
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", bookTitle)
                        .withString("bookPicture", bookPicture)
                        .withParcelableArrayList("levelList", levelList)
                        .withParcelableArrayList("questionTypeList", qTypeList)
                        .navigation()
                } else if (partInfo.partSign == 3) {
                    //特训板块 2
                    ARouter.getInstance()
                        .build("/fullmarks/specialsection")
                        .withInt("partID", partInfo.partID!!)
                        .withString("partName", partInfo.partName!!)
                        .withInt("partSign", partInfo.partSign!!)
                        .withInt("answerType", partInfo.answerType!!)
                        .withString("isTeacher", isTeacher)
                        .withString("isPay", isPay)
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", bookTitle)
                        .withString("bookPicture", bookPicture)
                        .withParcelableArrayList("levelList", levelList)
                        .withParcelableArrayList("questionTypeList", qTypeList)
                        .navigation()
                } else if (partInfo.partSign == 4) {
                    //特训板块 3
                    ARouter.getInstance()
                        .build("/fullmarks/specialsection")
                        .withInt("partID", partInfo.partID!!)
                        .withString("partName", partInfo.partName!!)
                        .withInt("partSign", partInfo.partSign!!)
                        .withInt("answerType", partInfo.answerType!!)
                        .withString("isTeacher", isTeacher)
                        .withString("isPay", isPay)
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", bookTitle)
                        .withString("bookPicture", bookPicture)
                        .withParcelableArrayList("levelList", levelList)
                        .withParcelableArrayList("questionTypeList", qTypeList)
                        .navigation()
                }

            }
        })
    }

    override fun initPresenters() {
        // The presenter gets this class's fully qualified name as its token before attachPresenter
        // links it to this view.
        presenter = FullMarksPresenter(activity)
        presenter?.setToken(FullMarksMainController::class.java.name)
        attachPresenter(presenter, this)
    }

    /**
     * This and the following CourseView callbacks, except showParts and onRequestFinished, are
     * empty, so specials, course data and onResult errors are ignored on this screen.
     */
    override fun selectTab(tabCell: Int) {
    }

    override fun showSpecials(specialList: List<SpecialData>?) {
    }

    override fun showSpecialDetail(
        pos: Int?,
        specialID: String?,
        specialTitle: String?,
        specialList: List<QuestionData>?
    ) {
    }

    override fun showSpecialGroups(specialMap: Map<String, List<SpecialData>>?) {
    }

    override fun showSpecialQuestions(specialList: List<QuestionData>?) {
    }

    override fun showSpecialMap(specialMap: Map<String, List<QuestionData>>?) {
    }

    override fun showParts(partInfoList: List<PartInfo>) {
        // setValue must run on the main thread; it triggers the parts observer set up in initData.
        // If viewModel is still null, the list is dropped.
        viewModel?.parts?.value = partInfoList
    }

    override fun showCourse(courseInfo: CourseInfo) {
    }

    override fun onRequestFinished() {
        // Each call requests the part list for bookCode with the current userId and userToken.
        presenter?.loadPartInfo(userId, userToken, bookCode)
    }

    override fun onResult(errorMessage: String?) {
    }

    /**
     * Only the first part whose partID matches takes the cached lastData, and only when it is
     * non-empty and does not contain "null" in any case: "3" is copied, while "null" or "NULL_2"
     * is skipped.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun onEventBus(partCellCache: PartCellCache?) {
        val parts = viewModel?.parts?.value
        if (parts != null) {
            for (partInfo in parts) {
                if (partInfo.partID == partCellCache?.partID) {
                    if (!partCellCache?.lastData.isNullOrEmpty() && !partCellCache?.lastData!!.contains("null",true)) {
                        partInfo.lastData = partCellCache?.lastData
                    }
                    break
                }
            }
        }
        // Re-setting the same list instance still notifies observers, so the adapter is rebuilt
        // even when no part changed, including for a null event; with no parts loaded nothing is
        // set.
        if (parts != null) viewModel?.parts?.value = parts
    }

    /**
     * Sticky, so the last CourseInfo posted before registration is also delivered; the new isPay
     * applies to later part taps, not to screens already opened.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBusPay(courseInfo: CourseInfo) {
        isPay = courseInfo.isPay
    }

    /**
     * 简化findViewById长度
     */
    @JvmName("findCachedTypedView")
    private fun <T : View> findCachedView(viewId: Int): T? {

        val cachedViews = viewCache ?: run {
            viewCache = HashMap()
            viewCache
        }
        // A missing view is returned as null and not cached, so later calls look it up again; a
        // found view is stored once per id and reused.
        if (!cachedViews!!.containsKey(viewId)) {
            val view = findViewById<T>(viewId) ?: return null
            cachedViews[viewId] = view
        }
        return cachedViews[viewId] as T?
    }

    override fun clearViewCache() {
        // Empties the memo so the next findCachedView calls search the view tree again; the map
        // itself is kept.
        viewCache?.clear()
    }

    // 缓存当前页面用到的View
    private var viewCache: HashMap<Int, View>? = null
}
