/*
 * One callback that delivers loaded question audio entries and their sample table beans as two
 * separate lists.
 */
package app.ixritix.view;

import com.gardavio.eng100.ixritix.bean.QuestionAudio;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.mvp.view.View2;

import java.util.List;

public interface SampleListView extends View2{

	public void onSampleListLoaded(List<QuestionAudio> audioList,List<SampleQuestionInfo.TableBean> sampleInfoList);
	
}
