/*
 * Grid of word resources of one type, where tapping a resource opens plan setup for it.
 * initListeners reads the type from the arguments and onDataLoaded asks WordResourceListPresenter
 * for all resources of that type. showWords fills the shared list, builds a four-column grid and
 * adapter, and marks the page loaded. Each tap checks the chosen resource before launching
 * PlanSettingsNewActivity with its id, category and the page type.
 */
package app.word.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.pro.PlanSettingsNewActivity;

import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import app.widget.GridSpacingItemDecoration;
import app.word.ui.adapter.BaseRecyclerAdapter;
import app.word.ui.adapter.SpecialWordsAdapter;
import app.ui.listener.OnItemClickListener;
import app.download.service.WordResourceListPresenter;
import app.word.ui.view.WordResourceListView;

import java.util.ArrayList;
import java.util.List;

public class WordListFragment extends AppFragment implements WordResourceListView {

    private RecyclerView recyclerView;
    private WordResourceListPresenter presenter;
    /**
     * Shared by the adapter and the click handler, so a grid position indexes straight into it.
     */
    private List<WordResourceInfo> resources = new ArrayList<>();
    private int type;
    /**
     * Set by the first showWords call. After that onDataLoaded skips loading, even if that result
     * was empty.
     */
    private boolean loaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onViewInflated(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    public void initListeners() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            // The type stays 0 when there are no arguments.
            type = arguments.getInt("type");
        }
    }

    @Override
    public void onDataLoaded() {
        if (!loaded) {
            presenter.loadAllWords(deviceInfo, type);
        }
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void initPresenters() {
        presenter = new WordResourceListPresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    public void showWords(List<WordResourceInfo> result) {
        // A null or empty result keeps the previous list rather than clearing it.
        if (null != result && result.size() > 0) {
            resources.clear();
            resources.addAll(result);
        }
        // Four columns, spaced by the x6 dimension.
        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, AppUtils.getDimensionPixelSize(R.dimen.x6), true));
        final BaseRecyclerAdapter<WordResourceInfo, SpecialWordsAdapter.SpecialWordsHolder> recyclerViewAdapter = new SpecialWordsAdapter(resources);
        recyclerViewAdapter.setupGridSpan(recyclerView);
        recyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final WordResourceInfo entity = resources.get(position);
                // Resources already in a plan are refused first, then those with zero words; only
                // the rest open plan settings.
                if (entity.isPerform()) {
                    showMessage(null, "计划中已经存在");
                    return;
                }
                int resourceid = entity.getID();
                int cate = entity.getCate();
                if (0 == entity.getWordCount()) {
                    showMessage(null, "单词数为0，不能创建计划！");
                    return;
                }
                Intent intent = new Intent(activity, PlanSettingsNewActivity.class);
                intent.putExtra("resourceid", resourceid);
                intent.putExtra("cate", cate);
                // Status is always 0 from this screen, sent along with the resource id, category
                // and this page's type.
                intent.putExtra("status", 0);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(recyclerViewAdapter);
        loaded = true;
    }

}
