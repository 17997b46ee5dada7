/*
 * Shows a screen titled 学单词 with a visible back control and a four-column grid. The grid is spaced
 * by the x10 dimension and filled by an EmptyStudyWordAdapter built with no arguments. The back
 * control leaves through onBackPressed, and no presenter or user-info callback does any work here.
 */
package com.gardavio.eng100.word.pro;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;

import app.util.AppUtils;
import app.widget.GridSpacingItemDecoration;
import app.word.ui.adapter.EmptyStudyWordAdapter;

public class StudyWordListActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private TextView toolbarTitle;

    private ConstraintLayout toolbarBackLayout;

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void initViews() {

        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);

        recyclerView = findViewById(R.id.recyclerView);

        toolbarBackLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {

        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("学单词");
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 4);

        recyclerView.setLayoutManager(mLayoutManager);
        // The decoration gets the same span count of 4 as the layout manager, so its spacing lines
        // up with the columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, AppUtils.getDimensionPixelSize(R.dimen.x10), true));

        EmptyStudyWordAdapter adapter = new EmptyStudyWordAdapter();

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks go to the base class first, and only the toolbar back layout is handled here.
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
}
