/*
 * Receives a result as type and rate strings, and a summary.
 */
package app.ixritix.view;

import app.common.widget.listener.BaseView;

public interface ResultView extends BaseView{

	void showResult(String type , String rate);
	
	void showSummary(String summary);
}
