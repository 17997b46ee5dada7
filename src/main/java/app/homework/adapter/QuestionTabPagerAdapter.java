/*
 * Shows one CreateHomeworkFragment page per question tab and lets callers reach those pages after
 * they are built. getItem builds each page from the tab at its position, hands it the tab ID,
 * grade and position, and relays its three callbacks to the one HomeworkListener. updateTabs,
 * refreshQuestion and updateProgress then walk the pages kept in fragments, reading each page's
 * arguments to find its tab.
 */
package app.homework.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.wh.teacher.homework.bean.ModuleBean;
import com.wh.teacher.homework.bean.QuestionBean;
import com.wh.teacher.homework.bean.QuestionTabs;

import app.homework.main.CreateHomeworkFragment;

import java.util.ArrayList;
import java.util.List;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class QuestionTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its size is the page count and each page position indexes into it.
     */
    private List<QuestionTabs.TableBean> tabs;
    private List<CreateHomeworkFragment> fragments = new ArrayList<>();
    private HomeworkListener listener;
    /**
     * Read when a page is built and again in updateTabs; setGrade by itself does not reach pages
     * already built.
     */
    private int grade;

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTypeName();
    }

    public QuestionTabPagerAdapter(FragmentManager fm, List<QuestionTabs.TableBean> tabs) {
        super(fm);
        fragments.clear();
        this.tabs = tabs;
    }

    /**
     * Only swaps the reference; pages already built keep their old tab ID until updateTabs
     * reapplies tabs by each page's TabIndex.
     */
    public void setTabs(List<QuestionTabs.TableBean> tabs) {
        this.tabs = tabs;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * Returning null gives the pager no adapter state to save and restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Each call builds a new fragment and appends it to fragments. Calls may come out of position
     * order, so a fragment's tab position is kept in its "TabIndex" argument.
     */
    @Override
    public Fragment getItem(int position) {
        QuestionTabs.TableBean tabBean = tabs.get(position);

        CreateHomeworkFragment createHomeworkFragment = new CreateHomeworkFragment();
        // The listener field is read when each callback fires, so a listener set after the page
        // exists still gets its events; with none set, events are dropped.
        createHomeworkFragment.setOnCreateHomeworkListener(new CreateHomeworkFragment.OnCreateHomeworkListener() {
            @Override
            public void onQuestionsReady(String tabId, String tabTitle, List<QuestionBean.TableBean> questions) {
                if (listener != null) {
                    listener.onQuestionsReady(tabId, tabTitle, questions);
                }
            }

            @Override
            public void openPicker(String tabId, List<ModuleBean.TableBean> modulesData, int type, int currentPage, int totalPage) {
                // The page's openPicker callback reaches the listener as onModulesReady, with its
                // arguments unchanged.
                if (listener != null) {
                    listener.onModulesReady(tabId, modulesData, type, currentPage, totalPage);
                }
            }

            @Override
            public void onQuestionSelected(QuestionBean.TableBean question) {
                if (listener != null) {
                    listener.onQuestionSelected(question);
                }
            }
        });
        Bundle bundle = new Bundle();
        // TabID in the arguments is what refreshQuestion and updateProgress match against, while
        // TabIndex lets updateTabs find the page's tab again.
        bundle.putString("TabID", tabBean.getID());
        bundle.putInt("Grade", grade);
        bundle.putInt("TabIndex", position);
        createHomeworkFragment.setArguments(bundle);
        createHomeworkFragment.setTabId(tabBean.getID());
        createHomeworkFragment.setGrade(grade);
        fragments.add(createHomeworkFragment);

        return createHomeworkFragment;
    }

    public void updateTabs() {
        // tabs must cover every created fragment's position, because the tab at a fragment's
        // "TabIndex" is applied to that fragment.
        for (int i = 0; i < fragments.size(); i++) {
            CreateHomeworkFragment tabFragment = fragments.get(i);
            Bundle arguments = tabFragment.getArguments();
            // A page without arguments falls back to its slot in fragments; for example a page in
            // slot 0 whose TabIndex is 2 takes tabs.get(2).
            int index = arguments != null ? arguments.getInt("TabIndex", i) : i;
            QuestionTabs.TableBean tabBean = tabs.get(index);
            if (arguments != null) {
                // Rewriting TabID keeps later refreshQuestion and updateProgress calls matching
                // the page's current tab.
                arguments.putString("TabID", tabBean.getID());
            }
            tabFragment.setGrade(grade);
            tabFragment.setTabId(tabBean.getID());
        }
    }

    /**
     * 在 TabID 与题目所属标签相同的 fragment 中取消选中该题目
     *
     * @param question 需要取消选中的题目
     */
    public void refreshQuestion(QuestionBean.TableBean question) {
        // Every page whose TabID equals the question's tab ID is told to deselect it; pages with
        // no arguments or no TabID never match.
        for (CreateHomeworkFragment fragment : fragments) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                String name = arguments.getString("TabID");
                if (question.getTabID().equals(name)) {
                    fragment.deselectQuestion(question);
                }
            }
        }
    }

    public interface HomeworkListener {
        void onQuestionsReady(String tabId, String tabTitle, List<QuestionBean.TableBean> questions);

        void onModulesReady(String tabId, List<ModuleBean.TableBean> modulesData, int type, int currentPage, int totalPage);

        void onQuestionSelected(QuestionBean.TableBean question);
    }

    public void setOnCreateHomeworkListener(HomeworkListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the same TabID match as refreshQuestion; each matching page reloads with the given type
     * and selectMode.
     */
    public void updateProgress(String tabId, int type, int selectMode) {
        for (CreateHomeworkFragment fragment : fragments) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                String name = arguments.getString("TabID");
                if (tabId.equals(name)) {
                    fragment.reloadWithIndex(type, selectMode);
                }
            }
        }
    }
}
