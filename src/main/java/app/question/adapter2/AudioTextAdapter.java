/*
 * Binds audio transcript rows to a list view in one of two modes chosen by selectedIndex. At -1 it
 * shows one row per QuestionAudio with its text URL-decoded. Any other value switches to a fixed
 * two-row view: a "Text n" heading and the fallbackText. setSelectedIndex and setFallbackText only
 * store values, so the caller must refresh the list for a change to appear.
 */
package app.question.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.QuestionAudio;

import app.util.TextFormatUtil;

import java.util.List;

public class AudioTextAdapter extends BaseAdapter {


    /**
     * Backing list for the all-texts mode; it is not read when selectedIndex is set, apart from
     * the constructor storing it.
     */
    private final List<QuestionAudio> items;
    /**
     * Zero-based index of the chosen text, or -1 for the all-texts mode; the heading shows it
     * one-based, so 0 reads "Text 1".
     */
    private int selectedIndex = -1;
    private String fallbackText;


    /**
     * selectedIndex may be -1 here to start in the all-texts mode.
     */
    public AudioTextAdapter(List<QuestionAudio> items, int selectedIndex, String fallbackText) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.fallbackText = fallbackText;
    }


    /**
     * Reuses the holder kept in the view's tag so findViewById runs only once per inflated row.
     */
    private AudioTextHolder getHolder(View view) {
        AudioTextHolder holder = (AudioTextHolder) view.getTag();
        if (holder == null) {
            holder = new AudioTextHolder(view);
            view.setTag(holder);
        }
        return holder;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setFallbackText(String fallbackText) {
        this.fallbackText = fallbackText;
    }

    @Override
    public int getCount() {
        //此模式下 数据固定为2个
        if (selectedIndex != -1) {
            // Row 0 is the heading and row 1 is the fallback text, whatever the size of items.
            return 2;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (selectedIndex != -1) {
            if (position == 0) {
                return "Text " + (selectedIndex + 1);
            }
            // Returns the raw fallback text; only getView URL-decodes it for display.
            return fallbackText;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_player_text, parent, false);
        }
        AudioTextHolder holder = getHolder(convertView);
        if (selectedIndex == -1) {
            QuestionAudio item = items.get(position);
            String decodedText = item.getText();
            // Clears the text first so a recycled row never keeps an earlier row's text when this
            // item's text is empty or null.
            holder.textView.setText("");
            if (!TextUtils.isEmpty(decodedText)) {
                decodedText = TextFormatUtil.urlDecode(decodedText);
                // Items of type 4 get a trailing newline, which adds an empty line below their
                // text.
                if (item.getType() == 4) {
                    holder.textView.setText(decodedText + "\n");
                } else {
                    holder.textView.setText(decodedText);
                }
            }
        } else {
            String text = "";
            if (position == 0) {
                text = "Text " + (selectedIndex + 1);
            } else {
                // For example, selectedIndex 2 shows "Text 3" at row 0 and the decoded fallback
                // text at row 1.
                text = TextFormatUtil.urlDecode(fallbackText);
            }
            holder.textView.setText(text);
        }
        return convertView;
    }

    /**
     * Caches the single text view of an item_audio_player_text row.
     */
    public static class AudioTextHolder {
        public TextView textView;

        public AudioTextHolder(View view) {
            textView = view.findViewById(R.id.tvAudioText);
        }
    }

}
