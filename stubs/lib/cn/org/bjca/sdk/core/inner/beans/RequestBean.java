// Stand-in for the signing SDK's RequestBean: a signing request (client, device, user and the data ids).
package cn.org.bjca.sdk.core.inner.beans;

import java.io.Serializable;
import java.util.List;

public class RequestBean implements Serializable {
    private String clientId, deviceId, openId;
    private List<String> signDataIdList;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSignDataIdList(List<String> signDataIdList) {
        this.signDataIdList = signDataIdList;
    }

    public List<String> getSignDataIdList() {
        return signDataIdList;
    }
}
