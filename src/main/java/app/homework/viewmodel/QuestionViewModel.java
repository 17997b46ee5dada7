package app.homework.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;
import com.wh.teacher.homework.bean.TeacherBookBean;

import java.util.List;
import java.util.Map;

/**
 * Keeps the homework screens' lists: the teacher's classes and books (my courses), one page's
 * questions, the questions grouped by tab, and the questions chosen for the homework. The question
 * list screen and its pages share one instance through the activity.
 */
public class QuestionViewModel extends ViewModel {
    private final MutableLiveData<List<ClassListBean.TableBean>> classList = new MutableLiveData<>();
    private final MutableLiveData<List<TeacherBookBean.TableBean>> bookList = new MutableLiveData<>();
    private final MutableLiveData<List<HomeworkListenQuestionInfo.TableBean>> questions = new MutableLiveData<>();
    private final MutableLiveData<List<HomeworkListenQuestionInfo.TableBean>> selectedQuestions = new MutableLiveData<>();
    private final MutableLiveData<Map<String, List<HomeworkListenQuestionInfo.TableBean>>> questionGroups = new MutableLiveData<>();

    public MutableLiveData<List<ClassListBean.TableBean>> getClassList() {
        return classList;
    }

    public MutableLiveData<List<TeacherBookBean.TableBean>> getBookList() {
        return bookList;
    }

    public MutableLiveData<List<HomeworkListenQuestionInfo.TableBean>> getQuestions() {
        return questions;
    }

    public MutableLiveData<List<HomeworkListenQuestionInfo.TableBean>> getSelectedQuestions() {
        return selectedQuestions;
    }

    public MutableLiveData<Map<String, List<HomeworkListenQuestionInfo.TableBean>>> getQuestionGroups() {
        return questionGroups;
    }
}
