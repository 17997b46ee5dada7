/*
 * Runs a sentence-correction exercise built on ModifyTestView, in one of two modes picked by the
 * "Type" extra. In edit mode (0) the user taps a word, picks change, insert before, insert after,
 * delete or clear from a side panel, and types a word on an in-layout keyboard. Submitting opens a
 * confirm dialog that hands the view's edit list to SpecialAnswerPresenter; the exported answers
 * then come back through showExportedAnswers, which opens ModifyTestCardActivity. In review mode
 * (1) each item's analysis is shown and marked right or wrong. The flags rightPanelOpen and
 * optionsExpanded, plus the two heights, are shared by every click path and decide which way each
 * slide animation runs.
 */
package com.gardavio.eng100.ixritix.pro.special;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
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
import android.view.animation.AccelerateInterpolator;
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

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;
import com.gardavio.eng100.ixritix.bean.SpecialRightAnswerInfo;

import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import com.wh.tlbfb.qv.utils.KeyboardHelper;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.ScreenUtils;
import app.ixritix.ui.OptionSelectListener;
import app.ixritix.ui.WordInfo;
import special.answer.presenter.SpecialAnswerPresenter;
import special.answer.view.SpecialAnswerView;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import androidx.fragment.app.FragmentTransaction;

public class ModifyTestActivity extends BaseActivity implements SpecialAnswerView,
        OptionSelectListener {
    private ConstraintLayout toolbarBack;
    private AppCompatButton rankingButton;
    private TextView updateButton;
    private TextView aboveAddButton;
    private TextView behindAddButton;
    private TextView deleteButton;
    private ModifyTestView testView;
    private TextView optionTitle;
    private RelativeLayout optionTopLayout;
    private NestedScrollView containerScroll;
    /**
     * Receives this activity as its SpecialAnswerView; exportAnswers reports back through
     * showExportedAnswers.
     */
    private SpecialAnswerPresenter presenter;
    private String bookTitle;
    private TextView specialTitle;
    private String questionType;
    private EditText answerInput;
    private Button resultButton;
    private NestedScrollView optionResultScroll;
    private ImageView arrowImage;
    private TextView toolbarTitle;
    private LinearLayout inputContainer;
    private LinearLayout answerContainer;
    private LinearLayout keyInputContainer;
    private KeyboardView keyboardView;
    private String subjectText;
    private SpecialItemInfo.TableBean questionBean;
    /**
     * 0 is edit mode; any other incoming "Type" value is rewritten to 1 (review) in initContent.
     */
    private int pageType = 0;
    private Map<String, String> itemTextMap;
    private KeyboardHelper keyboardHelper;
    private LinearLayout rightContainer;
    /**
     * -1 means no option is chosen; reset when the review option header is tapped.
     */
    private int selectedIndex = -1;
    /**
     * True after toggleOptionPanel has animated the scroll container toward collapsedHeight, false
     * after it has animated back toward expandedHeight.
     */
    private boolean optionsExpanded = false;
    /**
     * Both heights are in pixels and are set per mode: in onResume for edit mode, and from
     * screenHeight in initContent for review mode.
     */
    private int expandedHeight = 0;
    private int collapsedHeight = 0;
    /**
     * Filled in onContentChanged and read by the height calculations.
     */
    private int screenHeight = 0;
    private boolean answerFlag = false;
    /**
     * Ten fixed review rows; row i uses the i-th view of each group: number badge, analysis text,
     * answer and item views.
     */
    private TextView analysisOne, analysisTwo, analysisThree, analysisFour, analysisFive, analysisSix,
            analysisSeven, analysisEight, analysisNine, analysisTen,
            analysisAnswerOne, analysisAnswerTwo, analysisAnswerThree, analysisAnswerFour, analysisAnswerFive,
            analysisAnswerSix, analysisAnswerSeven, analysisAnswerEight, analysisAnswerNine, analysisAnswerTen,
            orderOne, orderTwo, orderThree, orderFour, orderFive, orderSix, orderSeven, orderEight, orderNine, orderTen,
            analysisItemOne, analysisItemTwo, analysisItemThree, analysisItemFour, analysisItemFive,
            analysisItemSix, analysisItemSeven, analysisItemEight, analysisItemNine, analysisItemTen;
    /**
     * Row containers for the ten review items, tinted right or wrong by setOptionHighlight.
     */
    private LinearLayout
            optionOneLayout, optionTwoLayout, optionThreeLayout, optionFourLayout, optionFiveLayout,
            optionSixLayout, optionSevenLayout, optionEightLayout, optionNineLayout, optionTenLayout;

    /**
     * True while the edit-button side panel is slid to its x50 offset; flipped as soon as an
     * animation starts, not when it ends.
     */
    public boolean rightPanelOpen = false;

    @Override
    public void initPresenters() {
        // Must be created before any click can reach presenter.exportAnswers.
        presenter = new SpecialAnswerPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_special_wrong_test;
    }

    @Override
    public void initViews() {
        // Every clickable view found here shares this activity as its listener, and onClick tells
        // them apart by view id.
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBack = findViewById(R.id.cons_toolbar_Back);
        rankingButton = findViewById(R.id.toolbarRanking);
        testView = findViewById(R.id.tvTestContainer);
        optionTitle = findViewById(R.id.tvOptionTitle);
        optionTopLayout = findViewById(R.id.rlOptionTop);
        containerScroll = findViewById(R.id.nestContainer);
        specialTitle = findViewById(R.id.tvSpecialTitle);
        answerInput = findViewById(R.id.editAnswer);
        resultButton = findViewById(R.id.btnResult);
        optionResultScroll = findViewById(R.id.nestOptionContainerResult);
        arrowImage = findViewById(R.id.imageArrow);
        inputContainer = findViewById(R.id.llInputContainer);
        answerContainer = findViewById(R.id.llAnswerContainer);
        keyInputContainer = findViewById(R.id.llKeyInputContainer);
        keyboardView = findViewById(R.id.keyboardView);

        rightContainer = findViewById(R.id.llRightContainer);
        updateButton = findViewById(R.id.tvUpdate);
        aboveAddButton = findViewById(R.id.tvAboveAdd);
        behindAddButton = findViewById(R.id.tvBehindAdd);
        deleteButton = findViewById(R.id.tvDelete);
        // retreatButton is declared lower in the class but is assigned here like the other edit
        // buttons.
        retreatButton = findViewById(R.id.tvRetreat);

        updateButton.setOnClickListener(this);
        aboveAddButton.setOnClickListener(this);
        behindAddButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        retreatButton.setOnClickListener(this);


        orderOne = findViewById(R.id.tvOrderOne);
        orderTwo = findViewById(R.id.tvOrderTwo);
        orderThree = findViewById(R.id.tvOrderThree);
        orderFour = findViewById(R.id.tvOrderFour);
        orderFive = findViewById(R.id.tvOrderFive);
        orderSix = findViewById(R.id.tvOrderSix);
        orderSeven = findViewById(R.id.tvOrderSeven);
        orderEight = findViewById(R.id.tvOrderEight);
        orderNine = findViewById(R.id.tvOrderNine);
        orderTen = findViewById(R.id.tvOrderTen);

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

        analysisOne = findViewById(R.id.tvAnalysisOne);
        analysisTwo = findViewById(R.id.tvAnalysisTwo);
        analysisThree = findViewById(R.id.tvAnalysisThree);
        analysisFour = findViewById(R.id.tvAnalysisFour);
        analysisFive = findViewById(R.id.tvAnalysisFive);
        analysisSix = findViewById(R.id.tvAnalysisSix);
        analysisSeven = findViewById(R.id.tvAnalysisSeven);
        analysisEight = findViewById(R.id.tvAnalysisEight);
        analysisNine = findViewById(R.id.tvAnalysisNine);
        analysisTen = findViewById(R.id.tvAnalysisTen);
        analysisAnswerOne = findViewById(R.id.tvAnalysisAnswerOne);
        analysisAnswerTwo = findViewById(R.id.tvAnalysisAnswerTwo);
        analysisAnswerThree = findViewById(R.id.tvAnalysisAnswerThree);
        analysisAnswerFour = findViewById(R.id.tvAnalysisAnswerFour);
        analysisAnswerFive = findViewById(R.id.tvAnalysisAnswerFive);
        analysisAnswerSix = findViewById(R.id.tvAnalysisAnswerSix);
        analysisAnswerSeven = findViewById(R.id.tvAnalysisAnswerSeven);
        analysisAnswerEight = findViewById(R.id.tvAnalysisAnswerEight);
        analysisAnswerNine = findViewById(R.id.tvAnalysisAnswerNine);
        analysisAnswerTen = findViewById(R.id.tvAnalysisAnswerTen);
        analysisItemOne = findViewById(R.id.tvAnalysisItemOne);
        analysisItemTwo = findViewById(R.id.tvAnalysisItemTwo);
        analysisItemThree = findViewById(R.id.tvAnalysisItemThree);
        analysisItemFour = findViewById(R.id.tvAnalysisItemFour);
        analysisItemFive = findViewById(R.id.tvAnalysisItemFive);
        analysisItemSix = findViewById(R.id.tvAnalysisItemSix);
        analysisItemSeven = findViewById(R.id.tvAnalysisItemSeven);
        analysisItemEight = findViewById(R.id.tvAnalysisItemEight);
        analysisItemNine = findViewById(R.id.tvAnalysisItemNine);
        analysisItemTen = findViewById(R.id.tvAnalysisItemTen);


        toolbarBack.setOnClickListener(this);
        optionTopLayout.setOnClickListener(this);
        resultButton.setOnClickListener(this);

        // Word taps in the test view come back as onOptionSelected.
        testView.setOnWordClickListener(this);

        // From API 21 the system keyboard is kept from opening when the field gets focus, so input
        // goes through the KeyboardView in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            answerInput.setShowSoftInputOnFocus(false);
        } else {
            // API < 21 兼容
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
        }
    }

    @Override
    public void initContent() {
        // Turns the toolbar's ranking button into a small submit button pinned to the top right.
        statusBarConfig.titleBar(R.id.toolbar).init();
        rankingButton.setVisibility(View.VISIBLE);
        rankingButton.setText("提交");
        rankingButton.setTextColor(AppUtils.getColor(R.color.white));
        rankingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x11));

        rankingButton.setBackgroundDrawable(AppUtils
                .getDrawable(R.drawable.shape_btn_corner_bg));
        ConstraintLayout.LayoutParams mTopParam = (ConstraintLayout.LayoutParams) rankingButton.getLayoutParams();
        // In ConstraintLayout, -1 is UNSET and 0 is PARENT_ID, so this drops the left anchor and
        // ties the button to the parent's right edge.
        mTopParam.leftToLeft = -1;
        mTopParam.rightToRight = 0;
        mTopParam.rightMargin = AppUtils.dpToPx(8);
        mTopParam.width = AppUtils.dpToPx(45);
        mTopParam.height = AppUtils.dpToPx(25);
        rankingButton.requestLayout();


        Intent intent = getIntent();
        bookTitle = intent.getStringExtra("BookTitle");
        // The question bean must be present, because its type and texts are read right away with
        // no null check.
        questionBean = intent.getParcelableExtra("QuestionBean");
        // Without a "Type" extra the default 0 is kept, which is edit mode.
        pageType = intent.getIntExtra("Type", pageType);
        questionType = questionBean.getQType();

        toolbarBack.setVisibility(View.VISIBLE);
        toolbarTitle.setText(questionBean.getTitleText());
        subjectText = questionBean.getSubjectText();
        subjectText = subjectText.replaceAll(" ", "   ");
        // replaceAll takes a regex, so "." and "?" are escaped to match the literal characters.
        subjectText = subjectText.replaceAll("\\.", "  .");
        subjectText = subjectText.replaceAll(",", "  ,");
        subjectText = subjectText.replaceAll("\\?", "  ?");
        subjectText = subjectText.replaceAll("!", "  !");
        itemTextMap = JsonUtils.parseStringMap(questionBean.getItemText());

        // Edit mode: shows the input area and the custom keyboard, and the word view stays
        // clickable.
        if (pageType == 0) {
            answerContainer.setVisibility(View.GONE);
            rankingButton.setOnClickListener(this);
            rankingButton.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.VISIBLE);
            keyboardHelper = new KeyboardHelper(keyboardView, activity, answerInput);
            keyboardHelper.showKeyboard();
            testView.setText(subjectText);
            // After 1200 ms the side panel slides out once; rightPanelOpen is still false at that
            // point, so the call opens it.
            AppUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleRightPanel();
                }
            }, 1200);
        } else {
            // Any non-zero type is normalized to 1 so later checks only have to test for 1.
            pageType = 1;
            rightContainer.setVisibility(View.GONE);
            inputContainer.setVisibility(View.GONE);
            answerContainer.setVisibility(View.VISIBLE);
            optionTitle.setText("试题解析");
            // In review mode the bean's right answer holds a JSON list with one entry per item:
            // the right answer, the user's answer and the analysis.
            String answer = questionBean.getRightAnswer();
            rankingButton.setVisibility(View.GONE);
            testView.setWordClickable(false);
            testView.setText(subjectText);
            List<SpecialRightAnswerInfo> answerList =
                    JsonUtils.parseJsonList(answer, SpecialRightAnswerInfo.class);
            StringBuilder rightBuilder = new StringBuilder();
            for (int i = 0; i < answerList.size(); i++) {
                SpecialRightAnswerInfo answerInfo = answerList.get(i);
                String rightAnswer = answerInfo.getAnswer();
                String userAnswer = answerInfo.getUserAnswer();
                // Every item's right answer is collected, even past the tenth, which has no row to
                // show it.
                rightBuilder.append(rightAnswer).append(",");
                // A null user answer becomes "" so the match below tests an empty record list
                // instead of failing.
                if (TextUtils.isEmpty(userAnswer)) userAnswer = "";
                boolean isRightAnswer = false;
                if (!TextUtils.isEmpty(rightAnswer)) {
                    // "||" separates accepted alternatives. The item counts as right if any
                    // non-empty alternative is one of the user answer's records (split at "," and
                    // "||"). Matching is by whole record: right "5:U:went" with user
                    // "3:D:,5:U:went" is right, but with user "5:U:wents" or "15:U:went" it is not.
                    if (rightAnswer.contains("||")) {//有包含多个答案的时候
                        String[] answerArray = rightAnswer.split("\\|\\|");
                        for (String answerItem : answerArray) {
                            if (!TextUtils.isEmpty(answerItem))
                                if (ModifyTestView.hasEntry(userAnswer, answerItem)) {
                                    isRightAnswer = true;
                                }
                        }
                    } else {
                        if (ModifyTestView.hasEntry(userAnswer, rightAnswer)) {
                            isRightAnswer = true;
                        }
                    }
                }
                // Only indexes 0 to 9 have rows, so items from the eleventh on are scored but not
                // drawn. Each row hides its answer and item views, shows the analysis with a
                // period appended, and turns the badge green or red.
                if (i == 0) {
                    analysisAnswerOne.setVisibility(View.GONE);
                    analysisItemOne.setVisibility(View.GONE);
                    analysisOne.setText(answerInfo.getAnalysis()
                            .concat("."));
                    setOptionHighlight(optionOneLayout, isRightAnswer);
                    if (isRightAnswer)
                        orderOne.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderOne.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else if (i == 1) {
                    setOptionHighlight(optionTwoLayout, isRightAnswer);
                    analysisAnswerTwo.setVisibility(View.GONE);
                    analysisItemTwo.setVisibility(View.GONE);
                    analysisTwo.setText(
                            answerInfo.getAnalysis().concat("."));
                    if (isRightAnswer)
                        orderTwo.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderTwo.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else if (i == 2) {
                    setOptionHighlight(optionThreeLayout, isRightAnswer);
                    analysisAnswerThree.setVisibility(View.GONE);
                    analysisItemThree.setVisibility(View.GONE);
                    analysisThree.setText(answerInfo.getAnalysis()
                            .concat("."));
                    if (isRightAnswer)
                        orderThree.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderThree.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else if (i == 3) {
                    setOptionHighlight(optionFourLayout, isRightAnswer);
                    analysisAnswerFour.setVisibility(View.GONE);
                    analysisItemFour.setVisibility(View.GONE);
                    analysisFour.setText(answerInfo.getAnalysis()
                            .concat("."));
                    if (isRightAnswer)
                        orderFour.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderFour.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else if (i == 4) {
                    setOptionHighlight(optionFiveLayout, isRightAnswer);
                    analysisAnswerFive.setVisibility(View.GONE);
                    analysisItemFive.setVisibility(View.GONE);
                    analysisFive.setText(answerInfo.getAnalysis()
                            .concat("."));
                    if (isRightAnswer)
                        orderFive.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderFive.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else if (i == 5) {
                    setOptionHighlight(optionSixLayout, isRightAnswer);
                    analysisAnswerSix.setVisibility(View.GONE);
                    analysisItemSix.setVisibility(View.GONE);
                    analysisSix.setText(answerInfo.getAnalysis()
                            .concat("."));
                    if (isRightAnswer)
                        orderSix.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderSix.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else if (i == 6) {
                    setOptionHighlight(optionSevenLayout, isRightAnswer);
                    analysisAnswerSeven.setVisibility(View.GONE);
                    analysisItemSeven.setVisibility(View.GONE);
                    analysisSeven.setText(answerInfo.getAnalysis()
                            .concat("."));
                    if (isRightAnswer)
                        orderSeven.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderSeven.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else if (i == 7) {
                    setOptionHighlight(optionEightLayout, isRightAnswer);
                    analysisAnswerEight.setVisibility(View.GONE);
                    analysisItemEight.setVisibility(View.GONE);
                    analysisEight.setText(answerInfo.getAnalysis()
                            .concat("."));
                    if (isRightAnswer)
                        orderEight.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderEight.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else if (i == 8) {
                    setOptionHighlight(optionNineLayout, isRightAnswer);
                    analysisAnswerNine.setVisibility(View.GONE);
                    analysisItemNine.setVisibility(View.GONE);
                    analysisNine.setText(answerInfo.getAnalysis()
                            .concat("."));
                    if (isRightAnswer)
                        orderNine.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderNine.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                } else if (i == 9) {
                    setOptionHighlight(optionTenLayout, isRightAnswer);
                    analysisAnswerTen.setVisibility(View.GONE);
                    analysisItemTen.setVisibility(View.GONE);
                    analysisTen.setText(answerInfo.getAnalysis()
                            .concat("."));
                    if (isRightAnswer)
                        orderTen.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                    else
                        orderTen.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            }
            // Drops the trailing comma: answers "a" and "b" give "a,b," and then "a,b". An empty
            // list leaves the builder empty.
            if (rightBuilder.length() > 0) rightBuilder.deleteCharAt(rightBuilder.length() - 1);

            // Takes the user answer from the first entry, so the list must not be empty here; the
            // whole answer line is then passed with the joined right answers to the view.
            String userAnswer = answerList.get(0).getUserAnswer();
            testView.loadAnswers(userAnswer, rightBuilder.toString());
            //给文本查看器赋值
            testView.setText(subjectText);
            // With screenHeight 2000 this gives 1240 and 700. The toggle that follows starts with
            // optionsExpanded false, so the container animates from 1240 down to 700.
            expandedHeight = (int) (screenHeight * 0.62f);
            collapsedHeight = (int) (screenHeight * 0.35f);
            toggleOptionPanel(containerScroll);
        }
    }

    /**
     * Slides the side panel by setting translationX between 0 and x50 pixels over 200 ms. The flag
     * flips before the animation runs, so the next call always goes the other way, whatever
     * position is on screen at that moment.
     */
    private void toggleRightPanel() {
        int startWidth, endWidth;
        if (rightPanelOpen) {
            startWidth = AppUtils.getDimensionPixelSize(R.dimen.x50);
            endWidth = 0;
            rightPanelOpen = false;
        } else {
            startWidth = 0;
            endWidth = AppUtils.getDimensionPixelSize(R.dimen.x50);
            rightPanelOpen = true;
        }
        ValueAnimator animator = ValueAnimator.ofInt(startWidth, endWidth);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(200);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animator was built with ofInt, so the animated value is an Integer.
                int mDistance = (int) valueAnimator.getAnimatedValue();
                rightContainer.setTranslationX(mDistance);
            }


        });
        animator.start();


    }

    /**
     * Animates the height of the given container over 300 ms and flips optionsExpanded. When the
     * flag is false it goes from expandedHeight to collapsedHeight and sets the down arrow; when
     * true it goes back and sets the up arrow. ObjectAnimator.ofInt with only int values is the
     * inherited ValueAnimator.ofInt, so there is no target property, and the update listener below
     * writes each frame into the layout params.
     */
    private void toggleOptionPanel(ViewGroup optionPanel) {
        ValueAnimator animator;
        if (!optionsExpanded) {
            animator = ObjectAnimator.ofInt(expandedHeight, collapsedHeight);
            optionsExpanded = true;
            arrowImage.setImageResource(R.drawable.ic_down_green_arrow);
        } else {
            animator = ObjectAnimator.ofInt(collapsedHeight, expandedHeight);
            optionsExpanded = false;
            arrowImage.setImageResource(R.drawable.ic_up_green_arrow);
        }
        animator.setDuration(300).setInterpolator(new LinearInterpolator());


        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int mheight = (int) (valueAnimator.getAnimatedValue());
                ViewGroup.LayoutParams layoutParams = optionPanel.getLayoutParams();
                layoutParams.height = mheight;
                optionPanel.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Relies on keyboardHelper, which exists only in edit mode; every caller is a button in a
     * container hidden in review mode. Both branches end by clearing the field, so each edit
     * starts with an empty input.
     */
    private void setAnswerInputEnabled(int enabled) {//0不可编辑，1可编辑，
        if (enabled == 0) {
            answerInput.setFocusable(false);
            answerInput.setInputType(InputType.TYPE_NULL);
            // Also greys out and disables the result button, so no word can be applied until an
            // edit button enables input again.
            keyboardHelper.setKeyboardEnabled(false);
            resultButton.setEnabled(false);
            resultButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_grey_button));
        } else {
            answerInput.setFocusable(true);
            answerInput.setInputType(InputType.TYPE_CLASS_TEXT);
            resultButton.setEnabled(true);
            keyboardHelper.setKeyboardEnabled(true);
            answerInput.setText(String.valueOf(selectedIndex));
            resultButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_green_button));
        }
        answerInput.setText("");
    }

    /**
     * Tints a review row with one of two translucent backgrounds: one for a right item, the other
     * for a wrong one.
     */
    private void setOptionHighlight(ViewGroup layout, boolean isRight) {
        if (isRight)
            layout.setBackgroundColor(Color.parseColor("#105DC78E"));
        else
            layout.setBackgroundColor(Color.parseColor("#10ff5959"));
    }


    @Override
    public void initConfig() {

    }


    @Override
    public void onUserInfoLoaded() {

    }

    private TextView retreatButton;

    @Override
    public void onOptionSelected(int index, WordInfo wordInfo) {
        if (rightPanelOpen) {//在点击单词时坐隐藏右边栏，展开选项卡
            toggleRightPanel();
        }
        if (!optionsExpanded) {
            toggleOptionPanel(containerScroll);
        }
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void showScore(int score, List<SpecialRightAnswerInfo> answerList) {

    }

    @Override
    public void showExportedAnswers(String answers) {
        // An empty or null result does nothing and the user stays on this page. Otherwise the
        // exported answers replace the bean's right answer before the bean is passed on, and this
        // activity finishes so back does not return here.
        if (!TextUtils.isEmpty(answers)) {
            questionBean.setRightAnswer(answers);
            Intent intent = new Intent(this, ModifyTestCardActivity.class);
            intent.putExtra("SpecialTestBean", questionBean);
            intent.putExtra("BookTitle", bookTitle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (viewId == R.id.toolbarRanking) {
            // The edit list is read when the button is tapped, not when the dialog is confirmed.
            // The cast needs getExecuteList to return an ArrayList.
            List<String> executeList = testView.getExecuteList();
            DoubleButtonDialog dialog = new DoubleButtonDialog();
            Bundle bundle = new Bundle();
            bundle.putString("Title", "提示");
            bundle.putString("Content", "确定要提交吗？");
            bundle.putString("ActionLeft", "取消");
            bundle.putString("ActionRight", "确定");
            bundle.putString("BtnHightLight", "Right");
            bundle.putStringArrayList("ResultList" , (ArrayList<String>) executeList);
            dialog.setArguments(bundle);
            dialog.setOnActionEventListener(new Lifecycle2() {
                @Override
                public void onStart() {
                }

                // The listener's onStop is the hook that sends the current right answer and the
                // edit list to the presenter.
                @Override
                public void onStop() {
                    String answer = questionBean.getRightAnswer();
                    presenter.exportAnswers(answer, executeList);
                }


            });
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "backWindowDialog");
            // Commits at once and does not throw if the activity state has already been saved.
            transaction.commitNowAllowingStateLoss();

        } else if (viewId == R.id.tvUpdate) {
            // Unlike the other edit buttons, the underline marking and enabling of input below run
            // even when no word is selected; only the panel moves depend on a selection.
            if (testView.getSelectIndex() != -1) {//点击更改，默认去隐藏下方选项卡，并展开右边栏
                if (!rightPanelOpen) {
                    toggleRightPanel();
                }
                // Each edit that needs typed text moves the option panel out of its
                // optionsExpanded state while the user types.
                if (optionsExpanded) {
                    toggleOptionPanel(containerScroll);
                }
            }
            testView.markUnderlined();
            setAnswerInputEnabled(1);


        } else if (viewId == R.id.tvAboveAdd) {
            if (testView.getSelectIndex() != -1) {
                if (!rightPanelOpen) {
                    toggleRightPanel();
                }
                if (optionsExpanded) {
                    toggleOptionPanel(containerScroll);
                }
                testView.markInsertBefore();
                setAnswerInputEnabled(1);
            }

        } else if (viewId == R.id.tvBehindAdd) {
            if (testView.getSelectIndex() != -1) {
                if (!rightPanelOpen) {
                    toggleRightPanel();
                }
                if (optionsExpanded) {
                    toggleOptionPanel(containerScroll);
                }
                setAnswerInputEnabled(1);
                testView.markInsertAfter();
            }

        } else if (viewId == R.id.tvDelete) {
            // Delete needs no typed word, so it only marks the word and leaves the input and
            // option panel alone.
            if (testView.getSelectIndex() != -1) {
                if (!rightPanelOpen) {
                    toggleRightPanel();
                }
                testView.markDeleted();
            }

        } else if (viewId == R.id.tvRetreat) {//给一个撤退的按钮
            if (testView.getSelectIndex() != -1) {
                if (!rightPanelOpen) {
                    toggleRightPanel();
                }
                // Clears the current word selection in the view without making any edit.
                testView.clearSelection();
            }
        } else if (viewId == R.id.rlOptionTop) {
            // The option header only toggles in review mode; in edit mode the panel is moved by
            // the edit buttons and the result button.
            if (pageType == 1) {
                selectedIndex = -1;
                toggleOptionPanel(containerScroll);

            }
        } else if (viewId == R.id.btnResult) {
            // Passes the typed text, possibly empty, to the view as the word for the pending edit.
            // Input is then disabled and the option panel toggled back.
            Editable editable = answerInput.getText();
            if (editable != null) {
                String answer = editable.toString();
                testView.setAnswerWord(answer);
            }
            setAnswerInputEnabled(0);
            toggleOptionPanel(containerScroll);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Android calls this once the content view is set, so screenHeight is ready before the
        // content is filled and before any resume.
        screenHeight = ScreenUtils.getScreenHeight(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Posted so it runs after layout, when the title's measured height is no longer 0.
        specialTitle.post(new Runnable() {
            @Override
            public void run() {
                if (pageType == 0) {
                    // Example at density 3 with screenHeight 2000, status bar 60, title 100 and
                    // y40 equal to 80: collapsedHeight = 2000 - 60 - 120 - 100 = 1720, and
                    // expandedHeight = 1720 - 80 - 636 = 1004.
                    expandedHeight = screenHeight - AppUtils.getStatusBarHeight(activity) - AppUtils.dpToPx(40)
                            - specialTitle.getMeasuredHeight() - AppUtils.getDimensionPixelSize(R.dimen.y40)
                            - AppUtils.dpToPx(212);
                    collapsedHeight = screenHeight - AppUtils.getStatusBarHeight(activity) - AppUtils.dpToPx(40)
                            - specialTitle.getMeasuredHeight();
                    // Animates only when optionsExpanded is false, so a second resume does not
                    // reverse the panel already in place.
                    if (!optionsExpanded)
                        toggleOptionPanel(containerScroll);
                    String log = "screenHeight:" + AppUtils.getStatusBarHeight(activity) + ",tvSpecialTitle:" + specialTitle.getMeasuredHeight();
                }
            }
        });
    }


}
