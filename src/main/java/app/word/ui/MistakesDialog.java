/*
 * Small centered dialog that lists four fixed problem categories for reporting a word mistake;
 * tapping one hands its label to the registered listener and closes the dialog. The constructor
 * fills an instance list with the labels. The inner adapter reads that same list for row count,
 * text and divider placement, so list order is display order. No presenter is created.
 */
package app.word.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavio.eng100.word.R;

import app.mvp.presenter.base.AbstractPresenter;
import app.ui.dialog.AppPresenterActivity;

import java.util.ArrayList;
import java.util.List;

public class MistakesDialog extends AppPresenterActivity {

    /**
     * Filled once in the constructor; both the item click handler and the adapter index into it by
     * list position.
     */
    private List<String> mistakes = new ArrayList<>();
    private ListView mistakesList;
    private OnMistakeItemClickListener listener;

    public MistakesDialog(Context context) {
        super(context);
        mistakes.clear();
        mistakes.add("词性或释义问题");
        mistakes.add("发音或音标问题");
        mistakes.add("例句编辑问题");
        mistakes.add("其他问题");
    }

    @Override
    public AbstractPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dailog_mistakes;
    }

    public void setOnMistakeItemClickListener(OnMistakeItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Outside taps cancel it. The window is centered at content width and uses the bottom
        // slide animation style from the base module's resources.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = com.gardavio.eng100.base.R.style.Dialog_Bottom_Animator;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        mistakesList = findViewById(R.id.mistakesList);
        MistakesAdapter mistakesAdapter = new MistakesAdapter();
        mistakesList.setAdapter(mistakesAdapter);
        mistakesList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight onto the label list because the adapter shows it
                // unfiltered. The dialog closes even when no listener is registered.
                String s = mistakes.get(position);
                if (listener != null) {
                    listener.onMistakeSelected(s);
                }
                dismiss();
            }
        });
    }

    @Override
    public void initParams() {

    }

    /**
     * Receives the exact label text chosen, e.g. tapping the fourth row yields the fourth string
     * added in the constructor.
     */
    public interface OnMistakeItemClickListener {
        void onMistakeSelected(String remark);
    }

    public class MistakesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mistakes.size();
        }

        @Override
        public Object getItem(int position) {
            return mistakes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mistakes, parent, false);
            }
            ViewHolder holder = getHolder(convertView);
            holder.content.setText(mistakes.get(position));
            // The divider is hidden only under the last row; with four labels, row 3 has none. The
            // else branch restores the divider on recycled views.
            if (position == mistakes.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public ViewHolder getHolder(View convertView) {
            // Looks for a holder stored in the view's tag and builds one from the row's views when
            // none is found.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (null == holder) {
                holder = new ViewHolder(convertView);
            }
            return holder;
        }

        public class ViewHolder {
            public TextView content;
            public View divider;

            public ViewHolder(View itemView) {
                this.content = itemView.findViewById(R.id.tvMistakesContent);
                this.divider = itemView.findViewById(R.id.viewLine);
            }
        }
    }
}
