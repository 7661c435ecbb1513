// Stand-in for the signing SDK's SignDataReturnInfo: one signed data id and its Base64 signature.
package cn.org.bjca.signet.sdk;

import java.io.Serializable;

public class SignDataReturnInfo implements Serializable {
    private String businessId;
    private String signature;

    public SignDataReturnInfo(String businessId, String signature) {
        this.businessId = businessId;
        this.signature = signature;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getSignature() {
        return signature;
    }
}
