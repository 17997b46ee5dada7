/*
 * View contract that takes messages, toasts, homework errors, index-of-count progress, a loading
 * flag and title text.
 */
package app.ixritix.view;

import app.common.widget.listener.BaseView;

public interface IxriTixView extends BaseView{

	public void showMessage(String msg);

	public void showProgressText(String index , String count);
	
	
	public void showHomeworkError(String msg);
	
	public void setLoading(boolean loading);
	
	public void setTitleText(String text);
	
	public void showToast(String msg);
}
