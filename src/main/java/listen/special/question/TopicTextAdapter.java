/*
 * Shows a list of dialogue lines, one row each, picking a speaker icon from a W or M marker and
 * removing the marker from the shown text. Rows are recycled through a holder kept in the view's
 * tag. The holder remembers the layout's own padding, so the last row can be given different
 * padding without the change carrying over to other rows.
 */
package listen.special.question;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.listen.special.R;

import app.util.AppUtils;

import java.util.List;

public class TopicTextAdapter extends BaseAdapter {

    private final List<String> lines;

    public TopicTextAdapter(List<String> items) {
        this.lines = items;
    }

    /**
     * The new holder is stored in the tag, so padding is read only once, from the freshly inflated
     * layout, and never from a row already padded as the last one.
     */
    private ViewHolder getViewHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    public static class ViewHolder {

        public LinearLayout container;
        public TextView text;
        public ImageView logo;
        /**
         * The container's padding as inflated, restored on every row that is not the last.
         */
        private final int padLeft, padTop, padRight, padBottom;

        public ViewHolder(View convertView) {
            container = (LinearLayout) convertView.findViewById(R.id.llTopicContainer);
            text = (TextView) convertView.findViewById(R.id.tvAudioText);
            logo = (ImageView) convertView.findViewById(R.id.imageLogo);
            padLeft = container.getPaddingLeft();
            padTop = container.getPaddingTop();
            padRight = container.getPaddingRight();
            padBottom = container.getPaddingBottom();
        }
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int i) {
        return lines.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_topic_text, viewGroup, false);
        }
        ViewHolder holder = getViewHolder(convertView);
        String line = lines.get(i);
        // "W" followed by an ASCII or full-width colon anywhere in the line picks the girl icon.
        // Any other line, with or without an M marker, gets the man icon.
        if (line.contains("W:") || line.contains("W：")) {
            holder.logo.setImageResource(R.drawable.ic_audio_girl);
        } else {
            holder.logo.setImageResource(R.drawable.ic_audio_man);
        }
        holder.text.setTextColor(AppUtils.getColor(R.color.item_black_text_color_daylight));
        // Every marker is removed but surrounding spaces are kept: "W: Hello" shows " Hello" and
        // "M：Hi" shows "Hi".
        holder.text.setText(line.replaceAll("(W:)|(M:)|(W：)|(M：)", ""));
        // Only the last row is given this extra padding. Other rows get back the padding from the
        // layout.
        if (i == getCount() - 1) {
            holder.container.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x5), AppUtils.getDimensionPixelSize(R.dimen.x10),
                    AppUtils.getDimensionPixelSize(R.dimen.x5), AppUtils.getDimensionPixelSize(R.dimen.x10));
        } else {
            holder.container.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
        }
        return convertView;
    }
}
