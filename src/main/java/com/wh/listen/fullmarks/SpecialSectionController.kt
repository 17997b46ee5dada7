/*
 * Shows one part of a book as a tabbed pager of ListenSectionFragment pages. Route parameters
 * arrive in the @Autowired fields through the ARouter syringe. onRequestFinished then uses
 * partSign to pick which presenter load to start, and shows a loading dialog while it runs. When a
 * result comes back through showSpecialMap or showSpecialGroups, the route values and the result
 * map are copied into an ExerciseViewModel scoped to this controller. The code then builds one
 * fragment per question type, else one per level, else a single untabbed page, and links the
 * TabLayout to the ViewPager; onResult only closes the dialog.
 */
package com.wh.listen.fullmarks

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.wh.listen.fullmarks.data.CourseInfo
import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.PartInfo
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.QuestionType
import com.wh.listen.fullmarks.data.SpecialData
import com.wh.listen.fullmarks.presenter.FullMarksPresenter
import com.wh.tlbfb.qv.ui.base.BaseController

import app.config.fullmarks.ListenSectionFragment
import app.review.QuestionPagerAdapter
import app.listen.view.CourseView
import app.listen.viewmodel2.ExerciseViewModel
import app.util2.setOnClick


/**
 * Registered under this path so ARouter can open it; the extras sent with that navigation fill the
 * fields below.
 */
@Route(path = "/fullmarks/specialsection")
class SpecialSectionController : BaseController(), CourseView {

    /**
     * Filled from the "levelList" extra; tabs use it only when questionTypes is null or empty.
     */
    @JvmField
    @Autowired(name = "levelList")
    var levels: ArrayList<Level>? = null

    /**
     * Filled from the "questionTypeList" extra; when it is non-empty it takes precedence over
     * levels for building tabs.
     */
    @JvmField
    @Autowired(name = "questionTypeList")
    var questionTypes: ArrayList<QuestionType>? = null

    /**
     * The 0 initializer is the fallback the syringe passes to getIntExtra, so after injection this
     * holds an Int and the later partId!! calls do not throw.
     */
    @JvmField
    @Autowired(name = "partID")
    var partId: Int? = 0

    /**
     * Chooses the load in onRequestFinished: 1 or 2 loads special data, 3 or 4 loads a question
     * list, and any other value, for example the default 0, just closes the dialog.
     */
    @JvmField
    @Autowired(name = "partSign")
    var partSign: Int? = 0

    @JvmField
    @Autowired(name = "answerType")
    var answerType: Int? = 0

    /**
     * When the extra is absent, the syringe replaces these "" initializers with null.
     */
    @JvmField
    @Autowired(name = "bookCode")
    var bookCode: String? = ""

    @JvmField
    @Autowired(name = "bookTitle")
    var bookTitle: String? = ""

    @JvmField
    @Autowired(name = "bookPicture")
    var bookPicture: String? = ""

    @JvmField
    @Autowired(name = "partName")
    var partName: String? = ""

    /**
     * With no name given, the field name itself is the extra key, as the syringe shows.
     */
    @JvmField
    @Autowired
    var isTeacher: String? = ""

    @JvmField
    @Autowired
    var isPay: String? = ""

    /**
     * Created in initPresenters; every call through it is null-safe, so no load starts if it was
     * never created.
     */
    var presenter: FullMarksPresenter? = null

    var tabIndex = 0
    var pageIndex = 0

    override fun showSpecialDetail(pos: Int?, specialID: String?, specialTitle: String?, specialList: List<QuestionData>?) {
    }

    override fun initPresenters() {
        presenter = FullMarksPresenter(activity)
        presenter?.setToken(SpecialSectionController::class.java.name)
        attachPresenter(presenter, this)
    }

    /**
     * Shows the dialog before starting a load; showSpecialMap, showSpecialGroups and onResult each
     * dismiss it, and the last branch dismisses it at once.
     */
    override fun onRequestFinished() {
        showLoadingDialog()
        // partSign 为 1、2 时加载专项数据，为 3、4 时加载题目列表
        if (partSign == 1 || partSign == 2) {
            presenter?.loadSpecialData(userId, userToken, partId, partSign, bookCode, questionTypes, levels)
        } else if (partSign == 3 || partSign == 4) {
            presenter?.loadQuestionListFromNetwork(0, userId, userToken, partId, partSign, "", "",bookCode,  questionTypes, levels)
        } else {
            dismissLoading()
        }
    }

    /**
     * The error text is ignored; only the loading dialog is closed.
     */
    override fun onResult(errorMessage: String?) {
        dismissLoading()
    }

    /**
     * Sets up the toolbar: it hides the line under it, shows partName as the title and makes the
     * back area behave like the back key.
     */
    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        val viewBottomLine: View? = findViewById<View>(R.id.view_toolbar_line)
        val textToolTitle = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        val constraintBack: ConstraintLayout? = toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        viewBottomLine?.visibility = View.GONE
        textToolTitle?.text = partName

        constraintBack?.setOnClick {
            this.onBackPressed()
        }


    }

    override fun getLayoutId(): Int = R.layout.controller_special_section


    /**
     * Moves the pager to the page at the given index.
     */
    override fun selectTab(tabCell: Int) {
        tabPager.currentItem = tabCell
    }


    override fun showSpecialMap(specialMap: Map<String, List<QuestionData>>?) {
        dismissLoading()
        // ViewModelProviders.of(this) scopes the model to this controller, so every caller using
        // it as owner gets the same instance while it lives. Fields are paired by the assignments
        // below, not by name: for example bookTitle goes into userCode, partId into tabIndex and
        // isPay into partName, and readers must use the same pairing.
        val model = ViewModelProviders.of(this).get(ExerciseViewModel::class.java)
        model.apply {
            this.questionCount.value = this@SpecialSectionController.answerType
            this.bookCode.value = this@SpecialSectionController.bookCode
            this.userCode.value = this@SpecialSectionController.bookTitle
            this.deviceToken.value = this@SpecialSectionController.bookPicture
            this.tabIndex.value = this@SpecialSectionController.partId
            this.title.value = this@SpecialSectionController.partName
            this.courseName.value = userId
            this.courseCode.value = userToken
            this.partName.value = this@SpecialSectionController.isPay
            this.partCode.value = this@SpecialSectionController.isTeacher
            this.questionTypes.value = this@SpecialSectionController.questionTypes
            this.levels.value = this@SpecialSectionController.levels
            this.questionMap.value = specialMap
        }


        // Made visible here; the last branch hides it again when there is neither a type nor a
        // level to tab by.
        llTab?.visibility = View.VISIBLE
        val mFragments = ArrayList<ListenSectionFragment>()
        // 有题型时按题型分页，否则按等级分页，两者都没有时只显示一页
        if (questionTypes != null && (questionTypes as ArrayList<QuestionType>).size > 0) {
            (questionTypes!!).forEachIndexed { position, questionType ->
                tabLayout.addTab(tabLayout.newTab())
                // With three question types this gives three tabs and three fragments in the same
                // order, and levels are not consulted at all.
                tabLayout.getTabAt(position)?.text = questionType.typeName
                // Each page's bundle carries its filter, here the type string and type name with
                // level 0 and an empty level name, plus the book, part and user values shared by
                // every page; userId goes under "userCode" and userToken under "deviceToken".
                ListenSectionFragment().apply {
                    this.arguments = Bundle().apply {
                        this.putString("questionType", questionType.type)
                        this.putInt("level", 0)
                        this.putString("typeName", questionType.typeName)
                        this.putString("levelName", "")
                        this.putString("bookCode", bookCode)
                        this.putString("bookTitle", bookTitle)
                        this.putString("bookPicture", bookPicture)
                        this.putString("partName", partName)
                        this.putString("isPay", isPay)
                        this.putString("isTeacher", isTeacher)
                        this.putString("userCode", userId)
                        this.putString("deviceToken", userToken)
                        this.putInt("partID", partId!!)
                        this.putInt("partSign", partSign!!)
                        this.putInt("answerType", answerType!!)
                    }
                    mFragments.add(this)
                }
            }
        } else if (levels != null && (levels as ArrayList<Level>).size > 0) {
            (levels!!).forEachIndexed { position, level ->
                tabLayout.addTab(tabLayout.newTab())
                tabLayout.getTabAt(position)?.text = level.name
                // The level variant of the bundle: it has an empty type and type name, and carries
                // the level number and level name.
                ListenSectionFragment().apply {
                    this.arguments = Bundle().apply {
                        this.putString("questionType", "")
                        // Each Level must carry a non-null level, or building this page throws.
                        this.putInt("level", level.level!!)
                        this.putString("levelName", level.name)
                        this.putString("typeName", "")
                        this.putString("bookCode", bookCode)
                        this.putString("bookTitle", bookTitle)
                        this.putString("bookPicture", bookPicture)
                        this.putString("partName", partName)
                        this.putString("isPay", isPay)
                        this.putString("isTeacher", isTeacher)
                        this.putString("userCode", userId)
                        this.putString("deviceToken", userToken)
                        this.putInt("partID", partId!!)
                        this.putInt("partSign", partSign!!)
                        this.putInt("answerType", answerType!!)
                    }
                    mFragments.add(this)
                }
            }
        } else {
            // Neither list has entries, so one unfiltered page is built and the tab strip stays
            // hidden.
            llTab?.visibility = View.GONE
            ListenSectionFragment().apply {
                this.arguments = Bundle().apply {
                    this.putString("questionType", "")
                    this.putInt("level", 0)
                    this.putString("levelName", "")
                    this.putString("typeName", "")
                    this.putString("bookCode", bookCode)
                    this.putString("bookTitle", bookTitle)
                    this.putString("bookPicture", bookPicture)
                    this.putString("partName", partName)
                    this.putString("isPay", isPay)
                    this.putString("isTeacher", isTeacher)
                    this.putString("userCode", userId)
                    this.putString("deviceToken", userToken)
                    this.putInt("partID", partId!!)
                    this.putInt("partSign", partSign!!)
                    this.putInt("answerType", answerType!!)
                }
                mFragments.add(this)
            }
        }
        // ViewPager keeps one page on each side of the current page alive and releases pages
        // further away.
        tabPager.offscreenPageLimit = 1

        // setupWithViewPager below clears the TabLayout and refills it from this adapter, so the
        // visible tab titles come from the adapter's page titles rather than from the loops above.
        tabPager.adapter = QuestionPagerAdapter(
                supportFragmentManager, mFragments, questionTypes, levels)
        // 给ViewPager设置适配器
        tabLayout.setupWithViewPager(tabPager)// 将TabLayout和ViewPager关联起来
        // Called only after the adapter and the tab link are in place.
        presenter?.loadQuestionTypeTab(partId, questionTypes, levels)
    }

    /**
     * Like the other empty CourseView callbacks, this does nothing; only showSpecialMap,
     * showSpecialGroups and onResult change the screen.
     */
    override fun showSpecialQuestions(specialList: List<QuestionData>?) {

    }

    override fun showSpecials(specialList: List<SpecialData>?) {
    }

    /**
     * Builds the same pages as showSpecialMap, but stores the result in the model's specialMap
     * instead of questionMap, and registers a tab listener before the tabs are built.
     */
    override fun showSpecialGroups(specialMap: Map<String, List<SpecialData>>?) {
        dismissLoading()


        val model = ViewModelProviders.of(this).get(ExerciseViewModel::class.java)
        model.apply {
            // Uses the same field pairing as showSpecialMap, so both paths leave the model in the
            // same shape apart from the map.
            this.questionCount.value = this@SpecialSectionController.answerType
            this.bookCode.value = this@SpecialSectionController.bookCode
            this.userCode.value = this@SpecialSectionController.bookTitle
            this.deviceToken.value = this@SpecialSectionController.bookPicture
            this.tabIndex.value = this@SpecialSectionController.partId
            this.title.value = this@SpecialSectionController.partName
            this.courseName.value = userId
            this.courseCode.value = userToken
            this.partName.value = this@SpecialSectionController.isPay
            this.partCode.value = this@SpecialSectionController.isTeacher
            this.questionTypes.value = this@SpecialSectionController.questionTypes
            this.levels.value = this@SpecialSectionController.levels
            this.specialMap.value = specialMap
        }

        llTab?.visibility = View.VISIBLE

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Selecting a tab scrolls the pager to the same index with animation; tab is asserted
            // non-null here.
            override fun onTabSelected(tab: TabLayout.Tab?) {

                tabPager.setCurrentItem(tab!!.position, true)
            }

        })
        val mFragments = ArrayList<ListenSectionFragment>()
        // 有题型时按题型分页，否则按等级分页，两者都没有时只显示一页
        if (questionTypes != null && (questionTypes as ArrayList<QuestionType>).size > 0) {
            (questionTypes!!).forEachIndexed { position, questionType ->
                tabLayout.addTab(tabLayout.newTab())
                tabLayout.getTabAt(position)?.text = questionType.typeName
                ListenSectionFragment().apply {
                    this.arguments = Bundle().apply {
                        this.putString("questionType", questionType.type)
                        this.putInt("level", 0)
                        this.putString("typeName", questionType.typeName)
                        this.putString("levelName", "")
                        this.putString("bookCode", bookCode)
                        this.putString("bookTitle", bookTitle)
                        this.putString("bookPicture", bookPicture)
                        this.putString("partName", partName)
                        this.putString("isPay", isPay)
                        this.putString("isTeacher", isTeacher)
                        this.putString("userCode", userId)
                        this.putString("deviceToken", userToken)
                        this.putInt("partID", partId!!)
                        this.putInt("partSign", partSign!!)
                        this.putInt("answerType", answerType!!)
                    }
                    mFragments.add(this)
                }
            }
        } else if (levels != null && (levels as ArrayList<Level>).size > 0) {
            (levels!!).forEachIndexed { position, level ->
                tabLayout.addTab(tabLayout.newTab())
                tabLayout.getTabAt(position)?.text = level.name
                ListenSectionFragment().apply {
                    this.arguments = Bundle().apply {
                        this.putString("questionType", "")
                        // Same rule as in showSpecialMap: every Level needs a non-null level.
                        this.putInt("level", level.level!!)
                        this.putString("levelName", level.name)
                        this.putString("typeName", "")
                        this.putString("bookCode", bookCode)
                        this.putString("bookTitle", bookTitle)
                        this.putString("bookPicture", bookPicture)
                        this.putString("partName", partName)
                        this.putString("isPay", isPay)
                        this.putString("isTeacher", isTeacher)
                        this.putString("userCode", userId)
                        this.putString("deviceToken", userToken)
                        this.putInt("partID", partId!!)
                        this.putInt("partSign", partSign!!)
                        this.putInt("answerType", answerType!!)
                    }
                    mFragments.add(this)
                }
            }
        } else {
            // No types or levels, so a single page is shown with the tab strip hidden.
            llTab?.visibility = View.GONE
            ListenSectionFragment().apply {
                this.arguments = Bundle().apply {
                    this.putString("questionType", "")
                    this.putInt("level", 0)
                    this.putString("levelName", "")
                    this.putString("typeName", "")
                    this.putString("bookCode", bookCode)
                    this.putString("bookTitle", bookTitle)
                    this.putString("bookPicture", bookPicture)
                    this.putString("partName", partName)
                    this.putString("isPay", isPay)
                    this.putString("isTeacher", isTeacher)
                    this.putString("userCode", userId)
                    this.putString("deviceToken", userToken)
                    this.putInt("partID", partId!!)
                    this.putInt("partSign", partSign!!)
                    this.putInt("answerType", answerType!!)
                }
                mFragments.add(this)
            }
        }
        tabPager.offscreenPageLimit = 1
        tabPager.adapter = QuestionPagerAdapter(
                supportFragmentManager, mFragments, questionTypes, levels)
        // 给ViewPager设置适配器
        tabLayout.setupWithViewPager(tabPager)// 将TabLayout和ViewPager关联起来
        // As in showSpecialMap, this runs once the pager is wired.
        presenter?.loadQuestionTypeTab(partId, questionTypes, levels)

    }

    override fun showParts(partInfoList: List<PartInfo>) {

    }

    override fun showCourse(courseInfo: CourseInfo) {
    }


}

// Views of controller_special_section (looked up by id).
private val SpecialSectionController.llTab: android.widget.LinearLayout get() = findViewById(R.id.llTab)
/**
 * Each access calls findViewById again with nothing cached, so every use inside a method repeats
 * the lookup in the controller_special_section layout.
 */
private val SpecialSectionController.tabLayout: com.google.android.material.tabs.TabLayout get() = findViewById(R.id.tabLayout)
private val SpecialSectionController.tabPager: androidx.viewpager.widget.ViewPager get() = findViewById(R.id.tabPager)
private val SpecialSectionController.toolbar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.toolbar)
