/*
 * Loads the book list for a homework item and hands it to a HomeworkBookView. loadBookInfo sends
 * the token, books and item name through HomeWorkApi. On a "0000" response the data string is
 * decoded again into HomeworkBookInfo and its table goes to showBookList; otherwise the server
 * message goes to showBookError. There is no connectivity check before the request, so an offline
 * failure can only reach the view through onError.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.HomeworkBookInfo;

import app.classes.api.HomeWorkApi;
import app.ui.dialog.BaseActivityPresenter;
import app.homework.view.HomeworkBookView;
import app.util.AppUtils;
import app.util.JsonUtils;

public class BookPresenter extends BaseActivityPresenter<HomeworkBookView> {
    private final HomeWorkApi model;

    public void loadBookInfo(String books, String itemName) {
        model.fetchWorkData(getToken(), books, itemName, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    // The data field holds its own JSON text, so it is decoded separately from the
                    // outer envelope.
                    HomeworkBookInfo homeworkBookInfo = JsonUtils.fromJson(baseInfo.getData(), HomeworkBookInfo.class);
                    if (getView() != null) {
                        getView().showBookList(homeworkBookInfo.getTable());
                    }
                } else {
                    if (getView() != null) {
                        getView().showBookError(baseInfo.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // The error text is looked up from string resources through AppUtils rather
                    // than written as a literal.
                    getView().showBookError(AppUtils.getString(R.string.NoNetWorkPrompt));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Loading is shown on start and hidden in onFinish, which runs after either
                // success or error.
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }
        });
    }

    public BookPresenter(AppCompatActivity activity) {
        super(activity);
        this.model = new HomeWorkApi();
    }
}
