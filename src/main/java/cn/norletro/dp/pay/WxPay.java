/*
 * Turns the server-issued WeChat payment parameters into a PayReq and sends it through the WeChat
 * SDK. The app id is kept in a static field because WXPayEntryActivity needs it later to decode
 * WeChat's reply. payResult is called here on a refused send and from that activity on a reply. It
 * sends a JSON {payType, errCode} to the pay callback held by the current web fragment's activity.
 */
package cn.norletro.dp.pay;

import android.app.Activity;

import cn.norletro.dp.entityClass.PayParameter;
import cn.norletro.dp.entityClass.WxPayParameter;
import cn.norletro.dp.util.AppManager;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：用服务器下单得到的参数调起微信，结果由WXPayEntryActivity交回页面
 */
public class WxPay {
    /**
     * Set by setPayParameter and read by WXPayEntryActivity, so it has to be set before WeChat
     * replies.
     */
    public static String appId;
    private Activity activity;

    public WxPay(Activity activity) {
        this.activity = activity;
    }

    public void setPayParameter(PayParameter payParameter) {
        WxPayParameter param = payParameter.getWXPayParam();
        appId = param.getAppid();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = param.getPartnerid();
        req.prepayId = param.getPrepayid();
        req.packageValue = param.getPackageValue();
        req.nonceStr = param.getNoncestr();
        req.timeStamp = param.getTimestamp();
        req.sign = param.getSign();
        // When the SDK refuses to send, the page is told at once with errCode -1.
        if (!api.sendReq(req)) {
            payResult(-1);
        }
    }

    //把支付结果（微信的errCode，0为成功）交给发起支付的页面
    public static void payResult(int errCode) {
        // Resolved when the result arrives, so it goes to whichever fragment is current at that
        // moment.
        CallBackFunction function = AppManager.getAppManager().currentJFragment().baseWebViewActivity.payFunction;
        try {
            function.onCallBack(new JSONObject().put("payType", "WX").put("errCode", errCode).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
