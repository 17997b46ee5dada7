/*
 * Lists the lines of a dialogue transcript, one string per row. A row whose text contains a "W:"
 * marker, in ASCII or full-width colon form, gets the girl icon; every other row gets the man
 * icon. All W/M markers are then stripped from the text. The last row gets fixed padding from
 * dimension resources, and other rows get back the padding the layout had when their holder was
 * made.
 */
package app.question.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavio.eng100.ixritix.R;

import app.util.AppUtils;

import java.util.List;

public class TopicOriginalTextAdapter extends BaseAdapter {


    private final List<String> items;

    public TopicOriginalTextAdapter(List<String> items) {
        this.items = items;
    }


    /**
     * Stores the holder in the view's tag on first use, so the padding it captured stays with that
     * view.
     */
    private TopicTextHolder getHolder(View view) {
        TopicTextHolder holder = (TopicTextHolder) view.getTag();
        if (holder == null) {
            holder = new TopicTextHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_original_text, parent, false);
        }
        TopicTextHolder holder = getHolder(convertView);
        String text = items.get(position);
        // Detection looks anywhere in the string, not just at the start; a line with no marker, or
        // only "M:", gets the man icon.
        if (text.contains("W:") || text.contains("W：")) {
            holder.logoView.setImageResource(R.drawable.ic_audio_girl);
        } else {
            holder.logoView.setImageResource(R.drawable.ic_audio_man);
        }
        holder.textView.setTextColor(AppUtils.getColor(R.color.item_black_text_color_daylight));
        // Removes every W:/M: marker in either colon form wherever it appears; "W: Hello" becomes
        // " Hello" with its leading space kept.
        text = text.replaceAll("(W:)|(M:)|(W：)|(M：)", "");
        holder.textView.setText(text);

        // Only the last row has its padding set here. Other rows get back the padding from the
        // layout.
        if (position == getCount() - 1) {
            holder.container.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x5), AppUtils.getDimensionPixelSize(R.dimen.x10), AppUtils.getDimensionPixelSize(R.dimen.x5), AppUtils.getDimensionPixelSize(R.dimen.x10));
        } else {
            // Restoring the captured padding undoes the last-row padding a recycled view may still
            // carry.
            holder.container.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
        }

        return convertView;
    }

    /**
     * Caches the row's views and the container's layout padding.
     */
    public static class TopicTextHolder {
        public LinearLayout container;
        public TextView textView;
        public ImageView logoView;
        private final int padLeft, padTop, padRight, padBottom;


        public TopicTextHolder(View convertView) {
            container = convertView.findViewById(R.id.llTopicContainer);
            textView = convertView.findViewById(R.id.tvAudioText);
            logoView = convertView.findViewById(R.id.imageLogo);
            // Read right after inflation in getView, before any setPadding, so these values are
            // the layout's own padding.
            padLeft = container.getPaddingLeft();
            padTop = container.getPaddingTop();
            padRight = container.getPaddingRight();
            padBottom = container.getPaddingBottom();
        }
    }

}
