/*
 * Single callback that delivers a list of WordResourceInfo entries to the view.
 */
package app.word.ui.view;

import com.gardavio.eng100.word.bean.WordResourceInfo;

import app.mvp.view.View2;

import java.util.List;

public interface WordResourceListView extends View2 {
    void showWords(List<WordResourceInfo> wordResources);
}
