/*
 * Backs a view pager of question-list pages. The fragment list fixes the page count and order.
 * Page titles come from the question types if given, otherwise from the levels, read at the same
 * index as the page. dispatchQuestion routes a question to the page named by its pager index so
 * that page can mark it done.
 */
package app.homework.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.homework.main.QuestionListFragment;

import com.wh.teacher.homework.bean.HomeworkBookInfo;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;

import java.util.ArrayList;
import java.util.List;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class HomeworkPagerAdapter extends FragmentPagerAdapter {
    private List<QuestionListFragment> fragments = new ArrayList<>();

    public List<HomeworkBookInfo.TableBean.PartInfoBean.LevelBean> levels = null;

    public List<HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean> questionTypes = null;

    public HomeworkPagerAdapter(List<QuestionListFragment> fragments, List<HomeworkBookInfo.TableBean.PartInfoBean.LevelBean> levels, List<HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean> questionTypes, @NonNull FragmentManager fm) {
        // With this behaviour only the page on screen is resumed; the other pages stop at the
        // started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // The fragments are copied into the adapter's own list, so a null or empty argument gives
        // zero pages.
        if (fragments != null && fragments.size() > 0) {
            this.fragments.addAll(fragments);
        }
        this.levels = levels;
        this.questionTypes = questionTypes;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * 将题分到对应的fragment中
     */
    public void dispatchQuestion(HomeworkListenQuestionInfo.TableBean tableBean) {
        // The bean's pager index must lie between 0 and getCount() - 1, or the list lookup throws
        // IndexOutOfBoundsException.
        int index = tableBean.getPagerIndex();
        fragments.get(index).markQuestionDone(tableBean);

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Question types win over levels when both are set; with neither set the tab title is an
        // empty string.
        if (questionTypes != null) {
            return questionTypes.get(position).getTypeName();
        }
        if (levels != null) {
            return levels.get(position).getName();
        }
        return "";
    }
}
