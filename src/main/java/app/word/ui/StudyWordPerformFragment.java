/*
 * Page that shows one word (spelling, US and en phonetics, part of speech and Chinese meaning) and
 * relays taps to the rest of the app over EventBus. initListeners reads the word id from the
 * arguments, onDataLoaded asks WordQueryPresenter to load that word, and showWord fills the views
 * and reveals the hidden container. Five tappable views post WordPerformEvent codes 4 to 8
 * carrying the loaded word. Incoming sticky PlayWordPerformEvent messages drive the score display,
 * the recording area's visibility and the pronunciation animations.
 */
package app.word.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundRelativeLayout;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetailJson;
import com.gardavio.eng100.word.bean.event.WordPerformEvent;
import com.gardavio.eng100.word.bean.event.PlayWordPerformEvent;
import com.gardavio.eng100.word.view.VolumeView;

import app.ui.dialog.AppFragment;
import app.ui.dialog.ViewClicks;
import app.util.AppUtils;
import app.word.constant.FontManager;
import app.download.service.WordQueryPresenter;
import app.word.ui.view.GenericListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>描述：展示单词页</p>
 */
public class StudyWordPerformFragment extends AppFragment implements GenericListView<WordDetailJson, Word> {

    private TextView wordText, usaPhoneticText, enPhoneticText, partOfSpeechText, chineseText, overallScore;
    private VolumeView usaVolume, enVolume;
    private LinearLayout detailLayout, enPhoneticLayout, usaPhoneticLayout;
    private ConstraintLayout audioContainer;
    private RelativeLayout containerLayout;
    private ImageView recordImage, myRecordImage;
    private RoundRelativeLayout myRecordLayout;

    /**
     * Zero until initListeners reads "wordid", and still zero if the key is absent. Incoming
     * events are matched against it so a page reacts only to its own word.
     */
    private int wordId = 0;
    private WordQueryPresenter presenter;

    /**
     * Null until showWord runs, so taps made before loading post events with a null word.
     */
    private Word word;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_study_word_perform;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onViewInflated(View view) {
        wordText = view.findViewById(R.id.tvWord);
        usaPhoneticText = view.findViewById(R.id.tvUsaPhoneticSymbols);
        enPhoneticText = view.findViewById(R.id.tvEnPhoneticSymbols);
        usaVolume = view.findViewById(R.id.volumeUsaView);
        enVolume = view.findViewById(R.id.volumeEnView);
        partOfSpeechText = view.findViewById(R.id.tvWordPartOfSpeech);
        chineseText = view.findViewById(R.id.tvWordChinese);
        enPhoneticLayout = view.findViewById(R.id.llEnPhoneticSymbol);
        usaPhoneticLayout = view.findViewById(R.id.llUsaPhoneticSymbol);
        detailLayout = view.findViewById(R.id.llIntoWordDetail);
        audioContainer = view.findViewById(R.id.consAudioContainer);
        overallScore = view.findViewById(R.id.tvRecordOverall);
        myRecordLayout = view.findViewById(R.id.rlMyRecordAudio);
        recordImage = view.findViewById(R.id.imageRecordAudio);
        myRecordImage = view.findViewById(R.id.imageMyRecordAudio);
        containerLayout = view.findViewById(R.id.rlContainer);

        // Applies the phonetic typeface to the word text, then clears the texts and hides both
        // phonetic rows so no layout placeholder shows before data arrives.
        Typeface typeface = FontManager.getPhoneticTypeface();
        wordText.setTypeface(typeface);
        wordText.setText("");
        chineseText.setText("");
        partOfSpeechText.setText("");
        enPhoneticLayout.setVisibility(View.GONE);
        usaPhoneticLayout.setVisibility(View.GONE);
        // Fully transparent until showWord sets alpha back to 1.
        containerLayout.setAlpha(0f);
        // Each tappable view posts its own code: usaVolume 4, enVolume 5, recordImage 6,
        // myRecordImage 7, detailLayout 8. Every event carries the current word field.
        ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
            @Override
            public void onClick(View view) {
                WordPerformEvent event = new WordPerformEvent(4);
                event.word = word;
                EventBus.getDefault().post(event);
            }
        }, usaVolume);
        ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
            @Override
            public void onClick(View view) {
                WordPerformEvent event = new WordPerformEvent(5);
                event.word = word;
                EventBus.getDefault().post(event);
            }
        }, enVolume);
        ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
            @Override
            public void onClick(View view) {
                WordPerformEvent event = new WordPerformEvent(6);
                event.word = word;
                EventBus.getDefault().post(event);
            }
        }, recordImage);
        ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
            @Override
            public void onClick(View view) {
                WordPerformEvent event = new WordPerformEvent(7);
                event.word = word;
                EventBus.getDefault().post(event);
            }
        }, myRecordImage);
        ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
            @Override
            public void onClick(View view) {
                WordPerformEvent event = new WordPerformEvent(8);
                event.word = word;
                EventBus.getDefault().post(event);
            }
        }, detailLayout);
    }

    @Override
    public void initListeners() {
        // Falls back to the current value, 0, when the arguments lack "wordid".
        wordId = getArguments().getInt("wordid", wordId);
    }

    @Override
    public void onDataLoaded() {
        presenter.loadWord(wordId);
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void initPresenters() {
        presenter = new WordQueryPresenter(activity);
        // Registers this fragment as the presenter's view.
        attachPresenter(presenter, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void playWordPerform(PlayWordPerformEvent event) {
        // Removes the sticky event once it arrives, so subscribers that register later do not get
        // it again.
        EventBus.getDefault().removeStickyEvent(event);
        // Codes 4, 0 and 1 act only when event.wordId matches this page. Codes 2 and 3 toggle the
        // recording area whatever the word, and other codes are ignored.
        switch (event.actionType) {
            case 4: // 评分结果
                if (wordId == event.wordId) {
                    int scoreValue = event.overall;
                    overallScore.setText(String.valueOf(scoreValue));
                    // Any score switches the my-record icon to the light grey drawable.
                    myRecordImage.setImageResource(R.drawable.ic_my_record_light_grey);
                    // Scores of 50 and above get the app_main_20cb89 background; 49 or lower gets
                    // btn_bg_color_daylight.
                    if(scoreValue >= 50) {
                        myRecordLayout.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_20cb89));
                    } else {
                        myRecordLayout.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.btn_bg_color_daylight));
                    }
                }
                break;
            case 2: // 显示录音区域
                if (null != audioContainer) {
                    audioContainer.setVisibility(View.VISIBLE);
                }
                break;
            case 3: // 隐藏录音区域
                if (null != audioContainer) {
                    audioContainer.setVisibility(View.GONE);
                }
                break;
            case 0: // 英音播放动画
                if (wordId == event.wordId) {
                    if (null != enVolume) {
                        enVolume.startVolumeAnimationDelayed(200);
                    }
                }
                break;
            case 1: // 美音播放动画
                if (wordId == event.wordId) {
                    if (null != usaVolume) {
                        usaVolume.startVolumeAnimationDelayed(200);
                    }
                }
                break;
        }
    }

    /**
     * Of the view callbacks only showWord does anything; list, search, detail, words and text
     * results are ignored on this page.
     */
    @Override
    public void showWordList(List<Word> baseList) {

    }

    @Override
    public void showSearchResults(List<Word> baseList) {

    }

    @Override
    public void showWord(Word word) {
        this.word = word;
        wordText.setText(word.getWord());
        String usaPhotic = word.getUsa_Phonetic_Symbol();
        String enPhotic = word.getEn_Phonetic_Symbol();
        // Phonetics are wrapped in slashes, so "ab" shows as "/ab/". An empty value clears the
        // text but leaves the row's visibility as it was, so a row hidden at inflation stays
        // hidden.
        if (!TextUtils.isEmpty(usaPhotic)) {
            usaPhoneticLayout.setVisibility(View.VISIBLE);
            usaPhoneticText.setText("/" + usaPhotic + "/");
        } else {
            usaPhoneticText.setText("");
        }
        if (!TextUtils.isEmpty(enPhotic)) {
            enPhoneticLayout.setVisibility(View.VISIBLE);
            enPhoneticText.setText("/" + enPhotic + "/");
        } else {
            enPhoneticText.setText("");
        }
        String pos = word.getPart_Of_Speech();
        partOfSpeechText.setText(pos);
        // Chinese text is overwritten only when non-empty, whereas the part of speech is set as
        // given.
        if (!TextUtils.isEmpty(word.getChinese())) {
            chineseText.setText(word.getChinese());
        }
        // Reveals the content only after every field has been filled.
        containerLayout.setAlpha(1f);
    }

    @Override
    public void showWordDetail(WordDetailJson wordDetail) {

    }

    @Override
    public void showWords(List<WordDetailJson> baseDetailList) {

    }

    @Override
    public void showWordText(String error) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page makes the recording area visible again, undoing a hide by event code 3.
        if (null != audioContainer) {
            audioContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
