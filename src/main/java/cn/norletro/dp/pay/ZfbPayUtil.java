/*
 * Starts an Alipay payment on a new thread and posts the SDK's result map, as JSON text, to the
 * pay callback of the current page's activity on the main thread.
 */
package cn.norletro.dp.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.norletro.dp.entityClass.PayParameter;
import cn.norletro.dp.util.AppManager;

import com.alipay.sdk.app.PayTask;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝支付：在子线程调起支付，把支付宝的结果（resultStatus等）交给发起支付的页面
 */
public class ZfbPayUtil {

    public void pay(PayParameter payParameter) {
        final Activity activity = AppManager.getAppManager().currentActivity();
        // Activity and callback are captured before the thread starts, so the result goes to the
        // page that asked even if another page becomes current meanwhile.
        final CallBackFunction function = AppManager.getAppManager().currentJFragment().baseWebViewActivity.payFunction;
        // Fields are joined as key=value pairs, for example
        // out_trade_no=D100&subject=...&total_amount=0.01.
        final String orderInfo = "out_trade_no=" + payParameter.getOrder_no() + "&subject=" + payParameter.getPayTitle()
                + "&body=" + payParameter.getPayDepict() + "&total_amount=" + payParameter.getPrice();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // payV2 blocks until the payment ends, which is why it runs off the main thread;
                // true asks the SDK to show its loading view.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        function.onCallBack(new JSONObject(result).toString());
                    }
                });
            }
        }.start();
    }
}
