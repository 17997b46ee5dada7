/*
 * Receives the list of question-answer beans to show, plus a current index and a position, both as
 * ints.
 */
package app.ixritix.view;

import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.mvp.view.View2;

import java.util.List;

public interface QuestionListView extends View2{

	void showQuestionList(List<SampleQuestionInfo.TableBean.QuestionListBean> questionAnswers);
	
	void setCurrentIndex(int index);
	
	void setPosition(int position);
}
