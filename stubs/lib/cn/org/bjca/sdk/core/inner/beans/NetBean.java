// Stand-in for the signing SDK's NetBean: status and message of an upload of signed data.
package cn.org.bjca.sdk.core.inner.beans;

public class NetBean {
    private String status, message;

    public NetBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
