/*
 * Builds its view in code: a ViewPager with a text container on top, one page per table of the
 * activity-scoped QuestionViewModel. Each page change releases the previous MediaPlayer, closes
 * any open topic text and plays the new table's local audio file. The host then drives it through
 * public calls: pause, resume or release the audio, jump to a page, toggle the text overlay, and
 * save the current page into the arguments for the next view creation.
 */
package app.ixritix.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.listen.request.QuestionViewModel;
import app.question.adapter2.FragmentListPagerAdapter;
import app.config.AppDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer pager of QuestionActivity: one QuestionPagerFragment per table of the activity's
 * QuestionViewModel, the topic audio of the shown table, and its topic text on demand.
 */
public class TopicFragment extends Fragment {

    private ViewPager viewPager;
    private FrameLayout textContainer;
    private TopicTextFragment topicTextFragment;
    private List<SampleQuestionInfo.TableBean> tables;
    private MediaPlayer player;
    private boolean playing;
    private int pagerIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // "PagerIndex" is the key saveSampleRecord writes, so a recreated view reopens on the
        // saved page.
        pagerIndex = getArguments() != null ? getArguments().getInt("PagerIndex") : 0;
        tables = ViewModelProviders.of(requireActivity()).get(QuestionViewModel.class).getTables();

        FrameLayout root = new FrameLayout(requireContext());
        viewPager = new ViewPager(requireContext());
        // Generated ids give the pager and the container the ids that the child fragment manager
        // needs to place fragments in them.
        viewPager.setId(View.generateViewId());
        textContainer = new FrameLayout(requireContext());
        textContainer.setId(View.generateViewId());
        root.addView(viewPager);
        // Added after the pager, so topic text is drawn over the questions.
        root.addView(textContainer);

        List<Fragment> fragments = new ArrayList<>();
        // A null table list gives an empty pager, not a crash; three tables give pages 0 to 2.
        int count = tables != null ? tables.size() : 0;
        for (int i = 0; i < count; i++) {
            QuestionPagerFragment fragment = new QuestionPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Releasing first keeps two audios from overlapping, and closing the text avoids
                // showing the previous table's topic.
                releasePlayer();
                if (isTopicTextShown()) {
                    toggleTopicText();
                }
                startPlayer(position);
            }
        });
        // The listener is already attached, so a jump to a valid index such as 2 of 5 fires
        // onPageSelected, which starts the audio; index 0 or an out-of-range index such as 7 of 5
        // does not jump, so page 0's audio is started directly.
        if (pagerIndex > 0 && pagerIndex < count) {
            viewPager.setCurrentItem(pagerIndex, false);
        } else {
            startPlayer(viewPager.getCurrentItem());
        }
        return root;
    }

    /* 播放当前大题的题目音频（已下载到本地） */
    private void startPlayer(int position) {
        if (tables == null || position >= tables.size()) return;
        String audio = tables.get(position).getTopicAudio();
        if (TextUtils.isEmpty(audio)) return;
        File file = new File(AppDirectories.LISTEN_DIR_PATH.concat(audio));
        if (!file.exists()) return;
        try {
            // Assigned before prepare so a failure in prepare or setDataSource is freed by
            // releasePlayer in the catch.
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player stays non-null after completion, so isNeedPrepare stays false and
                    // resumePlayer does not replay it.
                    playing = false;
                }
            });
            player.prepare();
            player.start();
            playing = true;
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    public int getPagerIndex() {
        return pagerIndex;
    }

    public int getCurrentPagerItem() {
        // Before the view is created, this falls back to the index from the arguments.
        return viewPager != null ? viewPager.getCurrentItem() : pagerIndex;
    }

    public void goToPage(int pagerItem) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pagerItem);
        }
    }

    /* 答题卡选中的大题 */
    public void handleFragmentResult(StatisticalQuestionCardFragment fragment, int pagerItem) {
        goToPage(pagerItem);
    }

    /* 记下当前所在的大题，重建时从这里打开 */
    public void saveSampleRecord() {
        // When the fragment has no arguments, the index is kept only in the field and is lost on
        // recreation.
        pagerIndex = getCurrentPagerItem();
        if (getArguments() != null) {
            getArguments().putInt("PagerIndex", pagerIndex);
        }
    }

    public void pausePlayer() {
        // Pausing leaves playing true, which is what lets resumePlayer restart it.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resumePlayer() {
        if (player != null && playing && !player.isPlaying()) {
            player.start();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset even when no player exists, so a missing or failed audio reads as not playing.
        playing = false;
    }

    /* 音频播放中（暂停也算），尚未播完 */
    public boolean isSubmitting() {
        return playing;
    }

    public boolean isNeedPrepare() {
        return player == null;
    }

    public boolean isTopicTextShown() {
        return topicTextFragment != null;
    }

    public void toggleTopicText() {
        if (topicTextFragment != null) {
            // Allowing state loss lets the text be closed after the state is saved; the field is
            // cleared in either case.
            getChildFragmentManager().beginTransaction().remove(topicTextFragment).commitAllowingStateLoss();
            topicTextFragment = null;
        } else if (tables != null && getCurrentPagerItem() < tables.size()) {
            topicTextFragment = new TopicTextFragment();
            Bundle bundle = new Bundle();
            bundle.putString("TopicText", tables.get(getCurrentPagerItem()).getTopicText());
            topicTextFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(textContainer.getId(), topicTextFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // Freed before the view goes, so audio does not keep playing without a screen.
        releasePlayer();
        super.onDestroyView();
    }
}
