/*
 * Single callback that hands a loaded list of Word objects to the view.
 */
package app.word.ui.view;

import com.gardavio.eng100.word.bean.Word;

import app.mvp.view.View2;

import java.util.List;

public interface WordListView extends View2 {

    /**
     * 功能描述 : 显示单词列表
     *
     * @param words 单词列表
     */
    void showWords(List<Word> words);
}
