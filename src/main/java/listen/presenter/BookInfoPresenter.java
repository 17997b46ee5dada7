/*
 * Loads book details for a BookInfoView through ScanApi. loadBookInfo checks connectivity first,
 * then requestBookInfo posts the lookup tagged with getToken(). A "0000" code has its data field
 * parsed into a BookInfo.TableBean for showBookInfo. Any other code, or a failed request, goes to
 * showError.
 */
package listen.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.ixritix.bean.BookInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import listen.api.ScanApi;
import listen.view.BookInfoView;

public class BookInfoPresenter extends BaseActivityPresenter<BookInfoView> {
    private final ScanApi scanApi = new ScanApi();

    public BookInfoPresenter(AppCompatActivity context) {
        super(context);
    }

    private void requestBookInfo(String bookId) {
        scanApi.requestScan(getToken(), bookId, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The base onError runs first, then the view gets a fixed retry-later message.
                getView().showError("请求失败，请稍后重试！");
            }

            @Override
            public void onSuccess(Response<String> response) {

                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    // The data field is a nested JSON string, so it is parsed a second time into
                    // the table bean.
                    BookInfo.TableBean tableBean = JsonUtils.fromJson(baseInfo.getData(), BookInfo.TableBean.class);

                    getView().showBookInfo(tableBean);
                } else {
                    String msg = baseInfo.getMsg();
                    getView().showError(msg);
                }
            }
        });
    }

    public void loadBookInfo(String bookId) {

        if (NetworkUtils.isNetworkAvailable()) {
            requestBookInfo(bookId);
        } else {

            // Offline, no request is sent and the view only gets the check-network message.
            getView().showError("请检查网络！");
        }
    }


}
