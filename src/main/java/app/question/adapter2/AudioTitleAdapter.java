/*
 * Builds a tab-like title list for audio playback, with an "All" row at position 0 followed by one
 * "Text n" row per table. selectedIndex is zero-based over the tables, so table i is drawn at
 * position i + 1, and -1 highlights the "All" row. The highlighted row gets the main color, a dark
 * background and a visible VoicePlayingView that animates while playing is true. Every other row
 * is white with its player stopped and hidden. The setters only store state, so the caller must
 * refresh the list.
 */
package app.question.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.view.VoicePlayingView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.util.AppUtils;

import java.util.List;

public class AudioTitleAdapter extends BaseAdapter {

    /**
     * -1 means no single table is chosen, and the "All" row is highlighted.
     */
    private int selectedIndex = -1;
    private List<SampleQuestionInfo.TableBean> items;
    /**
     * Starts as true, so the highlighted row animates until setPlaying(false) is called and the
     * list is redrawn.
     */
    private boolean playing = true;


    public AudioTitleAdapter(List<SampleQuestionInfo.TableBean> items) {
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public int getCount() {
        // One row per table plus the leading "All" row, so three tables give four rows.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            // The "All" row has no table behind it, so an empty string stands in as its item.
            return "";
        }
        // Shifts by one because position 0 is the "All" row; position 3 maps to items.get(2).
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_title, parent, false);
        }
        // These views are looked up on every bind because no holder is kept in the row's tag.
        TextView titleView = convertView.findViewById(R.id.tvAudioTitle);
        VoicePlayingView voicePlayView = convertView.findViewById(R.id.voicePlayView);
        RelativeLayout titleLayout = convertView.findViewById(R.id.rlAudioTitle);
        View lineView = convertView.findViewById(R.id.viewLine);


        if (position == 0) {
            titleView.setText("All");
        } else {
            // The label number equals the position, which is the zero-based table index plus one.
            titleView.setText("Text " + position);
        }

        //未选中时 第一项读取亮显 第一项不显示线条
        if (selectedIndex == -1) {
            if (position == 0) {
                titleView.setTextColor(AppUtils.getColor(R.color.app_main_color));
                titleLayout.setBackgroundColor(AppUtils.getColor(R.color.translate_color_88111111));
                lineView.setBackgroundColor(AppUtils.getColor(R.color.translate));
                voicePlayView.setVisibility(View.VISIBLE);
                if (playing) {
                    // Each bind starts or stops the animation, because a recycled row may have
                    // been animating for another position.
                    voicePlayView.start();
                } else {
                    voicePlayView.stop();
                }
            } else {
                titleView.setTextColor(AppUtils.getColor(R.color.white));
                titleLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
                lineView.setBackgroundColor(AppUtils.getColor(R.color.translate_color_99eeeeee));
                voicePlayView.stop();
                voicePlayView.setVisibility(View.GONE);
            }
        } else {
            //选中时 对应读文亮显
            if (position == (selectedIndex + 1)) {
                titleView.setTextColor(AppUtils.getColor(R.color.app_main_color));
                titleLayout.setBackgroundColor(AppUtils.getColor(R.color.translate_color_88111111));
                lineView.setBackgroundColor(AppUtils.getColor(R.color.translate));
                voicePlayView.setVisibility(View.VISIBLE);
                if (playing) {
                    voicePlayView.start();
                } else {
                    voicePlayView.stop();
                }
            } else {
                titleView.setTextColor(AppUtils.getColor(R.color.white));
                titleLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
                lineView.setBackgroundColor(AppUtils.getColor(R.color.translate_color_99eeeeee));
                voicePlayView.stop();
                voicePlayView.setVisibility(View.GONE);
            }
        }

        //未选中时 第一项不显示线条
        if ((position != selectedIndex) && (position != selectedIndex + 1)) {
            lineView.setBackgroundColor(AppUtils.getColor(R.color.translate_color_99eeeeee));
        } else {
            lineView.setBackgroundColor(AppUtils.getColor(R.color.translate));
        }
        return convertView;
    }

}
