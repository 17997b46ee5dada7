/*
 * Receives payment results from the WeChat SDK and passes them on as a broadcast with action
 * com.gardavio.eng100.teacher.WEIXI_PAY_ACTION and an int extra named result. onCreate and
 * onNewIntent both hand the current intent to handleIntent, which calls onResp with this activity
 * as handler; onReq does nothing.
 */
package com.gardavio.eng100.teacher.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardavio.eng100.teacher.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent just delivered.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errCode = baseResp.errCode;
        Intent intent = new Intent("com.gardavio.eng100.teacher.WEIXI_PAY_ACTION");
        Bundle bundle = new Bundle();
        // Code 0 sends result 0, while -1 and -2 both send result 1, so a receiver cannot tell
        // failure from cancel. Any other code sends no broadcast and does not call finish().
        switch (errCode) {
            case 0://支付成功
                bundle.putInt("result", 0);
                intent.putExtras(bundle);
                sendBroadcast(intent);
                finish();
                break;
            case -1://支付失败
                bundle.putInt("result", 1);
                intent.putExtras(bundle);
                sendBroadcast(intent);
                finish();
                break;
            case -2://用户取消
                bundle.putInt("result", 1);
                intent.putExtras(bundle);
                sendBroadcast(intent);
                finish();
                break;
        }

    }
}
