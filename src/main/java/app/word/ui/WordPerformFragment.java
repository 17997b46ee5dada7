/*
 * Shows one word's spelling, phonetic symbol, part of speech and Chinese meaning, and turns taps
 * on the master, no-affirm and volume controls into WordPerformEvent posts on the default
 * EventBus. onDataLoaded hands wordId to the WordQueryPresenter attached in initPresenters, so it
 * relies on loadDataInBackground having already read the "wordid" argument. showWord, the one
 * GenericListView callback with a body, fills the views and shows the two badges. playWordPerform
 * listens for PlayWordPerformEvent and animates the volume view.
 */
package app.word.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetailJson;
import com.gardavio.eng100.word.bean.event.WordPerformEvent;
import com.gardavio.eng100.word.bean.event.PlayWordPerformEvent;
import com.gardavio.eng100.word.view.VolumeView;

import app.ui.dialog.AppFragment;
import app.ui.dialog.ViewClicks;
import app.word.constant.FontManager;
import app.word.ui.view.GenericListView;
import app.download.service.WordQueryPresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordPerformFragment extends AppFragment implements GenericListView<WordDetailJson,Word> {
	private WordQueryPresenter presenter;
	/**
	 * Read from the "wordid" argument; stays 0 when that key is absent, and 0 is then what gets
	 * loaded.
	 */
	private int wordId = 0;

	private int studyType = 0;

	//发音的按钮
	private VolumeView volumeView;
	//认识的按钮
	private Button btnMaster;
	//模糊的按钮
	private Button btnNoAffirm;

	private TextView tvWord;
	private TextView tvPhoneticSymbols;
	private TextView tvPartOfSpeech;
	private TextView tvChinese;
	private LinearLayout typeLayout;
	private TextView tvDiffPoint;
	private TextView tvHighFrequency;

	/**
	 * Last accepted tap time per control, in milliseconds, used only by onClick; each control has
	 * its own timestamp, so tapping one never blocks another.
	 */
	private long volumeClickTime = 0;
	private long masterClickTime = 0;
	private long noAffirmClickTime = 0;
	/**
	 * Minimum gap for onClick: a repeat tap 800 ms after the last accepted one is dropped (800 >
	 * 1000 is false), one at 1001 ms is posted.
	 */
	private long clickTimeMillis  = 1000;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_word_perform;
	}

	@Override
	public void onViewInflated(View rootView) {
		tvWord = rootView.findViewById(R.id.tvWord);
		tvPhoneticSymbols = rootView.findViewById(R.id.tvPhoneticSymbols);
		volumeView = rootView.findViewById(R.id.volumeView);
		tvPartOfSpeech = rootView.findViewById(R.id.tvWordPartOfSpeech);
		tvChinese = rootView.findViewById(R.id.tvWordChinese);
		typeLayout = rootView.findViewById(R.id.llWordType);
		tvDiffPoint  = rootView.findViewById(R.id.tvWordDiffPoint);
		tvHighFrequency = rootView.findViewById(R.id.tvWordHighFrequency);
		btnNoAffirm = rootView.findViewById(R.id.btnNoAffirm);
		btnMaster = rootView.findViewById(R.id.btnMaster);

		btnMaster.setEnabled(true);
		btnNoAffirm.setEnabled(true);

		// The word text gets the FontManager phonetic typeface.
		Typeface typeface = FontManager.getPhoneticTypeface();
		tvWord.setTypeface(typeface);
		// Texts start blank and both badges start hidden, so nothing shows until showWord has
		// data; fields showWord skips on empty input stay blank.
		tvWord.setText("");
		tvPhoneticSymbols.setText("");
		tvPartOfSpeech.setText("");
		tvChinese.setText("");
		tvDiffPoint.setVisibility(View.GONE);
		tvHighFrequency.setVisibility(View.GONE);

		// Clicks on the three controls go to dispatchPerformEvent, with 1000 ms passed as the
		// throttle window.
		ViewClicks.throttleClicksWithin(v -> dispatchPerformEvent(v),
				1000L, btnMaster, btnNoAffirm , volumeView);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void loadDataInBackground() {
		Bundle bundle = getArguments();

		// The current field value is the fallback, so a missing key keeps the default 0.
		wordId = bundle.getInt("wordid", wordId);

		studyType = bundle.getInt("studytype",studyType);
	}

	@Override
	public void initPresenters() {
		presenter = new WordQueryPresenter(activity);
		attachPresenter(presenter, this);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onDataLoaded() {
		presenter.loadWord(wordId);
	}

	@Override
	public void showWordText(String message) {

	}

	@Override
	public void showWordList(List<Word> wordList) {

	}

	@Override
	public void showWord(Word word) {

			tvWord.setText(word.getWord());

			// Wrapped in slashes, e.g. "ab" shows as "/ab/"; null or empty leaves the blank set in
			// onViewInflated.
			String phoneticSymbol = word.getEn_Phonetic_Symbol();
		if(!TextUtils.isEmpty(phoneticSymbol))
			tvPhoneticSymbols.setText("/" + phoneticSymbol + "/");

			String partOfSpeech = word.getPart_Of_Speech();

		if(!TextUtils.isEmpty(partOfSpeech)){
			tvPartOfSpeech.setText(partOfSpeech);
		}

		tvChinese.setText(word.getChinese());

			int lv_frequency = word.getLV_frequency();
			int point = word.getPoint();

		// Any nonzero value, negative included, shows the badge; only exactly 0 hides it.
		if(lv_frequency == 0){
			tvHighFrequency.setVisibility(View.GONE);
		} else {
			tvHighFrequency.setVisibility(View.VISIBLE);
		}

		if(point == 0){
			tvDiffPoint.setVisibility(View.GONE);
		} else {
			tvDiffPoint.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void showSearchResults(List<Word> words) {

	}

	@Override
	public void showWordDetail(WordDetailJson wordDetail) {

	}

	@Override
	public void showWords(List<WordDetailJson> wordDetailList) {

	}


	/**
	 * Matches by view identity: master posts 1, no-affirm posts 0, volume posts 3; any other view
	 * posts nothing.
	 */
	private void dispatchPerformEvent(View view){
		if (view == btnMaster) {
			EventBus.getDefault().post(new WordPerformEvent(1));
		} else if (view == btnNoAffirm) {
			EventBus.getDefault().post(new WordPerformEvent(0));
		} else if (view == volumeView) {
			EventBus.getDefault().post(new WordPerformEvent(3));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.volumeView){
			// Same codes as dispatchPerformEvent, but matched by view id and throttled with this
			// fragment's own timestamps.
			if(System.currentTimeMillis() - volumeClickTime > clickTimeMillis){
				volumeClickTime = System.currentTimeMillis();
				EventBus.getDefault().post(new WordPerformEvent(3));
			}
		} else if(id == R.id.btnNoAffirm){
			if(System.currentTimeMillis() - noAffirmClickTime > clickTimeMillis){
				noAffirmClickTime = System.currentTimeMillis();
				EventBus.getDefault().post(new WordPerformEvent(0));
			}
		} else if(id == R.id.btnMaster){
			if(System.currentTimeMillis() - masterClickTime > clickTimeMillis){
				masterClickTime = System.currentTimeMillis();
				EventBus.getDefault().post(new WordPerformEvent(1));
			}
		}
	}

	/**
	 * Not sticky, so only events posted while this fragment is registered arrive. Only actionType
	 * 0 animates; the null check covers an event arriving before onViewInflated has found the
	 * view.
	 */
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void playWordPerform(PlayWordPerformEvent event) {
		if (event.actionType == 0) {
			if (volumeView != null)
				volumeView.startVolumeAnimationDelayed(200);
		}
	}
}
