// Stand-in for the signing SDK's SignedBatchBean: a batch of signed data ids to upload.
package cn.org.bjca.sdk.core.inner.beans;

import cn.org.bjca.signet.sdk.SignDataReturnInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignedBatchBean implements Serializable {
    private String clientId, businessGroupId;
    private ArrayList<SignDataReturnInfo> signDatas;

    public SignedBatchBean(List<SignDataReturnInfo> signDatas) {
        this.signDatas = new ArrayList<>(signDatas);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setBusinessGroupId(String businessGroupId) {
        this.businessGroupId = businessGroupId;
    }

    public List<SignDataReturnInfo> getSignDatas() {
        return signDatas;
    }
}
