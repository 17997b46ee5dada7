/*
 * Receives a question to show, tips, a finished flag, load error text, and a request to dismiss
 * itself.
 */
package app.ixritix.view;

import com.gardavio.eng100.ixritix.bean.QuestionInfo;

import app.common.widget.listener.BaseView;

public interface QuestionView extends BaseView{

	public void showQuestion(QuestionInfo info);

	public void showTip(String tip);
	
	public void setFinished(boolean finished);
	
	public void showLoadError(String errormsg);
	
	public void dismissView();
}
