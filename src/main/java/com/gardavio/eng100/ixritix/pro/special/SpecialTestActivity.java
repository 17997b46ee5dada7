/*
 * Shows one fill-in-the-blank question whose blanks are numbered badges inside rendered HTML. The
 * Type intent extra picks answering mode or analysis mode. In answering mode, tapping a badge
 * selects that blank and enables the option rows, tapping a row writes its letter into the blank,
 * and the toolbar button sends the right-answer JSON and the blank texts to the presenter. In
 * analysis mode the right-answer JSON is parsed, each blank is marked right or wrong, and up to
 * five explanation rows are filled. The presenter's showExportedAnswers callback stores the
 * returned content on the question and opens SpecialTestCardActivity, while selectedIndex,
 * optionsExpanded and ignoreContentClick tie badge clicks, content clicks and the animated panel
 * together.
 */
package com.gardavio.eng100.ixritix.pro.special;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;
import com.gardavio.eng100.ixritix.bean.SpecialRightAnswerInfo;

import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.ScreenUtils;
import app.ixritix.ui.HtmlEditHelper;
import app.ixritix.ui.NumberedBadgeSpan;
import special.answer.presenter.SpecialAnswerPresenter;
import special.answer.view.SpecialAnswerView;

import java.util.List;
import java.util.Map;
import androidx.fragment.app.FragmentTransaction;

/**
 * Implements the badge-click callback and the SpecialAnswerView callbacks; of the view callbacks
 * only showExportedAnswers does anything, while onUserInfoLoaded, onUserInfoReady and showScore
 * are empty.
 */
public class SpecialTestActivity extends BaseActivity implements NumberedBadgeSpan.BadgeClickListener,SpecialAnswerView {
   private TextView toolbarTitleView;
   private ConstraintLayout backLayout;
   private TextView testContentView;
   private LinearLayout answerContainer;
   private LinearLayout optionContainer;
   private RelativeLayout optionTopLayout;
   private NestedScrollView scrollContainer;
   private NestedScrollView optionScrollView;
   private NestedScrollView resultScrollView;
   private TextView optionTitleView;
   private ImageView arrowImage;



   /**
    * Option rows A to G; in answering mode they are made clickable, and applyOptionStyles later
    * restyles them by view id.
    */
   private LinearLayoutCompat optionALayout;
   private LinearLayoutCompat optionBLayout;
   private LinearLayoutCompat optionCLayout;
   private LinearLayoutCompat optionDLayout;
   private LinearLayoutCompat optionELayout;
   private LinearLayoutCompat optionFLayout;
   private LinearLayoutCompat optionGLayout;


   private AppCompatCheckBox checkBoxOptionA;
   private AppCompatCheckBox checkBoxOptionB;
   private AppCompatCheckBox checkBoxOptionC;
   private AppCompatCheckBox checkBoxOptionD;
   private AppCompatCheckBox checkBoxOptionE;
   private AppCompatCheckBox checkBoxOptionF;
   private AppCompatCheckBox checkBoxOptionG;

   private TextView optionATextView;
   private TextView optionBTextView;
   private TextView optionCTextView;
   private TextView optionDTextView;
   private TextView optionETextView;
   private TextView optionFTextView;
   private TextView optionGTextView;

   /**
    * Circle badges of the five analysis rows, given a green or red background according to whether
    * that blank was right.
    */
   private TextView orderOneView;
   private TextView orderTwoView;
   private TextView orderThreeView;
   private TextView orderFourView;
   private TextView orderFiveView;

   private LinearLayout optionOneLayout;
   private LinearLayout optionTwoLayout;
   private LinearLayout optionThreeLayout;
   private LinearLayout optionFourLayout;
   private LinearLayout optionFiveLayout;

   /**
    * The next three groups hold, per analysis row, the explanation, the "答案:" line and the option
    * text of the correct letter.
    */
   private TextView analysisOneView;
   private TextView analysisTwoView;
   private TextView analysisThreeView;
   private TextView analysisFourView;
   private TextView analysisFiveView;

   private TextView analysisAnswerOneView;
   private TextView analysisAnswerTwoView;
   private TextView analysisAnswerThreeView;
   private TextView analysisAnswerFourView;
   private TextView analysisAnswerFiveView;

   private TextView analysisItemOneView;
   private TextView analysisItemTwoView;
   private TextView analysisItemThreeView;
   private TextView analysisItemFourView;
   private TextView analysisItemFiveView;




   private AppCompatButton rankingButton;



   private String bookTitle;
   private int displayType = 0;//0 为答题 1为解析
   /**
    * Parcelable question taken from the intent; its right answer is overwritten in
    * showExportedAnswers before it is passed to the next screen.
    */
   private SpecialItemInfo.TableBean question;
   private String questionType;
   private HtmlEditHelper testRenderer;


   /**
    * Option texts keyed ItemA to ItemG, parsed from the question's item JSON; used for the row
    * labels and the analysis rows.
    */
   private Map<String,String> itemTexts;
   /**
    * True while the question area has the short height, 0.35 of screen width, which leaves more
    * room for options. It starts true, so the single toggle at the end of initContent moves to the
    * tall height and sets it false.
    */
   private boolean optionsExpanded = true;
   /**
    * Index of the blank that option rows write into; -1 means none, and it is reset to -1 by a
    * content or header tap.
    */
   private int selectedIndex = -1;
   private SpecialAnswerPresenter presenter;


   /**
    * Set by a badge click; the next click on the question text then only clears it, instead of
    * resetting the selection and toggling the panel.
    */
   private boolean ignoreContentClick = false;

   /**
    * Screen width in pixels, taken in onContentChanged; both panel heights are fractions of it, so
    * a zero width would animate between 0 and 0.
    */
   private int screenWidth;

   @Override
   public int getLayoutId() {
      return R.layout.activity_special_layout;
   }

   @Override
   public void initViews() {
      toolbarTitleView = findViewById(R.id.toolbarTitle);
      backLayout = findViewById(R.id.cons_toolbar_Back);
      rankingButton = findViewById(R.id.toolbarRanking);
      testContentView = findViewById(R.id.tvTestContainer);
      answerContainer = findViewById(R.id.llAnswerContainer);
      optionContainer = findViewById(R.id.llOptionContainer);
      optionTopLayout = findViewById(R.id.rlOptionTop);
      scrollContainer = findViewById(R.id.nestContainer);
      optionScrollView = findViewById(R.id.nestOptionContainer);
      resultScrollView = findViewById(R.id.nestOptionContainerResult);

      optionTitleView = findViewById(R.id.tvOptionTitle);
      arrowImage = findViewById(R.id.imageArrow);

      optionALayout = findViewById(R.id.ll_optionA);
      optionBLayout = findViewById(R.id.ll_optionB);
      optionCLayout = findViewById(R.id.ll_optionC);
      optionDLayout = findViewById(R.id.ll_optionD);
      optionELayout = findViewById(R.id.ll_optionE);
      optionFLayout = findViewById(R.id.ll_optionF);
      optionGLayout = findViewById(R.id.ll_optionG);

      checkBoxOptionA= findViewById(R.id.checkbox_optionA);
      checkBoxOptionB= findViewById(R.id.checkbox_optionB);
      checkBoxOptionC= findViewById(R.id.checkbox_optionC);
      checkBoxOptionD= findViewById(R.id.checkbox_optionD);
      checkBoxOptionE= findViewById(R.id.checkbox_optionE);
      checkBoxOptionF= findViewById(R.id.checkbox_optionF);
      checkBoxOptionG= findViewById(R.id.checkbox_optionG);

      optionATextView = findViewById(R.id.tv_optionA);
      optionBTextView = findViewById(R.id.tv_optionB);
      optionCTextView = findViewById(R.id.tv_optionC);
      optionDTextView = findViewById(R.id.tv_optionD);
      optionETextView = findViewById(R.id.tv_optionE);
      optionFTextView = findViewById(R.id.tv_optionF);
      optionGTextView = findViewById(R.id.tv_optionG);

      orderOneView = findViewById(R.id.tvOrderOne);
      orderTwoView = findViewById(R.id.tvOrderTwo);
      orderThreeView = findViewById(R.id.tvOrderThree);
      orderFourView = findViewById(R.id.tvOrderFour);
      orderFiveView = findViewById(R.id.tvOrderFive);

      optionOneLayout = findViewById(R.id.llOptionOne);
      optionTwoLayout = findViewById(R.id.llOptionTwo);
      optionThreeLayout = findViewById(R.id.llOptionThree);
      optionFourLayout = findViewById(R.id.llOptionFour);
      optionFiveLayout = findViewById(R.id.llOptionFive);

      analysisOneView = findViewById(R.id.tvAnalysisOne);
      analysisTwoView = findViewById(R.id.tvAnalysisTwo);
      analysisThreeView = findViewById(R.id.tvAnalysisThree);
      analysisFourView = findViewById(R.id.tvAnalysisFour);
      analysisFiveView = findViewById(R.id.tvAnalysisFive);

      analysisAnswerOneView = findViewById(R.id.tvAnalysisAnswerOne);
      analysisAnswerTwoView = findViewById(R.id.tvAnalysisAnswerTwo);
      analysisAnswerThreeView = findViewById(R.id.tvAnalysisAnswerThree);
      analysisAnswerFourView = findViewById(R.id.tvAnalysisAnswerFour);
      analysisAnswerFiveView = findViewById(R.id.tvAnalysisAnswerFive);

      analysisItemOneView = findViewById(R.id.tvAnalysisItemOne);
      analysisItemTwoView = findViewById(R.id.tvAnalysisItemTwo);
      analysisItemThreeView = findViewById(R.id.tvAnalysisItemThree);
      analysisItemFourView = findViewById(R.id.tvAnalysisItemFour);
      analysisItemFiveView = findViewById(R.id.tvAnalysisItemFive);


      // Only the back area, the question text and the option header are wired here; option rows
      // and the submit button get listeners in initContent's answering branch, and
      // applyOptionStyles sets or clears row listeners afterwards.
      backLayout.setOnClickListener(this);
      testContentView.setOnClickListener(this);
      optionTopLayout.setOnClickListener(this);


   }

   @Override
   public void initConfig() {

   }

   @Override
   public void initPresenters() {
      presenter=new SpecialAnswerPresenter(this);
      attachPresenter(presenter,this);
   }

   @Override
   public void initContent() {
      statusBarConfig.titleBar(R.id.toolbar).init();


      // The toolbar ranking button is reused as the submit button. It is re-anchored to the
      // parent's right edge (leftToLeft -1 is UNSET, rightToRight 0 is PARENT_ID) with an 8 dp
      // margin and a 45 by 25 dp size, and requestLayout makes the changed params take effect.
      rankingButton.setVisibility(View.VISIBLE);
      rankingButton.setText("提交");
      rankingButton.setTextColor(AppUtils.getColor(R.color.white));
      rankingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppUtils.getDimension(R.dimen.x11));
      rankingButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_btn_corner_bg));
      ConstraintLayout.LayoutParams layoutParam=(ConstraintLayout.LayoutParams) rankingButton.getLayoutParams();
      layoutParam.leftToLeft=-1;
      layoutParam.rightToRight=0;
      layoutParam.rightMargin=AppUtils.dpToPx(8);
      layoutParam.width=AppUtils.dpToPx(45);
      layoutParam.height=AppUtils.dpToPx(25);
      rankingButton.requestLayout();



      // The QuestionBean extra is required, because its getters are called at once. Type defaults
      // to the field's 0, so a missing extra opens answering mode.
      Intent intent = getIntent();
      bookTitle=intent.getStringExtra("BookTitle");
      question=intent.getParcelableExtra("QuestionBean");
      displayType= intent.getIntExtra("Type",displayType);
      questionType=question.getQType();

      backLayout.setVisibility(View.VISIBLE);
      toolbarTitleView.setText(question.getTitleText());
      // Double newlines are replaced first, so a blank line becomes one break, not two. Each break
      // is followed by an em-space indent. For example, "a\n\nb\nc" becomes
      // "&emsp;a<br>&emsp;b<br>&emsp;c<br>" after the insert and append below.
      StringBuilder builder=new StringBuilder(question.getSubjectText().replaceAll("\n\n","<br>&emsp;").replaceAll("\n","<br>&emsp;"));
      builder.insert(0,"&emsp;");

      builder.append("<br>");
      // The helper renders the HTML into testContentView for the given mode. The blanks are later
      // read with getSpanTexts and rewritten with updateSpan(text, index, flag): analysis mode
      // passes flag 1 for right and 0 for wrong, and answering mode always passes 0.
      testRenderer=new HtmlEditHelper(this,testContentView);
      testRenderer.setPadding((int) AppUtils.getDimension(R.dimen.x16));
      testRenderer.setHtmlText(builder.toString(),displayType);
      // Parsed in both modes: answering mode uses it for row labels and analysis mode through
      // getItemTextByKey.
      itemTexts= JsonUtils.parseStringMap(question.getItemText());

      // Row listeners, the submit button and the option labels are set only in answering mode;
      // analysis mode hides the option list and shows the result list instead.
      if (displayType==0){
         resultScrollView.setVisibility(View.GONE);
         optionALayout.setOnClickListener(this);
         optionBLayout.setOnClickListener(this);
         optionCLayout.setOnClickListener(this);
         optionDLayout.setOnClickListener(this);
         optionELayout.setOnClickListener(this);
         optionFLayout.setOnClickListener(this);
         optionGLayout.setOnClickListener(this);
         rankingButton.setOnClickListener(this);
         rankingButton.setVisibility(View.VISIBLE);

         optionATextView.setText(itemTexts.get("ItemA"));
         optionBTextView.setText(itemTexts.get("ItemB"));
         optionCTextView.setText(itemTexts.get("ItemC"));
         optionDTextView.setText(itemTexts.get("ItemD"));
         optionETextView.setText(itemTexts.get("ItemE"));
         optionFTextView.setText(itemTexts.get("ItemF"));
         optionGTextView.setText(itemTexts.get("ItemG"));
      }
      else {

         resultScrollView.setVisibility(View.VISIBLE);
         optionScrollView.setVisibility(View.GONE);
         optionTitleView.setText("试题解析");
         String ans=question.getRightAnswer();
         rankingButton.setVisibility(View.GONE);
         // Each parsed entry holds one blank's correct answer, the user's answer and an analysis,
         // and list position i is used as the blank index for updateSpan.
         List<SpecialRightAnswerInfo> infoList=JsonUtils.fromJsonArray(ans,SpecialRightAnswerInfo.class);
         for (int i=0;i<infoList.size();i++){
            SpecialRightAnswerInfo info=infoList.get(i);

            String correctAnswer=info.getAnswer();
            String tempAnswer=info.getUserAnswer();
            // A null or empty user answer becomes "", so a blank whose answer is "B" and which was
            // left empty compares "B" with "", is marked wrong and is drawn with empty text and
            // flag 0. correctAnswer must be non-null because equals is called on it.
            String userAnswer=tempAnswer;
            if (TextUtils.isEmpty(tempAnswer))
               userAnswer="";

            boolean isRight=false;
            if (correctAnswer.equals(userAnswer)) {
               isRight=true;
               testRenderer.updateSpan(userAnswer, i, 1);
            }else
               testRenderer.updateSpan(userAnswer,i,0);



            // Only indices 0 to 4 have analysis rows; a sixth or later entry still updates its
            // blank but fills nothing below. Each row shows "答案:" plus the letter, the option text
            // for that letter and the analysis, each ending with a period.
            if (i==0){
               analysisAnswerOneView.setText("答案:".concat(correctAnswer).concat("."));
               analysisItemOneView.setText(getItemTextByKey(correctAnswer).concat("."));
               analysisOneView.setText((info.getAnalysis().concat(".")));
               setResultBackground(optionOneLayout,isRight);
               if (isRight)
                  orderOneView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
               else
                  orderOneView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
            }else if (i==1){
               setResultBackground(optionTwoLayout,isRight);
               analysisAnswerTwoView.setText("答案:".concat(correctAnswer).concat("."));
               analysisItemTwoView.setText(getItemTextByKey(correctAnswer).concat("."));
               analysisTwoView.setText((info.getAnalysis().concat(".")));
               if (isRight)
                  orderTwoView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
               else
                  orderTwoView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
            }
            else if (i==2){
               setResultBackground(optionThreeLayout,isRight);
               analysisAnswerThreeView.setText("答案:".concat(correctAnswer).concat("."));
               analysisItemThreeView.setText(getItemTextByKey(correctAnswer).concat("."));
               analysisThreeView.setText((info.getAnalysis().concat(".")));
               if (isRight)
                  orderThreeView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
               else
                  orderThreeView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
            }
            else if (i==3){
               setResultBackground(optionFourLayout,isRight);
               analysisAnswerFourView.setText("答案:".concat(correctAnswer).concat("."));
               analysisItemFourView.setText(getItemTextByKey(correctAnswer).concat("."));
               analysisFourView.setText((info.getAnalysis().concat(".")));
               if (isRight)
                  orderFourView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
               else
                  orderFourView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
            }
            else if (i==4){
               setResultBackground(optionFiveLayout,isRight);
               analysisAnswerFiveView.setText("答案:".concat(correctAnswer).concat("."));
               analysisItemFiveView.setText(getItemTextByKey(correctAnswer).concat("."));
               analysisFiveView.setText((info.getAnalysis().concat(".")));
               if (isRight)
                  orderFiveView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_green_bg));
               else
                  orderFiveView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_red_bg));
            }
         }

      }
      // Both modes end with every row greyed out and its click listener cleared, then one toggle.
      // Because optionsExpanded starts true, the question area grows from 0.35 to 0.62 of screen
      // width and the flag becomes false. In answering mode the options therefore stay inert until
      // a badge click re-enables them.
      setOptionsState(0);
      toggleOptionPanel();

   }

   /**
    * Animates the height of scrollContainer, the question area, linearly over 300 ms, flips
    * optionsExpanded and swaps the arrow icon. With screenWidth 1080, 0.35 gives 378 px and 0.62
    * gives 669 px after the int cast. Expanding the options runs 669 to 378, and collapsing runs
    * 378 to 669.
    */
   private void toggleOptionPanel() {
      int startHeight;
      int endHeight;
      if (!optionsExpanded){
         startHeight =(int) (screenWidth*0.62f);
         endHeight=(int) (screenWidth*0.35f);
         optionsExpanded=true;
         arrowImage.setImageResource(R.drawable.ic_down_green_arrow);
      } else{
         startHeight=(int) (screenWidth*0.35f);
         endHeight =(int) (screenWidth*0.62f);
         optionsExpanded=false;
         arrowImage.setImageResource(R.drawable.ic_up_green_arrow);

      }

      // ofInt is ValueAnimator's static factory reached through ObjectAnimator; it returns a plain
      // int animator with no target object, so the listener below applies each value.
      ValueAnimator animator=ObjectAnimator.ofInt(startHeight,endHeight);
      animator.setDuration(300).setInterpolator(new LinearInterpolator());
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator animation) {
            int currentHeight = (int) animation.getAnimatedValue();
            // Each frame writes the height into the existing layout params and requests layout, so
            // the params object must already exist when the animation starts.
            scrollContainer.getLayoutParams().height=currentHeight;
            scrollContainer.requestLayout();
         }
      });
      animator.start();
   }
   /**
    * Maps 0 to the disabled style and any other value to the enabled style -1. It never passes a
    * view id; only onClick does that, by calling applyOptionStyles directly.
    */
   private void setOptionsState(int state) {
      if (state == 0)
         applyOptionStyles(0);
      else
         applyOptionStyles(-1);
   }
   /**
    * State 0 disables every row and -1 enables every row; any other value is taken as a row view
    * id, which gets the selected background and white text while the other rows get the normal
    * look. Every child of optionContainer is cast to LinearLayoutCompat, so the container must
    * hold only such rows. The two view-id branches leave click listeners unchanged.
    */
   private void applyOptionStyles(int state) {
      int childCount = optionContainer.getChildCount();

      for (int i = 0; i < childCount; i++) {
         View child = optionContainer.getChildAt(i);
         int tagId = child.getId();
         if (state == 0) {
            LinearLayoutCompat innerLayout = (LinearLayoutCompat) child;
            innerLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_bg_dotted_grey_radius));
            // With the listener cleared, rows ignore taps until applyOptionStyles(-1) sets this
            // activity as their listener again; the checkboxes are also made non-focusable and
            // lose their change listener.
            innerLayout.setOnClickListener(null);
            for (int j = 0; j < innerLayout.getChildCount(); j++) {
               View innerChild = innerLayout.getChildAt(j);
               if (innerChild instanceof AppCompatCheckBox) {
                  AppCompatCheckBox checkBox = (AppCompatCheckBox) innerChild;
                  checkBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_seekbar_bg));
                  checkBox.setTextColor(AppUtils.getColor(R.color.white));
                  checkBox.setFocusable(false);
                  checkBox.setFocusableInTouchMode(false);
                  checkBox.setOnCheckedChangeListener(null);
               } else if (innerChild instanceof TextView) {
                  TextView textView = (TextView) innerChild;
                  textView.setTextColor(AppUtils.getColor(R.color.text_color_666));
               }
            }
         }
       else if (state == -1) {

            LinearLayoutCompat innerLayout = (LinearLayoutCompat) child;
            innerLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_bg_grey_radius));
            // Re-enabling gives the rows this activity as click listener, and their clicks reach
            // onClick by view id.
            innerLayout.setOnClickListener(this);
            for (int j = 0; j < innerLayout.getChildCount(); j++) {
               View innerChild = innerLayout.getChildAt(j);
               if (innerChild instanceof AppCompatCheckBox) {
                  AppCompatCheckBox checkBox = (AppCompatCheckBox) innerChild;
                  checkBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_oval_circle_green));
                  checkBox.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
                  checkBox.setFocusable(true);
                  checkBox.setFocusableInTouchMode(true);
               } else if (innerChild instanceof TextView) {
                  TextView textView = (TextView) innerChild;
                  textView.setTextColor(AppUtils.getColor(R.color.text_color_666));
               }
            }
         }else if (tagId == state) {
            LinearLayoutCompat innerLayout = (LinearLayoutCompat) child;
            innerLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_bg_grey_radius_selected));
            for (int j = 0; j < innerLayout.getChildCount(); j++) {
               View innerChild = innerLayout.getChildAt(j);
               if (innerChild instanceof AppCompatCheckBox) {
                  AppCompatCheckBox checkBox = (AppCompatCheckBox) innerChild;
                  checkBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_oval_circle_green));
                  checkBox.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
               } else if (innerChild instanceof TextView) {
                  TextView textView = (TextView) innerChild;
                  textView.setTextColor(AppUtils.getColor(R.color.white));
               }
            }


         } else {
            LinearLayoutCompat innerLayout = (LinearLayoutCompat) child;
            innerLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_bg_grey_radius));
            for (int j = 0; j < innerLayout.getChildCount(); j++) {
               View innerChild = innerLayout.getChildAt(j);
               if (innerChild instanceof AppCompatCheckBox) {
                  AppCompatCheckBox checkBox = (AppCompatCheckBox) innerChild;
                  checkBox.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_oval_circle_green));
                  checkBox.setTextColor(AppUtils.getColor(R.color.app_main_light_color));
               } else if (innerChild instanceof TextView) {
                  TextView textView = (TextView) innerChild;
                  textView.setTextColor(AppUtils.getColor(R.color.text_color_666));
               }
            }

         }
      }
   }


   /**
    * Fills a result row with a faint tint, alpha 0x10 out of 0xFF, using one colour for a right
    * answer and another for a wrong one.
    */
   private void setResultBackground(ViewGroup layout, boolean rightOrWrong){
      if (rightOrWrong){
         layout.setBackgroundColor(Color.parseColor("#105DC78E"));
      }else
         layout.setBackgroundColor(Color.parseColor("#10ff5959"));

   }



   /**
    * Maps the letters A to G to the texts ItemA to ItemG; any other string, "" included, falls
    * back to ItemA. A null key throws NullPointerException from the string switch, and callers
    * concat onto the result, so the looked-up key must be present in itemTexts.
    */
   private String getItemTextByKey(String itemKey) {
      switch (itemKey){
         case "A":
            return  itemTexts.get("ItemA");

         case "B":
            return  itemTexts.get("ItemB");
         case "C":
            return  itemTexts.get("ItemC");
         case "D":
            return  itemTexts.get("ItemD");

         case "E":
            return  itemTexts.get("ItemE");
         case "F":
            return  itemTexts.get("ItemF");
         case "G":
            return  itemTexts.get("ItemG");

         default:
            return  itemTexts.get("ItemA");
      }
   }

   /**
    * Acts only in answering mode. It stores the tapped blank's id as selectedIndex for later row
    * clicks, scrolls the option list to the top, expands the options if the question area is tall
    * and enables the rows. It also sets ignoreContentClick, so a following click on the question
    * text does not undo this.
    */
   @Override
   public void onBadgeClick(TextView view, int id, NumberedBadgeSpan badgeSpan) {
      if (displayType==0) {
         ignoreContentClick = true;
         selectedIndex = id;
         // The scroll is posted, so it runs on a later turn of the message loop rather than inside
         // this click.
         optionScrollView.post(new Runnable() {
            @Override
            public void run() {
               optionScrollView.scrollTo(0, 0);
            }
         });
         if (!optionsExpanded) {
            toggleOptionPanel();
         }
         setOptionsState(1);
      }

   }

   @Override
   public void onClick(View v) {
      super.onClick(v);

      int viewId=v.getId();
      if (v.getId()==R.id.cons_toolbar_Back){
         onBackPressed();
      }
      else if (v.getId()==R.id.toolbarRanking){

         // Counts blanks whose text is null or empty: five blanks with two left empty gives 2,
         // which is shown in the dialog message. With no empty blank, the answers go straight to
         // the presenter.
         List<String> userAnswers=testRenderer.getSpanTexts();
         int unfilledTotal=0;
         for (String ans:userAnswers){
            if (TextUtils.isEmpty(ans))
               unfilledTotal+=1;
         }
         if (unfilledTotal>0){
            DoubleButtonDialog dialog=new DoubleButtonDialog();
            Bundle args=new Bundle();
            args.putString("Title","提交答题");
            args.putString("Content","同学！你还有"
               .concat(String.valueOf(unfilledTotal).concat("个空没有答，是否要提交？")));
            args.putString("ActionLeft","确定");
            args.putString("ActionRight","取消");
            dialog.setArguments(args);
            // The dialog listener's onStart submits the same userAnswers list read before the
            // dialog opened; onStop does nothing.
            dialog.setOnActionEventListener(new Lifecycle2() {
               @Override
               public void onStart() {
                  String correctAnswers=question.getRightAnswer();
                  presenter.setAnswersAndExport(correctAnswers,userAnswers);

               }

               @Override
               public void onStop() {
               }
            });
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            transaction.add(dialog,"specialTestDialog");
            // commitNowAllowingStateLoss adds the dialog synchronously and does not throw if the
            // activity state has already been saved.
            transaction.commitNowAllowingStateLoss();
         }else {
            String correctAnswers=question.getRightAnswer();
            presenter.setAnswersAndExport(correctAnswers,userAnswers);
         }

      }else if (v.getId()==R.id.tvTestContainer) {
         // A plain tap on the question text clears the selection, disables the rows and toggles
         // the panel; right after a badge click it only clears the flag.
         if (!ignoreContentClick) {
            selectedIndex = -1;
            setOptionsState(0);
            toggleOptionPanel();
         }  else {
            ignoreContentClick = false;
         }
      }else if (v.getId()==R.id.rlOptionTop) {
            selectedIndex = -1;
            setOptionsState(0);
            toggleOptionPanel();
      }else if (v.getId()==R.id.ll_optionA){
         applyOptionStyles(viewId);
         testRenderer.updateSpan("A",selectedIndex,0);
      }else if (v.getId()==R.id.ll_optionB){
         applyOptionStyles(viewId);
         testRenderer.updateSpan("B",selectedIndex,0);
      }else if (v.getId()==R.id.ll_optionC){
         applyOptionStyles(viewId);
         testRenderer.updateSpan("C",selectedIndex,0);
      }else if (v.getId()==R.id.ll_optionD){
         applyOptionStyles(viewId);
         testRenderer.updateSpan("D",selectedIndex,0);
      }else if (v.getId()==R.id.ll_optionE){
         applyOptionStyles(viewId);
         testRenderer.updateSpan("E",selectedIndex,0);
      }else if (v.getId()==R.id.ll_optionF){
         applyOptionStyles(viewId);
         testRenderer.updateSpan("F",selectedIndex,0);
      }else if (v.getId()==R.id.ll_optionG){
         applyOptionStyles(viewId);
         testRenderer.updateSpan("G",selectedIndex,0);
      }
   }

   @Override
   public void onContentChanged() {
      super.onContentChanged();

      // The framework calls onContentChanged after the content view is set; screenWidth is
      // refreshed here for toggleOptionPanel.
      screenWidth= ScreenUtils.getScreenWidth(activity);
   }

   @Override
   public void onUserInfoLoaded() {
   }

   @Override
   public void onUserInfoReady() {
   }

   @Override
   public void showScore(int score, List<SpecialRightAnswerInfo> userAnswers) {

   }

   /**
    * Null or empty content does nothing and keeps the user on this screen. Otherwise the content
    * replaces the question's right answer, the question and book title are passed to
    * SpecialTestCardActivity, and finish closes this screen so back does not return to it.
    */
   @Override
   public void showExportedAnswers(String submitRightAnswerContent) {
      if (!TextUtils.isEmpty(submitRightAnswerContent)) {

         question.setRightAnswer(submitRightAnswerContent);
         Intent intent=new Intent(SpecialTestActivity.this,SpecialTestCardActivity.class);
         intent.putExtra("SpecialTestBean",question);
         intent.putExtra("BookTitle",bookTitle);
         startActivity(intent);
         finish();

      }
   }

}
