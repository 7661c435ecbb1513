// Stand-in for the signing SDK's SignetView: what a signing screen is told by the presenter.
package cn.org.bjca.sdk.core.activity.view;

import cn.org.bjca.sdk.core.inner.beans.SignBean;
import cn.org.bjca.signet.sdk.ResultEntity;

public interface SignetView {
    void onFinish(String errCode, String errMsg, SignBean signBean);

    void signDataCallBack(ResultEntity signResult);
}
