/*
 * Loads the book list for a user through OralApi and passes loading state, results and failures to
 * the attached BookView. loadBooks sends one request. Its callback shows loading at start and
 * hides it at finish. Fresh and cached bodies both go through handleBookResponse, tagged 0 and 1,
 * which parses the BaseInfo envelope and then the book array. Every view call is guarded by a null
 * check on view, so a response that arrives after the view is gone is dropped.
 */
package app.study.presenter

import androidx.appcompat.app.AppCompatActivity
import app.network.OralApi
import app.ui.callback.BookView
import app.ui.dialog.BaseActivityPresenter
import app.util.JsonUtils
import app.util.NetworkUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.listen.speak.test.bean.BookData

class BookPresenter(context: AppCompatActivity) : BaseActivityPresenter<BookView>(context) {
    /**
     * Set to a new OralApi in init and can be replaced or cleared through setModel; while it is
     * null, loadBooks sends nothing.
     */
    private var bookModel: OralApi?

    fun getModel(): OralApi? {
        return bookModel
    }

    fun setModel(model: OralApi?) {
        bookModel = model
    }

    fun loadBooks(ucode: String?, deviceToken: String?) {
        if (bookModel != null) {
            // The two success paths are handled separately so the view can tell fresh data (type
            // 0) from cached data (type 1).
            bookModel?.fetchBookData(getToken(), ucode, deviceToken, object : StringCallback() {
                override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    if (view != null) {
                        view.showLoading()
                    }
                }

                override fun onSuccess(response: Response<String>?) {
                    val s: String? = response?.body()
                    handleBookResponse(0, s!!)
                }

                override fun onCacheSuccess(response: Response<String>?) {
                    super.onCacheSuccess(response)
                    val s: String? = response?.body()
                    handleBookResponse(1, s!!)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // Code 0 means the request failed while a network was reported available, and
                    // 1 means no network; the same value 1 also tags cached results and parse
                    // failures.
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (view != null) {
                            view.onLoadError(0, "服务器异常")
                        }
                    } else {
                        if (view != null) {
                            view.onLoadError(1, "请检查网络")
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    if (view != null) {
                        view.hideLoading()
                    }
                }
            })
        }
    }

    /**
     * type is passed unchanged to onBooksLoaded and onLoadError. For example, a body with the
     * success code and an empty or null array goes to showRetryView rather than an empty list,
     * while a body with any other code goes to onLoadError(type, ...).
     */
    private fun handleBookResponse(type: Int, body: String) {
        try {
            val info = JsonUtils.fromJson(body, BaseInfo::class.java)
            val code = info.code
            val data = info.dataArr
            if (successCode == code) {
                val books = JsonUtils.fromJsonArray(data, BookData::class.java)
                if (books != null && books!!.size > 0) {
                    if (view != null) {
                        view.onBooksLoaded(type, books!!.toList())
                    }
                } else {
                    if (view != null) {
                        view.showRetryView()
                    }
                }
            } else {
                if (view != null) {
                    view.onLoadError(type, "服务器异常")
                }
            }
        } catch (e: Exception) {
            // Any exception from either JSON step ends up here and is reported with code 1,
            // whatever type was passed.
            e.printStackTrace()
            if (view != null) {
                view.onLoadError(1, "解析数据异常")
            }
        }
    }

    init {
        bookModel = OralApi()
    }
}
