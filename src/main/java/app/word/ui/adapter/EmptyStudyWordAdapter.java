/*
 * RecyclerView adapter whose item count is fixed at zero, so a list using it shows no rows and
 * never binds any; its holder wraps a plain item view and keeps no fields.
 */
package app.word.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.word.R;

public class EmptyStudyWordAdapter extends RecyclerView.Adapter<EmptyStudyWordAdapter.EmptyStudyWordHolder> {
    @NonNull @Override
    public EmptyStudyWordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_study_word,parent,false);
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyStudyWordHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Zero whatever the caller passes in, since the adapter holds no list to count.
        return 0;
    }

    public  class EmptyStudyWordHolder extends RecyclerView.ViewHolder{

        public EmptyStudyWordHolder(View itemView) {
            super(itemView);
        }
    }
}
