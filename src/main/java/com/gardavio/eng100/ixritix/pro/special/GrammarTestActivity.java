/*
 * Shows a grammar fill-in-the-blanks test built from a SpecialItemInfo.TableBean passed in the
 * launching Intent, in one of two modes chosen by the "Type" extra. With type 0 the learner taps a
 * numbered blank in the HTML passage, types on the in-app KeyboardView, and btnResult writes that
 * text into the blank through HtmlEditHelper. The toolbar submit button then hands all blank texts
 * and the stored right answers to SpecialAnswerPresenter, and a non-empty exported result in
 * showExportedAnswers opens GrammarTestCardActivity. With any other type, each stored user answer
 * is graded against its right-answer key and up to ten analysis rows are coloured right or wrong.
 * The passage's scroll container is resized by toggleContainer between two heights computed per
 * mode, and the expanded flag records which way the next toggle goes.
 */
package com.gardavio.eng100.ixritix.pro.special;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.TextCircleDotView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;
import com.gardavio.eng100.ixritix.bean.SpecialRightAnswerInfo;

import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import com.wh.tlbfb.qv.utils.KeyboardHelper;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.ScreenUtils;
import app.ixritix.ui.NumberedBadgeSpan;
import app.ixritix.ui.HtmlEditHelper;
import special.answer.presenter.SpecialAnswerPresenter;
import special.answer.view.SpecialAnswerView;

import java.util.List;
import java.util.Map;

/**
 * Implements the badge callback for blanks in the passage and SpecialAnswerView for the
 * presenter's results. The row views come in ten parallel groups, and initContent fills group i
 * from right-answer entry i.
 */
public class GrammarTestActivity extends BaseActivity implements NumberedBadgeSpan.BadgeClickListener, SpecialAnswerView {
    //toolbar
    private TextView toolbarTitle;
    private ConstraintLayout backLayout;
    private AppCompatButton rankingButton;
    //测试题
    private TextView testContainer;
    private TextView optionTitleView;
    private RelativeLayout optionTopLayout;
    private NestedScrollView containerScroll;
    private TextCircleDotView orderView;
    private TextView specialTitleView;
    private EditText answerEdit;
    private Button resultButton;
    private NestedScrollView resultScroll;
    private ImageView arrowImage;

    private LinearLayout inputContainer;
    private LinearLayout answerContainer;
    private LinearLayout keyInputContainer;

    private KeyboardView keyboardView;
    private KeyboardHelper keyboardHelper;
    //选项和答案
    private LinearLayout optionOneLayout;
    private LinearLayout optionTwoLayout;
    private LinearLayout optionThreeLayout;
    private LinearLayout optionFourLayout;
    private LinearLayout optionFiveLayout;
    private LinearLayout optionSixLayout;
    private LinearLayout optionSevenLayout;
    private LinearLayout optionEightLayout;
    private LinearLayout optionNineLayout;
    private LinearLayout optionTenLayout;

    private TextView analysisOneView, analysisTwoView, analysisThreeView, analysisFourView, analysisFiveView, analysisSixView, analysisSevenView, analysisEightView, analysisNineView, analysisTenView;

    private TextView answerOneView, answerTwoView, answerThreeView, answerFourView, answerFiveView;
    private TextView answerSixTextView, answerSevenTextView, answerEightTextView, answerNineTextView, answerTenTextView;

    private TextView itemOneView, itemTwoView, itemThreeView, itemFourView, itemFiveView;
    private TextView itemSixTextView, itemSevenTextView, itemEightTextView, itemNineTextView, itemTenTextView;

    private TextView orderOneView, orderTwoView, orderThreeView, orderFourView, orderFiveView;
    private TextView orderSixView, orderSevenView, orderEightView, orderNineView, orderTenView;

    /**
     * Index of the blank chosen by the last badge tap, passed to HtmlEditHelper.putReplacement; -1
     * means none is selected and is restored when a plain passage tap switches input off.
     */
    private int selectedIndex = -1;
    /**
     * Set by onBadgeClick so that the next tvTestContainer click only clears it, instead of
     * deselecting the blank and locking input.
     */
    private boolean badgeClicked = false;
    /**
     * 0 selects the answering layout; initContent rewrites any other value from the Intent to 1,
     * so later checks can compare with 0 or 1 alone.
     */
    private int type = 0;
    private HtmlEditHelper contentView;
    /**
     * Question passed in the Intent; showExportedAnswers replaces its right-answer field before
     * forwarding it to the card screen.
     */
    private SpecialItemInfo.TableBean questionBean;
    private Map<String, String> itemTextMap;
    private String bookTitle;
    /**
     * Passage HTML after newline conversion; btnResult re-renders from it, so each replacement is
     * applied on top of this same text.
     */
    private String subjectHtml;
    /**
     * Target heights for toggleContainer in pixels. In type 0 collapsedHeight is expandedHeight
     * plus 212dp; in the other mode they are 62% and 35% of contentHeight.
     */
    private int expandedHeight = 0, collapsedHeight = 0;
    /**
     * Screen height minus status bar height, set in onContentChanged; heights derived from it are
     * zero while it is still zero.
     */
    private int contentHeight = 0;
    /**
     * Starts true; toggleContainer animates towards expandedHeight when it is true and towards
     * collapsedHeight when it is false, flipping it each time.
     */
    private boolean expanded = true;
    private SpecialAnswerPresenter answerPresenter;
    private String qType;
    /**
     * Guards the one-time initial toggle in onResume.
     */
    private boolean containerSized = false;

    /**
     * Animates the view's layout height linearly over 300 ms between the two stored heights,
     * taking the direction from expanded and flipping that flag and the arrow icon before the
     * animation starts. Example with expandedHeight 800 and collapsedHeight 1400: when expanded is
     * true the height goes from 1400 to 800 and expanded becomes false; the next call goes from
     * 800 back to 1400. The heights are read once, when the animator is built, so they must be set
     * before the call.
     */
    private void toggleContainer(final ViewGroup view) {
        int startHeight = 0;
        int endHeight = 0;
        if (!expanded) {
            startHeight = expandedHeight;
            endHeight = collapsedHeight;
            expanded = true;
            arrowImage.setImageResource(R.drawable.ic_down_green_arrow);
        } else {
            startHeight = collapsedHeight;
            endHeight = expandedHeight;
            expanded = false;
            arrowImage.setImageResource(R.drawable.ic_up_green_arrow);
        }
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(300).setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the existing LayoutParams and requests
                // a layout; the last frame leaves the height at endHeight.
                int mValue = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = mValue;
                view.requestLayout();
            }
        });
        animator.start();
    }

    @Override
    public void initPresenters() {
        // The presenter is created with this view and registered with the base activity; onClick
        // uses it on the submit path.
        answerPresenter = new SpecialAnswerPresenter(this);
        attachPresenter(answerPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_special_grammar_test;
    }

    /**
     * Binds every view and registers this activity as click listener for back, passage, option
     * header and result button; the toolbar button's listener is added only in initContent for
     * type 0.
     */
    @Override
    public void initViews() {
        //toolbar
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        rankingButton = findViewById(R.id.toolbarRanking);
        //测试题
        testContainer = findViewById(R.id.tvTestContainer);
        optionTitleView = findViewById(R.id.tvOptionTitle);
        optionTopLayout = findViewById(R.id.rlOptionTop);
        containerScroll = findViewById(R.id.nestContainer);
        orderView = findViewById(R.id.tvOptionOrder);
        specialTitleView = findViewById(R.id.tvSpecialTitle);
        answerEdit = findViewById(R.id.editAnswer);
        resultButton = findViewById(R.id.btnResult);
        resultScroll = findViewById(R.id.nestOptionContainerResult);
        arrowImage = findViewById(R.id.imageArrow);
        inputContainer = findViewById(R.id.llInputContainer);
        answerContainer = findViewById(R.id.llAnswerContainer);
        keyInputContainer = findViewById(R.id.llKeyInputContainer);

        keyboardView = findViewById(R.id.keyboardView);
        optionOneLayout = findViewById(R.id.llOptionOne);
        optionTwoLayout = findViewById(R.id.llOptionTwo);
        optionThreeLayout = findViewById(R.id.llOptionThree);
        optionFourLayout = findViewById(R.id.llOptionFour);
        optionFiveLayout = findViewById(R.id.llOptionFive);

        optionSixLayout = findViewById(R.id.llOptionSix);
        optionSevenLayout = findViewById(R.id.llOptionSeven);
        optionEightLayout = findViewById(R.id.llOptionEight);
        optionNineLayout = findViewById(R.id.llOptionNine);
        optionTenLayout = findViewById(R.id.llOptionTen);
        //解析
        analysisOneView = findViewById(R.id.tvAnalysisOne);
        analysisTwoView = findViewById(R.id.tvAnalysisTwo);
        analysisThreeView = findViewById(R.id.tvAnalysisThree);
        analysisFourView = findViewById(R.id.tvAnalysisFour);
        analysisFiveView = findViewById(R.id.tvAnalysisFive);
        analysisSixView = findViewById(R.id.tvAnalysisSix);
        analysisSevenView = findViewById(R.id.tvAnalysisSeven);
        analysisEightView = findViewById(R.id.tvAnalysisEight);
        analysisNineView = findViewById(R.id.tvAnalysisNine);
        analysisTenView = findViewById(R.id.tvAnalysisTen);
        //正确答案
        answerOneView = findViewById(R.id.tvAnalysisAnswerOne);
        answerTwoView = findViewById(R.id.tvAnalysisAnswerTwo);
        answerThreeView = findViewById(R.id.tvAnalysisAnswerThree);
        answerFourView = findViewById(R.id.tvAnalysisAnswerFour);
        answerFiveView = findViewById(R.id.tvAnalysisAnswerFive);

        answerSixTextView = findViewById(R.id.tvAnalysisAnswerSix);
        answerSevenTextView = findViewById(R.id.tvAnalysisAnswerSeven);
        answerEightTextView = findViewById(R.id.tvAnalysisAnswerEight);
        answerNineTextView = findViewById(R.id.tvAnalysisAnswerNine);
        answerTenTextView = findViewById(R.id.tvAnalysisAnswerTen);
        //选项内容
        itemOneView = findViewById(R.id.tvAnalysisItemOne);
        itemTwoView = findViewById(R.id.tvAnalysisItemTwo);
        itemThreeView = findViewById(R.id.tvAnalysisItemThree);
        itemFourView = findViewById(R.id.tvAnalysisItemFour);
        itemFiveView = findViewById(R.id.tvAnalysisItemFive);

        itemSixTextView = findViewById(R.id.tvAnalysisItemSix);
        itemSevenTextView = findViewById(R.id.tvAnalysisItemSeven);
        itemEightTextView = findViewById(R.id.tvAnalysisItemEight);
        itemNineTextView = findViewById(R.id.tvAnalysisItemNine);
        itemTenTextView = findViewById(R.id.tvAnalysisItemTen);
        //选项次序
        orderOneView = findViewById(R.id.tvOrderOne);
        orderTwoView = findViewById(R.id.tvOrderTwo);
        orderThreeView = findViewById(R.id.tvOrderThree);
        orderFourView = findViewById(R.id.tvOrderFour);
        orderFiveView = findViewById(R.id.tvOrderFive);

        orderSixView = findViewById(R.id.tvOrderSix);
        orderSevenView = findViewById(R.id.tvOrderSeven);
        orderEightView = findViewById(R.id.tvOrderEight);
        orderNineView = findViewById(R.id.tvOrderNine);
        orderTenView = findViewById(R.id.tvOrderTen);

        backLayout.setOnClickListener(this);
        testContainer.setOnClickListener(this);
        optionTopLayout.setOnClickListener(this);
        resultButton.setOnClickListener(this);

        // Keeps the system soft keyboard from opening when answerEdit gains focus, since text is
        // entered through keyboardView; below API 21 that method does not exist, so the window's
        // soft input is hidden instead.
        if (Build.VERSION.SDK_INT >= 21) {
            answerEdit.setShowSoftInputOnFocus(false);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(answerEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void initConfig() {

    }

    /**
     * Mode 0 locks answerEdit, the in-app keyboard and the result button (grey background) and
     * clears the order label; any other mode unlocks them and gives the button a green background.
     * Both branches end by setting the same mode on orderView and emptying the answer field.
     * keyboardHelper exists only in type 0: onBadgeClick and the passage tap check type first, and
     * btnResult sits in inputContainer, which the other mode hides.
     */
    private void setInputMode(int mode) {
        if (mode == 0) {//没有输入模式
            answerEdit.setFocusable(false);
            answerEdit.setInputType(InputType.TYPE_NULL);
            keyboardHelper.setKeyboardEnabled(false);
            resultButton.setEnabled(false);
            resultButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_grey_button));

            orderView.setText("");
        } else {
            answerEdit.setFocusable(true);
            answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            resultButton.setEnabled(true);
            keyboardHelper.setKeyboardEnabled(true);
            answerEdit.setText(selectedIndex + "");
            resultButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_green_button));
        }
        orderView.setMode(mode);
        answerEdit.setText("");
    }

    /**
     * Gives an analysis row one of two fixed background colours, the first for a right answer and
     * the second for a wrong one.
     */
    private void setOptionState(ViewGroup layout, boolean isRight) {
        if (isRight) {
            layout.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            layout.setBackgroundColor(Color.parseColor("#10ff5959"));
        }
    }

    /**
     * Styles the toolbar button as the submit action, reads the Intent, renders the passage, then
     * sets up either answering (type 0) or graded review (any other type). The "QuestionBean"
     * extra is required, because its getters are used directly.
     */
    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).init();
        rankingButton.setVisibility(View.VISIBLE);
        rankingButton.setText("提交");
        rankingButton.setTextColor(AppUtils.getColor(R.color.white));
        rankingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x11));
        rankingButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_btn_corner_bg));
        // -1 is ConstraintLayout's UNSET and 0 its PARENT_ID, so the button drops its left
        // constraint and is pinned to the parent's right edge with an 8dp margin, at 45 by 25 dp.
        ConstraintLayout.LayoutParams btnConstraint = (ConstraintLayout.LayoutParams) rankingButton.getLayoutParams();
        btnConstraint.leftToLeft = -1;
        btnConstraint.rightToRight = 0;
        btnConstraint.rightMargin = AppUtils.dpToPx(8);
        btnConstraint.width = AppUtils.dpToPx(45);
        btnConstraint.height = AppUtils.dpToPx(25);
        rankingButton.requestLayout();

        Intent intent = getIntent();
        bookTitle = intent.getStringExtra("BookTitle");
        questionBean = intent.getParcelableExtra("QuestionBean");
        // A missing "Type" extra keeps the field's default of 0.
        type = intent.getIntExtra("Type", type);
        qType = questionBean.getQType();

        backLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText(questionBean.getTitleText());
        subjectHtml = questionBean.getSubjectText();
        // Double newlines are replaced before single ones, so a blank line becomes one break.
        // Example: "a\n\nb" gives "a<br>&emsp;b"; in the reverse order it would give
        // "a<br>&emsp;<br>&emsp;b".
        subjectHtml = subjectHtml.replaceAll("\n\n", "<br>&emsp;");
        subjectHtml = subjectHtml.replaceAll("\n", "<br>&emsp;");

        // The passage is indented with an em space and closed with a break; with the steps above,
        // "a\nb" becomes "&emsp;a<br>&emsp;b<br>".
        subjectHtml = "&emsp;".concat(subjectHtml).concat("<br>");
        // One HtmlEditHelper renders into testContainer; the same instance later supplies the
        // blank texts for submit and takes replacements from btnResult.
        contentView = new HtmlEditHelper(this, testContainer);
        contentView.setEnabled(true);
        contentView.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x14));
        contentView.setHtmlText(subjectHtml, type);
        itemTextMap = JsonUtils.parseStringMap(questionBean.getItemText());

        // Answering mode: answers stay hidden, the submit button is wired, the input area is shown
        // and the in-app keyboard is created; the container height is set later in onResume.
        if (type == 0) {
            orderView.setMode(0);
            answerContainer.setVisibility(View.GONE);
            rankingButton.setOnClickListener(this);
            rankingButton.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.VISIBLE);

            // This is the only place keyboardHelper is created, so setInputMode must not run in
            // the other mode.
            keyboardHelper = new KeyboardHelper(keyboardView, activity, answerEdit);
            keyboardHelper.showKeyboard();
        } else {
            // Normalises any non-zero Type extra, for example 2, to 1 so that the rlOptionTop
            // check in onClick matches.
            type = 1;
            inputContainer.setVisibility(View.GONE);
            answerContainer.setVisibility(View.VISIBLE);
            optionTitleView.setText("试题解析");

            String answerText = questionBean.getRightAnswer();
            rankingButton.setVisibility(View.GONE);
            // Entry i of the right-answer JSON grades blank i and fills the i-th of the ten fixed
            // rows; entries past the tenth still update their span but get no row.
            List<SpecialRightAnswerInfo> rightAnswerInfos = JsonUtils.parseJsonList(answerText, SpecialRightAnswerInfo.class);
            for (int i = 0; i < rightAnswerInfos.size(); i++) {
                SpecialRightAnswerInfo answerInfo = rightAnswerInfos.get(i);

                String rightAnswerText = answerInfo.getAnswer();
                String answer = answerInfo.getUserAnswer();

                boolean isRight = false;
                // An empty user answer skips every span update and leaves isRight false, so its
                // row is shown as wrong.
                if (!TextUtils.isEmpty(answer)) {
                    //答案有多种
                    if (rightAnswerText.contains("/")) {
                        // The slash test comes first, so a key holding both "/" and "||" is split
                        // on the slash. Each alternative is trimmed but the user answer is not:
                        // with key "a / the", "the" matches while " the" does not.
                        String[] answers = rightAnswerText.split("/");
                        boolean isContained = false;
                        for (String temp : answers) {
                            if (!TextUtils.isEmpty(temp)) {
                                temp = temp.trim();
                                if (temp.equals(answer)) {
                                    isContained = true;
                                }
                            }
                        }
                        // In every branch the third argument to updateSpan is 0 for a wrong answer
                        // and 1 for a right one.
                        if (isContained != true) {
                            contentView.updateSpan(answer, i, 0);
                        } else {
                            isRight = true;
                            contentView.updateSpan(answer, i, 1);
                        }
                    } else if (rightAnswerText.contains("||")) {
                        // The pipes are escaped because split takes a regular expression, in which
                        // a bare | means alternation.
                        String[] rAnswers = rightAnswerText.split("\\|\\|");
                        boolean isContained = false;
                        for (String temp : rAnswers) {
                            if (!TextUtils.isEmpty(temp)) {
                                temp = temp.trim();
                                // Here a match is equality with one of the alternatives.
                                // Example: key "a||the" accepts "the" but not "the book".
                                if (temp.equals(answer)) {
                                    isContained = true;
                                }
                            }
                        }
                        if (isContained != true) {
                            contentView.updateSpan(answer, i, 0);
                        } else {
                            isRight = true;
                            contentView.updateSpan(answer, i, 1);
                        }

                    } else if (!rightAnswerText.equals(answer)) {
                        // With no separator the whole key must equal the user answer exactly, with
                        // no trimming or case folding.
                        contentView.updateSpan(answer, i, 0);
                    } else {
                        isRight = true;
                        contentView.updateSpan(answer, i, 1);
                    }
                }
                // Each index fills its own row: the answer label, the analysis with a trailing
                // period, the row colour and a green or red order circle; the option item text is
                // hidden in review.
                if (i == 0) {
                    answerOneView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemOneView.setVisibility(View.GONE);
                    analysisOneView.setText(answerInfo.getAnalysis().concat("."));
                    setOptionState(optionOneLayout, isRight);
                    if (isRight) {
                        orderOneView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderOneView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }
                } else if (i == 1) {
                    setOptionState(optionTwoLayout, isRight);
                    answerTwoView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemTwoView.setVisibility(View.GONE);
                    analysisTwoView.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderTwoView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderTwoView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }
                } else if (i == 2) {
                    setOptionState(optionThreeLayout, isRight);
                    answerThreeView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemThreeView.setVisibility(View.GONE);
                    analysisThreeView.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderThreeView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderThreeView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }
                } else if (i == 3) {
                    setOptionState(optionFourLayout, isRight);
                    answerFourView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemFourView.setVisibility(View.GONE);
                    analysisFourView.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderFourView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderFourView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }

                } else if (i == 4) {
                    setOptionState(optionFiveLayout, isRight);
                    answerFiveView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemFiveView.setVisibility(View.GONE);
                    analysisFiveView.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderFiveView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderFiveView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }

                } else if (i == 5) {
                    setOptionState(optionSixLayout, isRight);
                    answerSixTextView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemSixTextView.setVisibility(View.GONE);
                    analysisSixView.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderSixView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderSixView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }

                } else if (i == 6) {
                    setOptionState(optionSevenLayout, isRight);
                    answerSevenTextView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemSevenTextView.setVisibility(View.GONE);
                    analysisSevenView.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderSevenView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderSevenView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }

                } else if (i == 7) {
                    setOptionState(optionEightLayout, isRight);
                    answerEightTextView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemEightTextView.setVisibility(View.GONE);
                    analysisEightView.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderEightView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderEightView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }

                } else if (i == 8) {
                    setOptionState(optionNineLayout, isRight);
                    answerNineTextView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemNineTextView.setVisibility(View.GONE);
                    analysisNineView.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderNineView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderNineView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }

                } else if (i == 9) {
                    setOptionState(optionTenLayout, isRight);
                    answerTenTextView.setText("答案:".concat(rightAnswerText).concat("."));
                    itemTenTextView.setVisibility(View.GONE);
                    analysisTenView.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderTenView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    } else {
                        orderTenView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                    }

                }
            }

            // Review mode sizes the container from contentHeight; 1940 px gives 1202 and 679, and
            // since expanded is still true this toggle animates from 679 up to 1202.
            expandedHeight = (int) (contentHeight * 0.62f);
            collapsedHeight = (int) (contentHeight * 0.35f);
            toggleContainer(containerScroll);
        }

    }

    /**
     * Acts only in answering mode: it remembers the tapped blank, moves the container from
     * collapsedHeight to the 212dp smaller expandedHeight if expanded is true, shows the blank's
     * 1-based number and unlocks input. Example: index 2 shows "3" in orderView, and
     * setInputMode(1) leaves that label in place.
     */
    @Override
    public void onBadgeClick(TextView textView, int index, NumberedBadgeSpan span) {
        if (type == 0) {
            badgeClicked = true;
            selectedIndex = index;
            if (expanded) {
                toggleContainer(containerScroll);
            }
            orderView.setText((selectedIndex + 1) + "");
            setInputMode(1);
        }
    }

    /**
     * A non-empty result replaces the bean's right answer and is carried to
     * GrammarTestCardActivity with the book title, and this screen then finishes; an empty or null
     * string leaves the screen as it is.
     */
    @Override
    public void showExportedAnswers(String s) {
        if (!TextUtils.isEmpty(s)) {
            questionBean.setRightAnswer(s);
            Intent intent = new Intent(this, GrammarTestCardActivity.class);
            intent.putExtra("SpecialTestBean", questionBean);
            intent.putExtra("BookTitle", bookTitle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Score results are ignored by this screen.
     */
    @Override
    public void showScore(int score, List<SpecialRightAnswerInfo> list) {

    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first for every click before dispatch by view id.
        super.onClick(view);
        view.getId();
        int viewId = view.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (viewId == R.id.toolbarRanking) {
            // Counts blanks whose text is empty or null. With none, the answers go straight to the
            // presenter; otherwise a confirmation dialog shows the count first, so 10 blanks with
            // 3 empty show 3.
            final List<String> answers = contentView.getSpanTexts();
            int emptyCount = 0;
            for (String temp : answers) {
                if (TextUtils.isEmpty(temp)) {
                    emptyCount++;
                }
            }
            if (emptyCount > 0) {
                DoubleButtonDialog dialog = new DoubleButtonDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Title", "提交答题");
                bundle.putString("Content", "同学！你还有".concat(String.valueOf(emptyCount)).concat("个空没有答，是否要提交？"));
                bundle.putString("ActionLeft", "确定");
                bundle.putString("ActionRight", "取消");
                dialog.setArguments(bundle);
                // answers is final so the anonymous listener can read it; only its onStart sends
                // the answers to the presenter.
                dialog.setOnActionEventListener(new Lifecycle2() {
                    @Override
                    public void onStart() {
                        String rAnswer = questionBean.getRightAnswer();
                        answerPresenter.setAnswersAndExport(rAnswer, answers);
                    }

                    @Override
                    public void onStop() {

                    }
                });
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(dialog, "grammarTestDialog");
                // commitNowAllowingStateLoss adds the dialog synchronously and does not throw if
                // the activity state has already been saved.
                transaction.commitNowAllowingStateLoss();
            } else {
                String rAnswer = questionBean.getRightAnswer();
                answerPresenter.setAnswersAndExport(rAnswer, answers);
            }
        } else if (viewId == R.id.tvTestContainer) {
            // In answering mode, a passage click while badgeClicked is false deselects the blank,
            // toggles the container and locks input; a click while the flag is set only clears it.
            // In the other mode the click just toggles the container.
            if (type == 0) {
                if (!badgeClicked) {
                    selectedIndex = -1;
                    toggleContainer(containerScroll);
                    setInputMode(0);
                } else {
                    badgeClicked = false;
                }
            } else {
                toggleContainer(containerScroll);
            }
        } else if (viewId == R.id.rlOptionTop) {
            // Only review mode reacts to the option header.
            if (type == 1) {
                selectedIndex = -1;
                toggleContainer(containerScroll);
            }
        } else if (viewId == R.id.btnResult) {
            Editable editable = answerEdit.getText();
            if (editable != null) {
                // Writes the typed text into the selected blank and re-renders the whole passage
                // from subjectHtml so that the replacement shows; locking input afterwards clears
                // the field and the order label. onBadgeClick sets selectedIndex before it unlocks
                // this button.
                contentView.putReplacement(selectedIndex, editable.toString());
                contentView.setHtmlText(subjectHtml, type);
            }
            setInputMode(0);
        }
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // For example, a 2000 px screen with a 60 px status bar gives contentHeight 1940.
        contentHeight = ScreenUtils.getScreenHeight(activity) - AppUtils.getStatusBarHeight(activity);
    }

    /**
     * For type 0 the container is sized in a Runnable posted to specialTitleView, so it runs after
     * onResume returns and reads the title's measured height at that time.
     */
    @Override
    public void onResume() {
        super.onResume();
        specialTitleView.post(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    // Subtracts the status bar, 40dp, the title, the y40 dimension and 212dp from
                    // contentHeight, which already excludes the status bar once. Example at 3x
                    // density with a 60 px status bar, a 100 px title and y40 taken as 80 px:
                    // 1940-60-120-100-80-636 gives 944, so collapsedHeight is 1580.
                    expandedHeight = contentHeight - AppUtils.getStatusBarHeight(activity)
                            - AppUtils.dpToPx(40) - specialTitleView.getMeasuredHeight() - AppUtils.getDimensionPixelSize(R.dimen.y40) - AppUtils.dpToPx(212);
                    collapsedHeight = expandedHeight + AppUtils.dpToPx(212);
                    // This runs on every resume, but only the first one toggles, so the current
                    // state is kept on later resumes.
                    if (!containerSized) {
                        containerSized = true;
                        toggleContainer(containerScroll);
                    }
                    String temp = "screenHeight:" + AppUtils.getStatusBarHeight(activity) +
                            ",tvSpecialTitle:" + specialTitleView.getMeasuredHeight();
                }
            }
        });
    }

    @Override
    public void onUserInfoReady() {

    }
}
