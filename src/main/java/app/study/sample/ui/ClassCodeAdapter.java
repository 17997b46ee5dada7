/*
 * Backs an AdapterView from two parallel arrays, showing one class's name and code per row from
 * the item_class_code layout. Row i reads classNames[i] and classCodes[i], so classCodes must be
 * at least as long as classNames, which sets the row count. Each row caches its two text views in
 * a ClassCodeHolder stored as the view's tag.
 */
package app.study.sample.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavio.eng100.teacher.R;

public class ClassCodeAdapter extends BaseAdapter {

    private final String[] classNames;
    private final String[] classCodes;

    public ClassCodeAdapter(String[] classNames, String[] classCodes) {

        this.classNames = classNames;
        this.classCodes = classCodes;
    }

    @Override
    public int getCount() {
        // The row count comes from classNames alone.
        return classNames.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the class name, not the code.
        return classNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ClassCodeHolder holder;
        // A new row is inflated and gets a holder as its tag. A recycled convertView already
        // carries one, which the cast below reads back.
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_code, parent, false);
            holder = new ClassCodeHolder(itemView);
            itemView.setTag(holder);
        }
        holder = (ClassCodeHolder) itemView.getTag();
        String classCode = classCodes[position];
        // A null or empty value clears any text the view still had from a recycled row.
        if (!TextUtils.isEmpty(classCode)) {
            holder.classCodeView.setText(classCode);
        } else {
            holder.classCodeView.setText("");
        }
        String className = classNames[position];
        if (!TextUtils.isEmpty(className)) {
            holder.classNameView.setText(className);
        } else {
            holder.classNameView.setText("");
        }
        return itemView;
    }

    public static class ClassCodeHolder {
        public TextView classCodeView;
        public TextView classNameView;

        public ClassCodeHolder(View itemView) {
            // The holder looks up both text views once per inflated row, not on every bind.
            classNameView = itemView.findViewById(R.id.tvClassStr);
            classCodeView = itemView.findViewById(R.id.tvClassCode);
        }
    }
}
