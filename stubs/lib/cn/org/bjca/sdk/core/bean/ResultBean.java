// Stand-in for the signing SDK's ResultBean: the result handed back to the caller as JSON ("signBack").
package cn.org.bjca.sdk.core.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class ResultBean implements Serializable {
    private String status, msg, clientId, stamp, stampPic;
    private List<String> uniqueIds, failUniqueIds;

    public ResultBean(String status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public void setFailUniqueIds(List<String> failUniqueIds) {
        this.failUniqueIds = failUniqueIds;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setStampPic(String stampPic) {
        this.stampPic = stampPic;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
