/*
 * Shows a scored answer card for up to ten answers: it reads either a question bean or a pair of
 * answer strings from the launching intent, asks the presenter to score them, and colours one row
 * per returned answer. initContent stores the intent extras in fields according to the "Type"
 * extra, and onUserInfoReady uses the same cardType to pick the presenter's scoring call. The
 * presenter reports back through showScore, which fills the rating bar and each row's colours and
 * analysis text. initViews must have bound the views and initContent must have read the extras
 * before those calls, because both read the fields they set. In card type 0, tapping any row opens
 * the same question bean in ModifyTestActivity.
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

import special.answer.presenter.SpecialAnswerPresenter;
import special.answer.view.SpecialAnswerView;
import app.util.AppUtils;
import app.util.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 答题卡
 */
public class ModifyTestCardActivity extends BaseActivity implements SpecialAnswerView {

    /**
     * Created in initPresenters and used by onUserInfoReady for both scoring calls; its results
     * arrive in showScore.
     */
    private SpecialAnswerPresenter presenter;
    private TextView toolbarTitle;
    private int cardType = 0;//0: 按试题数据评分，1: 按传入的答案评分
    /**
     * Filled from the "Mark" extra only when cardType is 1, otherwise it keeps 0.
     */
    private int mark = 0;
    /**
     * Fixed value passed as the third argument to scoreRightAnswer in card type 0.
     */
    private String typeCode = "2";
    /**
     * Read from the intent only in card type 1 and sent to scoreSharedAnswer; showScore declares
     * locals with the same names, so inside that loop these names mean the per-row values instead.
     */
    private String rightAnswer, userAnswer;
    /**
     * In card type 0 the "UserAnswer" extra is read as a string list, while type 1 reads the same
     * key as a single string.
     */
    private List<String> userAnswers;
    private String questionType, itemText, testAnalysis, bookTitle;
    /**
     * Set only in card type 0 from the "SpecialTestBean" extra; initContent calls its getters at
     * once, so such a launch needs that extra present.
     */
    private SpecialItemInfo.TableBean tableBean;

    private ConstraintLayout toolbarBackLayout;
    /**
     * Row containers for answers 0 to 9 in showScore's order; they are also click targets handled
     * in onClick.
     */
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

    /**
     * Hidden row by row in showScore once scoring results arrive.
     */
    private TextView analysisAnswerOne;
    private TextView analysisAnswerTwo;
    private TextView analysisAnswerThree;
    private TextView analysisAnswerFour;
    private TextView analysisAnswerFive;
    private TextView analysisAnswerSix;
    private TextView analysisAnswerSeven;
    private TextView analysisAnswerEight;
    private TextView analysisAnswerNine;
    private TextView analysisAnswerTen;

    private TextView analysisItemOne;
    private TextView analysisItemTwo;
    private TextView analysisItemThree;
    private TextView analysisItemFour;
    private TextView analysisItemFive;
    private TextView analysisItemSix;
    private TextView analysisItemSeven;
    private TextView analysisItemEight;
    private TextView analysisItemNine;
    private TextView analysisItemTen;

    /**
     * Round badges whose background showScore sets to the green or red circle drawable.
     */
    private TextView orderOne;
    private TextView orderTwo;
    private TextView orderThree;
    private TextView orderFour;
    private TextView orderFive;
    private TextView orderSix;
    private TextView orderSeven;
    private TextView orderEight;
    private TextView orderNine;
    private TextView orderTen;

    /**
     * Hidden at the end of initContent.
     */
    private TextView analysisTitle;
    private TextView analysisOne;
    private TextView analysisTwo;
    private TextView analysisThree;
    private TextView analysisFour;
    private TextView analysisFive;
    private TextView analysisSix;
    private TextView analysisSeven;
    private TextView analysisEight;
    private TextView analysisNine;
    private TextView analysisTen;

    private AppCompatRatingBar ratingBar;

    /**
     * Parsed from itemText in initContent for both card types.
     */
    private Map<String, String> itemTextMap;
    /**
     * Holds the list most recently delivered to showScore.
     */
    private List<SpecialRightAnswerInfo> rightAnswers;

    /**
     * Required by the view interface; this card does nothing with it.
     */
    @Override
    public void showExportedAnswers(String ok) {
    }

    /**
     * Sets the stars from the score, then marks each returned answer right or wrong and styles the
     * matching row. Only the first ten entries have rows, so later ones are ignored, and rows
     * without an entry keep their layout state.
     */
    @Override
    public void showScore(int score, List<SpecialRightAnswerInfo> rightAnswerInfos) {
        rightAnswers = rightAnswerInfos;
        ratingBar.setNumStars(5);
        // The score is halved onto five stars, so a score of 10 fills all five and a score of 7
        // gives a rating of 3.5.
        ratingBar.setRating(score * 1.0f / 2);

        for (int i = 0; i < rightAnswerInfos.size(); i++) {
            SpecialRightAnswerInfo answerInfo = rightAnswerInfos.get(i);
            String rightAnswer = answerInfo.getAnswer();
            String userAnswer = answerInfo.getUserAnswer();
            // Stays false when either the user's or the right answer is empty, so a blank answer
            // is always shown as wrong.
            boolean flag;
            if (!TextUtils.isEmpty(userAnswer) && !TextUtils.isEmpty(rightAnswer)) {

                // 多个可接受答案以 "||" 分隔，命中任意一个即为正确
                if (rightAnswer.contains("||")) {
                    // This local array hides the rightAnswers field inside the branch. The split
                    // drops trailing empty pieces: "a||b" gives ["a", "b"], "a||" gives ["a"], and
                    // "||a" gives ["", "a"], whose empty first piece the check below skips.
                    String[] rightAnswers = rightAnswer.split("\\|\\|");
                    flag = false;
                    // The loop goes on after a match, but a true flag is never reset, so the
                    // result is the same.
                    for (String s : rightAnswers) {
                        // A piece matches one of the user's records (split at "," and "||")
                        // whole, so "1:U:gone" is no match for the key "1:U:go". Empty pieces
                        // are skipped.
                        if (!TextUtils.isEmpty(s) && ModifyTestView.hasEntry(userAnswer, s)) {
                            flag = true;
                        }
                    }
                } else flag = ModifyTestView.hasEntry(userAnswer, rightAnswer);
            } else flag = false;

            // Each index drives its own set of row views; all ten branches do the same work, so
            // adding a row means adding fields, bindings and a branch here.
            if (i == 0) {
                analysisAnswerOne.setVisibility(View.GONE);
                analysisItemOne.setVisibility(View.GONE);
                // The analysis text gets a trailing period, while the answer and item views of the
                // row are hidden.
                analysisOne.setText(answerInfo.getAnalysis().concat("."));
                highlightOption(optionOneLayout, flag);

                // Badge colour follows the same flag as the row tint.
                if (flag) {
                    orderOne.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderOne.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            } else if (i == 1) {
                highlightOption(optionTwoLayout, flag);
                analysisItemTwo.setVisibility(View.GONE);
                analysisAnswerTwo.setVisibility(View.GONE);
                analysisTwo.setText(answerInfo.getAnalysis().concat("."));

                if (flag) {
                    orderTwo.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderTwo.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            } else if (i == 2) {
                highlightOption(optionThreeLayout, flag);
                analysisItemThree.setVisibility(View.GONE);
                analysisAnswerThree.setVisibility(View.GONE);
                analysisThree.setText(answerInfo.getAnalysis().concat("."));

                if (flag) {
                    orderThree.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderThree.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            } else if (i == 3) {
                highlightOption(optionFourLayout, flag);
                analysisItemFour.setVisibility(View.GONE);
                analysisAnswerFour.setVisibility(View.GONE);
                analysisFour.setText(answerInfo.getAnalysis().concat("."));

                if (flag) {
                    orderFour.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderFour.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            } else if (i == 4) {
                highlightOption(optionFiveLayout, flag);
                analysisItemFive.setVisibility(View.GONE);
                analysisAnswerFive.setVisibility(View.GONE);
                analysisFive.setText(answerInfo.getAnalysis().concat("."));

                if (flag) {
                    orderFive.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderFive.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            } else if (i == 5) {
                highlightOption(optionSixLayout, flag);
                analysisItemSix.setVisibility(View.GONE);
                analysisAnswerSix.setVisibility(View.GONE);
                analysisSix.setText(answerInfo.getAnalysis().concat("."));

                if (flag) {
                    orderSix.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderSix.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            } else if (i == 6) {
                highlightOption(optionSevenLayout, flag);
                analysisItemSeven.setVisibility(View.GONE);
                analysisAnswerSeven.setVisibility(View.GONE);
                analysisSeven.setText(answerInfo.getAnalysis().concat("."));

                if (flag) {
                    orderSeven.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderSeven.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            } else if (i == 7) {
                highlightOption(optionEightLayout, flag);
                analysisItemEight.setVisibility(View.GONE);
                analysisAnswerEight.setVisibility(View.GONE);
                analysisEight.setText(answerInfo.getAnalysis().concat("."));

                if (flag) {
                    orderEight.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderEight.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            } else if (i == 8) {
                highlightOption(optionNineLayout, flag);
                analysisItemNine.setVisibility(View.GONE);
                analysisAnswerNine.setVisibility(View.GONE);
                analysisNine.setText(answerInfo.getAnalysis().concat("."));

                if (flag) {
                    orderNine.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderNine.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            } else if (i == 9) {
                highlightOption(optionTenLayout, flag);
                analysisItemTen.setVisibility(View.GONE);
                analysisAnswerTen.setVisibility(View.GONE);
                analysisTen.setText(answerInfo.getAnalysis().concat("."));

                if (flag) {
                    orderTen.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
                } else {
                    orderTen.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
                }

            }
        }
    }

    /**
     * Color.parseColor reads an eight-digit string as #AARRGGBB, so both tints carry alpha 0x10
     * (16 of 255) and only faintly colour the row behind its text.
     */
    private void highlightOption(ViewGroup viewGroup, boolean right) {
        if (right) {
            viewGroup.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            viewGroup.setBackgroundColor(Color.parseColor("#10ff5959"));
        }
    }

    /**
     * attachPresenter ties the presenter to this activity as its view, which is how scoring
     * results reach showScore.
     */
    @Override
    public void initPresenters() {
        presenter = new SpecialAnswerPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        // The card reuses the grammar test card layout, with its ten fixed rows and their ids.
        return R.layout.activity_grammar_test_card;
    }

    /**
     * This tests cardType against 0, while initContent tests it against 1, so the two methods
     * agree only for those two values. Type 0 sends the inherited userId, the book title, typeCode
     * and the bean; the other branch sends only the two answer strings.
     */
    @Override
    public void onUserInfoReady() {
        if (cardType == 0) {
            presenter.scoreRightAnswer(userId, bookTitle, typeCode, tableBean);
        } else {
            presenter.scoreSharedAnswer(rightAnswer, userAnswer);
        }
    }

    @Override
    public void initViews() {
        // Every field bound here is used by showScore and initContent, so this must run before
        // either of them.
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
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

        analysisTitle = findViewById(R.id.tvAnalysisTitle);

        // The activity itself is the listener, so every tap goes to onClick, which tells the rows
        // apart by id.
        toolbarBackLayout.setOnClickListener(this);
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
    public void initConfig() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initContent() {
        // Sets up the status bar around the toolbar before the title and back button are shown.
        statusBarConfig.titleBar(R.id.toolbar).init();
        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("答题卡");


        Intent intent = getIntent();
        // Without a "Type" extra cardType keeps its initial 0 and takes the bean path.
        cardType = intent.getIntExtra("Type", cardType);
        if (cardType == 1) {
            itemText = intent.getStringExtra("ItemText");
            testAnalysis = intent.getStringExtra("TestAnalysis");
            rightAnswer = intent.getStringExtra("RightAnswer");
            userAnswer = intent.getStringExtra("UserAnswer");
            mark = intent.getIntExtra("Mark", mark);

        } else {
            // Any Type other than 1 expects a parcelable bean and takes the question type, item
            // text and analysis from it rather than from separate extras.
            tableBean = intent.getParcelableExtra("SpecialTestBean");
            bookTitle = intent.getStringExtra("BookTitle");
            userAnswers = intent.getStringArrayListExtra("UserAnswer");

            questionType = tableBean.getQType();
            itemText = tableBean.getItemText();
            testAnalysis = tableBean.getTestAnalysis();
        }

        // Both paths have set itemText by this point, so the map is parsed from whichever source
        // was used.
        itemTextMap = JsonUtils.parseStringMap(itemText);

        // The card shows no analysis heading; per-row analysis text is set later in showScore.
        analysisTitle.setVisibility(View.GONE);
    }

    /**
     * Calls the base handler first, then handles the back button and row taps.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;

            case R.id.llOptionOne:
            case R.id.llOptionTwo:
            case R.id.llOptionThree:
            case R.id.llOptionFour:
            case R.id.llOptionFive:
            case R.id.llOptionSix:
            case R.id.llOptionSeven:
            case R.id.llOptionEight:
            case R.id.llOptionNine:
            case R.id.llOptionTen:
                // Only card type 0 holds a bean to open. Every row opens the same tableBean with
                // Type 1, whichever row was tapped; in type 1 a row tap does nothing.
                if (cardType == 0) {
                    Intent intent = new Intent(this, ModifyTestActivity.class);
                    intent.putExtra("QuestionBean", tableBean);
                    intent.putExtra("Type", 1);
                    startActivity(intent);

                }
                break;
        }
    }
}
