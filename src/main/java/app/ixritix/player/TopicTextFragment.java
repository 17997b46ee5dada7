/*
 * Displays a listening passage as a list, with one row per speaker turn when the text is a
 * dialogue. initListeners reads the "TopicText" argument, URL-decodes it and removes line breaks.
 * loadDataInBackground then splits the text into topicLines, and onDataLoaded gives that list to
 * the list view's adapter, so these steps must run in that order.
 */
package app.ixritix.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.gardavio.eng100.ixritix.R;

import app.question.adapter2.TopicOriginalTextAdapter;
import app.ui.dialog.AppFragment;
import app.util.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * 放题目文本的ListView所在的Fragment
 */
public class TopicTextFragment extends AppFragment {

    public ListView topicListView;
    private String topicText;
    private List<String> topicLines = new ArrayList<>();

    public TopicTextFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_text;
    }

    @Override
    public void onViewInflated(View rootView) {
        topicListView = rootView.findViewById(R.id.topicListView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void initListeners() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            topicText = bundle.getString("TopicText");
            if (!TextUtils.isEmpty(topicText)) {
                topicText = TextFormatUtil.urlDecode(topicText);
                // Drops each carriage return and each run of line feeds, so the passage becomes
                // one line before splitting.
                topicText = topicText.replaceAll("\\r|\\n*", "");
            }
            // After clearing, another call would read no text and set topicText to null, leaving
            // the list empty.
            bundle.clear();
        }
    }

    @Override
    public void loadDataInBackground() {
        splitDialogue();
    }

    @Override
    public void onDataLoaded() {
        if (topicListView != null) {
            TopicOriginalTextAdapter adapter = new TopicOriginalTextAdapter(topicLines);
            topicListView.setAdapter(adapter);
        }
    }

    /**
     * 分割对话
     */
    private void splitDialogue() {
        topicLines.clear();
        if (topicText == null) {
            return;
        }
        if (topicText.contains("W:") || topicText.contains("M:") || topicText.contains("W：") || topicText.contains("M：")) {
            // Four markers, with ASCII and full-width colons, split the text. Limit -1 keeps
            // trailing empty pieces, so there is always one more piece than there are markers. For
            // "W:Hi.M:Hello." the pieces are "", "Hi." and "Hello.".
            String[] ms = topicText.split("(W:)|(M:)|(W：)|(M：)", -1);
            Pattern pattern = Pattern.compile("(W:)|(M:)|(W：)|(M：)");
            Matcher wMatcher = pattern.matcher(topicText);
            int index = 0;
            // Each marker found is put back in front of the piece after it, giving "W:Hi." and
            // "M:Hello.". Any text before the first marker, ms[0], is dropped.
            while (wMatcher.find()) {
                index++;
                String key = wMatcher.group();
                String str = key.concat(ms[index]);
                topicLines.add(str);
            }
        } else {
            // Text without markers stays as a single row.
            topicLines.add(topicText);
        }
    }
}
