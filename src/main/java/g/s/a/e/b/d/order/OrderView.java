/*
 * Order list callbacks, adding a payment result by pay type and an order error message.
 */
package g.s.a.e.b.d.order;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.teacher.bean.OrderInfo;

import app.mvp.view.ListView2;

public interface OrderView extends ListView2<OrderInfo.TableBean> {
    void showPayResult(int payType, PayInfo payInfo);

    void showOrderError(String msg);
}
