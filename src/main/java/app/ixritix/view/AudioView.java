/*
 * Receives messages, index-of-count progress text and an audio file path.
 */
package app.ixritix.view;

import app.common.widget.listener.BaseView;

public interface AudioView extends BaseView{

	public void showMessage(String msg);

	public void showProgressText(String index , String count);
	
	public void  showAudioPath(String audioPath);
}
