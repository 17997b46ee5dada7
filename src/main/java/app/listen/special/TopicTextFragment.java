/*
 * Splits a listening transcript into speaker lines for a list. initListeners reads the text and
 * strips line breaks. loadDataInBackground then splits it at W and M speaker markers, and
 * onDataLoaded hands the lines to the list adapter.
 */
package app.listen.special;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.wh.listen.special.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listen.special.question.TopicTextAdapter;
import app.ui.dialog.AppFragment;

public class TopicTextFragment extends AppFragment {
  
  private String topicText;
  public ListView topicListView;
  private List<String> topicLines = new ArrayList<>();

  /**
   * Each marker match (ASCII or full-width colon) becomes one line: the marker plus the text up to
   * the next marker. Split limit -1 keeps empty pieces, so s[k] pairs with match k, and text
   * before the first marker (s[0]) is dropped. For example, W:Hi.M:Yes. splits into "", "Hi.",
   * "Yes." and yields W:Hi. and M:Yes.
   */
  private void splitTopicText(){
    topicLines.clear();
    //正则表达匹配的规则: (W:)|(M:)|(W：)|(M：)

    if (topicText.contains("W:") || topicText.contains("M:") || topicText.contains("W：") || topicText.contains("M：")){
      String[] s = topicText.split("(W:)|(M:)|(W：)|(M：)", -1);
      //匹配关键字W:M：W：M：
      Pattern compile = Pattern.compile("(W:)|(M:)|(W：)|(M：)");
      //匹配对象，用来匹配字符串
      Matcher matcher = compile.matcher(topicText);
      int count = 0;
      //判断是否还有需要匹配的内容
      while (matcher.find()) {
        count++;
        String str = matcher.group().concat(s[count]);
        topicLines.add(str);
      }
    }else {
      // With no marker present, the whole text becomes a single line.
      topicLines.add(topicText);
    }
  }
  
  @Override
  public int getLayoutId() {
    return R.layout.fragment_topic_text;
  }
  
  @Override
  public void initData(Bundle savedInstanceState) {
  
  }
  
  @Override
  public void initPresenters() {
  
  }
  
  @Override
  public void onViewInflated(View view) {
    topicListView = view.findViewById(R.id.topicListView);
  }
  
  @Override
  public void initListeners() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      topicText = arguments.getString("TopicText");
      //去除换行
      if (!TextUtils.isEmpty(topicText)){
        // Removes carriage returns and runs of newlines; the empty matches of \n* replace nothing.
        topicText = topicText.replaceAll("\\r|\\n*","");
      }
    }
  }
  
  @Override
  public void loadDataInBackground() {
    splitTopicText();
  }
  
  
  @Override
  public void onDataLoaded() {
    // The adapter is set only once the list view has been bound.
    if (topicListView!=null){
      TopicTextAdapter textAdapter = new TopicTextAdapter(topicLines);
      topicListView.setAdapter(textAdapter);
    }
  }
}
