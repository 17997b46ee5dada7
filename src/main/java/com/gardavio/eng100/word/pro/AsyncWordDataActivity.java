/*
 * Screen that lets the user sync their records and shows when the data was last synced. A
 * SyncPresenter2 is created and attached in initPresenters. Once user info is ready,
 * loadDictionary fetches the last sync time, which comes back through showDictionary. The sync
 * button disables itself and calls syncRecords with userId and deviceId. Both showSuccess and
 * showError re-enable the button, and a success also reloads the dictionary so the timestamp label
 * refreshes.
 */
package com.gardavio.eng100.word.pro;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;

import app.download.service.SyncPresenter2;
import app.util.AppUtils;
import app.word.ui.view.SyncView;

public class AsyncWordDataActivity extends BaseActivity implements SyncView {

    private ConstraintLayout backLayout, toolbarLayout;
    private RoundTextView syncButton;
    private ImageView backImageView;
    private TextView titleView;
    private ImageView netImageView;
    private TextView lastAsyncTimeView;
    private View toolbarLine;
    private SyncPresenter2 presenter;


    @Override
    public void initPresenters() {
        presenter = new SyncPresenter2(this);
        // Tags the presenter with the simple class name, here "AsyncWordDataActivity", before it
        // is attached.
        presenter.setToken(getClass().getSimpleName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_async_word_data;
    }

    @Override
    public void onUserInfoReady() {
        // Requests the last sync time for the current user; the answer arrives through
        // showDictionary.
        presenter.loadDictionary(userId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        lastAsyncTimeView = findViewById(R.id.tvLastAsyncTime);

        toolbarLine = findViewById(R.id.view_toolbar_line);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        backImageView = findViewById(R.id.toolbarImageBack);
        backLayout.setVisibility(View.VISIBLE);
        // The activity is the click listener for both the back area and the sync button, and
        // onClick tells them apart by view id.
        backLayout.setOnClickListener(this);

        syncButton = findViewById(R.id.btnSync);
        netImageView = findViewById(R.id.imageNet);
        syncButton.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar)
                .barColor(R.color.statusBarColor)
                .init();
        titleView.setText("同步数据");
        // The dimension resource is already converted to pixels, so COMPLEX_UNIT_PX applies it
        // without scaling it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
        titleView.setTextColor(AppUtils.getColor(R.color.text_color_333));
        backImageView.setImageResource(R.drawable.vector_drawable_black_back);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showSuccess(String result) {
        // Reloading after a successful sync lets showDictionary replace the old timestamp with the
        // new one.
        presenter.loadDictionary(userId);
        showMessage(null, result);
        // The button was disabled in onClick, so skipping this would leave it dead after the first
        // sync.
        syncButton.setEnabled(true);
    }

    @Override
    public void showUpdate(String newVersion, String downloadUrl) {

    }

    @Override
    public void showError(String message) {
        showMessage(null, message);
        syncButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnSync) {
            // Disabling first blocks a second syncRecords call while one is pending, until
            // showSuccess or showError re-enables it.
            syncButton.setEnabled(false);
            presenter.syncRecords(userId, deviceId);
        } else if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void showDictionary(String lastAsyncTime) {
        // A null or an empty time both fall through to the not-yet-synced message.
        if (!TextUtils.isEmpty(lastAsyncTime)) {
            lastAsyncTimeView.setText("上次同步时间：".concat(lastAsyncTime));
        } else {
            lastAsyncTimeView.setText("还没有同步");
        }
    }

    @Override
    public void showRetryView() {

    }
}
