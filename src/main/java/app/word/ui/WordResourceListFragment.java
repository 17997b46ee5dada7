/*
 * Fragment that shows word resources as a vertical list and routes a tapped resource into
 * study-plan setup. The type and from arguments, read in initListeners, decide both the query that
 * onDataLoaded sends and what a tap does. The presenter answers through showWords, which builds
 * the adapter and fades in the container that onViewInflated made invisible. A resource already in
 * a plan is refused with a message. Other resources go either to PlanMainActivity through an
 * EventBus event or to PlanSettingsNewActivity through intent extras.
 */
package app.word.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.bean.event.EventBusStudyPlanInfo;
import com.gardavio.eng100.word.pro.PlanMainActivity;
import com.gardavio.eng100.word.pro.PlanSettingsNewActivity;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.AppFragment;
import app.util.AnimUtil;
import app.word.constant.DelimitedIds;
import app.word.ui.adapter.BaseRecyclerAdapter;
import app.word.ui.adapter.WordBookAdapter;
import app.ui.listener.OnItemClickListener;
import app.word.ui.view.WordResourceListView;
import app.download.service.WordResourceListPresenter;

import java.util.List;

public class WordResourceListFragment extends AppFragment implements WordResourceListView {
    private WordResourceListPresenter presenter;
    private RecyclerView recyclerView;
    private int type;
    private int from;
    private boolean loaded = false;
    private ConstraintLayout container;

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void onViewInflated(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        container = (ConstraintLayout) rootView.findViewById(R.id.consContainer);
        // The container stays invisible until showWords has data, so the empty list never appears
        // before the fade-in.
        container.setAlpha(0f);
    }

    @Override
    public void initListeners() {
        Bundle bundle = getArguments();
        // Without arguments, or when a key is missing, type and from are 0.
        if (bundle != null) {
            type = bundle.getInt("type");
            from = bundle.getInt("from");
        }
        // The loaded flag makes sure the layout manager is set only once per fragment instance,
        // even if this method runs again.
        if (!loaded) {
            loaded = true;
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            layoutManager.setReverseLayout(false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onDataLoaded() {
        String temp = "当前userCode:" + deviceInfo;
        // deviceInfo comes from the base fragment, and type selects which resources the presenter
        // loads.
        presenter.loadWordsWithPlan(deviceInfo, 2, type);
    }

    @Override
    public void initPresenters() {
        attachPresenter(presenter = new WordResourceListPresenter(activity), this);
    }

    @Override
    public void showWords(final List<WordResourceInfo> wordResourceInfos) {
        String temp = "wordResourceInfos--size:" + wordResourceInfos.size();
        // Each call builds a new adapter, so a new result replaces the previous list rather than
        // being added to it.
        BaseRecyclerAdapter<WordResourceInfo, WordBookAdapter.BookViewHolder> wordBookAdapter = new WordBookAdapter
                (wordResourceInfos);
        wordBookAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                WordResourceInfo info = wordResourceInfos.get(position);
                // isPerform marks a resource that is already in the plan. A tap on such a resource
                // stops here with a message and opens nothing.
                if (info.isPerform()) {
                    showMessage(null, "计划中已经存在");
                    return;
                }
                int resourceID = info.getID();
                int wordCount = info.getWordCount();
                int cate = info.getCate();
                String name = info.getName();
                String parentName = info.getParentName();
                info.getParentID();
                // The event route is taken only when from is 3 and type is levelTwo, and settings
                // open only for a levelOne type. Any other combination ignores the tap.
                if (from == 3 && type == DelimitedIds.levelTwo) {
                    Intent intent = new Intent(activity, PlanMainActivity.class);
                    EventBusStudyPlanInfo eventBusStudyPlanInfo = new EventBusStudyPlanInfo();
                    eventBusStudyPlanInfo.setParentName(parentName);
                    eventBusStudyPlanInfo.setResourceID(resourceID);
                    eventBusStudyPlanInfo.setWordCount(wordCount);
                    // A plain post reaches only subscribers registered at this moment, so the
                    // receiver must already be listening before PlanMainActivity starts. This
                    // fragment's activity is finished afterwards.
                    EventBus.getDefault().post(eventBusStudyPlanInfo);
                    startActivity(intent);
                    activity.finish();
                } else if (type == DelimitedIds.levelOne) {
                    Intent intent = new Intent(activity, PlanSettingsNewActivity.class);
                    intent.putExtra("resourceid", resourceID);
                    intent.putExtra("wordcount", wordCount);
                    intent.putExtra("cate", cate);
                    intent.putExtra("name", name);
                    intent.putExtra("parentname", parentName);
                    // Each value travels as a separate extra under a lowercase key, and the
                    // receiving screen must read those same keys.
                    intent.putExtra("status", 0);
                    intent.putExtra("from", from);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(wordBookAdapter);
        // Fades in the container that onViewInflated hid, once the adapter is attached.
        AnimUtil.fadeIn(container);
    }
}
