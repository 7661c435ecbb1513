/*
 * Receives WeChat's reply intent and decodes it with the SDK, using the app id that WxPay stored.
 * Pay results go back to the page, and the activity closes at once.
 */
package cn.norletro.dp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.norletro.dp.pay.WxPay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付完成后微信打开这个页面，结果交回页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WxPay.appId has to be set already, so this depends on setPayParameter having run in the
        // same process.
        WXAPIFactory.createWXAPI(this, WxPay.appId).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Response types other than pay are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPay.payResult(resp.errCode);
        }
    }
}
