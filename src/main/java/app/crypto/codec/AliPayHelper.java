package app.crypto.codec;

import android.app.Activity;
import android.content.Intent;

import com.gardavio.eng100.base.bean.AliPayInfo;
import com.gardavio.eng100.base.utils.pay.alipay.PayResult;

/**
 * Starts an Alipay payment for an order and reports its outcome to the pay screens with the
 * PAY_ALIPAY_FINISH_ACTION broadcast (extra "result", a PayResult). The Alipay SDK is not part of
 * this build, so no payment can be made: the outcome is always "4000" (payment failed) and the
 * order stays unpaid.
 */
public class AliPayHelper {

    public static final String PAY_ALIPAY_FINISH_ACTION = "com.gardavio.eng100.teacher.PAY_ALIPAY_FINISH_ACTION";
    private static final String RESULT_FAILED = "4000";

    private static Activity activity;

    public static class Builder {
        private final Activity activity;
        private AliPayInfo payInfo;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withPayInfo(AliPayInfo payInfo) {
            this.payInfo = payInfo;
            return this;
        }

        public void payWithInfo() {
            AliPayHelper.activity = activity;
            Intent intent = new Intent(PAY_ALIPAY_FINISH_ACTION);
            intent.setPackage(activity.getPackageName());
            intent.putExtra("result", new PayResult(RESULT_FAILED));
            activity.sendBroadcast(intent);
        }
    }

    public static void release() {
        activity = null;
    }
}
