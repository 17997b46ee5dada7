/*
 * Feeds a fragment pager with one question page per topic plus trailing pages. Each page is a
 * fragment given the whole question set and the current mode, action type and work id through its
 * arguments. getItem copies the field values when it creates a fragment, so the setters must be
 * called before the pager asks for items. setModelType also pushes a new mode into every fragment
 * created so far, which is why each created fragment is kept in a list.
 */
package listen.special.question;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.wh.listen.special.bean.ListenSpecialQuestion;

import app.listen.special.ListenSpecialQuestionCardFragment;
import app.listen.special.ListenSpecialQuestionPagerFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicPagerAdapter extends FragmentPagerAdapter {

    private final ListenSpecialQuestion question;
    private final List<ListenSpecialQuestion.TopicListBean> topics;
    private List<Fragment> fragments = new ArrayList<>();
    private int modelType;
    private int actionType;
    private String workId;

    public TopicPagerAdapter(FragmentManager fm, ListenSpecialQuestion questions) {
        super(fm);
        this.question = questions;
        this.topics = questions.getTopicList();
    }

    @Override
    public Fragment getItem(int i) {
        Fragment f;
        // Positions 0 through topics.size() get a question page, and any later position gets the
        // card page. Example: with 3 topics, positions 0 to 3 are question pages, and position 4
        // is the card page when getCount allows it.
        if (i <= topics.size()) {
            f = new ListenSpecialQuestionPagerFragment();
        } else {
            f = new ListenSpecialQuestionCardFragment();
        }
        Bundle args = new Bundle();
        args.putInt("PagerPosition", i);
        args.putInt("ModelType", modelType);
        args.putInt("ActionType", actionType);
        args.putString("WorkID", workId);
        args.putParcelable("ListenSpecialQuestion", question);
        f.setArguments(args);
        // Each call adds to the tracked list, so the list can hold more entries than there are
        // pages.
        fragments.add(f);
        return f;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Drops the most recently tracked fragment only while the list holds more than topics.size() +
     * 1 entries. With 3 topics, 5 entries fall to 4, and 4 entries stay at 4.
     */
    public void removeLastFragment() {
        if (fragments.size() > topics.size() + 1) {
            fragments.remove(fragments.size() - 1);
        }
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Changes getCount as well as the values held by fragments already created. Question pages
     * also get the current action type and work id in their arguments, while the card page gets
     * only the mode and the work id.
     */
    public void setModelType(int modelType) {
        this.modelType = modelType;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ListenSpecialQuestionPagerFragment) {
                ListenSpecialQuestionPagerFragment f = (ListenSpecialQuestionPagerFragment) fragment;
                Bundle args = fragment.getArguments();
                if (args != null) {
                    args.putInt("ModelType", modelType);
                    args.putInt("ActionType", actionType);
                    args.putString("WorkID", workId);
                }
                f.setModelType(modelType);
            }
            if (fragment instanceof ListenSpecialQuestionCardFragment) {
                ListenSpecialQuestionCardFragment f = (ListenSpecialQuestionCardFragment) fragment;
                Bundle args = fragment.getArguments();
                if (args != null) {
                    args.putInt("ModelType", modelType);
                    args.putString("WorkID", workId);
                }
                f.setModelType(modelType);
            }
        }
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    @Override
    public int getCount() {
        // Mode 2 has one page fewer. With 3 topics it returns 4, covering positions 0 to 3, all
        // question pages. Other modes return 5, with the card page at position 4.
        if (modelType == 2) {
            return topics.size() + 1;
        }
        return topics.size() + 2;
    }
}
