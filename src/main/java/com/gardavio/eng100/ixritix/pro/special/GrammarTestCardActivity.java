/*
 * Shows a results card for a grammar test of up to ten question slots. Each slot's row is tinted
 * and its number badge turns green or red, the correct answer and an explanation are shown, and a
 * star rating shows the total grade. initViews binds the ten fixed slots and routes their clicks
 * to onClick. initContent reads the question from separate string extras when type is 1, and from
 * a parcelled bean otherwise. Once user info is ready, the SpecialAnswerPresenter built in
 * initPresenters is asked to score, and showScore, the SpecialAnswerView callback, fills the slots
 * from the list it receives.
 */
package com.gardavio.eng100.ixritix.pro.special;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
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
 * This activity serves as both view and click listener. It passes itself to the presenter as the
 * view and to every clickable row as the listener, so results and taps both come back through its
 * own methods.
 */
public class GrammarTestCardActivity extends BaseActivity implements SpecialAnswerView {
    /**
     * Selects the input source and the scoring call. 1 means the question arrives as loose string
     * extras and is checked with checkCommaAnswers. 0, the default when the extra is absent, means
     * a parcelled bean scored with scoreMultiAnswer.
     */
    private int type = 0;
    /**
     * Set only on the bean path. It is sent for scoring and is also forwarded to
     * GrammarTestActivity when a slot row is tapped.
     */
    private SpecialItemInfo.TableBean itemBean;
    private String bookTitle;
    private String qType;
    private int mark = 0;
    /**
     * Fixed book type sent with every scoreMultiAnswer request; nothing in this class changes it.
     */
    private String bookType = "2";

    /*Toolbar*/
    private ConstraintLayout backLayout;
    private TextView titleText;
    /**
     * Explanation text for slots one to ten. The number in each name is the answer-list index plus
     * one, so analysisThreeView shows the entry at index 2. analysisTitleView is hidden in
     * initContent.
     */
    private TextView analysisOneView, analysisTwoView, analysisThreeView, analysisFourView,
            analysisFiveView, analysisTitleView, analysisSixView, analysisSevenView, analysisEightView,
            analysisNineView, analysisTenView;
    /**
     * Per-slot views: the answer text, an item view that showScore hides, and the order badge
     * whose background becomes a green or red circle.
     */
    private TextView analysisAnswerOneView, analysisAnswerTwoView, analysisAnswerThreeView,
            analysisAnswerFourView, analysisAnswerFiveView, analysisAnswerSixView, analysisAnswerSevenView,
            analysisAnswerEightView, analysisAnswerNineView, analysisAnswerTenView, analysisItemOneView, analysisItemTwoView,
            analysisItemThreeView, analysisItemFourView, analysisItemFiveView, analysisItemSixView, analysisItemSevenView,
            analysisItemEightView, analysisItemNineView, analysisItemTenView, orderOneView, orderTwoView, orderThreeView,
            orderFourView, orderFiveView, orderSixView, orderSevenView, orderEightView, orderNineView, orderTenView;
    /**
     * Shows the grade out of five stars, at half a star per grade point.
     */
    private AppCompatRatingBar ratingBar;
    /**
     * Row containers for the ten slots. Each one gets its background from setOptionState and
     * reopens the test when tapped on the bean path.
     */
    private LinearLayout optionOneLayout, optionTwoLayout, optionThreeLayout, optionFourLayout, optionFiveLayout,
            optionSixLayout, optionSevenLayout, optionEightLayout, optionNineLayout, optionTenLayout;

    private Map<String, String> itemTextMap;
    private String itemText;
    private String testAnalysis;
    /**
     * Used only when type is 1. Both answer strings are passed unchanged to checkCommaAnswers.
     */
    private String rightAnswer;
    private String userAnswer;
    /**
     * The last list delivered to showScore, with one entry per question slot.
     */
    private List<SpecialRightAnswerInfo> answerList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_grammar_test_card;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initViews() {
        // Every id below must exist in activity_grammar_test_card. Later methods use these fields
        // without null checks, so initViews has to run before initContent and before showScore.
        titleText = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        ratingBar = findViewById(R.id.rattingView);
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
        analysisAnswerOneView = findViewById(R.id.tvAnalysisAnswerOne);
        analysisAnswerTwoView = findViewById(R.id.tvAnalysisAnswerTwo);
        analysisAnswerThreeView = findViewById(R.id.tvAnalysisAnswerThree);
        analysisAnswerFourView = findViewById(R.id.tvAnalysisAnswerFour);
        analysisAnswerFiveView = findViewById(R.id.tvAnalysisAnswerFive);
        analysisAnswerSixView = findViewById(R.id.tvAnalysisAnswerSix);
        analysisAnswerSevenView = findViewById(R.id.tvAnalysisAnswerSeven);
        analysisAnswerEightView = findViewById(R.id.tvAnalysisAnswerEight);
        analysisAnswerNineView = findViewById(R.id.tvAnalysisAnswerNine);
        analysisAnswerTenView = findViewById(R.id.tvAnalysisAnswerTen);
        analysisItemOneView = findViewById(R.id.tvAnalysisItemOne);
        analysisItemTwoView = findViewById(R.id.tvAnalysisItemTwo);
        analysisItemThreeView = findViewById(R.id.tvAnalysisItemThree);
        analysisItemFourView = findViewById(R.id.tvAnalysisItemFour);
        analysisItemFiveView = findViewById(R.id.tvAnalysisItemFive);
        analysisItemSixView = findViewById(R.id.tvAnalysisItemSix);
        analysisItemSevenView = findViewById(R.id.tvAnalysisItemSeven);
        analysisItemEightView = findViewById(R.id.tvAnalysisItemEight);
        analysisItemNineView = findViewById(R.id.tvAnalysisItemNine);
        analysisItemTenView = findViewById(R.id.tvAnalysisItemTen);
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
        analysisTitleView = findViewById(R.id.tvAnalysisTitle);


        // All ten rows share this activity as their listener, so onClick tells them apart by view
        // id.
        backLayout.setOnClickListener(this);
        optionOneLayout.setOnClickListener(this);
        optionTwoLayout.setOnClickListener(this);
        optionThreeLayout.setOnClickListener(this);
        optionFourLayout.setOnClickListener(this);
        optionFiveLayout.setOnClickListener(this);
        optionSixLayout.setOnClickListener(this);
        optionSevenLayout.setOnClickListener(this);
        optionEightLayout.setOnClickListener(this);
        optionNineLayout.setOnClickListener(this);
        optionTenLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        // Lays the status bar out against the toolbar before the screen content is filled in.
        statusBarConfig
                .titleBar(R.id.toolbar)
                .init();
        backLayout.setVisibility(View.VISIBLE);
        titleText.setText("答题卡");

        Intent intent = getIntent();
        // A missing Type extra leaves type at 0, so the bean path is the default.
        type = intent.getIntExtra("Type", type);
        // On the string path the question text, analysis, both answers and the mark arrive as
        // loose extras. itemBean and bookTitle stay null here.
        if (type == 1) {
            itemText = intent.getStringExtra("ItemText");
            testAnalysis = intent.getStringExtra("TestAnalysis");
            rightAnswer = intent.getStringExtra("RightAnswer");
            userAnswer = intent.getStringExtra("UserAnswer");
            mark = intent.getIntExtra("Mark", mark);
        } else {
            // Any type other than 1 takes this branch, so the SpecialTestBean extra must be
            // present. Its question type, text and analysis are copied into fields.
            itemBean = intent.getParcelableExtra("SpecialTestBean");
            bookTitle = intent.getStringExtra("BookTitle");
            qType = itemBean.getQType();
            itemText = itemBean.getItemText();
            testAnalysis = itemBean.getTestAnalysis();
        }
        // Parses the question text as a JSON map of strings and keeps the result in itemTextMap.
        itemTextMap = JsonUtils.parseStringMap(itemText);


        // The analysis title is hidden on both input paths.
        analysisTitleView.setVisibility(View.GONE);
    }

    @Override
    public void onUserInfoReady() {
        // Type 0 scores the bean for the current user, book title and book type; any other value
        // compares the two answer strings. Scoring waits for this callback because userId is part
        // of the request.
        if (type == 0) {
            presenter.scoreMultiAnswer(userId, bookTitle, bookType, itemBean);
        } else {
            presenter.checkCommaAnswers(rightAnswer, userAnswer);
        }
    }

    @Override
    public void onUserInfoLoaded() {

    }

    /*初始化presenter*/
    @Override
    public void initPresenters() {
        // The presenter takes this activity as its view; attachPresenter then links the two.
        presenter = new SpecialAnswerPresenter(this);
        attachPresenter(presenter, this);
    }

    /**
     * Assigned in initPresenters and used in onUserInfoReady, so it must be set before user info
     * is ready.
     */
    private SpecialAnswerPresenter presenter;

    /**
     * Exported answers are not shown on this screen, so this callback is left empty.
     */
    @Override
    public void showExportedAnswers(String answers) {
    }

    /**
     * Fills the card from the scored list. The rating uses float division so odd grades give half
     * stars. For example, gradeScore 7 gives 7 * 1.0 / 2 = 3.5 of 5 stars, and 10 gives a full
     * 5.0.
     */
    @Override
    public void showScore(int gradeScore, List<SpecialRightAnswerInfo> answerList) {
        this.answerList = answerList;
        ratingBar.setNumStars(5);
        ratingBar.setRating(gradeScore * 1.0f / 2);
        // Only indices 0 to 9 have slots, so entries past the tenth fall through the if chain
        // unused. Slots with no entry keep their layout defaults.
        for (int i = 0; i < answerList.size(); i++) {
            SpecialRightAnswerInfo infoBean = answerList.get(i);
            String rAnswer = infoBean.getAnswer();
            String myAnswer = infoBean.getUserAnswer();
            // A null or empty user answer becomes the empty string so that equals can compare it.
            // For example, a right answer "B" with no user answer compares "B" to "", and the slot
            // is marked wrong.
            if (TextUtils.isEmpty(myAnswer)) {
                myAnswer = "";
            }
            // The match is exact and case-sensitive, so "b" against "B" counts as wrong.
            boolean isRight = rAnswer.equals(myAnswer);
            // Every branch repeats the same steps for its own slot. It tints the row, shows the
            // answer with a trailing period, hides the item view, shows the analysis with a
            // trailing period, and colours the order badge.
            if (i == 0) {
                analysisAnswerOneView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemOneView.setVisibility(View.GONE);
                analysisOneView.setText(infoBean.getAnalysis().concat("."));
                setOptionState(optionOneLayout, isRight);
                // A green circle marks a match and a red circle marks anything else.
                if (isRight) {
                    orderOneView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderOneView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 1) {
                setOptionState(optionTwoLayout, isRight);
                analysisAnswerTwoView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemTwoView.setVisibility(View.GONE);
                analysisTwoView.setText(infoBean.getAnalysis().concat("."));
                if (isRight) {
                    orderTwoView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderTwoView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 2) {
                setOptionState(optionThreeLayout, isRight);
                analysisAnswerThreeView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemThreeView.setVisibility(View.GONE);
                analysisThreeView.setText(infoBean.getAnalysis().concat("."));
                if (isRight) {
                    orderThreeView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderThreeView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 3) {
                setOptionState(optionFourLayout, isRight);
                analysisAnswerFourView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemFourView.setVisibility(View.GONE);
                analysisFourView.setText(infoBean.getAnalysis().concat("."));
                if (isRight) {
                    orderFourView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderFourView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 4) {
                setOptionState(optionFiveLayout, isRight);
                analysisAnswerFiveView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemFiveView.setVisibility(View.GONE);
                analysisFiveView.setText(infoBean.getAnalysis().concat("."));
                if (isRight) {
                    orderFiveView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderFiveView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 5) {
                setOptionState(optionSixLayout, isRight);
                analysisAnswerSixView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemSixView.setVisibility(View.GONE);
                analysisSixView.setText(infoBean.getAnalysis().concat("."));
                if (isRight) {
                    orderSixView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderSixView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 6) {
                setOptionState(optionSevenLayout, isRight);
                analysisAnswerSevenView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemSevenView.setVisibility(View.GONE);
                analysisSevenView.setText(infoBean.getAnalysis().concat("."));
                if (isRight) {
                    orderSevenView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderSevenView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 7) {
                setOptionState(optionEightLayout, isRight);
                analysisAnswerEightView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemEightView.setVisibility(View.GONE);
                analysisEightView.setText(infoBean.getAnalysis().concat("."));
                if (isRight) {
                    orderEightView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderEightView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 8) {
                setOptionState(optionNineLayout, isRight);
                analysisAnswerNineView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemNineView.setVisibility(View.GONE);
                analysisNineView.setText(infoBean.getAnalysis().concat("."));
                if (isRight) {
                    orderNineView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderNineView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            } else if (i == 9) {
                setOptionState(optionTenLayout, isRight);
                analysisAnswerTenView.setText("答案:".concat(rAnswer).concat("."));
                analysisItemTenView.setVisibility(View.GONE);
                analysisTenView.setText(infoBean.getAnalysis().concat("."));
                if (isRight) {
                    orderTenView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderTenView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles every click first; the id then decides the rest.
        super.onClick(v);
        int id = v.getId();
        // The toolbar back area closes the card the same way as the system back action.
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llOptionOne ||
                id == R.id.llOptionTwo ||
                id == R.id.llOptionThree ||
                id == R.id.llOptionFour ||
                id == R.id.llOptionFive ||
                id == R.id.llOptionSix ||
                id == R.id.llOptionSeven ||
                id == R.id.llOptionEight ||
                id == R.id.llOptionNine ||
                id == R.id.llOptionTen) {
            // Only the bean path can reopen the test, by starting GrammarTestActivity with the
            // same bean and Type 1. On the string path there is no bean, so row taps do nothing.
            if (type == 0) {
                Intent intent = new Intent(GrammarTestCardActivity.this, GrammarTestActivity.class);
                intent.putExtra("QuestionBean", itemBean);
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * Applies one of two fixed background colours, one for a right answer and one for a wrong one.
     * The colour strings are parsed on each call.
     */
    private void setOptionState(ViewGroup optionLayout, boolean isRight) {
        if (isRight) {
            optionLayout.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            optionLayout.setBackgroundColor(Color.parseColor("#10ff5959"));
        }
    }
}
