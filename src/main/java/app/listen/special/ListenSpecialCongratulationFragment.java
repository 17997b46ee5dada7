/*
 * Shows a success card inside the same question-card layout and binds its title, congratulation
 * panel, check image, message and two buttons. It reads the pager position and question from the
 * fragment arguments and attaches a ListenSpecialPresenter through the ListenSpecialSubmitView
 * callbacks. Loading calls go to the host activity's showLoading2 and hideLoading2. A submit error
 * shows the message text. A submit success posts an EventBusAction1 on the default EventBus for
 * other listeners to handle, and the record callbacks do nothing.
 */
package app.listen.special;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.EventBusAction1;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import app.ui.dialog.AppFragment;
import app.ui.dialog.BaseActivityPresenter;
import app.listen.special.presenter.ListenSpecialPresenter;
import listen.special.view.ListenSpecialSubmitView;
import org.greenrobot.eventbus.EventBus;

public class ListenSpecialCongratulationFragment extends AppFragment implements ListenSpecialSubmitView {

    private TextView titleView;
    private ConstraintLayout congratulationLayout;
    private ImageView checkImage;
    private TextView messageView;
    private Button backButton;
    private Button submitButton;

    private ListenSpecialQuestion question;
    private int pagerPosition;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question_card;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onViewInflated(View root) {
        titleView = root.findViewById(R.id.tv_sample_title);
        congratulationLayout = root.findViewById(R.id.cons_congratulation);
        checkImage = root.findViewById(R.id.ImageDuigou);
        messageView = root.findViewById(R.id.tvDgText);
        backButton = root.findViewById(R.id.btnComeBack);
        submitButton = root.findViewById(R.id.submit_result);
    }

    @Override
    public void initListeners() {
        // Arguments are read here rather than in initData; when a key is absent, getInt yields 0
        // and getParcelable yields null, so question can stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pagerPosition = bundle.getInt("PagerPosition");
            question = bundle.getParcelable("ListenSpecialQuestion");
        }
    }

    @Override
    public void loadDataInBackground() {
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void initPresenters() {
        // The presenter's token is its own fully qualified class name, set before attachPresenter
        // links it to this view.
        BaseActivityPresenter<ListenSpecialSubmitView> presenter = new ListenSpecialPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void showRetryView() {
    }

    @Override
    public void showLoading() {
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void showSubmitError(String msg) {
        showMessage(null, msg);
    }

    @Override
    public void showSubmitSuccess(String msg) {
        // The success message text is ignored; subscribers only receive an action whose type is
        // set to 0.
        EventBusAction1 eventBusAction = new EventBusAction1();
        eventBusAction.setType(0);
        EventBus.getDefault().post(eventBusAction);
    }

    @Override
    public void showRecordSuccess(String msg) {
    }

    @Override
    public void showRecordError(String msg) {
    }
}
