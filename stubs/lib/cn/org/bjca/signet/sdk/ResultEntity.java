// Stand-in for the signing SDK's ResultEntity: what the (local) signing service answers for a request.
package cn.org.bjca.signet.sdk;

import java.util.List;

public class ResultEntity {
    private String status, msg, userPin, signId;
    private List<SignDataReturnInfo> signDatas;

    public ResultEntity(String status, String msg, String userPin, String signId, List<SignDataReturnInfo> signDatas) {
        this.status = status;
        this.msg = msg;
        this.userPin = userPin;
        this.signId = signId;
        this.signDatas = signDatas;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserPin() {
        return userPin;
    }

    public String getSignId() {
        return signId;
    }

    public List<SignDataReturnInfo> getSignDatas() {
        return signDatas;
    }
}
