/*
 * Shows the no-network message from the string resources through the attached view, and only when
 * NetworkUtils reports no network; when online, nothing happens.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.wh.eng100.teacher.hw.R;

import app.homework.view.ActionResultView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.NetworkUtils;

public class NoNetworkPresenter extends BaseActivityPresenter<ActionResultView> {

    public NoNetworkPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * The four arguments are not read; the check and the message depend only on the current
     * network state.
     */
    public void showNoNetwork(String key, String teacherId, String subjectId, String termId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().showActionMessage(AppUtils.getString(R.string.NoNetWorkCheckPrompt));
            }
        }
    }

    private void ignore(String key, String teacherId, String subjectId, String termId) {
    }
}
