/*
 * Binds words into rows of the bottom-dialog word layout, filling each row with the word, its part
 * of speech and its getChinese text.
 */
package app.word.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;

import java.util.List;

public class WordBottomAdapter extends ItemBindAdapter<Word> {

  private final List<Word> words;

  public WordBottomAdapter(List<Word> words){
    super(words);
    this.words = words;
  }

  /**
   * Sets all three texts on every bind, so a reused row shows only the current word.
   */
  @Override public void bindView(View item, int position) {
    WordBottomHolder holder = getHolder(item);
    Word word = words.get(position);
    holder.wordView.setText(word.getWord());
    holder.partOfSpeechView.setText(word.getPart_Of_Speech());
    holder.chineseView.setText(word.getChinese());
  }

  @Override public int getLayoutId() {
    return R.layout.item_word_bottom_dialog;
  }

  public WordBottomHolder getHolder(View item) {
    // The holder is created once per row view and kept in its tag, so reused views skip the three
    // findViewById calls.
    WordBottomHolder holder = (WordBottomHolder) item.getTag();
    if (holder == null) {
      holder = new WordBottomHolder(item);
      item.setTag(holder);
    }
    return holder;
  }

  public static class WordBottomHolder {
    public TextView wordView;
    public TextView chineseView;
    public TextView partOfSpeechView;

    public WordBottomHolder(View item) {
      wordView = item.findViewById(R.id.tvWord);
      chineseView = item.findViewById(R.id.tvWordChinese);
      partOfSpeechView = item.findViewById(R.id.tvPartOfSpeech);
    }
  }
}
