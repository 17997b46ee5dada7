package app.study.common.word.listener;

/**
 * A tap on one word of a SelectableTextView.
 */
public interface OnWordClickListener {
    void onWordClick(String word);
}
