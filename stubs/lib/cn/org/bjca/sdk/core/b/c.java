// Stand-in for the signing SDK's sign presenter. The signing service can't be had, so it signs locally:
// every requested id that is a well-formed business id (1-64 letters, digits, '_' or '-') is signed
// with the engine's key; other ids are left unsigned. Results go to the view on the main thread; the
// "upload" verifies the batch and sends message 1007 (NetBean, "signedData") to the handler.
package cn.org.bjca.sdk.core.b;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.qrcode.sdk.QREntity;
import cn.org.bjca.sdk.core.activity.view.SignetView;
import cn.org.bjca.sdk.core.inner.beans.NetBean;
import cn.org.bjca.sdk.core.inner.beans.RequestBean;
import cn.org.bjca.sdk.core.inner.beans.SignedBatchBean;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignDataReturnInfo;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class c<T extends SignetView> {
    private volatile T mView;

    public c(Context context) {
        WSecurityEnginePackage.init(context.getApplicationContext());
    }

    public void a(T view) {
        mView = view;
    }

    public void a() {
        mView = null;
    }

    /** QR text {"content":"<data id>"}; anything else gives null. */
    public QREntity a(String qrText) {
        try {
            return new QREntity(new JSONObject(qrText).optString("content"));
        } catch (Exception e) {
            return null;
        }
    }

    public void a(final RequestBean request, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultEntity result = null;
                try {
                    List<SignDataReturnInfo> signed = new ArrayList<>();
                    for (String id : request.getSignDataIdList()) {
                        if (id != null && id.matches("[\\w-]{1,64}")) {
                            signed.add(new SignDataReturnInfo(id, WSecurityEnginePackage.sign(id)));
                        }
                    }
                    result = signed.isEmpty() ? new ResultEntity("E0001", "没有可签名的数据", null, null, null)
                            : new ResultEntity("0000", "签名成功", WSecurityEnginePackage.pin(), UUID.randomUUID().toString(), signed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ResultEntity entity = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        T view = mView;
                        if (view != null) {
                            view.signDataCallBack(entity);
                        }
                    }
                });
            }
        }).start();
    }

    public SignedBatchBean a(List<SignDataReturnInfo> signDatas) {
        return new SignedBatchBean(signDatas);
    }

    public SignedBatchBean a(Context context, final SignedBatchBean batch, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetBean net = new NetBean("0000", "签名数据已提交");
                try {
                    for (SignDataReturnInfo info : batch.getSignDatas()) {
                        if (!WSecurityEnginePackage.verify(info.getBusinessId(), info.getSignature())) {
                            net = new NetBean("1001", "签名验证失败: " + info.getBusinessId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    net = new NetBean("1002", "签名验证失败");
                }
                Message msg = handler.obtainMessage(1007, net);
                Bundle data = new Bundle();
                data.putSerializable("signedData", batch);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
        return batch;
    }
}
