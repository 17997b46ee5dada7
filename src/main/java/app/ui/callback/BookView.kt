package app.ui.callback

import app.common.widget.listener.BaseView
import com.wh.listen.speak.test.bean.BookData

/**
 * Success and failure both carry type; dataList and msg may be null.
 */
interface BookView : BaseView {
    /**
     * 成功获取到试题列表
     * @param dataList 试题数据列表
     */
    fun onBooksLoaded(type: Int, dataList: List<BookData>?)

    /**
     * 获取试题列表失败
     * @param msg 错误信息
     */
    fun onLoadError(type: Int, msg: String?)
}
