/*
 * Holds two LiveData values for observers: the list of books and the one book whose parts are
 * shown. The setters replace each value as a whole.
 */
package app.teacher.homework.module.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.wh.teacher.homework.bean.HomeworkBookInfo;

import java.util.List;

/**
 * Keeps the books a homework can be set from, and the book whose parts are shown.
 */
public class QuestionViewModel extends ViewModel {
    private final MutableLiveData<List<HomeworkBookInfo.TableBean>> bookList = new MutableLiveData<>();
    private final MutableLiveData<HomeworkBookInfo.TableBean> bookInfo = new MutableLiveData<>();

    public MutableLiveData<List<HomeworkBookInfo.TableBean>> getBookList() {
        return bookList;
    }

    public void setBookList(List<HomeworkBookInfo.TableBean> list) {
        // setValue must be called on the main thread. Active observers then get the new list at
        // once.
        bookList.setValue(list);
    }

    public MutableLiveData<HomeworkBookInfo.TableBean> getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(HomeworkBookInfo.TableBean info) {
        bookInfo.setValue(info);
    }
}
