/*
 * Shows one word quiz question, choosing one of seven layouts from the question type, and reports
 * the result by posting the WordTest itself as a sticky EventBus event. The test comes either from
 * the "test" argument at once in initData, or from presenter.loadTest in onDataLoaded and then
 * showWordTest. Both routes run setupTest, whose order is fixed: inflate the layout, find its
 * views, bind data, post the start event; each step reads fields the one before it set, and
 * inflation needs container from onViewInflated. The answerable flag makes the first answer final.
 * Volume taps post WordTestEvent codes with the position, and PlayWordPerformEvent animates one of
 * two volume views.
 */
package app.word.ui;

import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.PlayWordPerformEvent;
import com.gardavio.eng100.word.bean.event.WordTestEvent;
import com.gardavio.eng100.word.view.VolumeView;
import com.gardavio.eng100.word.view.WordInputEditView;

import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import app.ui.keyboard.KeyboardHelper;
import app.download.service.WordTestPresenter;
import app.word.ui.view.WordTestListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordTestFragment extends AppFragment implements WordTestListView {
	//测试
	private WordTest test = null;

	private WordTestPresenter presenter;

	//单词ID
	private int wordId;
	//位置索引
	private int position;
	//测试类型, 1:使用参数中的测试 0或2:由presenter加载
	private int testType = 0;

	//当没有答题时 true,答题完成后 false
	private boolean answerable = true;
	//题目类型，同test.questions
	private int questionType;

	private ConstraintLayout container;

	//输入框
	private WordInputEditView inputView;

	private TextView tvWordAbove;
	private TextView tvWordEnd;
	private TextView tvSelectOne;
	private TextView tvSelectTwo;

	private TextView tvWord;
	private TextView tvUsaPhonetic;
	private TextView tvEnPhonetic;
	private TextView tvChinese;
	private TextView tvPartOfSpeech;
	private TextView tvWordChinese;

	private RelativeLayout optionARow;
	private RelativeLayout optionBRow;
	private RelativeLayout optionCRow;

	private AppCompatCheckBox optionACheckBox;
	private AppCompatCheckBox optionBCheckBox;
	private AppCompatCheckBox optionCCheckBox;

	private TextView tvOptionA;
	private TextView tvOptionB;
	private TextView tvOptionC;

	//美式发音
	private VolumeView usaVolumeView;
	//英式发音
	private VolumeView enVolumeView;

	//键盘
	private KeyboardView keyboardView;

	/**
	 * Inflated into container and attached; types 2 and 5 share one layout, 4 and 6 share another,
	 * and any other value adds no layout.
	 */
	private void inflateTestLayout(int questionType) {
		if (questionType == 1) {
			LayoutInflater.from(activity).inflate(R.layout.fragment_word_test_spell, container, true);
		} else if (questionType == 2) {
			LayoutInflater.from(activity).inflate(R.layout.fragment_word_test_ch_en, container, true);
		} else if(questionType == 3){
			LayoutInflater.from(activity).inflate(R.layout.fragment_word_test_en_ch, container, true);
		} else if(questionType == 4){
			LayoutInflater.from(activity).inflate(R.layout.fragment_word_test_learning_identify_word, container, true);
		} else if(questionType == 5){
			LayoutInflater.from(activity).inflate(R.layout.fragment_word_test_ch_en, container, true);
		} else if(questionType == 6){
			LayoutInflater.from(activity).inflate(R.layout.fragment_word_test_learning_identify_word, container, true);
		} else if(questionType == 7){
			LayoutInflater.from(activity).inflate(R.layout.fragment_word_test_format, container, true);
		}
	}

	private void bindTestData(int questionType) {
		if (questionType == 1) {
			// Type 1 is spelling: the custom keyboard is shown and bound to the input view.
			new KeyboardHelper(keyboardView, activity, inputView).show();

			String answer = test.getSubject();
			// One x16 cell per letter plus one x2 gap between letters; for a 3-letter subject the
			// width is 3 × x16 + 2 × x2.
			int width = AppUtils.getDimensionPixelSize(R.dimen.x16) * answer.length() + AppUtils.getDimensionPixelSize(R.dimen.x2) * (answer.length() - 1);
			inputView.getLayoutParams().width = width;

			inputView.setFigures(answer.length());
			inputView.requestLayout();
			tvWord.setText(test.getAnswer());

			inputView.setOnVerificationCodeChangedListener(new WordInputEditView.VerificationCodeChangedListener() {
				@Override
				public void onInputChanged(CharSequence chars, int start, int before, int count) {

				}

				@Override
				public void onComplete(CharSequence chars) {
					// Guard keeps only the first completed input; it is compared to the answer
					// exactly, case included, and correct is set only on a match, otherwise left
					// as the test arrived.
					if (answerable) {
						answerable = false;

						tvWord.setVisibility(View.VISIBLE);
						test.setUserAnswer(String.valueOf(chars));
						if (test.getUserAnswer().equals(test.getAnswer())) {
							test.setCorrect(true);
						}
						// Sticky, so a subscriber that registers after this post still receives
						// the answered test.
						EventBus.getDefault().postSticky(test);
					}
				}
			});
		} else if (questionType == 2 || questionType == 5) {
			String chinese = test.getSubject();

			if (!TextUtils.isEmpty(chinese))
				tvChinese.setText(chinese);
		}

		String answer;
		// Type 7 splits the subject at its last underscore: "ab_" gives divider 2 and text "ab"
		// above. A leading underscore ("_cd", divider 0) gives "cd", and the layout flips so the
		// chosen word sits left of it. No underscore gives an empty text. "_a_b" has divider 2, so
		// it takes the ordinary branch.
		if (questionType == 7) {
			int divider = 0;
			String above = test.getSubject();
			divider = above.lastIndexOf("_");
			if(divider==0) {
				above =above.substring(1, above.length());
				RelativeLayout.LayoutParams wordEndLayoutParams = (RelativeLayout.LayoutParams) tvWordEnd.getLayoutParams();
				// An anchor of 0 removes tvWordEnd's RIGHT_OF rule, and tvWordAbove is then placed
				// to its right.
				wordEndLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
				((RelativeLayout.LayoutParams)tvWordAbove.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.tvWordEnd);
				int length = above.length();
				float size = tvWordEnd.getTextSize();
				// Width estimated as characters × text size in pixels: 2 characters at 40 px gives
				// 80 px.
				tvWordEnd.setWidth((int) (length * size ));
			}
			else if(divider>0) above = above.substring(0, divider);
			else above = "";


			tvWordAbove.setText(above);

			// The two choices come from spellWord split at its last comma: "is,are" gives "is" and
			// "are"; the string must contain a comma.
			answer = test.getSpellWord();
			divider = answer.lastIndexOf(",");
			String value1 = answer.substring(0, divider);
			String value2 = answer.substring(divider + 1, answer.length());
			tvSelectOne.setText(value1);
			tvSelectTwo.setText(value2);
			// The answer is filled in but kept hidden until a choice is tapped.
			tvWord.setText(test.getAnswer());
			tvWord.setVisibility(View.INVISIBLE);
		}

		// Phonetics are wrapped in slashes and shown blank when missing.
		if (questionType == 1 || questionType == 3 || questionType == 4) {
			String usaPhonetic = test.getUsa_Phonetic_Symbol();
			String UKPhoneticSymbols = test.getEn_Phonetic_Symbol();

			if (!TextUtils.isEmpty(usaPhonetic)) {
				tvUsaPhonetic.setText("/" + usaPhonetic + "/");
			} else {
				tvUsaPhonetic.setText("");
			}

			if (!TextUtils.isEmpty(UKPhoneticSymbols)) {
				tvEnPhonetic.setText("/" + UKPhoneticSymbols + "/");
			} else {
				tvEnPhonetic.setText("");
			}
		}

		if (questionType == 3) {
			tvWord.setText(test.getSubject());
		}

		if (questionType == 4) {
			String subject = test.getSubject();
			String highLight = test.getHighLight();
			if (TextUtils.isEmpty(highLight)) {
				highLight = "";
			}
			highLight = highLight.trim();
			if (!TextUtils.isEmpty(subject)) {
				int index = subject.lastIndexOf(highLight);
				if (index < 0) index = 0;

				SpannableString spannableString = new SpannableString(subject);
				spannableString.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.app_main_color)),
						index, index + highLight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvChinese.setText(spannableString);
			}
		}

		// Choice texts get "A.", "B." and "C." prefixes.
		if (questionType == 2 || questionType == 3 || questionType == 4 || questionType == 5 || questionType == 6) {
			tvOptionA.setText("A.".concat(test.getAnswerA()));
			tvOptionB.setText("B.".concat(test.getAnswerB()));
			tvOptionC.setText("C.".concat(test.getAnswerC()));
		}

		if (questionType == 1 || questionType == 7) {
			tvWordChinese.setText(test.getChinese());
			tvPartOfSpeech.setText(test.getPart_Of_Speech());
		}
	}

	/**
	 * Types 1, 2 and 4 post the start event at setup; onVisible posts the same event for types 1,
	 * 3 and 4.
	 */
	private void postTestStart(int questionType) {
		if (questionType == 1 || questionType == 2 || questionType == 4) {
			EventBus.getDefault().postSticky(new WordTestEvent(0, position));
		}
	}

    private void shakeView(View optionRl) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.animal_shake);
        optionRl.startAnimation(shakeAnimation);
    }

	private void findTestViews(int questionType) {
		if (questionType == 1) {
			inputView = (WordInputEditView) container.findViewById(R.id.editInputWord);
			keyboardView = container.findViewById(R.id.keyboardView);
		} else if (questionType == 7) {
			tvWordAbove = container.findViewById(R.id.tvWordAbove);
			tvWordEnd = container.findViewById(R.id.tvWordEnd);

			tvSelectOne = container.findViewById(R.id.tvSelectOne);
			tvSelectTwo = container.findViewById(R.id.tvSelectTwo);

			tvSelectOne.setOnClickListener(this);
			tvSelectTwo.setOnClickListener(this);
		}

		if (questionType == 1 || questionType == 7) {
			tvWordChinese = container.findViewById(R.id.tvWordChinese);
			tvPartOfSpeech = container.findViewById(R.id.tvWordPartOfSpeech);
		}


		if (questionType == 1 || questionType == 3 || questionType == 7) {
			tvWord = container.findViewById(R.id.tvWord);
		}

		if (questionType == 1 || questionType == 3 || questionType == 4) {
			tvUsaPhonetic = container.findViewById(R.id.tvUsaPhoneticSymbols);
			tvEnPhonetic = container.findViewById(R.id.tvEnPhoneticSymbols);

			usaVolumeView = container.findViewById(R.id.volumeUsaView);
			enVolumeView = container.findViewById(R.id.volumeEnView);

			enVolumeView.setOnClickListener(this);
			usaVolumeView.setOnClickListener(this);
		}

		if (questionType == 2 || questionType == 4 || questionType == 5) {
			tvChinese = container.findViewById(R.id.tvChinese);
		}

		if (questionType == 2 || questionType == 3 || questionType == 4 || questionType == 5 || questionType == 6) {
			optionARow = container.findViewById(R.id.rl_optionA);
			optionBRow = container.findViewById(R.id.rl_optionB);
			optionCRow = container.findViewById(R.id.rl_optionC);

			optionACheckBox = container.findViewById(R.id.checkbox_tag_optionA);
			optionBCheckBox = container.findViewById(R.id.checkbox_tag_optionB);
			optionCCheckBox = container.findViewById(R.id.checkbox_tag_optionC);

			tvOptionA = container.findViewById(R.id.tv_optionA);
			tvOptionB = container.findViewById(R.id.tv_optionB);
			tvOptionC = container.findViewById(R.id.tv_optionC);

			optionARow.setOnClickListener(this);
			optionBRow.setOnClickListener(this);
			optionCRow.setOnClickListener(this);
		}
	}

	private void setupTest() {
		questionType = test.getQuestions();
		inflateTestLayout(questionType);
		findTestViews(questionType);
		bindTestData(questionType);
		postTestStart(questionType);

	}

	/**
	 * The stored answer is trimmed and compared to the tapped letter. A match turns that row
	 * green; a miss turns it red, turns the correct row green and shakes the tapped row. An answer
	 * other than A, B or C leaves no row green. The test is posted sticky in every case.
	 */
	private void checkOption(int id) {
		String answer = test.getAnswer().trim();
		String answerA = test.getAnswerA();
		String answerB = test.getAnswerB();
		String answerC = test.getAnswerC();
		if (id == R.id.rl_optionA) {
			test.setUserAnswer("A");
			if (answer.equals("A")) {
				test.setCorrect(true);
				optionARow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
				tvOptionA.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
			} else {
				test.setCorrect(false);
				tvOptionA.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
				optionARow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));

				if (answer.equals("B")) {
					tvOptionB.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
					optionBRow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
				} else if (answer.equals("C")) {
					tvOptionC.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
					optionCRow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
				}

                shakeView(optionARow);
			}
		} else if (id == R.id.rl_optionB) {
			test.setUserAnswer("B");
			if (answer.equals("B")) {
				test.setCorrect(true);
				tvOptionB.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
				optionBRow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
			} else {
				test.setCorrect(false);
				tvOptionB.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
				optionBRow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));

				if (answer.equals("A")) {
					tvOptionA.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
					optionARow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
				} else if (answer.equals("C")) {
					tvOptionC.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
					optionCRow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
				}

                shakeView(optionBRow);
			}
		} else if (id == R.id.rl_optionC) {
			test.setUserAnswer("C");
			if (answer.equals("C")) {
				test.setCorrect(true);
				tvOptionC.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
				optionCRow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
			} else {
				test.setCorrect(false);
				tvOptionC.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
				optionCRow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));

				if (answer.equals("A")) {
					tvOptionA.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
					optionARow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
				} else if (answer.equals("B")) {
					tvOptionB.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
					optionBRow.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
				}

                shakeView(optionCRow);
			}
		}

		EventBus.getDefault().postSticky(test);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_word_test;
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Repeats the start event each time the page becomes visible, using the questionType fixed
		// by setupTest.
		if (questionType == 1 || questionType == 3 || questionType == 4) {
			EventBus.getDefault().postSticky(new WordTestEvent(0, position));
		}
	}

	@Override
	public void onAnswerSaved(boolean visible) {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// getInt without a default gives 0 for absent keys, so a missing testtype takes the
		// presenter route.
		wordId = bundle.getInt("wordid");
		position = bundle.getInt("position");
		testType = bundle.getInt("testtype");

		// testtype 1 carries the test in the arguments and is set up at once. Types 0 and 2 wait
		// for onDataLoaded and showWordTest.
		if (testType == 1) {
			test = bundle.getParcelable("test");

			setupTest();
		}
	}

	@Override
	public void onViewInflated(View rootView) {
		// Must run before setupTest, which inflates into this container.
		container = (ConstraintLayout) rootView.findViewById(R.id.consContainer);
	}

	@Override
	public void onDayRecordSaved() {

	}

	@Override
	public void initPresenters() {
		presenter = new WordTestPresenter(activity);
		attachPresenter(presenter, this);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void loadDataInBackground() {

	}

	@Override
	public void onDataLoaded() {
		// Only types 0 and 2 load; type 1 was already set up in initData.
		if (testType == 0 || testType == 2) {
			presenter.loadTest(wordId);
		}
	}

	@Override
	public void showTestCount(int percentage) {

	}

	@Override
	public void showWord(Word word) {

	}

	@Override
	public void showWordIds(List<Integer> indexes) {

	}

	@Override
	public void showUserWordSettings(UserWordSettingsInfo settings) {

	}

	@Override
	public void showWordTest(WordTest test) {
		// Replaces the current test and builds the question views from it.
		this.test = test;
		setupTest();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// English volume posts code 1, American volume posts code 2, both with this page's
		// position.
		if (id == R.id.volumeEnView) {
			EventBus.getDefault().postSticky(new WordTestEvent(1, position));
		} else if (id == R.id.volumeUsaView) {
			EventBus.getDefault().postSticky(new WordTestEvent(2, position));
		} else if (id == R.id.rl_optionA) {
			// Each option row passes through the answerable guard once, then checkOption scores
			// it.
			if (answerable) {
				answerable = false;
				checkOption(v.getId());
			}
		} else if (id == R.id.rl_optionB) {
			if (answerable) {
				answerable = false;
				checkOption(v.getId());
			}
		} else if (id == R.id.rl_optionC) {
			if (answerable) {
				answerable = false;
				checkOption(v.getId());
			}
		} else if (id == R.id.tvSelectOne) {
			// The tapped choice fills the blank and the answer is revealed. The user answer joins
			// the two parts in on-screen order by x position, so "is" left of "are" gives
			// "is,are", and it is then compared exactly with the answer.
			if (answerable) {
				answerable = false;

				String value = tvSelectOne.getText().toString();
				tvWordEnd.setText(value);
				tvWord.setVisibility(View.VISIBLE);
				tvWord.setText(test.getAnswer());

				if (tvWordAbove.getX() < tvWordEnd.getX()) {
					test.setUserAnswer(tvWordAbove.getText().toString().concat(",").concat(tvWordEnd.getText().toString()));
				} else {
					test.setUserAnswer(tvWordEnd.getText().toString().concat(",").concat(tvWordAbove.getText().toString()));
				}

				if (test.getUserAnswer().equals(test.getAnswer())) {
					test.setCorrect(true);
				}

				EventBus.getDefault().postSticky(test);
			}
		} else if (id == R.id.tvSelectTwo) {
			// Same as the first choice, using the second choice's text.
			if (answerable) {
				answerable = false;

				String value = tvSelectTwo.getText().toString();
				tvWordEnd.setText(value);
				tvWord.setVisibility(View.VISIBLE);
				tvWord.setText(test.getAnswer());

				if (tvWordAbove.getX() < tvWordEnd.getX()) {
					test.setUserAnswer(tvWordAbove.getText().toString().concat(",").concat(tvWordEnd.getText().toString()));
				} else {
					test.setUserAnswer(tvWordEnd.getText().toString().concat(",").concat(tvWordAbove.getText().toString()));
				}

				if (test.getUserAnswer().equals(test.getAnswer())) {
					test.setCorrect(true);
				}

				EventBus.getDefault().postSticky(test);
			}
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void playWordPerform(PlayWordPerformEvent event) {
		// The sticky event is removed once handled, so it is not delivered again on a later
		// registration. Action 0 animates the English view and 1 the American view; null checks
		// cover layouts that have no volume views.
		EventBus.getDefault().removeStickyEvent(event);
		switch (event.actionType) {
			case 0:
				if (enVolumeView != null) {
					enVolumeView.startVolumeAnimationDelayed(200);
				}
				break;
			case 1:
				if (usaVolumeView != null) {
					usaVolumeView.startVolumeAnimationDelayed(200);
				}
				break;
			default:
				break;
		}
	}
}
