/*
 * Shows the answer card for a special-test question set, in one of two modes picked by the "Type"
 * intent extra. In mode 0, initContent reads a question bean from the intent; in mode 1, it reads
 * the item text, analysis and answers as separate strings. Either way it then parses the option
 * texts and builds the analysis header, using views found in initViews, so it has to run after it.
 * When user info is ready, onUserInfoReady asks the presenter to score. The presenter's showScore
 * callback then sets the rating bar and tints up to five option rows. Tapping a row in mode 0
 * reopens the question screen.
 */
package com.gardavio.eng100.ixritix.pro.special;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;
import com.gardavio.eng100.ixritix.bean.SpecialRightAnswerInfo;

import app.util.AppUtils;
import app.util.JsonUtils;
import special.answer.presenter.SpecialAnswerPresenter;
import special.answer.view.SpecialAnswerView;

import java.util.List;
import java.util.Map;

/**
 * 类描述：专项测试答题卡页面
 */
public class SpecialTestCardActivity extends BaseActivity implements SpecialAnswerView {

    private TextView toolbarTitle;
    private ConstraintLayout toolbarBackLayout;
    private AppCompatRatingBar ratingView;
    private LinearLayout optionOneLayout;
    private LinearLayout optionTwoLayout;
    private LinearLayout optionThreeLayout;
    private LinearLayout optionFourLayout;
    private LinearLayout optionFiveLayout;
    private TextView analysisOne;
    private TextView analysisTwo;
    private TextView analysisThree;
    private TextView analysisFour;
    private TextView analysisFive;
    private TextView answerOne;
    private TextView answerTwo;
    private TextView answerThree;
    private TextView answerFour;
    private TextView answerFive;
    /**
     * Question bean from the intent. It is set only in mode 0, and it is forwarded unchanged when
     * an option row is tapped.
     */
    private SpecialItemInfo.TableBean specialItem;

    private SpecialAnswerPresenter presenter;
    private List<SpecialRightAnswerInfo> rightAnswers;
    private String qType;
    /**
     * Passed as is to the presenter's scoring call in mode 0; nothing in this class changes it.
     */
    private String answerType = "2";
    /**
     * 0 means the question bean is read from the intent and scored as a whole; 1 means the item
     * text, analysis and both answers arrive as separate extras. Read from the "Type" extra,
     * keeping 0 when it is absent.
     */
    private int displayType = 0;
    private TextView itemOne;
    private TextView itemTwo;
    private TextView itemThree;
    private TextView itemFour;
    private TextView itemFive;
    /**
     * Option texts keyed "ItemA" to "ItemG", filled from itemText in initContent and read only
     * through getItemTextByOption.
     */
    private Map<String, String> itemTexts;
    private String bookTitle;
    private String itemText;
    private String testAnalysis;
    private String rightAnswer;
    private String userAnswer;
    private int mark = 0;
    private TextView analysisTitle;
    private TextView orderOne;
    private TextView orderTwo;
    private TextView orderThree;
    private TextView orderFour;
    private TextView orderFive;

    // Unknown option letters fall back to item A
    private String getItemTextByOption(String option) {
        // A null option throws NullPointerException, as a switch on a String does. The caller
        // appends to the result, so the map must hold the key for every answer letter passed; for
        // example, answer "C" reads itemTexts.get("ItemC").
        switch (option) {
            case "A":
                return itemTexts.get("ItemA");
            case "B":
                return itemTexts.get("ItemB");
            case "C":
                return itemTexts.get("ItemC");
            case "D":
                return itemTexts.get("ItemD");
            case "E":
                return itemTexts.get("ItemE");
            case "F":
                return itemTexts.get("ItemF");
            case "G":
                return itemTexts.get("ItemG");
            default:
                return itemTexts.get("ItemA");
        }
    }

    @Override
    public void initPresenters() {
        presenter = new SpecialAnswerPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_special_test_card;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoReady() {
        // Mode 0 scores the whole question bean for the current user and answer type. Mode 1
        // instead hands the right and user answer strings taken from the intent to the presenter
        // to compare.
        if (displayType == 0) {
            presenter.scoreMultiAnswer(userId, bookTitle, answerType, specialItem);
        } else {
            presenter.checkCommaAnswers(rightAnswer, userAnswer);
        }
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        ratingView = findViewById(R.id.rattingView);
        optionOneLayout = findViewById(R.id.llOptionOne);
        optionTwoLayout = findViewById(R.id.llOptionTwo);
        optionThreeLayout = findViewById(R.id.llOptionThree);
        optionFourLayout = findViewById(R.id.llOptionFour);
        optionFiveLayout = findViewById(R.id.llOptionFive);
        analysisOne = findViewById(R.id.tvAnalysisOne);
        analysisTwo = findViewById(R.id.tvAnalysisTwo);
        analysisThree = findViewById(R.id.tvAnalysisThree);
        analysisFour = findViewById(R.id.tvAnalysisFour);
        analysisFive = findViewById(R.id.tvAnalysisFive);
        answerOne = findViewById(R.id.tvAnalysisAnswerOne);
        answerTwo = findViewById(R.id.tvAnalysisAnswerTwo);
        answerThree = findViewById(R.id.tvAnalysisAnswerThree);
        answerFour = findViewById(R.id.tvAnalysisAnswerFour);
        answerFive = findViewById(R.id.tvAnalysisAnswerFive);
        itemOne = findViewById(R.id.tvAnalysisItemOne);
        itemTwo = findViewById(R.id.tvAnalysisItemTwo);
        itemThree = findViewById(R.id.tvAnalysisItemThree);
        itemFour = findViewById(R.id.tvAnalysisItemFour);
        itemFive = findViewById(R.id.tvAnalysisItemFive);
        analysisTitle = findViewById(R.id.tvAnalysisTitle);

        // One listener serves the back button and all five option rows; onClick tells them apart
        // by view id.
        toolbarBackLayout.setOnClickListener(this);
        optionOneLayout.setOnClickListener(this);
        optionTwoLayout.setOnClickListener(this);
        optionThreeLayout.setOnClickListener(this);
        optionFourLayout.setOnClickListener(this);
        optionFiveLayout.setOnClickListener(this);

        orderOne = findViewById(R.id.tvOrderOne);
        orderTwo = findViewById(R.id.tvOrderTwo);
        orderThree = findViewById(R.id.tvOrderThree);
        orderFour = findViewById(R.id.tvOrderFour);
        orderFive = findViewById(R.id.tvOrderFive);
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).init();
        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("答题卡");

        Intent intent = getIntent();
        // A missing extra keeps the default 0, so the bean branch below runs.
        displayType = intent.getIntExtra("Type", displayType);
        if (displayType == 1) {
            itemText = intent.getStringExtra("ItemText");
            testAnalysis = intent.getStringExtra("TestAnalysis");
            rightAnswer = intent.getStringExtra("RightAnswer");
            userAnswer = intent.getStringExtra("UserAnswer");
            mark = intent.getIntExtra("Mark", mark);
        } else {
            // Mode 0 needs this parcelable; if it is absent, specialItem is null and the next line
            // throws.
            specialItem = intent.getParcelableExtra("SpecialTestBean");
            bookTitle = intent.getStringExtra("BookTitle");
            qType = specialItem.getQType();
            itemText = specialItem.getItemText();
            testAnalysis = specialItem.getTestAnalysis();
        }
        // Both branches meet here, so the option map is built the same way from whichever itemText
        // was read.
        itemTexts = JsonUtils.parseStringMap(itemText);

        // String.concat throws NullPointerException on a null argument, so testAnalysis has to be
        // non-null in both modes.
        String analysisText = "试题分析：".concat(testAnalysis);
        SpannableStringBuilder builder = new SpannableStringBuilder(analysisText);
        // Example: the label is five characters, and an analysis of "abc" gives a text of length
        // 8. lastIndexOf returns 5 and end is 8, so the span covers [5, 8). An empty analysis
        // gives start = end = 5 and an empty span.
        int start = analysisText.lastIndexOf(testAnalysis);
        int end = start + testAnalysis.length();
        // Color only the analysis text after the label
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppUtils.getColor(R.color.text_color_666));
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        analysisTitle.setText(builder);
    }

    @Override
    public void showExportedAnswers(String exportedAnswers) {
    }

    @Override
    public void showScore(int score, List<SpecialRightAnswerInfo> rightAnswers) {
        // Kept on the activity so the list is still reachable after this callback returns.
        this.rightAnswers = rightAnswers;
        ratingView.setNumStars(5);
        // The integer score is used directly as a count of stars out of five; for example, a score
        // of 3 fills three stars.
        ratingView.setRating((score * 1.0f));
        SpecialRightAnswerInfo answerInfo;
        // Only entries 0 to 4 reach a row. Any later entries are looped over but change nothing,
        // and rows without an entry keep their layout defaults.
        for (int i = 0; i < rightAnswers.size(); i++) {
            answerInfo = rightAnswers.get(i);
            String answer = answerInfo.getAnswer();
            String userAnswer = answerInfo.getUserAnswer();
            // A null or empty user answer becomes "", so an unanswered item never matches a
            // non-empty right answer.
            if (TextUtils.isEmpty(userAnswer)) {
                userAnswer = "";
            }
            // The match is exact and case-sensitive, and the right answer itself must be non-null
            // for equals to be called.
            boolean result = answer.equals(userAnswer);
            if (i == 0) {
                // Every row follows the same pattern: it shows the right letter, the option text
                // that letter selects and the analysis, each ending with a period. The match
                // result drives both the row tint and the colour of the number circle.
                answerOne.setText("答案:".concat(answer).concat("."));
                itemOne.setText(getItemTextByOption(answer).concat("."));
                analysisOne.setText(answerInfo.getAnalysis().concat("."));
                setOptionBackground(optionOneLayout, result);
                if (result) {
                    orderOne.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderOne.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 1) {
                setOptionBackground(optionTwoLayout, result);
                answerTwo.setText("答案:".concat(answer).concat("."));
                itemTwo.setText(getItemTextByOption(answer).concat("."));
                analysisTwo.setText(answerInfo.getAnalysis().concat("."));
                if (result) {
                    orderTwo.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderTwo.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 2) {
                setOptionBackground(optionThreeLayout, result);
                answerThree.setText("答案:".concat(answer).concat("."));
                itemThree.setText(getItemTextByOption(answer).concat("."));
                analysisThree.setText(answerInfo.getAnalysis().concat("."));
                if (result) {
                    orderThree.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderThree.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 3) {
                setOptionBackground(optionFourLayout, result);
                answerFour.setText("答案:".concat(answer).concat("."));
                itemFour.setText(getItemTextByOption(answer).concat("."));
                analysisFour.setText(answerInfo.getAnalysis().concat("."));
                if (result) {
                    orderFour.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderFour.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 4) {
                setOptionBackground(optionFiveLayout, result);
                answerFive.setText("答案:".concat(answer).concat("."));
                itemFive.setText(getItemTextByOption(answer).concat("."));
                analysisFive.setText(answerInfo.getAnalysis().concat("."));
                if (result) {
                    orderFive.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderFive.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            }
        }
    }

    private void setOptionBackground(ViewGroup viewGroup, boolean result) {
        if (result) {
            // In #AARRGGBB form the leading 10 is the alpha byte, so both colours are faint tints.
            // The first goes with the green circle for a match, the second with the red circle for
            // a miss.
            viewGroup.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            viewGroup.setBackgroundColor(Color.parseColor("#10ff5959"));
        }
    }

    @Override
    public void onClick(View view) {
        // Base-class handling runs first; this method then dispatches on the clicked view's id.
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (i == R.id.llOptionOne || i == R.id.llOptionTwo || i == R.id.llOptionThree || i == R.id.llOptionFour || i == R.id.llOptionFive) {
            // Rows navigate only in mode 0, sending the same question bean with Type set to 1. In
            // mode 1, a tap on a row does nothing here.
            if (displayType == 0) {
                Intent intent = new Intent(this, SpecialTestActivity.class);
                intent.putExtra("QuestionBean", specialItem);
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        }
    }
}
