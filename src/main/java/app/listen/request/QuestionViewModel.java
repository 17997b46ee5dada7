package app.listen.request;

import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import e.p.b0;
import e.p.s;

import java.util.List;

public class QuestionViewModel extends b0 {
    private s<QuestionInfo> question = new s<>();

    private s<List<SampleQuestionInfo.TableBean>> tables = new s<>();

    public void setTables(List<SampleQuestionInfo.TableBean> tables1){
        tables.p( tables1);
    }

    private s<Integer> position = new s<>();
    private s<String> stem = new s<>();
    private s<String> sectionAudio = new s<>();
    private s<String> topicText = new s<>();

    public void setSectionAudio(String s){
        sectionAudio.p( s);
    }

    public void setStem(String s){
        stem.p( s);
    }

    public int getCount() {
        if (count.e() == null){
            return 0;
        }
        return count.e();
    }

    public String getTopicTitle() {
        return topicTitle.e();
    }

    public String getSectionText() {
        return sectionText.e();
    }

    public String getTopicAudio() {
        return topicAudio.e();
    }

    public String getSectionEndAudio() {
        return sectionEndAudio.e();
    }

    private s<String> sectionText = new s<>();
    private s<String> topicAudio = new s<>();
    private s<String> sectionEndAudio = new s<>();

    public Boolean getHasAudio() {
        return hasAudio.e();
    }

    private s<String> topicTitle = new s<>();
    private s<Boolean> hasAudio = new s<>();

    public void setCount(int i) {
        count.p(i);
    }

    private s<Integer> count = new s<>();
    public QuestionViewModel() {
    }

    public int getPosition() {
        return position.e();
    }

    public String getTopicText() {
        return topicText.e();
    }

    public QuestionInfo getQuestion() {
        return question.e();
    }

    public List<SampleQuestionInfo.TableBean> getTables(){
        return tables.e();
    }

    public String getSectionAudio() {
        return sectionAudio.e();
    }

    public String getStem() {
        return stem.e();
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle.p(topicTitle);
    }

    public void setSectionText(String sectionText) {
        this.sectionText.p(sectionText);
    }

    public void setTopicAudio(String topicAudio) {
        this.topicAudio.p(topicAudio);
    }

    public void setSectionEndAudio(String sectionEndAudio) {
        this.sectionEndAudio.p(sectionEndAudio);
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio.p(hasAudio);
    }

    public void setPosition(int p) {
        position.p(p);
    }

    public void setTopicText(String topicText) {
        this.topicText.p(topicText);
    }

    public void setQuestion(QuestionInfo question2) {
        question.p(question2);
    }
}
