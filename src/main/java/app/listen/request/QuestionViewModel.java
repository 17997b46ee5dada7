/*
 * Holds the state of the question on screen, each piece in its own MutableLiveData so it lives as
 * long as the ViewModel rather than a single view. That state covers the question, the table list,
 * position, count, stem, and the section and topic texts and audio paths. Every setter uses
 * setValue, which LiveData allows only on the main thread. Most getters return the last stored
 * value, or null when nothing has been set.
 */
package app.listen.request;

import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;


import java.util.List;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class QuestionViewModel extends ViewModel {
    private MutableLiveData<QuestionInfo> question = new MutableLiveData<>();

    private MutableLiveData<List<SampleQuestionInfo.TableBean>> tables = new MutableLiveData<>();

    /**
     * Stores the list reference itself, so later changes to the list or its beans show through
     * getTables without another set.
     */
    public void setTables(List<SampleQuestionInfo.TableBean> tables1){
        tables.setValue( tables1);
    }

    private MutableLiveData<Integer> position = new MutableLiveData<>();
    private MutableLiveData<String> stem = new MutableLiveData<>();
    private MutableLiveData<String> sectionAudio = new MutableLiveData<>();
    private MutableLiveData<String> topicText = new MutableLiveData<>();

    public void setSectionAudio(String s){
        sectionAudio.setValue( s);
    }

    public void setStem(String s){
        stem.setValue( s);
    }

    /**
     * Reports 0 before any count is set, instead of unboxing a null.
     */
    public int getCount() {
        if (count.getValue() == null){
            return 0;
        }
        return count.getValue();
    }

    public String getTopicTitle() {
        return topicTitle.getValue();
    }

    public String getSectionText() {
        return sectionText.getValue();
    }

    public String getTopicAudio() {
        return topicAudio.getValue();
    }

    public String getSectionEndAudio() {
        return sectionEndAudio.getValue();
    }

    private MutableLiveData<String> sectionText = new MutableLiveData<>();
    private MutableLiveData<String> topicAudio = new MutableLiveData<>();
    private MutableLiveData<String> sectionEndAudio = new MutableLiveData<>();

    /**
     * Returns a Boolean, so the result is null until setHasAudio is called.
     */
    public Boolean getHasAudio() {
        return hasAudio.getValue();
    }

    private MutableLiveData<String> topicTitle = new MutableLiveData<>();
    private MutableLiveData<Boolean> hasAudio = new MutableLiveData<>();

    public void setCount(int i) {
        count.setValue(i);
    }

    private MutableLiveData<Integer> count = new MutableLiveData<>();
    public QuestionViewModel() {
    }

    /**
     * setPosition must be called first: the stored Integer is unboxed with no null check, so an
     * unset position throws NullPointerException.
     */
    public int getPosition() {
        return position.getValue();
    }

    public String getTopicText() {
        return topicText.getValue();
    }

    public QuestionInfo getQuestion() {
        return question.getValue();
    }

    public List<SampleQuestionInfo.TableBean> getTables(){
        return tables.getValue();
    }

    public String getSectionAudio() {
        return sectionAudio.getValue();
    }

    public String getStem() {
        return stem.getValue();
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle.setValue(topicTitle);
    }

    public void setSectionText(String sectionText) {
        this.sectionText.setValue(sectionText);
    }

    public void setTopicAudio(String topicAudio) {
        this.topicAudio.setValue(topicAudio);
    }

    public void setSectionEndAudio(String sectionEndAudio) {
        this.sectionEndAudio.setValue(sectionEndAudio);
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio.setValue(hasAudio);
    }

    public void setPosition(int p) {
        position.setValue(p);
    }

    public void setTopicText(String topicText) {
        this.topicText.setValue(topicText);
    }

    public void setQuestion(QuestionInfo question2) {
        question.setValue(question2);
    }
}
