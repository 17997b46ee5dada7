/*
 * Shows word resources in a four-column grid and opens plan settings for the one the user picks.
 * loadDataInBackground reads the "type" argument, and onDataLoaded asks the presenter for the
 * letter index of that type. showWords builds the grid from the list it receives. The container
 * stays transparent until showWords fades it in. Tapping an item already in the plan only shows a
 * message; any other item opens PlanSettingsNewActivity.
 */
package app.word.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.pro.PlanSettingsNewActivity;

import app.widget.GridSpacingItemDecoration;
import app.ui.dialog.AppFragment;
import app.util.AnimUtil;
import app.util.AppUtils;
import app.word.ui.adapter.BaseRecyclerAdapter;
import app.word.ui.adapter.WordLetterAdapter;
import app.ui.listener.OnItemClickListener;
import app.download.service.WordResourceListPresenter;
import app.word.ui.view.WordResourceListView;

import java.util.List;

public class WordResourceFragment extends AppFragment implements
        WordResourceListView {

	private ConstraintLayout container;
	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;

	/**
	 * Created in initPresenters and used in onDataLoaded, so presenter setup must run before data
	 * loading.
	 */
	private WordResourceListPresenter presenter;
	private boolean loaded = false;
	/**
	 * Read from the "type" argument; it stays 0 when the fragment has no arguments.
	 */
	private int type;

	@Override
	public int getLayoutId() {
		return R.layout.layout_recyclerview;
	}

	@Override
	public void onViewInflated(View root) {
		container = root.findViewById(R.id.consContainer);
		recyclerView = root.findViewById(R.id.recyclerView);
		// Starts fully transparent; showWords fades it in once the grid has its adapter.
		container.setAlpha(0);
	}

	@Override
	public void loadDataInBackground() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			type = arguments.getInt("type");
		}
	}

	@Override
	public void initData(Bundle state) {

	}

	@Override
	public void onDataLoaded() {
		// Requests the letter index for type, passing deviceInfo, which is not declared in this
		// class.
		presenter.loadLetterIndex(deviceInfo, type);
	}

	@Override
	public void initPresenters() {
		presenter = new WordResourceListPresenter(activity);
		attachPresenter(presenter, this);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void showWords(List<WordResourceInfo> resources) {
		// Four columns, with spacing taken from the x6 dimension.
		layoutManager = new GridLayoutManager(activity, 4);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
				AppUtils.getDimensionPixelSize(R.dimen.x6), true));
		BaseRecyclerAdapter<WordResourceInfo, app.word.ui.adapter.WordLetterAdapter.LetterViewHolder> adapter = new WordLetterAdapter(
				resources);
		adapter.setupGridSpan(recyclerView);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Looks the item up in the same list the adapter was built from, so position maps
				// straight to it.
				WordResourceInfo wordkbinfo = resources.get(position);
				if (wordkbinfo.isPerform()) {
					showMessage(null, "计划中已经存在");
				} else {
					// Passes the resource id, its cate and status 0 to the plan settings screen.
					int wordid = wordkbinfo.getID();
					int cate = wordkbinfo
							.getCate();
					Intent in = new Intent(activity,
                            PlanSettingsNewActivity.class);
					in.putExtra("resourceid", wordid);
					in.putExtra("cate", cate);
					in.putExtra("status", 0);
					startActivity(in);
				}
			}
		});
		recyclerView.setAdapter(adapter);
		AnimUtil.fadeIn(container);
	}

}
