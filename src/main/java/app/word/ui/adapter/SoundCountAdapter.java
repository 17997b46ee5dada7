/*
 * Binds a list of strings into rows of the sound-count layout. The entry at the index given to the
 * constructor is drawn in the main colour, and every other entry in the normal text colour.
 */
package app.word.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.gardavio.eng100.word.R;

import app.util.AppUtils;

import java.util.List;

public class SoundCountAdapter extends ItemBindAdapter<String> {

  private int selectedIndex=0;

  private final List<String> items;

  public SoundCountAdapter(List<String> items,int selectedIndex){
    super(items);
    this.items=items;
    this.selectedIndex=selectedIndex;
  }

  @Override public void bindView(View cistView, final int position) {
    SoundCountHolder holder = getHolder(cistView);
    String item = items.get(position);
    // Both colours are set on each bind, so a reused row does not keep the highlight.
    if(position==selectedIndex){
      holder.countView.setTextColor(AppUtils.getColor(R.color.app_main_color));
    }else{
      holder.countView.setTextColor(AppUtils.getColor(R.color.textColorNormal));
    }
    holder.countView.setText(item);
  }

  @Override public int getLayoutId() {
    return R.layout.item_sound_count;
  }

  public SoundCountHolder getHolder(View item) {
    // The holder is kept in the view's tag, so each reused row view looks up its TextView only
    // once.
    SoundCountHolder holder = (SoundCountHolder) item.getTag();
    if (holder == null) {
      holder = new SoundCountHolder(item);
      item.setTag(holder);
    }
    return holder;
  }

  public static class SoundCountHolder {
    public TextView countView;

    public SoundCountHolder(View view) {
      countView = (TextView) view.findViewById(R.id.tvSoundCount);
    }
  }
}
