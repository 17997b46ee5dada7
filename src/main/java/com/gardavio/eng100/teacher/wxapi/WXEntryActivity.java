/*
 * Receives callbacks from the WeChat SDK. onCreate builds an API handle and passes the launching
 * intent to handleIntent, which calls back onReq or onResp with this activity as handler;
 * onNewIntent does the same when the running activity gets a new intent. Both callbacks end with
 * finish(), so the activity closes after any event.
 */
package com.gardavio.eng100.teacher.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument turns the SDK's app signature check off.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // Exceptions from dispatch are printed, not thrown, so onCreate still completes.
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so getIntent() afterwards returns this latest intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        String str = "openID:" + req.openId;
        int type = req.getType();
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        // Any code other than the four listed maps to errcode_unknown.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "errcode_success";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "errcode_cancel";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "errcode_deny";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "errcode_unsupported";
                break;
            default:
                result = "errcode_unknown";
                break;
        }
        // The type check comes before the cast, so other response types never reach it and cannot
        // throw ClassCastException there.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProgramResp.extMsg;
            String result1 = "errorCode:" + launchMiniProgramResp.errCode + ",errorStr:" + launchMiniProgramResp.errStr + ",exitData:" + extraData + ",result:" + result;

            String text = "text:" + String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);
        }
        // Reached for every response, whatever its type or code.
        finish();
    }
}
