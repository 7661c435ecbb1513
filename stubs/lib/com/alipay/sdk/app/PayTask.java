/* Stand-in for the Alipay SDK's PayTask (billing, not served by any registry): no payment service can be had, so every
 * payment answers unpaid (resultStatus 6001). */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "未支付");
        result.put("result", "");
        return result;
    }
}
