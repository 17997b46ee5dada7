/*
 * Turns the "TopicText" argument into a list of speaker lines for a ListView. initListeners reads
 * the argument and removes line breaks, loadDataInBackground runs buildLines to split the text at
 * each "W:"/"M:" marker (ASCII or full-width colon), and onDataLoaded hands the resulting list to
 * a TopicTextAdapter. buildLines reads topicText, so the argument has to be read before the
 * background load runs.
 */
package app.game.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.gardavio.eng100.game.R;

import app.ui.dialog.AppFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicTextFragment extends AppFragment {
	private List<String> lines = new ArrayList<>();
	private String topicText;
	public ListView listView;

	private void buildLines() {
		// Clearing first stops a repeated load from appending duplicate lines.
		lines.clear();
		if (topicText.contains("W:")
				|| topicText.contains("M:")
				|| topicText.contains("W：") || topicText.contains("M：")) {
			String regex = "(W:)|(M:)|(W：)|(M：)";
			// split with limit -1 keeps trailing empty pieces, so titleArr[i] is the text after
			// the i-th marker match. For "W:Hi M:Yo" the pieces are "", "Hi ", "Yo" and the
			// matches are "W:" and "M:", which gives "W:Hi " and "M:Yo". Text before the first
			// marker (piece 0) is dropped.
			String[] titleArr = topicText.split(regex, -1);
			Pattern r = Pattern.compile(regex);
			// 现在创建 matcher 对象
			Matcher m = r.matcher(topicText);
			int i = 0;
			while (m.find()) {
				i += 1;
				String resText = m.group().concat(titleArr[i]);
				lines.add(resText);
			}
		} else {
			lines.add(topicText);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_topic_text;
	}

	@Override
	public void onViewInflated(View view) {
		listView = view.findViewById(R.id.topicListView);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initListeners() {
		Bundle data = getArguments();
		if (data == null) return;
		topicText = data.getString("TopicText");
		if (!TextUtils.isEmpty(topicText)) {
			// Removes every carriage return and line feed, joining the text into one line before
			// it is split by marker.
			topicText = topicText.replaceAll("\\r|\\n*", "");
		}
	}

	@Override
	public void onDataLoaded() {
		if (listView != null) {
			// The adapter gets the same list instance that buildLines filled.
			TopicTextAdapter contentAdapter = new TopicTextAdapter(lines);
			listView.setAdapter(contentAdapter);
		}
	}

	@Override
	public void loadDataInBackground() {
		buildLines();
	}

	@Override
	public void initPresenters() {

	}
}
