package app.game.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavio.eng100.game.R;

import app.util.AppUtils;

import java.util.List;

/**
 * Shows dialogue lines in a list with one row per string. Each row gets a female or male speaker
 * icon chosen from a "W" marker, has its speaker markers stripped, and only the last row gets
 * extra bottom padding.
 */
public class TopicTextAdapter extends BaseAdapter {
	/**
	 * Used directly, not copied, so changes to the caller's list show up after the adapter is
	 * notified.
	 */
	private final List<String> lines;
	private int extraBottomPadding = 0;

	public TopicTextAdapter(List<String> lines) {
		this.lines = lines;
	}

	private TopicViewHolder getViewHolder(View view) {
		TopicViewHolder holder = (TopicViewHolder) view.getTag();
		if (holder == null) {
			holder = new TopicViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	/**
	 * Takes effect the next time the last row is bound; this method does not refresh the list
	 * itself.
	 */
	public void setExtraBottomPadding(int height) {
		this.extraBottomPadding = height;
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_topic_text, parent, false);
		}
		TopicViewHolder holder = getViewHolder(convertView);
		String line = lines.get(position).trim();
		// The check looks for the marker anywhere in the line, ASCII or full-width colon; any line
		// without a "W" marker, including one with no marker at all, gets the male icon.
		if (line.contains("W:") || line.contains("W：")) {
			holder.logoImage.setImageResource(R.drawable.ic_audio_girl);
		} else {
			holder.logoImage.setImageResource(R.drawable.ic_audio_man);
		}
		holder.textView.setTextColor(AppUtils.getColor(R.color.white));
		// Removes every occurrence of all four markers, not just a leading one, and then trims the
		// remaining text.
		holder.textView.setText(line.replaceAll("(W:)|(M:)|(W：)|(M：)", "").trim());
		// Only the last row gets bottom space: extraBottomPadding
		// plus x70.
		if (position == (lines.size() - 1)) {
			holder.textView.setPadding(0, 0, 0,
					extraBottomPadding + AppUtils.getDimensionPixelSize(R.dimen.x70));
		} else {
			// Clears padding that a recycled view may still carry from an earlier binding as the
			// last row.
			holder.textView.setPadding(0, 0, 0, 0);
		}
		view = convertView;
		return view;
	}

	public static class TopicViewHolder {
		public TextView textView;
		public ImageView logoImage;

		public TopicViewHolder(View convertView) {
			textView = convertView.findViewById(R.id.tvAudioText);
			logoImage = convertView.findViewById(R.id.imageLogo);
		}
	}
}
